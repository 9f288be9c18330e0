/*
 * Holds the details of one movie, such as image, plot, cast, duration, ratings, bitrate, genre and
 * stream data, as thirteen String fields with plain getters and setters.
 */
package com.zenlafen.iptv.objects;

public class MovieInfo
{

    String id;
    String stream_url;
    String movie_image;
    String plot;
    String cast;
    /**
     * duration, rate, rating and bitrate are held as text, so any arithmetic or comparison needs
     * parsing first, which throws NumberFormatException on empty or non-numeric values.
     */
    String duration;
    /**
     * rate and rating are separate fields with no link between them; setting one does not change
     * the other.
     */
    String rate;
    String rating;
    String bitrate;
    String category_id;
    String genre;
    /**
     * stream_icon and stream_display_name share their names with Movie's fields, while movie_image
     * is separate; nothing here copies one into another.
     */
    String stream_icon;
    String stream_display_name;

    /**
     * All fields start null until their setters run.
     */
    public MovieInfo()
    {
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getCast() {
        return cast;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }

    public String getId() {
        return id;
    }

    public String getMovie_image() {
        return movie_image;
    }

    public String getPlot() {
        return plot;
    }

    public String getRate() {
        return rate;
    }

    public String getRating() {
        return rating;
    }

    public String getStream_display_name() {
        return stream_display_name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMovie_image(String movie_image) {
        this.movie_image = movie_image;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setStream_display_name(String stream_display_name)
    {
        this.stream_display_name = stream_display_name;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }
}
