package com.quadevo.mymovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MovieDBHelperTest {

    @Test
    public void watchedIsReadBackAsNullTrueOrFalse() {
        MovieDBHelper helper = EditOrAddActTest.helper();
        helper.addMovie(new Movie("A", "", "", 1f));
        helper.addMovie(new Movie("B", "", "", 1f));
        helper.addMovie(new Movie("C", "", "", 1f));
        ArrayList<Movie> movies = helper.getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC);
        helper.editWatched(movies.get(1).get_id(), true);
        helper.editWatched(movies.get(2).get_id(), false);

        movies = helper.getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC);
        assertNull(movies.get(0).getWatched());
        assertEquals("true", movies.get(1).getWatched());
        assertEquals("false", movies.get(2).getWatched());
    }
}
