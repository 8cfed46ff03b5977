package com.quadevo.mymovies;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for adding a movie (manually or from a web search) or editing an existing one.
 * Also shows the poster, takes or picks a photo, and shares the movie.
 */

public class EditOrAddAct extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnClickListener {
    // request code used with ActivityCompat.requestPermissions
    private static final int REQUEST_PERMISSIONS_READ_WRITE_EXTERNAL = 1;
    /**
     * These action codes go to getPermissions. They are separate from the activity request codes
     * below, though the values overlap.
     */
    private static final int TAKE_PHOTO_ACTION = 1;
    private static final int CHOOSE_PHOTO_ACTION = 2;
    private static final String MY_MOVIES_APP_FILE = "MyMoviesApp";
    private static final String SIMPLE_DATE_FORMAT = "yyyyMMdd_HHmmss";
    private static final String JPG = ".jpg";
    private static final String IMG_ = "IMG_";
    private static final String LOG_TAG_ONCREATE = "EditorAdd";
    private static final String LOG_VAL_ID = "id=";
    private static final String LOG_TAG_FROM_GALLERY  = "fromGalleryAbsolutePath";
    private static final String LOG_TAG_DO_IN_BKG = "doInBackground";
    private static final String LOG_VAL_DO_IN_BKG = "starting to download image from web";
    private static final String LOG_VAL_DO_IN_BKG_AFTER = "downloaded image from web";
    private static final String LOG_TAG_DOWNLOAD_IMG = "download image";
    // MIME types used by the share intents
    private static final String MIME_TYPE_IMAGE = "image/*";
    private static final String MIME_TYPE_GENERAL = "*/*";
    // activity request codes
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final int PICK_IMAGE_REQUEST = 2;
    private static final int REQUEST_CODE_WEB_SEARCH = 6;

