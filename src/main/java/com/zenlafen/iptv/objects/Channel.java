/*
 * Holds one channel record as plain String fields with getters and setters, and can turn itself
 * into JSON through Gson.
 */
package com.zenlafen.iptv.objects;

import com.google.gson.Gson;

public class Channel
{

    /**
     * Every field is a String, including view_order, so comparing two values as text puts "10"
     * before "9" unless they are parsed to numbers first.
     */
    String id;
    String catid;
    String stream_name;
    String logo;
    String view_order;
    String stream_url;
    String stream_epg;


    public Channel()
    {
    }

    public String getCatid()
    {
        return catid;
    }

    public String getId()
    {
        return id;
    }

    /**
     * A new Gson instance is built on each call; Gson uses each field name as its JSON key and by
     * default leaves out fields that are null, so renaming a field changes the output.
     */
    public String getJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getLogo()
    {
        return logo;
    }

    public String getStream_epg() {
        return stream_epg;
    }

    public String getStream_name()
    {
        return stream_name;
    }

    public String getStream_url()
    {
        return stream_url;
    }

    public String getView_order()
    {
        return view_order;
    }

    public void setCatid(String catid)
    {
        this.catid = catid;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setLogo(String logo)
    {
        this.logo = logo;
    }

    public void setStream_epg(String stream_epg) {
        this.stream_epg = stream_epg;
    }

    public void setStream_name(String stream_name)
    {
        this.stream_name = stream_name;
    }

    public void setStream_url(String stream_url)
    {
        this.stream_url = stream_url;
    }

    public void setView_order(String view_order)
    {
        this.view_order = view_order;
    }
}
