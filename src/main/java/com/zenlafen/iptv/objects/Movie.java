/*
 * Holds one movie record as nine String fields with getters and setters and no other logic.
 */
package com.zenlafen.iptv.objects;

public class Movie
{

    String id;
    /**
     * catid and category_id are separate fields, as are icon and stream_icon, and title and
     * stream_display_name; setting one of a pair leaves the other untouched, so a reader must pick
     * the one its data fills.
     */
    String catid;
    String category_id;
    String stream_url;
    String title;
    String icon;
    /**
     * view_order is kept as text; parse it before ordering movies by it numerically.
     */
    String view_order;
    String stream_display_name;
    String stream_icon;

    /**
     * Every field starts null.
     */
    public Movie()
    {
    }


    public String getCategory_id() {
        return category_id;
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

    public String getStream_display_name() {
        return stream_display_name;
    }

    public String getStream_icon() {
        return stream_icon;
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

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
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

    public void setStream_display_name(String stream_display_name) {
        this.stream_display_name = stream_display_name;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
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
