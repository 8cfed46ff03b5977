package com.quadevo.mymovies;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reads and writes the "movies" table. Every method opens the database and closes it before
 * returning.
 */
public class MovieDBHelper extends SQLiteOpenHelper {

    // CONSTANTS
    // tag for log messages
    private static final String LOG_TAG = "MyMoviesDBHelper";
    // log messages
    private static final String LOG_TABLE_CREATED_MSG = "table created";
    private static final String LOG_MOVIE_INSERTED_MSG = "movie inserted";
    private static final String LOG_MOVIE_UPDATED_MSG = "movie updated";
    private static final String LOG_GOT_MOVIE_MSG = "got movie";
    private static final String LOG_MOVIE_DELETED_MSG = "movie deleted";
    private static final String LOG_ALL_MOVIES_DELETED_MSG = "all movies deleted";
    private static final String LOG_GOT_MOVIES_MSG = "got movies";
    private static final String LOG_RATING_EDITED_MSG = "rating edited";
    private static final String LOG_WATCHED_EDITED_MSG = "watched edited";


    // constructor
    public MovieDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // create SQL table
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is assigned by AUTOINCREMENT. watched is TEXT holding "true" or "false" as written
        // by editWatched, and stays NULL until editWatched first runs for that row.
        String cmd = "CREATE TABLE " + MyMoviesConstants.TABLE_NAME + "("
                + MyMoviesConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," // id
                + MyMoviesConstants.COL_SUB + " TEXT,"        // subject
                + MyMoviesConstants.COL_BODY + " TEXT,"       // body
                + MyMoviesConstants.COL_URL + " TEXT,"        // url
                + MyMoviesConstants.COL_RATING + " REAL,"     // rating
                + MyMoviesConstants.COL_WATCHED + " TEXT)";   // watched

