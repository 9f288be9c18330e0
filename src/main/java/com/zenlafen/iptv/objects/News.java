/*
 * Holds one news item's info text and its dtime value as Strings with getters and setters.
 */
package com.zenlafen.iptv.objects;

public class News
{
    String info;

    public News() {
    }

    String dtime;

    public String getDtime() {
        return dtime;
    }

    public String getInfo() {
        return info;
    }

    public void setDtime(String dtime) {
        this.dtime = dtime;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
