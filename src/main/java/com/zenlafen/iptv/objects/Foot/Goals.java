/*
 * A plain holder of a match's home and away goal counts, read through getters and printed field by
 * field by toString.
 */
package com.zenlafen.iptv.objects.Foot;

/**
 * Goals of each side. Boxed Integer, so a match not started yet has null counts rather than 0.
 */
public class Goals {
    Integer home, away;

    public Goals() {}

    public Integer getAway() {return away;}
    public Integer getHome() {return home;}

    @Override
    public String toString() {
        // Plain concatenation, so a missing count prints as "null" rather than failing.
        return "Goals{" +
                "home=" + home +
                ", away=" + away +
                '}';
    }
}
