/*
 * Shows the stations of one genre in a list and, on a tap, asks the hosting activity to show
 * playback. The genre id is set through setGenreId or restored from saved state, and it survives
 * recreation together with the first visible row. Each onResume starts a LoadStationTask that
 * queries the genre's stations in the background and then refills the adapter owned by the list
 * view. After that load it scrolls back to the saved row once. The adapter is created in onCreate
 * and attached in onCreateView, before any load starts.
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

public class StationListFragmentGenre
        extends Fragment
        implements StationListFragmentInterface {

    /**
     * Bundle keys under which the first visible row and the genre id are kept across recreation.
     */
    private static final String cListViewPosition = "lvposition";
    private static final String cGenreId = "genreId";

    /**
     * Row to scroll to after the next load, with -1 meaning none. onResume passes it to the task
     * and resets it, so later resumes keep the current position.
     */
    private int mLVFirstVisiblePosition = -1;
    private LoadStationTask mLoadStationTask;

    StationListAdapter _adapter;
    private ListView mLVStation;

    /**
     * Stays 0 unless setGenreId or saved state provides a genre.
     */
    long _genreId;

    public StationListFragmentGenre() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, the saved genre id and row replace any value setGenreId stored earlier.
        if (savedInstanceState != null) {
            _genreId = savedInstanceState.getLong(cGenreId);
            mLVFirstVisiblePosition = savedInstanceState.getInt(cListViewPosition, -1);
        }

        // The adapter is built empty on the application context, and LoadStationTask fills it
        // after each resume.
        _adapter = new StationListAdapter(getActivity().getApplicationContext(), new ArrayList<Station>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.activity_tab_station_list, container, false);
        mLVStation = (ListView) lView.findViewById(R.id.lv_station);
        // LoadStationTask reads this adapter back from the list view, so the two must be linked
        // before a load completes.
        mLVStation.setAdapter(_adapter);
        mLVStation.setOnItemClickListener(onStationItemClickListener);

        ViewCompat.setNestedScrollingEnabled(mLVStation, true);

        return lView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(cGenreId, _genreId);
        // While the view exists, its current first visible row is saved. Otherwise a pending row
        // from an earlier restore is carried forward, unless it is -1, in which case the key is
        // skipped and getInt later yields -1.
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

        // cancel(true) interrupts the worker, and a cancelled task runs onCancelled rather than
        // onPostExecute, so a finished fragment's list is not refilled.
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

    public void setGenreId(long genreId) {
        this._genreId = genreId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // _adapter is null only after onDestroy.
        if (_adapter != null) {
            // The application and list view are held weakly by the task. The pending row is handed
            // over and cleared, so it is applied at most once.
            mLoadStationTask = new LoadStationTask(getActivity().getApplication(), mLVStation, mLVFirstVisiblePosition);
            mLoadStationTask.execute(_genreId);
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
     * Reports the genre id as this list's sub-category.
     */
    @Override
    public Long getSubCatId() {
        return _genreId;
    }

    /**
     * Stores the tapped row's id as the current station and asks an activity implementing
     * MediaSelectedListener to show playback; under any other activity nothing happens.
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
     * Static nested task that queries on a worker thread and updates the list on the main thread
     * without holding the fragment.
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
            Long genreId = params[0];
            Application application = mApplicationReference.get();
            // Returns null when the application has been collected or the task is cancelled, and
            // onPostExecute then does nothing.
            return ((application != null) && !isCancelled()) ? StationRepository.getByGenre(application, genreId) : null;
        }

        @Override
        protected void onPostExecute(List<Station> result) {
            super.onPostExecute(result);
            final ListView listView = mListViewReference.get();
            final Integer firstVisiblePosition = mFirstVisiblePosition;
            // A lost list view or null result leaves the current items as they are.
            if ((result == null) || (listView == null)) {
                return;
            }
            final StationListAdapter adapter = (StationListAdapter) listView.getAdapter();

            // Holding notifications during clear and addAll lets one notifyDataSetChanged redraw
            // the list; notification is turned back on afterwards.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(result);
            adapter.notifyDataSetChanged();
            adapter.setNotifyOnChange(true);

            // Example: a saved row of 5 selects row 5 after the refill, while -1 skips the scroll.
            if ((firstVisiblePosition != null) && (firstVisiblePosition > -1)) {
                listView.setSelection(firstVisiblePosition);
            }
        }
    }
}
