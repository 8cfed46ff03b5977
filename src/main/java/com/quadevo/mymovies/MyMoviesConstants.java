package com.quadevo.mymovies;

public class MyMoviesConstants {

	public static final String HTTP = "http"; //$NON-NLS-1$
	public static final String SLASH = "/"; //$NON-NLS-1$
	/**
	 * Image extensions include the leading dot, e.g. ".png" rather than "png".
	 */
	public static final String JPEG = ".jpeg"; //$NON-NLS-1$
	public static final String PNG = ".png"; //$NON-NLS-1$
	public static final String GIF = ".gif"; //$NON-NLS-1$
	public static final String JPG = ".jpg"; //$NON-NLS-1$
	public static final String TABLE_NAME = "movies"; //$NON-NLS-1$
	public static final String DB_NAME = "movies.db"; //$NON-NLS-1$
	public static final int DB_VERSION = 1;
	public static final String COL_SUB = "subject"; //$NON-NLS-1$
	public static final String COL_BODY = "body"; //$NON-NLS-1$
	public static final String COL_RATING = "rating"; //$NON-NLS-1$
	public static final String COL_WATCHED = "watched"; //$NON-NLS-1$
	/**
	 * Android's CursorAdapter needs the row id column to be named exactly "_id", so this name must
	 * not change.
	 */
	public static final String COL_ID = "_id"; //$NON-NLS-1$
	public static final String COL_URL = "url"; //$NON-NLS-1$
	/**
	 * The leading space lets these be appended straight to a column name in a sort order, so
	 * COL_RATING + DESC gives "rating DESC".
	 */
	public static final String ASC = " ASC"; //$NON-NLS-1$
	public static final String DESC = " DESC"; //$NON-NLS-1$
	public static final String ACTION_KEY = "action"; //$NON-NLS-1$
	// Action sent to the movie edit activity when planning to edit selected movie
	public static final int ACTION_EDIT_VALUE = 1;
	// Action sent to the movie edit activity when planning to create a new movie
	public static final int ACTION_NEW_VALUE = 2;
	// Action sent to the movie edit activity when planning to add data from
	// internet a new movie
	public static final int ACTION_FROM_INTERNET_VALUE = 3;
	public static final String TITLE_KEY = "Title"; //$NON-NLS-1$
	public static final String ID_KEY = "id"; //$NON-NLS-1$
	public static final String PLOT_KEY = "Plot"; //$NON-NLS-1$
	public static final String POSTER_KEY = "Poster"; //$NON-NLS-1$
}
