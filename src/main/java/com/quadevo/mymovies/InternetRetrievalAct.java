package com.quadevo.mymovies;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches OMDb by a typed word and lists the results. Tapping a result fetches that movie's full
 * data and opens EditOrAddAct to show it.
 */
public class InternetRetrievalAct extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    // constants
    private static final String LOG_TAG_DO_IN_BKG = "doInBackground";
    private static final String LOG_VALUE_DO_IN_BKG = "starting retrieving data from internet";
    private static final String LOG_VALUE_SPECIFIC_MOVIE_SEARCH = "starting retrieving specific movie extensive data from internet";
    private static final String MOVIE_DATA_RETRIEVAL_TASK_SEARCH_WORD = "http://www.omdbapi.com/?s=";
    /**
     * A regex for one whitespace character. With replaceAll, every space that the URL encoding
     * keeps becomes its own "+", so "the  matrix" (two spaces) becomes "the++matrix".
     */
    private static final String WHITE_SPACE = "\\s";
    private static final String PLUS_SIGN = "+";
    /**
     * These JSON keys also serve as the intent extra names in
     * SpecificMovieDataRetrieval.onPostExecute, so renaming one changes both the parsed field and
     * the extra key.
     */
    private static final String JSON_KEY_POSTER = "Poster";
    private static final String JSON_KEY_PLOT = "Plot";
    private static final String JSON_KEY_TITLE = "Title";
    private static final String LOG_TAG_SEARCH_RESULTS = "searchResults";
    private static final String JSON_KEY_SEARCH = "Search";
    private static final String JSON_KEY_IMDB_ID = "imdbID";
    private static final String JSON_KEY_YEAR = "Year";
    private static final String LOG_TAG_SEARCH = "search";
    private static final String SPECIFIC_MOVIE_SEARCH_WORD_FIRST = "http://www.omdbapi.com/?i=";
    private static final String SPECIFIC_MOVIE_SEARCH_WORD_SECOND = "&plot=full";
    private static final String GET_MOVIE_DATA_FROM_OMDB_LOG_TAG =  "GetMovieDataFromOMDB";
    private static final String SPECIFIC_MOVIE_LOG_TAG = "SpecificMovie";
    private static final String MOVIE_AL_KEY = "movieAL";
    private static final String LIST_POSITION_KEY = "currentListPosition";


    // variables
    SearchArrayAdapter adapter;
    /**
     * Each new search task replaces this field with a fresh list, and onPostExecute then assigns
     * it its result. onSaveInstanceState saves whatever list the field holds at that moment.
     */
    ArrayList<Movie> movieArrayList;
    EditText edtTxtSearch;
    ListView lv;
    MovieDataRetrievalTask movieDataRetrievalTask;
    SpecificMovieDataRetrieval specificMovieDataRetrieval;
    Button btnGo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_retrieval);

        // initialize array list of movies
        movieArrayList = new ArrayList<>();

        // initialize btnGo
        btnGo = (Button) findViewById(R.id.btnGoIRAct);
        btnGo.setOnClickListener(this);

        // initialize btnCancel
        findViewById(R.id.btnCancelIRAct).setOnClickListener(this);

        // initialize ListView
        lv = (ListView) findViewById(R.id.listViewSearchResultsIRAct);
        lv.setOnItemClickListener(this);

        // initialize adapter
        adapter = new SearchArrayAdapter(this, R.layout.list_item_search, movieArrayList);

        // set the adapter to the list view:
        lv.setAdapter(adapter);

        // initialize edit text
        edtTxtSearch = (EditText) findViewById(R.id.edtTxtSearchIRAct);
    }

    @Override
    public void onClick(View v) {
        String searchWord;
        switch (v.getId()) {
            case R.id.btnGoIRAct:
                // get the search word from the edit text:
                searchWord = edtTxtSearch.getText().toString();
                // trim, encode for the URL, and "+" instead of spaces:
                searchWord = Uri.encode(searchWord.trim(), " ").replaceAll(WHITE_SPACE, PLUS_SIGN);
                // calls next method to retrieve data from internet asynchronously
                movieDataRetrievalTask = new MovieDataRetrievalTask();
                movieDataRetrievalTask.execute(searchWord);
                break;

            // Closes this screen and returns to the previous activity.
            case R.id.btnCancelIRAct:
                finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Gets the movie's extensive data from omdb and open edit_or_add activity as details activity:
        // 1. get movie identifier (movie clicked):
        Movie movie = adapter.getItem(position);
        // This id comes from the search results parsed in searchResults.
        String imdbID = movie.getImdbIdentifier();

        // 2. get data using imdbID:
        specificMovieDataRetrieval = new SpecificMovieDataRetrieval();
        // A new task is created on every tap. Its onPreExecute disables the list so no second tap
        // can start another fetch meanwhile.
        specificMovieDataRetrieval.execute(imdbID);
    }

    /**
     * Fetches one movie's title, plot and poster url by its imdbID. A null result means the
     * request or the parsing failed.
     */
    private class SpecificMovieDataRetrieval extends AsyncTask<String, Void, Movie>{

        // constructor:
        public SpecificMovieDataRetrieval() {}

        // variables:
        ProgressDialog progressDialog = new ProgressDialog(InternetRetrievalAct.this);

        // when task starts execution
        protected void onPreExecute(){
            // disable list view
            lv.setEnabled(false);

            // shows an indefinite tinking loading mark
            progressDialog.setTitle(R.string.ir_act_progress_dialog_title);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        // work to be done in background
        @Override
        protected Movie doInBackground(String... params) {
            // 1. log that task started
            Log.d(LOG_TAG_DO_IN_BKG, LOG_VALUE_SPECIFIC_MOVIE_SEARCH);
            // 2. use custom method to do stuff:
            Movie movie = getMovieDataFromOMDB(params[0]);
            // 3. return whatever the custom method returns
            return movie;
        }

        // custom method to specifically take care of retrieving data from omdb
        private Movie getMovieDataFromOMDB(String imdbID){
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            // The movie stays null on every failure path, and onPostExecute treats null as
            // failure.
            Movie movie = null;

            // 1. declare a string builder to hold incoming data
            StringBuilder stringBuilder = new StringBuilder();

            // 2. building request and saving it into a String variable
            String omdbURL = SPECIFIC_MOVIE_SEARCH_WORD_FIRST + imdbID + SPECIFIC_MOVIE_SEARCH_WORD_SECOND;
            Log.d(GET_MOVIE_DATA_FROM_OMDB_LOG_TAG, omdbURL);

            // 3. The data part
            try {
                // 3a. convert string to a URL object
                URL url = new URL(omdbURL);

                // 3b. open the connection to a server
                urlConnection = (HttpURLConnection) url.openConnection();

                // 3c. get response from server
                int responseCode = urlConnection.getResponseCode();

                // 3d. check if we got a succeeded response from the server (200), if so, continue
                if (responseCode != HttpURLConnection.HTTP_OK){
                    // A non-200 response returns null. The finally block still runs and
                    // disconnects.
                    return movie;
                }

                // 3e. get the data from the input stream
                InputStream ipStream = urlConnection.getInputStream();

                // 3f. put the data we just got from input stream connected to buffered reader
                reader = new BufferedReader(new InputStreamReader(ipStream));

                // 3g. read all the data from reader into the String Builder
                String line = null;
                // readLine drops line terminators, so the lines are joined with no separator. JSON
                // does not need them between tokens.
                while ((line = reader.readLine()) != null){
                    stringBuilder.append(line);
                }

                // 3h. build a String from the string builder
                String resultStr = stringBuilder.toString();

                // 3i. Create a JSONObject which will organize the data
                JSONObject jsonRoot = new JSONObject(resultStr);

                // 3j. get the title, plot and poster url from the JSON object:
                String subject = jsonRoot.getString(JSON_KEY_TITLE);
                // getString throws JSONException when a key is absent, so a response lacking any
                // one of Title, Plot or Poster yields no movie at all.
                String body = jsonRoot.getString(JSON_KEY_PLOT);
                String url_for_poster = jsonRoot.getString(JSON_KEY_POSTER);

                // create a movie based on the subject (title), body (plot) and url_for_poster (poster url)
                movie = new Movie(subject, body, url_for_poster);

            } catch (MalformedURLException e) {
                Log.e(SPECIFIC_MOVIE_LOG_TAG, e.getMessage());
                return movie;

            } catch (IOException e) {
                Log.e(SPECIFIC_MOVIE_LOG_TAG, e.getMessage());
                return movie;

            } catch (JSONException e) {
                Log.e(SPECIFIC_MOVIE_LOG_TAG, e.getMessage());
                return movie;

            } finally {
                // close reader
                if (reader != null){
                    // A failure to close is only logged. A movie that was already parsed is still
                    // returned.
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(SPECIFIC_MOVIE_LOG_TAG, e.getMessage());
                    }
                }

                // disconnect URL connection
                if (urlConnection != null){
                    // This runs on the early non-200 return as well.
                    urlConnection.disconnect();
                }
            }
            // Reached only after parsing succeeded.
            return movie;
        }

        // when the work is done and a result is given:
        @Override
        protected void onPostExecute(Movie movie) {
            // Runs on the UI thread, so views can be touched here.
            if (movie != null){
                // create intent to edit or add act to display the movie
                Intent intentEoAAct = new Intent(InternetRetrievalAct.this, EditOrAddAct.class);
                // add the action extra telling edit or add act how to behave
                intentEoAAct.putExtra(MyMoviesConstants.ACTION_KEY, MyMoviesConstants.ACTION_FROM_INTERNET_VALUE);
                // initialize the data of the movie clicked that is going to be displayed
                intentEoAAct.putExtra(JSON_KEY_TITLE, movie.getSubject());
                intentEoAAct.putExtra(JSON_KEY_PLOT, movie.getBody());
                intentEoAAct.putExtra(JSON_KEY_POSTER, movie.getUrl());
                // enable list view again
                lv.setEnabled(true);
                // stop displaying the progress dialog
                progressDialog.dismiss();
                // open the activity
                startActivity(intentEoAAct);
            } else {
                // enable list view again and stop displaying the progress dialog
                lv.setEnabled(true);
                // Both branches re-enable the list and dismiss the dialog, so the screen never
                // stays locked after a fetch.
                progressDialog.dismiss();
                Toast.makeText(InternetRetrievalAct.this, getResources().getString(R.string.ir_act_get_movie_data_from_omdb_request_failed_toast) , Toast.LENGTH_LONG).show();
            }
        }
    }

    // task to search omdb asynchronously for movies matching the search word
    public class MovieDataRetrievalTask extends AsyncTask<String, Integer, ArrayList<Movie>>{
        // constructor
        MovieDataRetrievalTask(){
            // Starting each search with a fresh list keeps the previous search's movies out of a
            // state saved meanwhile.
            movieArrayList = new ArrayList<>();
        }

        // variables
        private ProgressDialog progressDialog = new ProgressDialog(InternetRetrievalAct.this);


        /**
         * Clearing first means old results vanish as soon as a new search starts, even if that
         * search then fails.
         */
        @Override
        protected void onPreExecute(){
            // empty the adapter before receiving new data
            adapter.clear();

            // disable the go button
            btnGo.setEnabled(false);

            // shows an indefinite tinking loading mark
            progressDialog.setTitle(R.string.ir_act_progress_dialog_title);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * The result stays local here; onPostExecute assigns it to the activity field on the UI
         * thread.
         */
        @Override
        protected ArrayList<Movie> doInBackground(String... params) {
            // 1. log that task started
            Log.d(LOG_TAG_DO_IN_BKG, LOG_VALUE_DO_IN_BKG);

            // 2. use custom method to do stuff
            ArrayList<Movie> movieArrayList = searchResults(params[0]);

            // 3. return whatever the custom method returns
            return movieArrayList;
        }

        /**
         * The parameter hides the field of the same name. Null means failure and shows a toast. An
         * empty list adds nothing and shows no toast.
         */
        @Override
        protected void onPostExecute(ArrayList<Movie> movieArrayList) {
            InternetRetrievalAct.this.movieArrayList = movieArrayList;
            // 1. stop displaying the progress dialog
            progressDialog.dismiss();

            // 2. enable the go button
            btnGo.setEnabled(true);

            // 3. after doInBackground is done, add the results of the search into the adapter
            if (movieArrayList != null) {
                adapter.addAll(movieArrayList);
            } else {
                Toast.makeText(InternetRetrievalAct.this, getResources().getString(R.string.ir_act_search_unsuccessful_toast), Toast.LENGTH_LONG).show();
            }
        }

        // custom method to retrieve data from internet according to the search word given:
        private ArrayList<Movie> searchResults(String searchWord) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            ArrayList<Movie> movieArrayList = new ArrayList<>();

            // 1. declare a string builder to hold incoming data
            StringBuilder stringBuilder = new StringBuilder();

            // 2. building request and saving it into a String variable.
            String queryString = MOVIE_DATA_RETRIEVAL_TASK_SEARCH_WORD + searchWord;
            Log.d(LOG_TAG_SEARCH, queryString);

            // 3. The data part
            try {
                // 3a. convert string to a URL object
                URL url = new URL(queryString);

                // 3b. open the connection to a server
                urlConnection = (HttpURLConnection) url.openConnection();

                // 3c. get response from server
                int responseCode = urlConnection.getResponseCode();

                // 3d. check if we got a succeeded response from the server (200), if so, continue
                if (responseCode != HttpURLConnection.HTTP_OK){
                    // A null return signals failure to onPostExecute.
                    return null;
                }

                // 3e. get the data from the input stream
                InputStream ipStream = urlConnection.getInputStream();

                // 3f. put the data we just got from input stream connected to buffered reader
                reader = new BufferedReader(new InputStreamReader(ipStream));

                // 3g. read all the data from reader into the String Builder
                String line = null;
                while ((line = reader.readLine()) != null){
                    stringBuilder.append(line);
                }

                // 3h. build a String from the string builder
                String resultStr = stringBuilder.toString();

                // 3i. Create a JSONObject which will organize the data
                JSONObject jsonRoot = new JSONObject(resultStr);

                // 3j. continue converting to JSONArray:
                JSONArray jsonArray = jsonRoot.getJSONArray(JSON_KEY_SEARCH);


                // Every element must carry Title, imdbID and Year. One missing key throws
                // JSONException and the whole search returns null.
                for (int i=0; i < jsonArray.length(); i++){
                    // 3k. seperate jsonArray to different jsonObject for each single movie
                    JSONObject jsonSingle = jsonArray.getJSONObject(i);

                    // 3l. get each JSON'all data array value for data needed for advance data retrieval:
                    String subject = jsonSingle.getString(JSON_KEY_TITLE);
                    // imdbID is kept so that a tap can later request this movie's full data.
                    String imdbIdentifier = jsonSingle.getString(JSON_KEY_IMDB_ID);
                    String yearStr = jsonSingle.getString(JSON_KEY_YEAR);

                    // create a movie based on the subject, imdb identifier and year
                    Movie movie = new Movie(subject, imdbIdentifier, yearStr, null);
                    // add movie to movie array list
                    movieArrayList.add(movie);
                }
                // Returns the list, which holds every movie added above.
                return movieArrayList;
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG_SEARCH_RESULTS, e.getMessage());
                return null;

            } catch (IOException e) {
                Log.e(LOG_TAG_SEARCH_RESULTS, e.getMessage());
                return null;

            } catch (JSONException e) {
                Log.e(LOG_TAG_SEARCH_RESULTS, e.getMessage());
                return null;

            } finally {
                // close reader
                if (reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG_SEARCH_RESULTS, e.getMessage());
                    }
                }

                // disconnect URL connection
                if (urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * A task still running would report to this destroyed screen, so each is cancelled and its
     * dialog closed.
     */
    @Override
    protected void onDestroy() {
        if (movieDataRetrievalTask != null) {
            movieDataRetrievalTask.cancel(true);
            movieDataRetrievalTask.progressDialog.dismiss();
        }
        if (specificMovieDataRetrieval != null) {
            specificMovieDataRetrieval.cancel(true);
            specificMovieDataRetrieval.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The list is stored as a Serializable, so every Movie in it must serialize for the state to
     * be saved. The first visible row is stored beside it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save movie array list:
        if (movieArrayList != null){
            outState.putSerializable(MOVIE_AL_KEY, movieArrayList);
            // save list view position:
            int currentListPosition = lv.getFirstVisiblePosition();
            // Saved only together with a list, so a missing list also means no saved position.
            outState.putInt(LIST_POSITION_KEY, currentListPosition);
        }
    }

    /**
     * Runs after onCreate, so the adapter and list view already exist here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null){
            // retrieve movie array list:
            movieArrayList = (ArrayList<Movie>) savedInstanceState.getSerializable(MOVIE_AL_KEY);
            // Null when no list was saved. The adapter then keeps its current contents.
            if (movieArrayList != null){
                // empty adapter and refill, to show restored screen
                adapter.clear();
                // Clearing before adding keeps the restored results from being duplicated.
                adapter.addAll(movieArrayList);
                // restore list view last position on screen:
                lv.smoothScrollToPosition(savedInstanceState.getInt(LIST_POSITION_KEY));
            }
        }
    }
}
