package com.quadevo.mymovies;

import java.io.Serializable;

/**
 * One movie: a row of the "movies" table, or an OMDb search result (title, imdbID and year).
 * Serializable so that InternetRetrievalAct can keep its results across configuration changes.
 */
public class Movie implements Serializable {

    private long _id;
    private String subject;
    private String body;
    private String url;
    private float rating;
    // "true" or "false" as written by MovieDBHelper.editWatched, null while never set
    private String watched;
    // search results only
    private String imdbIdentifier;
    private String year;

    // a movie read from the database
    public Movie(long _id, String subject, String body, String url, float rating, String watched) {
        this(subject, body, url, rating);
        this._id = _id;
        this.watched = watched;
    }

    // a movie read from the database, without its watched state
    public Movie(long _id, String subject, String body, String url, float rating) {
        this(_id, subject, body, url, rating, null);
    }

    // a movie typed in by the user, before it gets its id
    public Movie(String subject, String body, String url, float rating) {
        this(subject, body, url);
        this.rating = rating;
    }

    // a movie fetched from OMDb: title, plot and poster url
    public Movie(String subject, String body, String url) {
        this.subject = subject;
        this.body = body;
        this.url = url;
    }

    // an OMDb search result: title, imdbID, year and poster url
    public Movie(String subject, String imdbIdentifier, String year, String url) {
        this.subject = subject;
        this.imdbIdentifier = imdbIdentifier;
        this.year = year;
        this.url = url;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public float getRating() {
        return rating;
    }

    public String getWatched() {
        return watched;
    }

    public String getImdbIdentifier() {
        return imdbIdentifier;
    }

    public String getYear() {
        return year;
    }
}
