package idu.com.tv.tvturk.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.model.Genre;
import idu.com.tv.tvturk.model.StationRepository;

import java.util.ArrayList;

/**
 * Shows each genre's code, name and station count; the count is looked up again on every bind.
 */
public class ChooseGenreListAdapter extends ArrayAdapter<Genre> {

    Application _application;

    public ChooseGenreListAdapter(Context context, Application application, ArrayList<Genre> genres) {
        super(context, 0, genres);
        _application = application;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Genre genre = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_genre_list, parent, false);
        }
        // Lookup view for data population
        TextView tvCode = (TextView) convertView.findViewById(R.id.tv_genre_code);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_genre_name);
        TextView tvCount = (TextView) convertView.findViewById(R.id.tv_genre_count);
        // Populate the data into the template view using the data object
        tvCode.setText(genre.getCode());
        tvName.setText(genre.getName());
        // The station count is queried each time a row is bound, not cached.
        tvCount.setText(String.valueOf(StationRepository.getCountGenreStation(_application, genre.getId())) + " " + _application.getText(R.string.tvgenre_count_radios));
        // Return the completed view to render on screen
        return convertView;
    }
}
