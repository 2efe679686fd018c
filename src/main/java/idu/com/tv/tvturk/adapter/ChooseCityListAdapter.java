package idu.com.tv.tvturk.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.model.City;
import idu.com.tv.tvturk.model.StationRepository;

import java.util.ArrayList;

/**
 * Shows each city's code, name and station count; the count is looked up again on every bind.
 */
public class ChooseCityListAdapter extends ArrayAdapter<City> {

    Application _application;

    public ChooseCityListAdapter(Context context, Application application, ArrayList<City> locations) {
        super(context, 0, locations);
        _application = application;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        City city = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_city_list, parent, false);
        }
        // Lookup view for data population
        TextView tvCode = (TextView) convertView.findViewById(R.id.tv_city_code);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_city_name);
        TextView tvCount = (TextView) convertView.findViewById(R.id.tv_city_count);
        // Populate the data into the template view using the data object
        tvCode.setText(city.getCode());
        tvName.setText(city.getName());
        tvCount.setText(String.valueOf(StationRepository.getCountCityStation(_application, city.getId())) + " " + _application.getText(R.string.tvcity_count_radios));
        // Return the completed view to render on screen
        return convertView;
    }
}
