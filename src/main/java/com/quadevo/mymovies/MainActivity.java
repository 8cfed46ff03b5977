package com.quadevo.mymovies;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.LruCache;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The launcher screen: lists the stored movies with their poster, rating and watched state, and
 * leads to adding, editing, deleting and sorting them.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    // constants
    private static final String LOG_TAG_THUMBNAIL = "thumbnail";
    // the cache takes an eighth of the memory, counted in kilobytes
    private static final int CACHE_SIZE_KB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

    // variables
    private MovieDBHelper helper;
    private ListView lv;
    private MovieArrayAdapter adapter;
    // thumbnails by URL, kept by the retained fragment across configuration changes
    private LruCache<String, Bitmap> cache;
    // the order of the list: a column and ASC or DESC, by default the order they were added in
    private String sortColumn = MyMoviesConstants.COL_ID;
    private String sortOrder = MyMoviesConstants.ASC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        helper = new MovieDBHelper(this, MyMoviesConstants.DB_NAME, null, MyMoviesConstants.DB_VERSION);

        // initialize ListView: tap to edit, long-press for the context menu
        lv = (ListView) findViewById(R.id.listViewMoviesMainAct);
        lv.setOnItemClickListener(this);
        registerForContextMenu(lv);

        // the cache of a recreated activity is the one the retained fragment kept
        RetainFragment retainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
        cache = retainFragment.getRetainedCache();
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(CACHE_SIZE_KB) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
            retainFragment.setRetainedCache(cache);
        }
    }

    // the list is read again each time the screen comes back, e.g. after a movie was saved
    @Override
    protected void onResume() {
        super.onResume();
        loadMovies();
    }

    private void loadMovies() {
        adapter = new MovieArrayAdapter(this, R.layout.list_item_movie, helper.getAllMoviesArray(sortColumn, sortOrder));
        lv.setAdapter(adapter);
    }

    // opens EditOrAddAct to edit the movie
    private void editMovie(long id) {
        Intent intent = new Intent(this, EditOrAddAct.class);
        intent.putExtra(MyMoviesConstants.ACTION_KEY, MyMoviesConstants.ACTION_EDIT_VALUE);
        intent.putExtra(MyMoviesConstants.ID_KEY, id);
        startActivity(intent);
    }

    // sorts by the column; the same column again flips the order
    private void sortBy(String column) {
        if (column.equals(sortColumn)) {
            sortOrder = sortOrder.equals(MyMoviesConstants.ASC) ? MyMoviesConstants.DESC : MyMoviesConstants.ASC;
        } else {
            sortColumn = column;
            sortOrder = MyMoviesConstants.ASC;
        }
        loadMovies();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        editMovie(adapter.getItem(position).get_id());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuAddManuallyMainAct:
                Intent addIntent = new Intent(this, EditOrAddAct.class);
                addIntent.putExtra(MyMoviesConstants.ACTION_KEY, MyMoviesConstants.ACTION_NEW_VALUE);
                startActivity(addIntent);
                return true;
            case R.id.menuAddFromInternetMainAct:
                startActivity(new Intent(this, InternetRetrievalAct.class));
                return true;
            case R.id.menuSortByTitleMainAct:
                sortBy(MyMoviesConstants.COL_SUB);
                return true;
            case R.id.menuSortByRatingMainAct:
                sortBy(MyMoviesConstants.COL_RATING);
                return true;
            case R.id.menuSortByWatchedMainAct:
                sortBy(MyMoviesConstants.COL_WATCHED);
                return true;
            case R.id.menuDeleteAllMainAct:
                helper.deleteAllMovies();
                loadMovies();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_context_main, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Movie movie = adapter.getItem(info.position);
        switch (item.getItemId()) {
            case R.id.menuEditMainAct:
                editMovie(movie.get_id());
                return true;
            case R.id.menuDeleteMainAct:
                helper.deleteMovie(movie.get_id());
                loadMovies();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * A row of the list: poster thumbnail, subject, rating bar and watched check box. Changing the
     * stars or the box stores the change at once.
     */
    private class MovieArrayAdapter extends ArrayAdapter<Movie> {

        MovieArrayAdapter(Context context, int resource, List<Movie> movies) {
            super(context, resource, R.id.txtSubjectMovieItem, movies);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter inflates the row, or reuses the recycled one
            convertView = super.getView(position, convertView, parent);
            final Movie movie = getItem(position);
            ((TextView) convertView.findViewById(R.id.txtSubjectMovieItem)).setText(movie.getSubject());
            showThumbnail((ImageView) convertView.findViewById(R.id.imgViewPosterMovieItem), movie.getUrl());

            // the listeners are set after the values, so that filling a row stores nothing
            RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBarMovieItem);
            ratingBar.setOnRatingBarChangeListener(null);
            ratingBar.setRating(movie.getRating());
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    helper.editRating(movie.get_id(), rating);
                }
            });
            // watched is NULL until first ticked, and shows unticked then
            CheckBox chkBoxWatched = (CheckBox) convertView.findViewById(R.id.chkBoxWatchedMovieItem);
            chkBoxWatched.setOnCheckedChangeListener(null);
            chkBoxWatched.setChecked(Boolean.parseBoolean(movie.getWatched()));
            chkBoxWatched.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    helper.editWatched(movie.get_id(), isChecked);
                }
            });
            return convertView;
        }

        /**
         * A web image is downloaded in the background, a local one is read from its file; both
         * are kept in the cache by URL. Anything else shows the placeholder.
         */
        private void showThumbnail(ImageView imageView, String url) {
            Bitmap bitmap = url == null ? null : cache.get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
            imageView.setImageResource(R.drawable.film);
            if (url == null) {
                return;
            }
            if (url.startsWith(MyMoviesConstants.HTTP) && (url.endsWith(MyMoviesConstants.JPG) || url.endsWith(MyMoviesConstants.JPEG)
                    || url.endsWith(MyMoviesConstants.PNG) || url.endsWith(MyMoviesConstants.GIF))) {
                // the placeholder stands in the cache while downloading, so each URL is asked once
                cache.put(url, BitmapFactory.decodeResource(getResources(), R.drawable.film));
                new ThumbnailDownloadTask().execute(url);
            } else if (url.startsWith(MyMoviesConstants.SLASH)) {
                bitmap = BitmapFactory.decodeFile(url);
                if (bitmap != null) {
                    cache.put(url, bitmap);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    // downloads a thumbnail into the cache, then redraws the list from it
    private class ThumbnailDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private String url;

        @Override
        protected Bitmap doInBackground(String... urls) {
            url = urls[0];
            try (InputStream inputStream = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                Log.e(LOG_TAG_THUMBNAIL, url + ": " + e.getMessage());
                return null;
            }
        }

        // on failure the placeholder stays in the cache
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                cache.put(url, bitmap);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
