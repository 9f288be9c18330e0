/*
 * Holds six String fields (status, expire, message, code_id, user_agent and osd) with plain
 * getters and setters and no logic.
 */
package com.zenlafen.iptv.objects;

public class UserInfo {
    /**
     * status is a String, so compare it with equals, not ==.
     */
    String status;
    /**
     * expire is text; nothing here parses it or compares it with the current time.
     */
    String expire;
    String message;
    String code_id;
    String user_agent;
    String osd;

    /**
     * All fields start null.
     */
    public UserInfo() {
    }

    public String getCode_id() {
        return code_id;
    }

    public String getExpire() {
        return expire;
    }

    public String getMessage() {
        return message;
    }

    public String getOsd() {
        return osd;
    }

    public String getStatus() {
        return status;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public void setCode_id(String code_id) {
        this.code_id = code_id;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOsd(String osd) {
        this.osd = osd;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }
}
