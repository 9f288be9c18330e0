/*
 * Holds a match's score split by stage, each stage an inner class with boxed Integer home and away
 * counts. Halftime, Fulltime, Extratime and Penalty are non-static inner classes, so every
 * instance belongs to an enclosing Score and must be made through one, as score.new Penalty().
 * Nothing links the stages; each is set and read on its own.
 */
package com.zenlafen.iptv.objects.Foot;

public class Score {
    Halftime halftime;
    Fulltime fulltime;
    Extratime extratime;
    Penalty penalty;

    public Score () {}

    public Extratime getExtratime() {return extratime;}
    public Fulltime getFulltime() {return fulltime;}
    public Halftime getHalftime() {return halftime;}
    public Penalty getPenalty() {return penalty;}

    public void setExtratime(Extratime extratime) {this.extratime = extratime;}
    public void setFulltime(Fulltime fulltime) {this.fulltime = fulltime;}
    public void setHalftime(Halftime halftime) {this.halftime = halftime;}
    public void setPenalty(Penalty penalty) {this.penalty = penalty;}

    public class Halftime {
        /**
         * Boxed Integers, so a side with no value stays null instead of 0, and toString prints it
         * as null.
         */
        Integer home, away;

        public Halftime () {}

        public Integer getAway() {return away;}
        public Integer getHome() {return home;}
        public void setAway(Integer away) {this.away = away;}
        public void setHome(Integer home) {this.home = home;}

        @Override
        public String toString() {
            return "halftime{" +
                    "home=" + home +
                    ", away=" + away +
                    '}';
        }
    }


    /**
     * Same layout as Halftime; only the class name and the label in toString differ.
     */
    public class Fulltime {
        Integer home, away;

        public Fulltime () {}

        public Integer getAway() {return away;}
        public Integer getHome() {return home;}
        public void setAway(Integer away) {this.away = away;}
        public void setHome(Integer home) {this.home = home;}

        @Override
        public String toString() {
            return "fulltime{" +
                    "home=" + home +
                    ", away=" + away +
                    '}';
        }
    }

    public class Extratime {
        Integer home, away;

        public Extratime () {}

        public Integer getAway() {return away;}
        public Integer getHome() {return home;}
        public void setAway(Integer away) {this.away = away;}
        public void setHome(Integer home) {this.home = home;}

        @Override
        public String toString() {
            return "extratime{" +
                    "home=" + home +
                    ", away=" + away +
                    '}';
        }
    }

    public class Penalty {
        Integer home, away;

        public Penalty () {}

        public Integer getAway() {return away;}
        public Integer getHome() {return home;}
        public void setAway(Integer away) {this.away = away;}
        public void setHome(Integer home) {this.home = home;}

        @Override
        public String toString() {
            return "penalty{" +
                    "home=" + home +
                    ", away=" + away +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Uses string concatenation instead of calling toString on the fields, so an unset stage
        // prints as null instead of throwing. With only fulltime 2-1 set the result is
        // Score{halftime=null, fulltime=fulltime{home=2, away=1}, extratime=null, penalty=null}.
        return "Score{" +
                "halftime=" + halftime +
                ", fulltime=" + fulltime +
                ", extratime=" + extratime +
                ", penalty=" + penalty +
                '}';
    }
}
