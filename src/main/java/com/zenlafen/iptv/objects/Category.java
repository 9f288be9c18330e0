/*
 * Holds one category's id, name, icon and list of sub-categories behind plain accessors, with
 * setters for the id and the name only. The icon and the sub-category list have no setters here.
 */
package com.zenlafen.iptv.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A category as the service sends it. The favourites and "latest" entries the screens add
 * themselves carry only an id and a name, so their sub_cats stay empty, as do those of a category
 * sent without them.
 */
public class Category {

    String cat_id;
    String cat_name;
    String cat_icon;
    /**
     * Starts as an empty list, so a Category made with the constructor has a list to read.
     * getSub_cats returns this same list, so a caller's changes land in the object.
     */
    List<SubCategory> sub_cats = new ArrayList<>();

    public Category() {
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getCat_icon() {
        return cat_icon;
    }

    public List<SubCategory> getSub_cats() {
        return sub_cats;
    }
}
