/*
 * Pairs the home and away Team of one match behind getters. Its toString nests each Team's own
 * toString.
 */
package com.zenlafen.iptv.objects.Foot;

/**
 * The two sides of a match.
 */
public class Teams {
    Team home, away;

    public Teams() {}

    public Team getAway() {return away;}
    public Team getHome() {return home;}

    @Override
    public String toString() {
        // Plain concatenation, so a missing side prints "null".
        return "Teams{" +
                "home=" + home +
                ", away=" + away +
                '}';
    }
}
