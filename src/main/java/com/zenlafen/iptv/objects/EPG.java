/*
 * Holds one EPG entry as ten String fields with plain getters and setters and no logic of its own.
 */
package com.zenlafen.iptv.objects;

public class EPG
{

    String id;
    String epg_id;
    String title;
    String lang;
    /**
     * start and end sit beside start_timestamp and stop_timestamp, all as Strings; nothing here
     * parses or checks them, so code that compares times must convert them first, since text order
     * differs from numeric order when lengths differ.
     */
    String start;
    String end;
    String description;
    /**
     * channel_id is a String like Channel's id, so matching the two needs equals rather than ==.
     */
    String channel_id;
    String start_timestamp;
    String stop_timestamp;

    /**
     * The no-argument constructor sets nothing, so every field stays null until its setter runs.
     */
    public EPG() {
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getDescription() {
        return description;
    }

    public String getEnd() {
        return end;
    }

    public String getEpg_id() {
        return epg_id;
    }

    public String getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public String getStart() {
        return start;
    }

    public String getStart_timestamp() {
        return start_timestamp;
    }

    public String getStop_timestamp() {
        return stop_timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStart_timestamp(String start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public void setStop_timestamp(String stop_timestamp) {
        this.stop_timestamp = stop_timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
