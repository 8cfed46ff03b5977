package com.quadevo.mymovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import omdb.OmdbStandIn;

@RunWith(RobolectricTestRunner.class)
public class InternetRetrievalActTest {

    /**
     * Static so the server and the proxy properties are set up once per JVM and shared with
     * MainActivityTest and StartApp, which also call useStandIn.
     */
    private static HttpServer standIn;
    /**
     * Replaced on every useStandIn call, so runTasks always drains the executor installed for the
     * current test.
     */
    static PausedExecutorService executor;

    /** Starts the OMDb stand-in once and sends the app's http:// URLs to it; AsyncTasks run on demand. */
    static void useStandIn() throws IOException {
        if (standIn == null) {
            // Port 0 lets the system pick a free port, which the next lines read back from the
            // server's address for the proxy setting.
            standIn = OmdbStandIn.start(0, new File("stubs/omdb"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(standIn.getAddress().getPort()));
        }
        // A fresh executor holds nothing, so tasks a previous test left queued never run here.
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs the started background work, then what it posted to the main thread. */
    static void runTasks() {
        // Background work must run first: its results are posted to the main looper, and only the
        // idle that follows delivers them to the views.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<InternetRetrievalAct> controller;
    private InternetRetrievalAct act;

    @Before
    public void setUp() throws IOException {
        useStandIn();
        controller = Robolectric.buildActivity(InternetRetrievalAct.class).setup();
        act = controller.get();
    }

    /**
     * Returns the result list only after the search task and its UI update have both run.
     */
    private ListView search(String words) {
        ((EditText) act.findViewById(R.id.edtTxtSearchIRAct)).setText(words);
        act.findViewById(R.id.btnGoIRAct).performClick();
        runTasks();
        return act.findViewById(R.id.listViewSearchResultsIRAct);
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so the text is read whether or
        // not that row is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTitlesWithYearsAndNoMatchGivesToast() {
        // The server lowercases, trims and splits on runs of whitespace, so the doubled and
        // trailing spaces still give the words the and matrix, which match three titles.
        ListView list = search("the  matrix ");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("The Matrix", row(list, 0, R.id.txtTitleSearchItem));
        assertEquals("1999", row(list, 0, R.id.txtYearSearchItem));
        assertEquals("The Matrix Revolutions", row(list, 2, R.id.txtTitleSearchItem));

        // The ampersand and apostrophe must reach the server URL-encoded; a raw ampersand would
        // split the query into another pair, and the exact single match shows the words arrived
        // whole.
        list = search("bill & ted's bogus");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bill & Ted's Bogus Journey", row(list, 0, R.id.txtTitleSearchItem));

        // No title holds all three words, so the server answers Movie not found!, the list empties
        // and the failure toast shows.
        list = search("no such movie");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(act.getString(R.string.ir_act_search_unsuccessful_toast), ShadowToast.getTextOfLatestToast());

        act.findViewById(R.id.btnCancelIRAct).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void tappedResultIsFetchedShownAndSaved() {
        ListView list = search("alien");
        // Queues the fetch of the tapped movie's full data; runTasks completes it, and only then
        // is the edit screen started.
        list.performItemClick(null, 0, 0);
        runTasks();

        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(EditOrAddAct.class.getName(), intent.getComponent().getClassName());
        EditOrAddAct edit = EditOrAddActTest.start(intent);
        assertEquals("Alien", EditOrAddActTest.text(edit, R.id.edtTxtSubjectEoAAct));
        assertEquals("http://img.omdbapi.com/posters/tt0078748.png", EditOrAddActTest.text(edit, R.id.edtTxtURLEoAAct));
        EditOrAddActTest.click(edit, R.id.btnSaveEoAAct);

        assertEquals(edit.getString(R.string.edit_or_add_act_movie_added_from_internet_toast), ShadowToast.getTextOfLatestToast());
        // Reads the first row by ascending id, which the tapped movie's save produced.
        Movie saved = EditOrAddActTest.helper().getAllMoviesArray(MyMoviesConstants.COL_ID, MyMoviesConstants.ASC).get(0);
        assertEquals("Alien", saved.getSubject());
        assertTrue(saved.getBody().startsWith("The crew of a space freighter"));
        assertEquals("http://img.omdbapi.com/posters/tt0078748.png", saved.getUrl());
    }

    @Test
    public void failedFetchGivesToastAndEnablesTheList() {
        ListView list = search("alien");
        ((SearchArrayAdapter) list.getAdapter()).add(new Movie("Lost", "tt0000000", "2000", null));
        list.performItemClick(null, 1, 1);
        runTasks();

        assertEquals(act.getString(R.string.ir_act_get_movie_data_from_omdb_request_failed_toast), ShadowToast.getTextOfLatestToast());
        // After a failed fetch the list must take taps again.
        assertTrue(list.isEnabled());
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void recreatedActivityKeepsItsResults() {
        search("matrix");
        // recreate builds a new activity instance, so act is fetched again before reading the
        // list.
        controller.recreate();
        act = controller.get();
        ListView list = act.findViewById(R.id.listViewSearchResultsIRAct);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("The Matrix Reloaded", row(list, 1, R.id.txtTitleSearchItem));

        // recreated while a fetch, then a search, runs: its dialog closes and its result is dropped
        list.performItemClick(null, 0, 0);
        controller.recreate();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        runTasks();
        // act still refers to the activity destroyed by the recreation; the finished fetch must
        // not start the edit screen from it.
        assertNull(shadowOf(act).getNextStartedActivity());
        act = controller.get();
        // This search stays queued and never runs; the next test's useStandIn replaces its
        // executor.
        act.findViewById(R.id.btnGoIRAct).performClick();
        controller.recreate();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