    private EditText edtTxtSubject;
    private EditText edtTxtBody;
    private EditText edtTxtURL;
    private RatingBar ratingBar;
    private ImageView imgViewMoviePoster;
    private Intent callingIntent;
    private int action;
    private MovieDBHelper helper;
    private Bitmap image;
    private ShowImageWithProgressTask showImageTask;
    private String currentPhotoPath;
    // the action (TAKE_PHOTO_ACTION or CHOOSE_PHOTO_ACTION) waiting for the permissions
    private int permissionAction;
    /**
     * Reads the "action" extra: edit a movie (1), add manually (2), add from the internet (3).
     * When editing, the fields are filled from the stored movie; when adding from the internet,
     * they are filled from the intent extras; otherwise they stay empty.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_or_add);
        helper = new MovieDBHelper(this,MyMoviesConstants.DB_NAME,null,MyMoviesConstants.DB_VERSION);
        edtTxtSubject = (EditText) findViewById(R.id.edtTxtSubjectEoAAct);
        edtTxtBody = (EditText) findViewById(R.id.edtTxtBodyEoAAct);
        edtTxtURL  = (EditText) findViewById(R.id.edtTxtURLEoAAct);
        ratingBar = (RatingBar) findViewById(R.id.ratingBarEoAAct);
        imgViewMoviePoster = (ImageView) findViewById(R.id.imgViewMoviePosterEoAAct);
        //----------------------------------------------------------------
        // retrieving Intent object, receives action: add/edit
        callingIntent = getIntent();
        // A missing "action" extra gives 0, which leaves the fields empty as for a manual add.
        action = callingIntent.getIntExtra(MyMoviesConstants.ACTION_KEY,0);
        switch (action) {
            case MyMoviesConstants.ACTION_EDIT_VALUE: // edit movie
                long id = callingIntent.getLongExtra(MyMoviesConstants.ID_KEY, 0L);
                Log.d(LOG_TAG_ONCREATE,LOG_VAL_ID + id );
                Movie movie = helper.getMovie(id);
                edtTxtSubject.setText(movie.getSubject());
                edtTxtBody.setText(movie.getBody());
                edtTxtURL.setText(movie.getUrl());
                float rating = movie.getRating();
                ratingBar.setRating(rating);
                break;
            case MyMoviesConstants.ACTION_FROM_INTERNET_VALUE: // add movie from the internet
                // The keys Title, Plot and Poster must match the sender's extras. A missing one
                // leaves its field empty.
                String subject = callingIntent.getStringExtra(MyMoviesConstants.TITLE_KEY);
                String body = callingIntent.getStringExtra(MyMoviesConstants.PLOT_KEY);
                String url = callingIntent.getStringExtra(MyMoviesConstants.POSTER_KEY);
                edtTxtSubject.setText(subject);
                edtTxtBody.setText(body);
                edtTxtURL.setText(url);
                break;
        }
        //----------------------------------------------------------------
        //listeners
        findViewById(R.id.btnShowEoAAct).setOnClickListener(this);
        findViewById(R.id.btnSaveEoAAct).setOnClickListener(this);
        findViewById(R.id.btnCancelEoAAct).setOnClickListener(this);
        findViewById(R.id.btnTakePhotoEoAAct).setOnClickListener(this);
        findViewById(R.id.btnFromGalleryEoAAct).setOnClickListener(this);
        findViewById(R.id.btnShareEoAAct).setOnClickListener(this);
        findViewById(R.id.btnSearchWebEoAAct).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakePhotoEoAAct:
                getPermissions(TAKE_PHOTO_ACTION);
                break;
            case R.id.btnFromGalleryEoAAct:
                 getPermissions(CHOOSE_PHOTO_ACTION);
                break;
            case R.id.btnSearchWebEoAAct:
                Intent searchIntent = new Intent(this,ActivityWebSearch.class);
                startActivityForResult(searchIntent,REQUEST_CODE_WEB_SEARCH);
                break;
            case R.id.btnShowEoAAct:
                String urlString = edtTxtURL.getText().toString();
                // Web addresses are accepted only with a lowercase .jpg, .jpeg, .png or .gif
                // ending, so ".../poster.JPG" is rejected.
                if (Patterns.WEB_URL.matcher(urlString).matches()) { // web address
                    if (urlString.endsWith(MyMoviesConstants.JPG)||urlString.endsWith(MyMoviesConstants.JPEG)||urlString.endsWith(MyMoviesConstants.PNG)||urlString.endsWith(MyMoviesConstants.GIF))
                    {
                        // download the image in the background
                        showImageTask = new ShowImageWithProgressTask();
                        showImageTask.execute(urlString);
                    }else {
                        Toast.makeText(this, getResources().getString(R.string.edit_or_add_act_not_valid_image_location_toast), Toast.LENGTH_SHORT).show();
                    }
                }else
                if (urlString.startsWith(MyMoviesConstants.SLASH)){ // local file path
                    // Setting the field here lets a locally shown poster also survive
                    // configuration changes.
                    image = BitmapFactory.decodeFile(urlString);
                    if (image != null){
                        imgViewMoviePoster.setImageBitmap(image);
                    }else {
                        Toast.makeText(this, getResources().getString(R.string.edit_or_add_act_not_valid_image_location_toast), Toast.LENGTH_SHORT).show();
                    }
                }else
                    Toast.makeText(this, getResources().getString(R.string.edit_or_add_act_not_valid_image_location_toast), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnSaveEoAAct:
                String subject = edtTxtSubject.getText().toString();
                // A subject of only spaces counts as empty.
                if (subject.trim().length() == 0) { // subject is mandatory
                    Toast.makeText(this, getResources().getString(R.string.edit_or_add_act_mandatory_subject_toast), Toast.LENGTH_LONG).show();
                } else {
                    String movieBody =  edtTxtBody.getText().toString();
                    String movieURL = edtTxtURL.getText().toString();
                    float rating = ratingBar.getRating();
                    Movie movie = new Movie(subject,movieBody,movieURL,rating);
                    // With no "action" extra (0), the movie is not saved and the screen stays
                    // open.
                    switch (action) {
                        case MyMoviesConstants.ACTION_EDIT_VALUE: // edit movie
                            // The id is read again from the launching intent. A missing extra
                            // gives 0.
                            long id = callingIntent.getLongExtra(MyMoviesConstants.ID_KEY,0L);
                            movie.set_id(id);
                            helper.editMovie(movie);
                            Toast.makeText(this, getResources().getString(R.string.edit_or_add_act_movie_edited_toast), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case MyMoviesConstants.ACTION_NEW_VALUE: // add movie manually
                            helper.addMovie(movie);
                            Toast.makeText(this, getResources().getString(R.string.edit_or_add_act_movie_added_manually_toast), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case MyMoviesConstants.ACTION_FROM_INTERNET_VALUE: // add movie from the internet
                            helper.addMovie(movie);
                            Toast.makeText(this, getResources().getString(R.string.edit_or_add_act_movie_added_from_internet_toast), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                }
                break;
            case R.id.btnCancelEoAAct:
                finish();
                break;
            case R.id.btnShareEoAAct:
                AlertDialog shareDialog = new AlertDialog.Builder(this).create();
                shareDialog.setTitle(R.string.edit_or_add_act_share_dialog_title);
                shareDialog.setIcon(R.drawable.ic_share_black_24dp);
                shareDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.edit_or_add_act_share_dialog_btn_pos_image_and_text),this);
                shareDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.edit_or_add_act_share_dialog_btn_neg_image_only),this);
                shareDialog.show();
                break;
        }
    }
    /***
     * Creates a time-stamped file in the public pictures directory and remembers its path
     * @return the file for the new photo
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MY_MOVIES_APP_FILE);
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat(SIMPLE_DATE_FORMAT).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + IMG_ + timeStamp + JPG);
        // onActivityResult reads this path after the camera returns. Each new photo overwrites it,
        // so only the latest capture is remembered.
        currentPhotoPath = mediaFile.getAbsolutePath();
        return mediaFile;
    }

    /***
     * @return Uri of the new photo file
     */
    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }
    /***
     * Starts the camera app, saving the photo to a new file
     */
    private void startTakePhotoIntent() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Make sure that there is an application available
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            // The file is created and its path recorded only once a camera app is known to exist.
            Uri photoFile = getOutputMediaFileUri();
            // With EXTRA_OUTPUT the camera writes the full photo to this file and the result
            // intent may carry no data, which is why the path is kept in currentPhotoPath.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
            startActivityForResult(takePhotoIntent, REQUEST_CODE_TAKE_PHOTO);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == RESULT_OK) {
            // currentPhotoPath is non-null only if getOutputMediaFile ran before the camera
            // started.
            if (currentPhotoPath != null) {
                edtTxtURL.setText(currentPhotoPath);
                // Scanning the new file makes it appear in the gallery picker.
                galleryAddPic(currentPhotoPath);
            } else {
                Toast.makeText(this, "Something went wrong...", Toast.LENGTH_SHORT).show();
            }
        }
        // A cancelled pick, or a result without a URI, is ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && null !=data) {
            if (data.getData() != null) {
                String selectedImagePath = "";
                Uri selectedImageUri = data.getData();
                Log.d(LOG_TAG_FROM_GALLERY,""+selectedImageUri);
                // query the file path of the picked image
                String[] filePathColumn = { MediaStore.Images.Media.DATA } ;
                // The picked URI is queried for the MediaStore DATA column to get a file path,
                // because Show and sharing only treat values starting with "/" as local images.
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst(); //the first element in cursor
                    Log.d(LOG_TAG_FROM_GALLERY,DatabaseUtils.dumpCursorToString(cursor)); // function to print the Cursor
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    selectedImagePath = cursor.getString(columnIndex);
                    cursor.close();
                }
                // If the query returns no cursor, the path stays empty and the URL field is
                // cleared.
                edtTxtURL.setText(selectedImagePath);
            }
        }
        if (requestCode == REQUEST_CODE_WEB_SEARCH && resultCode == RESULT_OK){
            // The "url" key must match the extra that ActivityWebSearch puts in its result.
            String urlS = data.getStringExtra("url");
            edtTxtURL.setText(urlS);
        }
    }
    /***
     * Asks the media scanner to add the photo to the gallery
     * @param currentPhotoPath path of the photo file
     */
    private void galleryAddPic(String currentPhotoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
    /***
     * Async Task
     * inner class to display image in ImageView that downloads image from web,
     * showing the download progress in a progress dialog
     */
    public class ShowImageWithProgressTask extends AsyncTask<String,Integer,Bitmap>{
        private ProgressDialog progressDialog = new ProgressDialog(EditOrAddAct.this);

        ShowImageWithProgressTask() {}

        @Override
        protected void onPreExecute() {
            // clear the previous poster before downloading
            imgViewMoviePoster.setImageBitmap(null);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling only dismisses the dialog. The download keeps running, and onPostExecute
            // still shows the result.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getResources().getString(R.string.edit_or_add_act_progress_dialog_msg));
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        @Override
        protected Bitmap doInBackground(String... urls) {
            Log.d(LOG_TAG_DO_IN_BKG,LOG_VAL_DO_IN_BKG);
            // Setting the field as well as returning the bitmap lets
            // onRetainCustomNonConfigurationInstance keep the downloaded poster across rotation.
            image = downLoadImage(urls[0]);
            Log.d(LOG_TAG_DO_IN_BKG, LOG_VAL_DO_IN_BKG_AFTER);
            return image;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) { //count of the bytes read so far
            // Runs on the UI thread with the total from publishProgress, so the dialog can be
            // updated directly.
            progressDialog.setProgress(progress[0]);
        }
        @Override
        protected void onPostExecute(Bitmap image) { //the bitmap returned by doInBackground
            if (image != null){
                imgViewMoviePoster.setImageBitmap(image);
            } else {
                Toast.makeText(EditOrAddAct.this, getResources().getString(R.string.edit_or_add_act_unsuccessful_img_download_toast), Toast.LENGTH_LONG).show();
                imgViewMoviePoster.setImageResource(R.drawable.film);
            }
            progressDialog.dismiss();
        }
        /**
         * Returns null on a malformed URL, an I/O error, a non-200 status or undecodable data.
         * Exceptions are only logged.
         */
        private Bitmap downLoadImage(String urlString){
            Bitmap bitmap = null;
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(urlString);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Any status other than 200, redirects included, leaves bitmap null. onPostExecute
                // turns that into the failure toast and the placeholder poster.
                if (httpURLConnection.getResponseCode()== HttpURLConnection.HTTP_OK){ // connection to website succeeded
                    inputStream = httpURLConnection.getInputStream();
                    int fileSize = httpURLConnection.getContentLength();
                    // getContentLength returns -1 when the server sends no length, so the bar then
                    // has no useful maximum. Otherwise both the maximum and the published totals
                    // are in bytes.
                    progressDialog.setMax(fileSize);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int byteReadCount = 0, totalByteReadCount = 0;
                    byte[] buffer = new byte[2048]; //2048 bytes
                    // Progress is published after every chunk as a running total. A 5000-byte
                    // poster publishes 2048, 4096, then 5000.
                    while ((byteReadCount = inputStream.read(buffer, 0, buffer.length)) != -1) { //reading chunk by chunk
                        baos.write(buffer, 0, byteReadCount); //writing to baos
                        totalByteReadCount += byteReadCount;
                        this.publishProgress(totalByteReadCount);
                    }
                    byte[] imageData = baos.toByteArray();
                    // decodeByteArray returns null when the bytes are not a decodable image, e.g.
                    // an HTML page served with status 200.
                    bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                }
            }catch (MalformedURLException e){
                Log.e(LOG_TAG_DOWNLOAD_IMG,e.getMessage());
            }catch (IOException e){
                Log.e(LOG_TAG_DOWNLOAD_IMG,e.getMessage());
            }finally { // finally - release resources
                try {
                    // Each resource is released only if it was opened, and the stream is closed
                    // before the connection is disconnected.
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG_DOWNLOAD_IMG,e.getMessage());
                }
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            return bitmap;
        }
    }
    /**
     * Keeps the displayed image across configuration changes. A decoded poster is too big for the
     * saved state, so it is handed to the new instance in memory.
     * @return the image, or null if none was created
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return image;
    }
    /**
     * A download still running would report to this destroyed screen, so it is cancelled and its
     * dialog closed.
     */
    @Override
    protected void onDestroy() {
        if (showImageTask != null) {
            showImageTask.cancel(true);
            showImageTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Restores the image kept by {@link #onRetainCustomNonConfigurationInstance}.
     *
     * @param savedInstanceState the data most recently supplied in {@link #onSaveInstanceState}.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //Restore image if exists
        if (savedInstanceState != null) {
            // null when nothing was kept, e.g. after the process was stopped, leaving the
            // ImageView as laid out.
            image = (Bitmap) getLastCustomNonConfigurationInstance();
            if (image != null)
                imgViewMoviePoster.setImageBitmap(image);
        }
    }
    /**
     * Handles the share dialog: image and text, or image only
     * @param dialog - the Alert dialog
     * @param which - the pressed button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String urlS = edtTxtURL.getText().toString();
        switch (which)
        {
            case AlertDialog.BUTTON_POSITIVE: // positive - image and text
                Toast toast =Toast.makeText(this, getResources().getString(R.string.edit_or_add_act_fb_allows), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,0);
                toast.show();
                // With an empty URL the share still goes ahead, with text only.
                if (urlS.equals("")) // no image, only text is shared
                {
                    Toast.makeText(this,getResources().getString(R.string.edit_or_add_act_share_no_image_to_share_but_text),Toast.LENGTH_LONG).show();
                }
                createShareIntentImagesAndText();
                break;
            case AlertDialog.BUTTON_NEGATIVE: // negative - image only
                if (urlS.equals(""))//check, if there is image in there
                {
                    Toast.makeText(this, getResources().getString(R.string.edit_or_add_act_share_no_image_to_share),Toast.LENGTH_LONG).show();
                }
                else if (urlS.startsWith(MyMoviesConstants.HTTP)) // only stored images can be shared
                {
                    Toast.makeText(this,getResources().getString(R.string.edit_or_add_act_share_only_images_stored),Toast.LENGTH_LONG).show();
                }
                else {
                    createShareIntentImagesOnly();
                }
                break;
        }
    }
    /**
     * Called with the user's answer to the storage permission request
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS_READ_WRITE_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actOnPermissionGranted(permissionAction);
                }
            }
        }
    }
    public void getPermissions(int action){
        permissionAction = action;
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
        // PERMISSION_GRANTED only when both storage permissions are granted. One denial gives -1
        // and two give -2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)+
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            // Permission not granted yet
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the same permission pair and request code as the direct
                                // request, so both paths end in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(EditOrAddAct.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                                        REQUEST_PERMISSIONS_READ_WRITE_EXTERNAL);
                            }
                        }).show();
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_READ_WRITE_EXTERNAL);
            }
        }else{ // permissions already granted
            actOnPermissionGranted(action);
        }
    }
    public void actOnPermissionGranted(int action){
        // Unknown action values are ignored.
        switch (action){
            case TAKE_PHOTO_ACTION:
                startTakePhotoIntent();
                break;
            case CHOOSE_PHOTO_ACTION:
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhotoIntent, PICK_IMAGE_REQUEST);
                break;
        }
    }
    /**
     * takes the image and the string of subject and rating and sends those as Intents
     */
    private void createShareIntentImagesAndText()
    {
        String subject = edtTxtSubject.getText().toString(); //get subject to send to share
        String urlS = edtTxtURL.getText().toString();
        float rating = ratingBar.getRating();
        Intent shareIntent = new Intent(Intent.ACTION_SEND); //intent
        shareIntent.setType(MIME_TYPE_GENERAL);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT,subject);

        String textStart = getResources().getString(R.string.edit_or_add_act_share_check_out);
        String textEnd = getResources().getString(R.string.edit_or_add_act_share_gave_it);
        String textMiddle="";
        // Ratings up to and including 2.5 get the negative wording. For example, 2.5 is negative
        // and 3.0 is positive.
        if (rating <= 2.5)
            textMiddle = getResources().getString(R.string.edit_or_add_act_share_text_middle_sucks);
        else if (rating > 2.5)
            textMiddle = getResources().getString(R.string.edit_or_add_act_share_text_middle_awesome);
        String stars="";
        // Exactly 1 takes the singular word. Every other value, 0 and 1.5 included, takes the
        // plural.
        if (rating == 1)
            stars = getResources().getString(R.string.edit_or_add_act_share_star_single);
        else if (rating >1 || rating<1)
            stars = getResources().getString(R.string.edit_or_add_act_share_stars_multiple);
        String checkOutMoviePoster = getResources().getString(R.string.edit_or_add_act_share_check_out_movie_poster);

        // startsWith("http") also matches https addresses.
        if (urlS.startsWith(MyMoviesConstants.HTTP)) { // web poster: link in the text, no attached image
            // The rating is appended as a float, so 3 stars reads "3.0".
            shareIntent.putExtra(Intent.EXTRA_TEXT, textStart + textMiddle + textEnd + rating + stars + checkOutMoviePoster + urlS);
        }
        else if (urlS.startsWith(MyMoviesConstants.SLASH))
        {
            File f = new File(urlS);
            Uri uri = Uri.fromFile(f);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//image
            shareIntent.putExtra(Intent.EXTRA_TEXT, textStart + textMiddle + textEnd + rating + stars);//text
        }
        else if (urlS.equals(""))//with no image, just text
        {
            shareIntent.putExtra(Intent.EXTRA_TEXT, textStart + textMiddle + textEnd + rating + stars);
        }

        String how = getResources().getString(R.string.edit_or_add_act_share_how_to_share);

        // If no app can handle the share, nothing happens and the user gets no message.
        if (shareIntent.resolveActivity(getPackageManager())!= null) { // an app can handle the share
            startActivity(Intent.createChooser(shareIntent,how));
        }
    }
    /**
     * takes image and sends image as Intents
     */
    private void createShareIntentImagesOnly()
    {
        //image need to be as File

        String urlS = edtTxtURL.getText().toString();//string with the url for image
        File f = new File(urlS);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // This is reached only for a non-empty value not starting with "http", so the value is
        // taken as a file path.
        shareIntent.setType(MIME_TYPE_IMAGE);
        Uri uri = Uri.fromFile(f);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        String how = getResources().getString(R.string.edit_or_add_act_share_how_to_share);

        if (shareIntent.resolveActivity(getPackageManager())!= null) { // an app can handle the share
            startActivity(Intent.createChooser(shareIntent,how));
        }
    }
}
