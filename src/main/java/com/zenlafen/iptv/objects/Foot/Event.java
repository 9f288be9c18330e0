/*
 * Groups the five parts of one match (fixture, league, teams, goals and score) in a mutable holder
 * with an empty constructor, an all-fields constructor, paired accessors and a toString that nests
 * each part's own text.
 */
package com.zenlafen.iptv.objects.Foot;

public class Event {

        Fixture fixture;
        League league;
        Teams teams;
        Goals goals;
        Score score;

        public Event() {
        }
        public Event (Fixture fixture, League league, Teams teams, Goals goals, Score score){
            this.fixture = fixture;
            this.league = league;
            this.teams = teams;
            this.goals = goals;
            this.score = score;
        }

        public Fixture getFixture() { return fixture;}
        /**
         * The goals field is read and written through getGoal and setGoal, so bean-style access
         * sees the property as goal, not goals.
         */
        public Goals getGoal() {return goals;}
        public League getLeague(){return league;}
        public Score getScore(){return score;}
        public Teams getTeams() {return teams;}

        public void setFixture(Fixture fixture) {this.fixture = fixture;}
        public void setGoal(Goals goals) {this.goals = goals;}
        public void setLeague(League league) { this.league = league;}
        public void setScore(Score score) {this.score = score;}
        public void setTeams(Teams teams) {this.teams = teams;}

    @Override
    public String toString() {
        // Calls toString on each field directly, so all five parts must be non-null or this throws
        // NullPointerException.
        return "Event{" +
                "fixture=" + fixture.toString() +
                ", league=" + league.toString() +
                ", team=" + teams.toString() +
                ", goal=" + goals.toString() +
                ", score=" + score.toString() +
                '}';
    }
}
