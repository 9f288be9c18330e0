/*
 * Holds a match's fixture details: String id, referee, timezone and date, a Long timestamp, and
 * nested periods, venue and status objects. Periods and Venue are inner classes declared without
 * static, so each instance is tied to an enclosing Fixture and outside code must create one as
 * fixture.new Venue(). The class's toString joins the plain fields and hands off to the three
 * nested objects for their parts.
 */
package com.zenlafen.iptv.objects.Foot;

public class Fixture {
        String id, referee , timezone, date;
        Long timestamp;
        Periods periods;
        Venue venue;
        Status status;

        public Fixture(){};

        public String getDate() {return  date;}
        public String getId() {return  id;}
        public Periods getPeriods() {return periods;}
        public String getReferee() {return referee;}
        public Status getStatus() {return status;}
        public Long getTimestamp() {return timestamp;}
        public String getTimezone() {return timezone;}
        public Venue getVenue() {return venue;}

        public void setDate(String date) {this.date = date;}
        public void setId(String id) {this.id = id;}
        public void setPeriods(Periods periods) {this.periods = periods;}
        public void setReferee(String referee) {this.referee = referee;}
        public void setStatus(Status status) {this.status = status;}
        public void setTimestamp(Long timestamp) {this.timestamp = timestamp;}
        public void setTimezone(String timezone) {this.timezone = timezone;}
        public void setVenue(Venue venue) {this.venue = venue;}

        public class Periods {
                /**
                 * Boxed Longs, so either half may be left null, and toString then prints null for
                 * it.
                 */
                Long first , second;

                public Periods(){};

                public Long getFirst() {return first;}
                public Long getSecond() {return second;}
                public void setFirst(Long first) {this.first = first;}
                public void setSecond(Long second) {this.second = second;}

                @Override
                public String toString() {
                    return "Period{" +
                            "first=" + first +
                            ", second=" + second +
                            '}';
                }
        }

        public class Venue {
            /**
             * All three are Strings, id included, and toString quotes each one, so an unset field
             * shows as 'null' inside quotes.
             */
            String city, id , name;

            public Venue () {}

            public String getCity(){return city;}
            public String getId() {return id;}
            public String getName() {return name;}
            public void setCity(String city) {this.city = city;}
            public void setId(String id) {this.id = id;}
            public void setName (String name) {this.name = name;}

            @Override
            public String toString() {
                return "Venue{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", city='" + city + '\'' +
                        '}';
            }
        }

    @Override
    public String toString() {
        // The String fields and timestamp go through concatenation, so unset ones print as 'null'
        // (the timestamp is wrapped in quotes too). Periods, venue and status are dereferenced
        // with toString, so all three must be set or this throws NullPointerException.
        return "Fixture{" +
                "id='" + id + '\'' +
                ", referee='" + referee + '\'' +
                ", timezone='" + timezone + '\'' +
                ", date='" + date + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", periods=" + periods.toString() +
                ", venue=" + venue.toString() +
                ", status=" + status.toString() +
                '}';
    }
}
