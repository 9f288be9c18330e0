/*
 * Holds a group of channels with its id, name, type, icon, order and parent as Strings, and can
 * produce its own JSON with Gson. One constructor starts an empty channel list; the other builds
 * the fixed favorites entry from a string resource.
 */
package com.zenlafen.iptv.objects;

import android.content.Context;

import com.google.gson.Gson;
import com.zenlafen.iptv.R;

import java.util.ArrayList;

public class Package
{

    ArrayList<Channel> pkg_channels;
    String pkg_id;
    String pkg_name;
    String pkg_type;
    String pkg_icon;
    String pkg_order;
    String pkg_parent;

    public Package()
    {
        pkg_channels = new ArrayList<>();
    }

    /**
     * Only the exact text "favorites" fills the fields, with pkg_id "0", the localized favorites
     * name and icon "list_0"; any other value leaves every field null, a null argument throws
     * NullPointerException, and in both cases pkg_channels stays null until setPkg_channels runs.
     */
    public Package(Context context, String favorites)
    {
        if (favorites.equals("favorites")){
            this.pkg_id = "0";
            this.pkg_name = context.getString(R.string.favorites);
            this.pkg_type = "";
            this.pkg_icon = "list_0";
            this.pkg_order = "";
            this.pkg_parent = "";
        }
    }

    /**
     * pkg_channels is serialized too, with each Channel nested under its own field names, and null
     * fields are skipped.
     */
    public String getJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this package.
     */
    public ArrayList<Channel> getPkg_channels()
    {
        return pkg_channels;
    }

    public String getPkg_icon()
    {
        return pkg_icon;
    }

    public String getPkg_id()
    {
        return pkg_id;
    }

    public String getPkg_name()
    {
        return pkg_name;
    }

    public String getPkg_order() {
        return pkg_order;
    }

    public String getPkg_parent() {
        return pkg_parent;
    }

    public String getPkg_type() {
        return pkg_type;
    }

    public void setPkg_channels(ArrayList<Channel> pkg_channels)
    {
        this.pkg_channels = pkg_channels;
    }

    public void setPkg_icon(String pkg_icon)
    {
        this.pkg_icon = pkg_icon;
    }

    public void setPkg_id(String pkg_id)
    {
        this.pkg_id = pkg_id;
    }

    public void setPkg_name(String pkg_name)
    {
        this.pkg_name = pkg_name;
    }

    public void setPkg_order(String pkg_order) {
        this.pkg_order = pkg_order;
    }

    public void setPkg_parent(String pkg_parent) {
        this.pkg_parent = pkg_parent;
    }

    public void setPkg_type(String pkg_type) {
        this.pkg_type = pkg_type;
    }
}
