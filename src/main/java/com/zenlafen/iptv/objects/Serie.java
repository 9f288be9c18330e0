/*
 * A plain bean for a series: id, title, two icon values, category id, genre, plot, cast, rating,
 * director and release date. Each is a String with a matching getter and setter and no checks, so
 * whatever is set is returned unchanged. The no-argument constructor lets a Serie be built empty
 * and filled value by value.
 */
package com.zenlafen.iptv.objects;

/**
 * A series as the service sends it and as the seriefav table stores it. Every value is text,
 * rating included ("N/A" or a number out of ten).
 */
public class Serie {

    String id;
    String title;
    String icon;
    String icon_big;
    /**
     * The category id is kept as text, like id, so comparing it with another id is a string
     * comparison.
     */
    String catid;
    String genre;
    String plot;
    String cast;
    /**
     * Nothing here parses the rating. A reader that needs a number must parse it and handle text
     * such as "N/A" or an empty string.
     */
    String rating;
    String director;
    /**
     * Kept in whatever form it arrives. This class never parses or checks it.
     */
    String releaseDate;

    public Serie() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_big() {
        return icon_big;
    }

    public void setIcon_big(String icon_big) {
        this.icon_big = icon_big;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
}
