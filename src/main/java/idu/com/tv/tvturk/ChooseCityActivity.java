/*
 * Lets the user pick one city from every city stored in the local database and hands the choice
 * back to the calling screen as an activity result. The cities are loaded once in onCreate through
 * the application's DAO session and shown in a list. Tapping a row puts that city's id under the
 * choose-city extra key, sets RESULT_OK and closes the screen. The up arrow closes it without
 * setting a result, so the caller gets the default RESULT_CANCELED.
 */
package idu.com.tv.tvturk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import idu.com.tv.tvturk.adapter.ChooseCityListAdapter;
import idu.com.tv.tvturk.model.City;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ChooseCityListAdapter adapter = new ChooseCityListAdapter(this, getApplication(), new ArrayList<>(getCities()));
        ListView lv_cities = (ListView) this.findViewById(R.id.lv_cities);
        lv_cities.setAdapter(adapter);

        lv_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                 Intent data = new Intent();
                                                 // Falls back to 0 when the adapter yields null for
                                                 // the tapped position, so the caller always finds an
                                                 // id extra.
                                                 long cityId = 0;
                                                 if (adapter.getItem(position) != null) cityId = adapter.getItem(position).getId();
                                                 data.putExtra(Constants.INTENT_CHOOSE_CITY_EXTRA_CITYID, cityId);
                                                 setResult(RESULT_OK, data);
                                                 finish();
                                             }
                                         }
        );
    }

    private List<City> getCities() {
        // Loads every City row with no ordering, so rows appear in whatever order the DAO returns
        // them.
        return ((MainApplication) getApplication()).getDaoSession().getCityDao().loadAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