        Log.d(LOG_TAG, cmd);
        db.execSQL(cmd);
        Log.d(LOG_TAG, LOG_TABLE_CREATED_MSG);
    }

    // no upgrade steps; the table is kept as is when the version changes
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // method to add a Movie to the database:
    public void addMovie(Movie movie){
        // open SQL database to write
        SQLiteDatabase db = this.getWritableDatabase();

        // get the movie's details:
        String subject = movie.getSubject();
        String body = movie.getBody();
        String url_for_pic = movie.getUrl();
        float rating = movie.getRating();

        // insert the data into values:
        ContentValues values = new ContentValues();
        // watched is not written here, so a newly inserted movie has a NULL watched value.
        values.put(MyMoviesConstants.COL_SUB, subject);
        values.put(MyMoviesConstants.COL_BODY, body);
        values.put(MyMoviesConstants.COL_URL, url_for_pic);
        values.put(MyMoviesConstants.COL_RATING, rating);

        // insert values into the database table:
        db.insert(MyMoviesConstants.TABLE_NAME, null, values);
        db.close();

        // log message:
        Log.d(LOG_TAG, LOG_MOVIE_INSERTED_MSG);
    }

    // method to edit a Movie in the database:
    public void editMovie(Movie movie){
        // open SQL database to write
        SQLiteDatabase db = this.getWritableDatabase();

        // insert the data into values:
        ContentValues values = new ContentValues();
        // editMovie leaves watched unchanged, because that column is not in these values.
        values.put(MyMoviesConstants.COL_SUB, movie.getSubject());
        values.put(MyMoviesConstants.COL_BODY, movie.getBody());
        values.put(MyMoviesConstants.COL_URL, movie.getUrl());
        values.put(MyMoviesConstants.COL_RATING, movie.getRating());

        // update values in the database table identified by it's id:
        String where = MyMoviesConstants.COL_ID + "=?";
        // The id is bound to "?". If no row matches, update changes nothing and raises no error.
        String[] whereArgs = {String.valueOf(movie.get_id())};
        db.update(MyMoviesConstants.TABLE_NAME, values, where, whereArgs);
        db.close();

        // log message:
        Log.d(LOG_TAG, LOG_MOVIE_UPDATED_MSG);
    }

    // method to return a Movie acording to it's ID from the database:
    public Movie getMovie(long id){
        // open SQL database to read
        SQLiteDatabase db = this.getReadableDatabase();

        // build the query
        String cmd = "SELECT * FROM "
                + MyMoviesConstants.TABLE_NAME
                + " WHERE "
                + MyMoviesConstants.COL_ID
                + "="
                + id;
        // id is a long, so it is inserted into the SQL as a plain numeric literal.
        Log.d(LOG_TAG, cmd);

        // get the movie from database using cursor
        Cursor cursor = db.rawQuery(cmd, null);
        Movie movie = null;
        // _id is a primary key, so at most one row matches.
        while (cursor.moveToNext()){
            // get the desired Movie information from the cursor
            String subject = cursor.getString(cursor.getColumnIndex(MyMoviesConstants.COL_SUB));
            String body = cursor.getString(cursor.getColumnIndex(MyMoviesConstants.COL_BODY));
            String url = cursor.getString(cursor.getColumnIndex(MyMoviesConstants.COL_URL));
            float rating = cursor.getFloat(cursor.getColumnIndex(MyMoviesConstants.COL_RATING));
            // This constructor takes no watched value, so the returned movie does not carry it.
            movie = new Movie(id, subject, body, url, rating);
        }

        // close the cursor, the db and return the movie.
        cursor.close();
        db.close();

        // log that we got the movie
        Log.d(LOG_TAG, LOG_GOT_MOVIE_MSG);

        // Null when no row has this id.
        return movie;
    }

    // method to delete a movie from the database, accorting to it's id:
    public void deleteMovie(long id){
        // open SQL database to write
        SQLiteDatabase db = this.getWritableDatabase();

        // delete values from database table identified with the same id as given:
        String where = MyMoviesConstants.COL_ID + "=?";
        String[] whereArgs = {String.valueOf(id)};
        // Deleting an id that does not exist removes nothing.
        db.delete(MyMoviesConstants.TABLE_NAME, where, whereArgs);
        db.close();

        // log message:
        Log.d(LOG_TAG, LOG_MOVIE_DELETED_MSG);
    }

    // method to delete all the movies in the database:
    public void deleteAllMovies(){
        // open SQL database to write
        SQLiteDatabase db = this.getWritableDatabase();

        // delete all values in the table:
        db.delete(MyMoviesConstants.TABLE_NAME, null, null);
        // A null where clause removes every row. With AUTOINCREMENT, ids used before this call are
        // not handed out again.
        db.close();

        // log message:
        Log.d(LOG_TAG, LOG_ALL_MOVIES_DELETED_MSG);
    }

    // method to edit the rating for a Movie in the database, according to the id given:
    public void editRating(long id, Float newRating){
        // open SQL database to write
        SQLiteDatabase db = this.getWritableDatabase();

        // insert the data into values:
        ContentValues values = new ContentValues();
        // A null newRating stores SQL NULL in the rating column.
        values.put(MyMoviesConstants.COL_RATING, newRating);

        // update values in the database table identified by it's id:
        String where = MyMoviesConstants.COL_ID + "=?";
        String[] whereArgs = {String.valueOf(id)};
        db.update(MyMoviesConstants.TABLE_NAME, values, where, whereArgs);
        db.close();

        // log message:
        Log.d(LOG_TAG, LOG_RATING_EDITED_MSG);
    }

    // method to edit whether a Movie was watching or not in the database:
    public void editWatched(long id, boolean doesWatch){
        // open SQL database to write
        SQLiteDatabase db = this.getWritableDatabase();

        // convert the boolean to string:
        String doesWatchStr = String.valueOf(doesWatch);

        // insert the data into values:
        ContentValues values = new ContentValues();
        // String.valueOf gives "true" or "false", and that text is what getAllMoviesArray reads
        // back.
        values.put(MyMoviesConstants.COL_WATCHED, doesWatchStr);

        // update values in the database table identified by it's id:
        String where = MyMoviesConstants.COL_ID + "=?";
        String[] whereArgs = {String.valueOf(id)};
        db.update(MyMoviesConstants.TABLE_NAME, values, where, whereArgs);
        db.close();

        // log message:
        Log.d(LOG_TAG, LOG_WATCHED_EDITED_MSG);
    }

    // method to get all movies from the database in an Array
    public ArrayList<Movie> getAllMoviesArray(String sort_column, String descending_asc){

        // make a movie array list to hold all the database information
        ArrayList<Movie> allMoviesAL = new ArrayList<>();

        // open SQL database to read
        SQLiteDatabase db = this.getReadableDatabase();

        // build the query
        String cmd = "SELECT * FROM "
                + MyMoviesConstants.TABLE_NAME
                + " ORDER BY "
                + sort_column
                + descending_asc;

        // sort_column and descending_asc are appended with nothing between them, so descending_asc
        // must begin with a space, e.g. "rating" + " DESC" gives "ORDER BY rating DESC".
        Log.d(LOG_TAG, cmd);

        // get the movies from database using cursor
        Cursor cursor = db.rawQuery(cmd, null);

        while (cursor.moveToNext()){
            // get the desired movie information from the cursor
            long id = cursor.getLong(cursor.getColumnIndex(MyMoviesConstants.COL_ID));
            String subject = cursor.getString(cursor.getColumnIndex(MyMoviesConstants.COL_SUB));
            String body = cursor.getString(cursor.getColumnIndex(MyMoviesConstants.COL_BODY));
            String url = cursor.getString(cursor.getColumnIndex(MyMoviesConstants.COL_URL));
            float rating = cursor.getFloat(cursor.getColumnIndex(MyMoviesConstants.COL_RATING));
            // Null for rows that editWatched never touched.
            String watched = cursor.getString(cursor.getColumnIndex(MyMoviesConstants.COL_WATCHED));

            // create a movie and add it to the movie Array List
            Movie movie = new Movie(id, subject, body, url, rating, watched);
            allMoviesAL.add(movie);
        }

        // close the cursor, the db and return the movies.
        cursor.close();
        db.close();

        // log that we got the movies
        Log.d(LOG_TAG, LOG_GOT_MOVIES_MSG);

        // Never null. The list is empty when the table is empty.
        return allMoviesAL;
    }

}
