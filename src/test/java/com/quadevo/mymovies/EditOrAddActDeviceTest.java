/*
 * Drives EditOrAddAct under Robolectric through the paths that reach outside the activity: web
 * search, camera, gallery, sharing and recreation. Each test gets a new, fully set-up activity in
 * add mode from the controller field, so no database row has to exist. The device side is faked:
 * installApp registers apps that can resolve intents, grantStorage grants permissions,
 * MediaProvider acts as the media store, and receiveResult hands back activity results. Each test
 * then checks the intent the activity started, the text it put in the URL field, or a toast.
 * Typing and clicking go through EditOrAddActTest's helpers, whose click idles the main looper
 * before the asserts run.
 */
package com.quadevo.mymovies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** EditOrAddAct's jobs that reach the device: web search, camera, gallery, share and rotation. */
@RunWith(RobolectricTestRunner.class)
public class EditOrAddActDeviceTest {

    /**
     * The two storage permissions, in the order the activity is expected to ask for them;
     * assertArrayEquals checks the order too, and grantStorage grants the same pair.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String POSTER = new File("stubs/omdb/posters/tt0078748.png").getAbsolutePath();

    /**
     * JUnit makes a new test instance for each test method, so every test starts from its own
     * activity; setup() runs it through create, start and resume.
     */
    private final ActivityController<EditOrAddAct> controller =
            Robolectric.buildActivity(EditOrAddAct.class, EditOrAddActTest.intent(MyMoviesConstants.ACTION_NEW_VALUE)).setup();
    private final EditOrAddAct act = controller.get();

