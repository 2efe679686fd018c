/*
 * Lets the user pick one genre from every genre stored in the local database and hands the choice
 * back to the calling screen as an activity result. The genres are queried once in onCreate
 * through the application's DAO session, sorted for display and shown in a list. Tapping a row
 * puts that genre's id under the choose-genre extra key, sets RESULT_OK and closes the screen. The
 * up arrow closes it without a result, which the caller sees as RESULT_CANCELED.
 */
package idu.com.tv.tvturk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import idu.com.tv.tvturk.adapter.ChooseGenreListAdapter;
import idu.com.tv.tvturk.model.Genre;
import idu.com.tv.tvturk.model.GenreDao;
import idu.com.tv.tvturk.model.GenreNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ChooseGenreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_genre);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ChooseGenreListAdapter adapter = new ChooseGenreListAdapter(this, getApplication(), new ArrayList<>(getGenres()));
        ListView lv_genres = (ListView) this.findViewById(R.id.lv_genres);
        lv_genres.setAdapter(adapter);

        lv_genres.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                 Intent data = new Intent();
                                                 // Falls back to 0 when the adapter yields null for
                                                 // the tapped position, so the caller always finds an
                                                 // id extra.
                                                 long genreId = 0;
                                                 if (adapter.getItem(position) != null) genreId = adapter.getItem(position).getId();
                                                 data.putExtra(Constants.INTENT_CHOOSE_GENRE_EXTRA_GENREID, genreId);
                                                 setResult(RESULT_OK, data);
                                                 finish();
                                             }
                                         }
        );
    }

    private List<Genre> getGenres() {
        QueryBuilder<Genre> qb = ((MainApplication) getApplication()).getDaoSession().getGenreDao().queryBuilder();
        // The query orders by code, but the in-memory sort below decides the final order.
        qb.orderAsc(GenreDao.Properties.Code);
        List<Genre> list = qb.list();
        // Collections.sort is stable, so genres that GenreNameComparator treats as equal keep the
        // code order from the query.
        Collections.sort(list, new GenreNameComparator());
        return list;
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
