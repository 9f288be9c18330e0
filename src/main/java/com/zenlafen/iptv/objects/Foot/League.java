/*
 * A read-only holder of a match's league name, round, country, season, logo and flag, with a
 * toString that lists all six.
 */
package com.zenlafen.iptv.objects.Foot;

/**
 * The league of a match. Season is kept as text (a number in the feed) because it is shown with
 * setText, which would take an int for a resource id.
 */
public class League {
    String name, round, country, season, logo, flag;

    public League() {}

    public String getCountry() {return country;}
    public String getFlag() {return flag;}
    public String getLogo() {return logo;}
    public String getName() {return name;}
    public String getRound() {return round;}
    public String getSeason() {return season;}

    @Override
    public String toString() {
        // Each value sits inside quotes, so a null field prints as name='null' and an empty one as
        // name=''. The two cases stay apart in the output.
        return "League{" +
                "name='" + name + '\'' +
                ", round='" + round + '\'' +
                ", country='" + country + '\'' +
                ", season='" + season + '\'' +
                ", logo='" + logo + '\'' +
                ", flag='" + flag + '\'' +
                '}';
    }
}
