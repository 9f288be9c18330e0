/*
 * Holds one episode's stream URL, season and episode numbers, name and icon as Strings, with plain
 * getters and setters.
 */
package com.zenlafen.iptv.objects;

public class Episode
{

    String stream_url;
    /**
     * season_num and episode_num are text, so sorting them as Strings puts "10" before "2"; parse
     * them to order numerically.
     */
    String season_num;
    String episode_num;
    String episode_name;
    String stream_icon;


    /**
     * Every field stays null until it is set.
     */
    public Episode()
    {
    }


    public String getEpisode_name() {
        return episode_name;
    }

    public String getEpisode_num() {
        return episode_num;
    }

    public String getSeason_num() {
        return season_num;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setEpisode_name(String episode_name) {
        this.episode_name = episode_name;
    }

    public void setEpisode_num(String episode_num) {
        this.episode_num = episode_num;
    }

    public void setSeason_num(String season_num) {
        this.season_num = season_num;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }
}
