/*
 * Mutable holder for one match with separate home and away Team values, four Score values for
 * halftime, fulltime, extratime and penalty, and goals, league and fixture. It declares no
 * constructor, so only the implicit no-argument one exists, and it has no toString.
 */
package com.zenlafen.iptv.objects.Foot;

public class FootInfo {
    Team away, home;
    Score extratime, fulltime, halftime, penalty;
    Goals goals;
    League league;
    Fixture fixture;

    public Team getAway() {return away;}
    public Score getExtratime() {return extratime;}
    public Fixture getFixture() {return fixture;}
    public Score getFulltime() {return fulltime;}
    /**
     * As in Event, the goals field is exposed as getGoal and setGoal.
     */
    public Goals getGoal() {return goals;}
    public Score getHalftime() {return halftime;}
    public Team getHome() {return home;}
    public League getLeague() {return league;}
    public Score getPenalty() {return penalty;}

    public void setAway(Team away) {this.away = away;}
    public void setExtratime(Score extratime) {this.extratime = extratime ;}
    public void setFixture(Fixture fixture) {this.fixture = fixture;}
    public void setFulltime(Score fulltime) {this.fulltime = fulltime;}
    public void setGoal(Goals goals) {this.goals = goals;}
    public void setHalftime(Score halftime) {this.halftime = halftime;}
    public void setHome(Team home) {this.home = home;}
    public void setLeague(League league) {this.league = league;}
    public void setPenalty(Score penalty) {this.penalty = penalty;}
}
