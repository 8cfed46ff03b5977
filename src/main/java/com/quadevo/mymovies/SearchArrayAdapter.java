package com.quadevo.mymovies;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the OMDb search results of InternetRetrievalAct: a title and its year on each row.
 */
public class SearchArrayAdapter extends ArrayAdapter<Movie> {

    public SearchArrayAdapter(Context context, int resource, List<Movie> movies) {
        super(context, resource, R.id.txtTitleSearchItem, movies);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates the row, or reuses the recycled one
        View row = super.getView(position, convertView, parent);
        Movie movie = getItem(position);
        ((TextView) row.findViewById(R.id.txtTitleSearchItem)).setText(movie.getSubject());
        ((TextView) row.findViewById(R.id.txtYearSearchItem)).setText(movie.getYear());
        return row;
    }
}
