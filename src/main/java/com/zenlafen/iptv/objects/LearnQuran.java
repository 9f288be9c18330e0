/*
 * Holds a LearnQuran record with id, catid, title, icon, view_order and stream URL as Strings,
 * with getters, setters and a Gson-based JSON export.
 */
package com.zenlafen.iptv.objects;

import com.google.gson.Gson;

public class LearnQuran
{

    String id;
    String catid;
    String title;
    String icon;
    String view_order;
    String stream_url;

    /**
     * Nothing is set here; all six fields start null.
     */
    public LearnQuran()
    {
    }

    public String getCatid()
    {
        return catid;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Gson writes each non-null field under its own name, so renaming a field changes the JSON
     * key, and a null title is simply missing from the output.
     */
    public String getJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getStream_url()
    {
        return stream_url;
    }

    public String getTitle()
    {
        return title;
    }

    public String getView_order()
    {
        return view_order;
    }

    public void setCatid(String catid)
    {
        this.catid = catid;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setStream_url(String stream_url)
    {
        this.stream_url = stream_url;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setView_order(String view_order)
    {
        this.view_order = view_order;
    }


}
