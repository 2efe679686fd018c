/*
 * Shows the stations of one city in a list and, on a tap, asks the hosting activity to show
 * playback. The city id comes from setCityId or from saved state, and it survives recreation
 * through onSaveInstanceState together with the first visible row. Each onResume starts a
 * LoadStationTask that fetches the city's stations in the background and refills the adapter the
 * list view already holds. After that load it scrolls back to the saved row once. The adapter is
 * built in onCreate and attached in onCreateView, so the task relies on the list view existing by
 * onResume.
 */
package idu.com.tv.tvturk.fragment;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.adapter.StationListAdapter;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StationListFragmentCity
        extends Fragment
        implements StationListFragmentInterface {

    /**
     * Bundle keys under which the first visible row and the city id are kept across recreation.
     */
    private static final String cListViewPosition = "lvposition";
    private static final String cCityId = "cityId";

    /**
     * Row to scroll to after the next load, with -1 meaning none. It is filled from saved state,
     * then handed to the task and reset to -1 by onResume, so only the first load after a restore
     * scrolls.
     */
    private int mLVFirstVisiblePosition = -1;
    private LoadStationTask mLoadStationTask;

    private StationListAdapter _adapter;
    private ListView mLVStation;

    /**
     * Stays 0 unless setCityId or saved state supplies an id.
     */
    private long _cityId;

    public StationListFragmentCity() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, the saved city id and row overwrite whatever setCityId stored before
        // onCreate.
        if (savedInstanceState != null) {
            _cityId = savedInstanceState.getLong(cCityId);
            mLVFirstVisiblePosition = savedInstanceState.getInt(cListViewPosition, -1);
        }

        // The adapter starts empty and is built on the application context rather than the
        // activity; LoadStationTask fills it later.
        _adapter = new StationListAdapter(getActivity().getApplicationContext(), new ArrayList<Station>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.activity_tab_station_list, container, false);

        mLVStation = (ListView) lView.findViewById(R.id.lv_station);
        // LoadStationTask later reads this adapter back through listView.getAdapter(), so the list
        // must own it before any load finishes.
        mLVStation.setAdapter(_adapter);
        mLVStation.setOnItemClickListener(onStationItemClickListener);

        ViewCompat.setNestedScrollingEnabled(mLVStation, true);

        return lView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(cCityId, _cityId);
        // While the view exists, its live first visible row is saved. Otherwise a pending row from
        // an earlier restore is carried forward, and when that row is -1 the key is left out, so
        // getInt falls back to -1.
        if (mLVStation != null) {
            outState.putInt(cListViewPosition, mLVStation.getFirstVisiblePosition());
        } else {
            if (mLVFirstVisiblePosition > -1) {
                outState.putInt(cListViewPosition, mLVFirstVisiblePosition);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts the worker. doInBackground checks isCancelled only before
        // querying, and a cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
        // list is not touched.
        if (mLoadStationTask != null) {
            mLoadStationTask.cancel(true);
            mLoadStationTask = null;
        }

        if (mLVStation != null) {
            mLVStation.setOnItemClickListener(null);
            mLVStation = null;
        }
        if (_adapter != null) {
            _adapter = null;
        }
    }

    public void setCityId(final long cityId) {
        this._cityId = cityId;
    }

    @Override
    public void onResume() {
        super.onResume();

        // _adapter is null only after onDestroy, so no load starts for a destroyed fragment.
        if (_adapter != null) {
            // The task keeps the application and list view only through weak references. The
            // pending row is passed in and then cleared here.
            mLoadStationTask = new LoadStationTask(getActivity().getApplication(), mLVStation, mLVFirstVisiblePosition);
            mLoadStationTask.execute(_cityId);
            mLVFirstVisiblePosition = -1;
        }
    }

    @Override
    public void refreshView() {
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the city id as this list's sub-category.
     */
    @Override
    public Long getSubCatId() {
        return _cityId;
    }

    /**
     * The row id from the adapter is stored as the current station, then an activity implementing
     * MediaSelectedListener is asked to show playback; under any other activity the tap does
     * nothing.
     */
    AdapterView.OnItemClickListener onStationItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if ((getActivity() != null) &&
                    (getActivity() instanceof MediaSelectedListener) &&
                    getActivity().getApplicationContext() != null) {
                Utils.setCurrentStationId(getActivity().getApplicationContext(), id);
                ((MediaSelectedListener) getActivity()).showPlayActivity();
            }
        }
    };

    /**
     * Static, so it holds no implicit reference to the fragment. The fetch runs on a worker thread
     * and the list update runs on the main thread.
     */
    private static class LoadStationTask extends AsyncTask<Long, Integer, List<Station>> {

        private final WeakReference<ListView> mListViewReference;
        private final Integer mFirstVisiblePosition;
        private final WeakReference<Application> mApplicationReference;

        private LoadStationTask(Application application, ListView listView, Integer firstVisiblePosition) {
            mApplicationReference = new WeakReference<>(application);
            mListViewReference = new WeakReference<>(listView);
            mFirstVisiblePosition = firstVisiblePosition;
        }

        @Override
        protected List<Station> doInBackground(Long... params) {
            Long cityId = params[0];
            Application application = mApplicationReference.get();
            // Returns null when the application has been collected or the task is cancelled, and
            // onPostExecute treats null as nothing to show.
            return ((application != null) && !isCancelled()) ? StationRepository.getByCity(application, cityId) : null;
        }

        @Override
        protected void onPostExecute(List<Station> result) {
            super.onPostExecute(result);
            final ListView listView = mListViewReference.get();
            final Integer firstVisiblePosition = mFirstVisiblePosition;
            if (result == null) {
                return;
            }
            final StationListAdapter adapter = (StationListAdapter) listView.getAdapter();

            // With notification off, clear and addAll do not each trigger a redraw. The single
            // notifyDataSetChanged shows the new items, and notification is switched back on for
            // later edits.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(result);
            adapter.notifyDataSetChanged();
            adapter.setNotifyOnChange(true);

            // Example: a saved row of 12 selects row 12 after the refill, while -1 leaves the
            // scroll position alone.
            if ((firstVisiblePosition != null) && (firstVisiblePosition > -1)) {
                listView.setSelection(firstVisiblePosition);
            }
        }
    }

}
