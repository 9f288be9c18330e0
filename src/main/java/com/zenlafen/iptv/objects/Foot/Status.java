/*
 * Holds a match status as three Strings, length, brief and elapsed, with accessors and a toString.
 */
package com.zenlafen.iptv.objects.Foot;

public class Status {
    String length, brief, elapsed;

    public Status() {}

    public String getBrief() {
        return brief;
    }

    public String getElapsed() {
        return elapsed;
    }

    public String getLength() {
        return length;
    }

    public void setBrief(String brief) {this.brief = brief;}
    public void setElapsed(String elapsed) {this.elapsed = elapsed;}
    public void setLength(String length) {this.length = length;}

    @Override
    public String toString() {
        // Unset fields print as 'null' inside quotes, since concatenation turns null into that
        // text.
        return "Status{" +
                "length='" + length + '\'' +
                ", brief='" + brief + '\'' +
                ", elapsed='" + elapsed + '\'' +
                '}';
    }
}
