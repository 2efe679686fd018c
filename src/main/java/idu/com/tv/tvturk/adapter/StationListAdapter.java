/*
 * Adapts a list of Station objects to rows that show the station name, up to four genre labels, a
 * city or country name, a favourite icon and a logo loaded through Picasso. getView fills each
 * recycled row, marks the station whose id matches the current station id, and colours the part of
 * the name that matches the active filter text in bold red. StationFilter keeps one copy of the
 * full list, matches the normalized filter text against each station's normalized name on a
 * background thread, and then refills the adapter on the UI thread. The filter also stores the
 * normalized text that getView reads for highlighting, so filtering and highlighting always use
 * the same constraint.
 */
package idu.com.tv.tvturk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import idu.com.tv.tvturk.MainApplication;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.model.Genre;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.util.HighlightShadowTransformation;
import idu.com.tv.tvturk.util.Utils;

import java.util.ArrayList;

public class StationListAdapter extends ArrayAdapter<Station> implements  Filterable {

    private Context _context;
    /**
     * List published by the last filter run; at construction it is the same list instance passed
     * to ArrayAdapter.
     */
    private ArrayList<Station> _stationList;
    /**
     * Copy of the full list taken on the first filter run; every later run filters this copy, so
     * shorter and longer constraints both work.
     */
    private ArrayList<Station> _originalStationList;
    /**
     * Normalized constraint from the last filter run, read by getView to choose the highlighted
     * range; null until the first filter run.
     */
    private String _filterConstraint;
    private StationFilter _stationFilter;

    public StationListAdapter(Context context, ArrayList<Station> stationList) {
        super(context, 0, stationList);
        this._stationList = stationList;
        this._context = context;
    }

    /**
     * Holds the row's child views, stored in the row tag so that recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder {
        public TextView stationName;
        public TextView genre1;
        public TextView genre2;
        public TextView genre3;
        public TextView genre4;
        public TextView cityName;
        public AppCompatImageView stationLogo;
        public ImageView favourite;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_station_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.stationName = (TextView)convertView.findViewById(R.id.tv_station_name);
            viewHolder.cityName = (TextView)convertView.findViewById(R.id.tv_city_name);
            viewHolder.favourite = (ImageView)convertView.findViewById(R.id.iv_favourite);
            viewHolder.stationLogo = (AppCompatImageView) convertView.findViewById(R.id.iv_station_icon);
            viewHolder.genre1= (TextView)convertView.findViewById(R.id.tv_station_genre1);
            viewHolder.genre2= (TextView)convertView.findViewById(R.id.tv_station_genre2);
            viewHolder.genre3= (TextView)convertView.findViewById(R.id.tv_station_genre3);
            viewHolder.genre4= (TextView)convertView.findViewById(R.id.tv_station_genre4);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final Station station = getItem(position);

        // Rows are recycled, so both branches set a background: the current station gets the
        // selected drawable and every other row is reset.
        if (Utils.getCurrentStationId(_context).equals(station.getId())) {
            convertView.setBackground(ResourcesCompat.getDrawable(this._context.getResources(), R.drawable.list_item_radio_selected, null));
        }
        else {
            //if previous selected, and no longer
            convertView.setBackground(null);
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryDark));
        }

        String stationName = station.getName();
        String matchString = station.getNameNormalized();
        // With no constraint the plain name is shown, which also removes any span left over from
        // an earlier filter.
        if (_filterConstraint == null || _filterConstraint.isEmpty()) {
            viewHolder.stationName.setText(stationName);
        }
        else {
            // The match is found in the normalized name but the span is applied to the displayed
            // name at the same offsets; for example, a constraint of length 2 found at index 6
            // colours characters 6 and 7.
            final int strBegin = matchString.indexOf(_filterConstraint);
            final int strEnd = strBegin + _filterConstraint.length();
            if (strBegin != -1) {
                final Spannable spannable = new SpannableString(stationName);
                // A single empty state set matches every view state, so the highlight stays red
                // whether or not the row is pressed or selected.
                final ColorStateList redColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.RED});
                final TextAppearanceSpan highlightColor = new TextAppearanceSpan(null, Typeface.BOLD, -1, redColor, null);
                spannable.setSpan(highlightColor, strBegin, strEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.stationName.setText(spannable);
            }
            else {
                viewHolder.stationName.setText(stationName);
            }
        }

        // All four genre views are hidden first so that a recycled row never keeps genres from the
        // station it showed before.
        clearGenreTextviews(viewHolder);
        if (station.getGenres() != null && station.getGenres().size() > 0) {
            // Genres beyond the fourth have no view, because getGenreTextview returns null for
            // them, and the null check skips them.
            for (int i = 0; i < station.getGenres().size(); i++) {
                Genre genre = station.getGenres().get(i).getGenre();
                TextView tvGenre = getGenreTextview(viewHolder, i);
                if (genre != null && tvGenre != null) {
                    tvGenre.setText(genre.getName());
                    // Prefixes the alpha byte 78 to the genre colour to build an #AARRGGBB string;
                    // a backcolor of "FF0000" becomes "#78FF0000", a semi-transparent red.
                    tvGenre.setBackgroundColor(Color.parseColor("#" + "78" + genre.getBackcolor()));
                    tvGenre.setTextColor(Color.parseColor("#" + "FFFFFF"));
                    tvGenre.setVisibility(View.VISIBLE);
                }
            }
        }

        // Falls back from city to country and then to an empty string, so a recycled row never
        // shows a stale place name.
        String cityName = "";

        if (station.getCity() != null) {
            cityName = station.getCity().getName();
        }
        else if (station.getCountry() != null) {
            cityName = station.getCountry().getName();
        }

        viewHolder.cityName.setText(cityName);

        int favouriteResId = station.getFavourite() ? R.drawable.ic_favorite_red : R.drawable.ic_favorite;
        viewHolder.favourite.setImageResource(favouriteResId);

        String stationBackColor = station.getImagebackcolor();
        // A missing or empty image colour defaults to white before it is passed to the shadow
        // transformation.
        if (stationBackColor == null || stationBackColor.isEmpty()) {
            stationBackColor = "FFFFFF";
        }

        // The image URL is the configured base URL followed by the station's image path, and the
        // logo placeholder shows until the load finishes.
        Picasso picasso = ((MainApplication)this._context.getApplicationContext()).getPicasso();
        picasso.load(Utils.getImageUrl(this._context) + station.getImagepath())
                .transform(new HighlightShadowTransformation(stationBackColor))
                .placeholder(Utils.getVectorDrawableFromResource(this._context, R.drawable.ic_logo))
                .into(viewHolder.stationLogo);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Returns the station id, which the ListView hands to item click listeners as the id
        // argument; a missing item gives 0.
        Station station = this.getItem(position);
        if (station == null) {
            return 0;
        }

        return station.getId();
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every call returns the same filter and the same saved copy
        // of the full list.
        if (_stationFilter == null) {
            _stationFilter = new StationFilter();
        }

        return _stationFilter;
    }

    /**
     * Maps genre index 0 to 3 onto the four genre views; any other index returns null.
     */
    private TextView getGenreTextview(ViewHolder viewHolder, int genreIndex) {
        if (genreIndex == 0) return viewHolder.genre1;
        if (genreIndex == 1) return viewHolder.genre2;
        if (genreIndex == 2) return viewHolder.genre3;
        if (genreIndex == 3) return viewHolder.genre4;

        return null;
    }

