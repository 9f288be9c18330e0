/*
 * Holds a subcategory's id, name, icon and an int view order, with getters and setters.
 */
package com.zenlafen.iptv.objects;

public class SubCategory {

    public SubCategory() {
    }

    /**
     * Only the id and name come from the arguments; sub_icon stays null and sub_view_order stays 0
     * unless their setters run.
     */
    public SubCategory(String _sub_id, String _sub_name)
    {
        this.sub_id = _sub_id;
        this.sub_name = _sub_name;
        this.sub_icon = sub_icon;
        this.sub_view_order = sub_view_order;
    }


    String sub_id;
    String sub_name;
    String sub_icon;
    /**
     * The view order is an int, so it defaults to 0 rather than null and compares numerically.
     */
    int sub_view_order;

    public String getSub_icon() {
        return sub_icon;
    }

    public void setSub_icon(String sub_icon) {
        this.sub_icon = sub_icon;
    }

    public int getSub_view_order() {
        return sub_view_order;
    }

    public void setSub_view_order(int sub_view_order) {
        this.sub_view_order = sub_view_order;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getSub_name()
    {
        return sub_name;
    }

    public void setSub_name(String sub_name)
    {
        this.sub_name = sub_name;
    }


}
