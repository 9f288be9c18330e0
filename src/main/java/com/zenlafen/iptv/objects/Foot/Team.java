/*
 * A read-only holder of one side's name, logo and winner flag, with a toString that lists all
 * three.
 */
package com.zenlafen.iptv.objects.Foot;

/**
 * One side of a match.
 */
public class Team {
    String name, logo;
    /**
     * Boxed Boolean: null while the match has no winner yet.
     */
    Boolean winner;

    public Team() {}

    public String getLogo() {return logo;}
    public String getName() {return name;}
    /**
     * Returns the boxed value as it is. Using it directly in a condition unboxes it and throws
     * NullPointerException while it is null.
     */
    public Boolean isWinner() {return winner;}

    @Override
    public String toString() {
        return "Team{" +
                "name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", winner=" + winner +
                '}';
    }
}