    private void clearGenreTextviews(ViewHolder viewHolder) {
        // Covers indices 0 to 3, each of which getGenreTextview maps to a view, so tv is never
        // null here.
        for (int i = 0; i <= 3; i++) {
            TextView tv = getGenreTextview(viewHolder, i);
            tv.setText("");
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setTextColor(Color.BLACK);
            tv.setVisibility(View.GONE);
        }
    }

    private class StationFilter extends Filter
    {
        /**
         * Runs on the Filter's worker thread; the copy made on the first call is the base list for
         * every later call.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            //initialize the _originalStationList if it is null
            if (_originalStationList == null){
                _originalStationList = new ArrayList<> (_stationList); // saves the original data in _originalStationList
            }

            // Stored before matching so that getView highlights with exactly the text used to
            // select the stations.
            _filterConstraint = Utils.normalize(constraint.toString());

            //if constraint is empty reset the original data
            if (constraint.length() == 0) {

                synchronized (this) {

                    results.values = _originalStationList;
                    results.count = _originalStationList.size();
                }
            } else {

                // Keeps the copy's order and adds each station whose normalized name contains the
                // normalized constraint as a substring.
                ArrayList<Station> newStationList = new ArrayList<Station>();

                for (Station station : _originalStationList) {
                    String matchString = station.getNameNormalized();
                    if (matchString.contains(_filterConstraint)) {
                        newStationList.add(station);
                    }
                }

                results.values = newStationList;
                results.count = newStationList.size();
            }

            return results;
        }

        /**
         * Runs on the UI thread and replaces the adapter's items with the filtered stations by
         * clearing them and adding each one back.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {

                if (results != null && results.values != null) {

                    _stationList = (ArrayList<Station>) results.values;
                    notifyDataSetChanged();
                    clear();
                    for (int i = 0, l = _stationList.size(); i < l; i++)
                        add(_stationList.get(i));

                    notifyDataSetInvalidated();
                }
                else {
                    notifyDataSetInvalidated();
                }

            }
            catch (Exception ex) {
                // Any failure while refilling only invalidates the list view and leaves the
                // adapter contents as they are.
                notifyDataSetInvalidated();
            }
        }
    }

}
