/*
 * Tests EditOrAddAct's add, edit and show-poster paths against the app's SQLite database under
 * Robolectric, and holds the static helpers that EditOrAddActDeviceTest also uses. Each test
 * builds its own activity with start or a controller and drives it with type and click. It then
 * checks the toast, whether the activity is finishing, and what a separate MovieDBHelper reads
 * back from the same database.
 */
package com.quadevo.mymovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditOrAddActTest {

    /**
     * Opens the same database name and version as the activity, so the test reads back what the
     * activity wrote.
     */
    static MovieDBHelper helper() {
        return new MovieDBHelper(RuntimeEnvironment.getApplication(), MyMoviesConstants.DB_NAME, null, MyMoviesConstants.DB_VERSION);
    }

    static EditOrAddAct start(Intent intent) {
        return Robolectric.buildActivity(EditOrAddAct.class, intent).setup().get();
    }

    /**
     * ACTION_KEY picks the mode: ACTION_NEW_VALUE adds, and ACTION_EDIT_VALUE edits and also needs
     * ID_KEY.
     */
    static Intent intent(int action) {
        return new Intent(RuntimeEnvironment.getApplication(), EditOrAddAct.class).putExtra(MyMoviesConstants.ACTION_KEY, action);
    }

    static void type(EditOrAddAct act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    static String text(EditOrAddAct act, int id) {
        return ((EditText) act.findViewById(id)).getText().toString();
    }

    static void click(EditOrAddAct act, int id) {
        act.findViewById(id).performClick();
        // Idles the main looper so that anything the click posted has run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addByHandSavesTheMovieButNotABlankSubject() {
        EditOrAddAct act = start(intent(MyMoviesConstants.ACTION_NEW_VALUE));
        // Spaces alone count as a blank subject: a toast, no row, and the screen stays open.
        type(act, R.id.edtTxtSubjectEoAAct, "   ");
        click(act, R.id.btnSaveEoAAct);
        assertEquals(act.getString(R.string.edit_or_add_act_mandatory_subject_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        assertTrue(helper().getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC).isEmpty());

        type(act, R.id.edtTxtSubjectEoAAct, "Alien");
        type(act, R.id.edtTxtBodyEoAAct, "In space");
        // The URL is expected back exactly as typed, and the 4.5 rating with zero tolerance.
        type(act, R.id.edtTxtURLEoAAct, "/sdcard/alien.jpg");
        ((RatingBar) act.findViewById(R.id.ratingBarEoAAct)).setRating(4.5f);
        click(act, R.id.btnSaveEoAAct);

        assertEquals(act.getString(R.string.edit_or_add_act_movie_added_manually_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        ArrayList<Movie> movies = helper().getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC);
        assertEquals(1, movies.size());
        Movie movie = movies.get(0);
        assertEquals("Alien", movie.getSubject());
        assertEquals("In space", movie.getBody());
        assertEquals("/sdcard/alien.jpg", movie.getUrl());
        assertEquals(4.5f, movie.getRating(), 0f);
    }

    @Test
    public void editFillsTheFieldsAndUpdatesTheRowKeepingWatched() {
        MovieDBHelper helper = helper();
        // Empty URL and rating 2; the database assigns the id, which is read back on the next
        // line.
        helper.addMovie(new Movie("Alien", "In space", "", 2f));
        long id = helper.getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC).get(0).get_id();
        // Watched is set outside the activity, so the later read expects "true" to survive the
        // edit.
        helper.editWatched(id, true);
        Intent intent = intent(MyMoviesConstants.ACTION_EDIT_VALUE).putExtra(MyMoviesConstants.ID_KEY, id);

        EditOrAddAct cancelled = start(intent);
        type(cancelled, R.id.edtTxtSubjectEoAAct, "Changed");
        // Cancel finishes the screen and leaves the stored subject unchanged.
        click(cancelled, R.id.btnCancelEoAAct);
        assertTrue(cancelled.isFinishing());
        assertEquals("Alien", helper.getMovie(id).getSubject());

        EditOrAddAct act = start(intent);
        assertEquals("Alien", text(act, R.id.edtTxtSubjectEoAAct));
        assertEquals("In space", text(act, R.id.edtTxtBodyEoAAct));
        assertEquals(2f, ((RatingBar) act.findViewById(R.id.ratingBarEoAAct)).getRating(), 0f);
        type(act, R.id.edtTxtSubjectEoAAct, "Aliens");
        click(act, R.id.btnSaveEoAAct);

        assertEquals(act.getString(R.string.edit_or_add_act_movie_edited_toast), ShadowToast.getTextOfLatestToast());
        Movie movie = helper.getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC).get(0);
        assertEquals("Aliens", movie.getSubject());
        assertEquals("true", movie.getWatched());
    }

    static Bitmap bitmapOf(ImageView view) {
        // Throws ClassCastException if the view shows a drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showDownloadsAWebPosterOrShowsThePlaceholder() throws IOException {
        // Poster requests are answered by InternetRetrievalActTest's set-up, and runTasks runs the
        // background download before the asserts.
        InternetRetrievalActTest.useStandIn();
        ActivityController<EditOrAddAct> controller = Robolectric.buildActivity(EditOrAddAct.class, intent(MyMoviesConstants.ACTION_NEW_VALUE)).setup();
        EditOrAddAct act = controller.get();
        ImageView poster = act.findViewById(R.id.imgViewMoviePosterEoAAct);
        type(act, R.id.edtTxtURLEoAAct, "http://img.omdbapi.com/posters/tt0078748.png");
        click(act, R.id.btnShowEoAAct);
        InternetRetrievalActTest.runTasks();
        assertTrue(bitmapOf(poster).sameAs(BitmapFactory.decodeFile("stubs/omdb/posters/tt0078748.png")));

        // A poster that cannot be fetched gives the failure toast, and the film placeholder stays
        // shown.
        type(act, R.id.edtTxtURLEoAAct, "http://img.omdbapi.com/posters/missing.jpg");
        click(act, R.id.btnShowEoAAct);
        InternetRetrievalActTest.runTasks();
        assertEquals(act.getString(R.string.edit_or_add_act_unsuccessful_img_download_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(bitmapOf(poster).sameAs(BitmapFactory.decodeResource(act.getResources(), R.drawable.film)));

        // recreated while a download runs: its dialog closes
        click(act, R.id.btnShowEoAAct);
        // No runTasks here, so the third download is still pending when the activity is recreated.
        controller.recreate();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
