package com.quadevo.mymovies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the OMDb search results of InternetRetrievalAct: a title and its year on each row.
 */
public class SearchArrayAdapter extends ArrayAdapter<Movie> {

    private int resource;

    public SearchArrayAdapter(Context context, int resource, List<Movie> movies) {
        super(context, resource, movies);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse the recycled row when there is one
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Movie movie = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtTitleSearchItem)).setText(movie.getSubject());
        ((TextView) convertView.findViewById(R.id.txtYearSearchItem)).setText(movie.getYear());
        return convertView;
    }
}
