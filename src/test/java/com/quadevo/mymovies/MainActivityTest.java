/*
 * Robolectric tests of MainActivity's movie list: rows are written through the database helper, a
 * new activity is started, and the drawn rows are read back. Menus, taps, long presses, the star
 * bar and the watched box are exercised, and their effects are checked both on screen and in the
 * database. Screens MainActivity starts are driven with its own intents through EditOrAddActTest's
 * helpers, and back replays the lifecycle of returning to the list. The poster test reuses
 * InternetRetrievalActTest's HTTP server and paused executor.
 */
package com.quadevo.mymovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same helper EditOrAddActTest uses, so rows added here are the ones the activity lists
     * and saves from the edit screen show up in it.
     */
    private final MovieDBHelper helper = EditOrAddActTest.helper();

    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs what the activity posted while starting, so the rows are drawn before a test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ListView list(MainActivity act) {
        return act.findViewById(R.id.listViewMoviesMainAct);
    }

    /**
     * Reads only the row views the list has laid out, so it sees every movie only while all rows
     * fit; each test here keeps to at most three.
     */
    private static List<String> subjects(MainActivity act) {
        List<String> subjects = new ArrayList<>();
        ListView list = list(act);
        for (int i = 0; i < list.getChildCount(); i++) {
            subjects.add(((TextView) list.getChildAt(i).findViewById(R.id.txtSubjectMovieItem)).getText().toString());
        }
        return subjects;
    }

    private static void menu(MainActivity act, int id) {
        shadowOf(act).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // back on the list after another screen
    private static MainActivity back(ActivityController<MainActivity> controller) {
        // Pause, stop, restart, start and resume is the sequence an activity goes through when
        // another screen closes over it; the list must refresh somewhere in it to show the change.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Takes the first row of the id-descending list, the highest id, as the id of the movie just
     * added.
     */
    private long add(String subject, float rating) {
        helper.addMovie(new Movie(subject, "", "", rating));
        ArrayList<Movie> movies = helper.getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.DESC);
        return movies.get(0).get_id();
    }

    @Test
    public void listShowsTheStoredMoviesInTheOrderAdded() {
        assertEquals(0, list(start().get()).getAdapter().getCount());
        long alien = add("Alien", 4f);
        add("Brazil", 2.5f);
        helper.editWatched(alien, true);

        MainActivity act = start().get();
        // A plain start shows rows in ascending id order, so Alien, added first, comes before
        // Brazil.
        assertEquals(Arrays.asList("Alien", "Brazil"), subjects(act));
        ListView list = list(act);
        assertEquals(4f, ((RatingBar) list.getChildAt(0).findViewById(R.id.ratingBarMovieItem)).getRating(), 0f);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.chkBoxWatchedMovieItem)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.chkBoxWatchedMovieItem)).isChecked());
    }

    @Test
    public void addByHandFromTheMenuShowsTheNewRow() {
        ActivityController<MainActivity> controller = start();
        menu(controller.get(), R.id.menuAddManuallyMainAct);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MyMoviesConstants.ACTION_NEW_VALUE, intent.getIntExtra(MyMoviesConstants.ACTION_KEY, 0));

        EditOrAddAct edit = EditOrAddActTest.start(intent);
        EditOrAddActTest.type(edit, R.id.edtTxtSubjectEoAAct, "Heat");
        EditOrAddActTest.click(edit, R.id.btnSaveEoAAct);
        assertEquals(Arrays.asList("Heat"), subjects(back(controller)));

        menu(controller.get(), R.id.menuAddFromInternetMainAct);
        assertEquals(InternetRetrievalAct.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOrContextEditOpensTheRowAndTheListShowsTheChange() {
        long id = add("Alien", 4f);
        ActivityController<MainActivity> controller = start();
        ListView list = list(controller.get());
        // Passing the row view makes the click look like a tap on that row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MyMoviesConstants.ACTION_EDIT_VALUE, intent.getIntExtra(MyMoviesConstants.ACTION_KEY, 0));
        assertEquals(id, intent.getLongExtra(MyMoviesConstants.ID_KEY, 0));

        EditOrAddAct edit = EditOrAddActTest.start(intent);
        EditOrAddActTest.type(edit, R.id.edtTxtSubjectEoAAct, "Aliens");
        EditOrAddActTest.click(edit, R.id.btnSaveEoAAct);
        assertEquals(Arrays.asList("Aliens"), subjects(back(controller)));

        contextMenu(controller.get(), 0, 0);
        assertEquals(id, shadowOf(controller.get()).getNextStartedActivity().getLongExtra(MyMoviesConstants.ID_KEY, 0));
    }

    // long-press the row, then choose the item of the context menu
    private static void contextMenu(MainActivity act, int row, int item) {
        list(act).getChildAt(row).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressDeleteRemovesTheRow() {
        add("Alien", 4f);
        add("Brazil", 2f);
        MainActivity act = start().get();
        // Item 1 deletes row 0, Alien, leaving only Brazil on screen and one row stored.
        contextMenu(act, 0, 1);
        assertEquals(Arrays.asList("Brazil"), subjects(act));
        assertEquals(1, helper.getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC).size());
    }

    @Test
    public void deleteAllEmptiesTheList() {
        add("Alien", 4f);
        add("Brazil", 2f);
        MainActivity act = start().get();
        // The list is empty right after the menu item, with no confirmation step in between.
        menu(act, R.id.menuDeleteAllMainAct);
        assertEquals(0, list(act).getAdapter().getCount());
        assertTrue(helper.getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC).isEmpty());
    }

    @Test
    public void starsAndWatchedBoxAreStoredAndShownAfterARestart() {
        long id = add("Alien", 1f);
        MainActivity act = start().get();
        ((RatingBar) list(act).getChildAt(0).findViewById(R.id.ratingBarMovieItem)).setRating(3.5f);
        CheckBox watched = list(act).getChildAt(0).findViewById(R.id.chkBoxWatchedMovieItem);
        // Each click flips the box and writes the new state, stored as the text true or false.
        watched.performClick();
        assertEquals("true", helper.getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC).get(0).getWatched());
        watched.performClick();
        assertEquals("false", helper.getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC).get(0).getWatched());

        // A new activity reads both values back from the database: 3.5 stars and the box unchecked
        // after the second click.
        act = start().get();
        assertEquals(3.5f, ((RatingBar) list(act).getChildAt(0).findViewById(R.id.ratingBarMovieItem)).getRating(), 0f);
        assertEquals(3.5f, helper.getMovie(id).getRating(), 0f);
        assertFalse(((CheckBox) list(act).getChildAt(0).findViewById(R.id.chkBoxWatchedMovieItem)).isChecked());
    }

    @Test
    public void eachSortOrdersTheListAndAgainFlipsIt() {
        // Ratings are Brazil 4, Alien 2, Casablanca 5, and only Brazil is watched; ascending by
        // title and by rating both give Alien, Brazil, Casablanca, and a second press of the same
        // sort reverses it.
        long brazil = add("Brazil", 4f);
        add("Alien", 2f);
        add("Casablanca", 5f);
        helper.editWatched(brazil, true);
        MainActivity act = start().get();
        assertEquals(Arrays.asList("Brazil", "Alien", "Casablanca"), subjects(act));

        menu(act, R.id.menuSortByTitleMainAct);
        assertEquals(Arrays.asList("Alien", "Brazil", "Casablanca"), subjects(act));
        menu(act, R.id.menuSortByTitleMainAct);
        assertEquals(Arrays.asList("Casablanca", "Brazil", "Alien"), subjects(act));
        menu(act, R.id.menuSortByRatingMainAct);
        assertEquals(Arrays.asList("Alien", "Brazil", "Casablanca"), subjects(act));
        menu(act, R.id.menuSortByRatingMainAct);
        assertEquals(Arrays.asList("Casablanca", "Brazil", "Alien"), subjects(act));
        menu(act, R.id.menuSortByWatchedMainAct);
        // The first watched sort puts the one watched movie, Brazil, last; the second puts it
        // first.
        assertEquals("Brazil", subjects(act).get(2));
        menu(act, R.id.menuSortByWatchedMainAct);
        assertEquals("Brazil", subjects(act).get(0));
    }

    @Test
    public void recreatedActivityDrawsThePostersFromTheCache() throws IOException {
        // Posters are loaded in AsyncTasks, so the paused executor and the proxy to the HTTP
        // server must be in place before the activity starts.
        InternetRetrievalActTest.useStandIn();
        helper.addMovie(new Movie("Alien", "", "http://img.omdbapi.com/posters/tt0078748.png", 4f));
        helper.addMovie(new Movie("Heat", "", new File("stubs/omdb/posters/tt0133093.jpg").getAbsolutePath(), 4f));
        // Three kinds of poster value: an http URL the server serves from its posters folder, an
        // absolute file path, and text that is neither, which must fall back to the film drawable.
        helper.addMovie(new Movie("Brazil", "", "no poster", 4f));
        ActivityController<MainActivity> controller = start();
        InternetRetrievalActTest.runTasks();
        Bitmap web = thumbnail(controller.get(), 0);
        Bitmap local = thumbnail(controller.get(), 1);
        assertTrue(web.sameAs(BitmapFactory.decodeFile("stubs/omdb/posters/tt0078748.png")));
        assertNotSame(web, local);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame needs the very same Bitmap objects: the recreated activity takes them from a
        // cache that outlives the old instance, without loading again, since only the main looper
        // is idled.
        assertSame(web, thumbnail(controller.get(), 0));
        assertSame(local, thumbnail(controller.get(), 1));
        assertTrue(thumbnail(controller.get(), 2).sameAs(BitmapFactory.decodeResource(controller.get().getResources(), R.drawable.film)));
    }

    private static Bitmap thumbnail(MainActivity act, int row) {
        // bitmapOf from EditOrAddActTest pulls the Bitmap that the row's ImageView is showing.
        return EditOrAddActTest.bitmapOf((ImageView) list(act).getChildAt(row).findViewById(R.id.imgViewPosterMovieItem));
    }
}