    // an app of the device that answers the action (and MIME type)
    private static void installApp(String name, String action, String type) throws Exception {
        // The names only have to differ per app name; the entry lets intent resolution find a
        // match for the action.
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without
        // this category would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null type gives an action-only filter, as used for the camera; with a type, only
        // intents of a matching MIME type resolve.
        if (type != null) {
            filter.addDataType(type);
        }
        // The activity is registered first so that the filter has an activity to attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static void grantStorage() {
        // This only changes what permission checks report; no dialog answers the request, so each
        // test calls onRequestPermissionsResult itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    // types an address and presses Go; the shadow WebView keeps the history that a loaded page makes
    private static void go(ActivityWebSearch web, String url) {
        ((EditText) web.findViewById(R.id.editTxtUrlWebSearchAct)).setText(url);
        web.findViewById(R.id.btnGoWebSearchAct).performClick();
        // Without this entry Back would have no earlier page to go to.
        shadowOf((WebView) web.findViewById(R.id.webViewWebSearchAct)).pushEntryToHistory(url);
    }

    @Test
    public void searchWebChoosesTheShownPageOrCancels() {
        // The search request is recorded rather than run, so a real ActivityWebSearch is built
        // from the same intent below.
        EditOrAddActTest.click(act, R.id.btnSearchWebEoAAct);
        ShadowActivity.IntentForResult search = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ActivityWebSearch.class.getName(), search.intent.getComponent().getClassName());

        ActivityWebSearch web = Robolectric.buildActivity(ActivityWebSearch.class, search.intent).setup().get();
        go(web, "http://posters.example/alien.jpg");
        go(web, "http://posters.example/other.html");
        // Back from the second page returns to the first, so Choose is expected to return the jpg
        // address and not the html page typed last.
        web.findViewById(R.id.btnBackWebSearchAct).performClick();
        web.findViewById(R.id.btnChooseWebSearchAct).performClick();
        assertTrue(web.isFinishing());
        // Results are not routed between activities here, so the web activity's result code and
        // data are handed to the activity by hand.
        shadowOf(act).receiveResult(search.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("http://posters.example/alien.jpg", EditOrAddActTest.text(act, R.id.edtTxtURLEoAAct));

        // A second search that is cancelled must leave the field as the first search set it.
        ActivityWebSearch cancelled = Robolectric.buildActivity(ActivityWebSearch.class, search.intent).setup().get();
        cancelled.findViewById(R.id.btnCancelWebSearchAct).performClick();
        shadowOf(act).receiveResult(search.intent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        assertEquals("http://posters.example/alien.jpg", EditOrAddActTest.text(act, R.id.edtTxtURLEoAAct));
    }

    /**
     * The device's media store: a scanned file gets a content URI, whose DATA column holds the
     * file's path. Android converts the camera's file:// output to such a URI for apps
     * targeting SDK 29 and below.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Scanned paths in scan order; a path's index is the id of its content URI, e.g. the first
         * scan gives id 0 and a query on that URI returns paths.get(0).
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            paths.add(path);
            Bundle scanned = new Bundle();
            // paths.size() - 1 is the index of the path just added.
            scanned.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1));
            return scanned;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // One row with the DATA column, whatever projection is asked for; an id with no
            // scanned path throws IndexOutOfBoundsException from the list.
            cursor.addRow(new Object[] {paths.get((int) ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void takePhotoAsksForPermissionsThenPutsThePhotoPathInTheUrl() throws Exception {
        // Registered under MediaStore.AUTHORITY, so media-store URIs the app resolves reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Gives the capture intent an app to resolve to.
        installApp("camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        EditOrAddActTest.click(act, R.id.btnTakePhotoEoAAct);
        // The click only asks for permission; the camera intent is expected after the grant below.
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        grantStorage();
        // Both results granted, matching the two requested permissions in order.
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertTrue(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        // No result data: the photo path is expected to come from the EXTRA_OUTPUT location set
        // before the camera started.
        shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, null);

        String path = EditOrAddActTest.text(act, R.id.edtTxtURLEoAAct);
        // The path must end in Pictures/MyMoviesApp/IMG_ followed by eight digits, an underscore,
        // six digits and .jpg; passing the path as the message shows it on failure.
        assertTrue(path, Pattern.matches(".*/Pictures/MyMoviesApp/IMG_\\d{8}_\\d{6}\\.jpg", path));
        // The first broadcast of the application is expected to be the media scan of that same
        // file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(path, scan.getData().getPath());
    }

    @Test
    public void fromGalleryAfterTheGrantOpensTheGalleryAndTakesThePickedPath() {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Scanning first gives this path id 0, and the resulting content URI is what the gallery
        // hands back below.
        Uri picked = media.call("scan_file", "/storage/emulated/0/DCIM/alien.jpg", null).getParcelable(Intent.EXTRA_STREAM);
        EditOrAddActTest.click(act, R.id.btnFromGalleryEoAAct);
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        grantStorage();
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult gallery = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery returns only the content URI; the field is expected to hold the file path
        // that the provider's DATA column gives for it.
        shadowOf(act).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/storage/emulated/0/DCIM/alien.jpg", EditOrAddActTest.text(act, R.id.edtTxtURLEoAAct));
    }

    // the share dialog's button, then the intent inside the chooser it started (null when none)
    private Intent share(int button, float rating, String url) {
        ((RatingBar) act.findViewById(R.id.ratingBarEoAAct)).setRating(rating);
        EditOrAddActTest.type(act, R.id.edtTxtURLEoAAct, url);
        EditOrAddActTest.click(act, R.id.btnShareEoAAct);
        // BUTTON_POSITIVE is used for image and text and BUTTON_NEGATIVE for image only, as the
        // two share tests below use them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the button posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        // Null when nothing was started, e.g. when only a toast is shown; otherwise the chooser's
        // EXTRA_INTENT is the send intent itself.
        return chooser == null ? null : chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String text(int id) {
        // Builds the expected share text from the same string resources the activity uses.
        return act.getString(id);
    }

    @Test
    public void shareImageAndTextWordsTheRating() throws Exception {
        installApp("share", Intent.ACTION_SEND, "*/*");
        EditOrAddActTest.type(act, R.id.edtTxtSubjectEoAAct, "Alien");
        String start = text(R.string.edit_or_add_act_share_check_out);
        String gave = text(R.string.edit_or_add_act_share_gave_it);
        String sucks = text(R.string.edit_or_add_act_share_text_middle_sucks);
        String awesome = text(R.string.edit_or_add_act_share_text_middle_awesome);
        String stars = text(R.string.edit_or_add_act_share_stars_multiple);

        // 2.5 stars gets the sucks wording and 3 the awesome one; a web URL goes into the text
        // after the poster phrase and is not attached.
        Intent sent = share(AlertDialog.BUTTON_POSITIVE, 2.5f, "http://posters.example/alien.jpg");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Alien", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(start + sucks + gave + "2.5" + stars + text(R.string.edit_or_add_act_share_check_out_movie_poster)
                + "http://posters.example/alien.jpg", sent.getStringExtra(Intent.EXTRA_TEXT));
        sent = share(AlertDialog.BUTTON_POSITIVE, 3f, POSTER);
        assertEquals(start + awesome + gave + "3.0" + stars, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(POSTER)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // An empty URL still sends the text with a toast saying there is no image, and exactly 1
        // takes the singular star word; floats print as 1.0.
        sent = share(AlertDialog.BUTTON_POSITIVE, 1f, "");
        assertEquals(start + sucks + gave + "1.0" + text(R.string.edit_or_add_act_share_star_single), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(text(R.string.edit_or_add_act_share_no_image_to_share_but_text), ShadowToast.getTextOfLatestToast());
        sent = share(AlertDialog.BUTTON_POSITIVE, 0.5f, "");
        // Half a star still takes the plural word.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("0.5" + stars));
    }

    @Test
    public void shareImageOnlySendsAStoredImageAndRefusesTheRest() throws Exception {
        installApp("share", Intent.ACTION_SEND, "image/*");
        assertNull(share(AlertDialog.BUTTON_NEGATIVE, 3f, ""));
        assertEquals(text(R.string.edit_or_add_act_share_no_image_to_share), ShadowToast.getTextOfLatestToast());
        assertNull(share(AlertDialog.BUTTON_NEGATIVE, 3f, "http://posters.example/alien.jpg"));
        assertEquals(text(R.string.edit_or_add_act_share_only_images_stored), ShadowToast.getTextOfLatestToast());

        Intent sent = share(AlertDialog.BUTTON_NEGATIVE, 3f, POSTER);
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(new File(POSTER)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aShownLocalPosterSurvivesRecreation() throws Exception {
        // a poster of OMDb's normal size, 300 x 450
        File file = new File(act.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compressed to PNG; the file on disk is what the Show button reads.
            Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditOrAddActTest.type(act, R.id.edtTxtURLEoAAct, file.getPath());
        EditOrAddActTest.click(act, R.id.btnShowEoAAct);

        // a device hands the saved state on in one one-way binder call, at most half of its 1 MB buffer
        Bundle state = new Bundle();
        // Saves state as the system would before recreating the activity.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // A 300 x 450 ARGB_8888 bitmap is 300 * 450 * 4 = 540,000 bytes of pixels, over 512 * 1024
        // = 524,288, so this fails if the shown bitmap's pixels are put in the saved state.
        assertTrue(parcel.dataSize() < 512 * 1024);

        // recreate builds a new activity from the saved state; controller.get() then returns that
        // new instance.
        controller.recreate();
        ImageView poster = controller.get().findViewById(R.id.imgViewMoviePosterEoAAct);
        // The new activity must show the poster again, with the same pixels as the file.
        assertTrue(EditOrAddActTest.bitmapOf(poster).sameAs(BitmapFactory.decodeFile(file.getPath())));
    }
}
