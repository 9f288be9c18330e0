/*
 * Holds one radio station record with id, catid, name, logo, view order and stream URL as Strings,
 * with plain getters and setters.
 */
package com.zenlafen.iptv.objects;

public class Radio
{

        /**
         * The fields are package-private, so classes in this package can read them directly
         * without the getters.
         */
        String id;
        String catid;
        String radio_name;
        String logo;
        String view_order;
        String stream_url;


    /**
     * Nothing is set; all six fields start null.
     */
    public Radio() {
    }

    public String getCatid() {
        return catid;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public String getStream_url() {
        return stream_url;
    }

    public String getView_order() {
        return view_order;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public void setView_order(String view_order) {
        this.view_order = view_order;
    }

}
