/*
 * Shows the stations of one SUBCATEGORYALL value in a ListView. onCreate restores the subcategory
 * and scroll position from saved state and creates an empty adapter, which onCreateView attaches
 * to the list. Each onResume starts a LoadStationTask that loads the stations from
 * StationRepository on a background thread, replaces the adapter contents and applies any pending
 * scroll position. A tap stores the station's id as the current station and asks the host activity
 * to show playback. The subcategory must be set before the fragment saves state or reports its id,
 * because both read it directly.
 */
package idu.com.tv.tvturk.fragment;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.adapter.StationListAdapter;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StationListFragmentAll extends Fragment implements StationListFragmentInterface {

    private ListView mLVStation;
    private static final String cSubCatId = "subcatid";
    private static final String cListviewPosition = "lvposition";
    private Constants.SUBCATEGORYALL _subcategoryall;
    private StationListAdapter _adapter;
    /**
     * Scroll position waiting to be applied by the next load; -1 means none.
     */
    private int mLVFirstVisiblePosition = -1;
    private LoadStationTask mLoadStationTask;

    /**
     * The id argument comes from the adapter's getItemId, so it is the tapped station's id.
     */
    AdapterView.OnItemClickListener onStationItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Nothing happens unless the fragment is attached to an activity that implements
            // MediaSelectedListener.
            if (StationListFragmentAll.this.getActivity() != null && StationListFragmentAll.this.getActivity() instanceof MediaSelectedListener && StationListFragmentAll.this.getActivity().getApplicationContext() != null) {
                Utils.setCurrentStationId(StationListFragmentAll.this.getActivity().getApplicationContext(), id);
                ((MediaSelectedListener)StationListFragmentAll.this.getActivity()).showPlayActivity();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Saved state takes precedence over a subcategory set before the fragment was recreated.
        if (savedInstanceState != null) {
            _subcategoryall = Constants.SUBCATEGORYALL.valueOf(savedInstanceState.getLong(cSubCatId));
            mLVFirstVisiblePosition = savedInstanceState.getInt(cListviewPosition, -1);
        }

        // The adapter starts empty and is filled only when LoadStationTask finishes.
        _adapter = new StationListAdapter(getActivity().getApplicationContext(), new ArrayList<Station>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_tab_station_list, container, false);

        //empty view
        LinearLayout emptyView = (LinearLayout) rootView.findViewById(R.id.lv_station_empty_view);
        // Custom icon and text exist only for FAVOURITES and LASTPLAYED; other subcategories keep
        // the layout's default empty view.
        initEmptyView(rootView);

        mLVStation = (ListView) rootView.findViewById(R.id.lv_station);
        mLVStation.setAdapter(_adapter);
        mLVStation.setOnItemClickListener(onStationItemClickListener);
        mLVStation.setEmptyView(emptyView);
        ViewCompat.setNestedScrollingEnabled(mLVStation, true);

        return rootView;
    }

    private void initEmptyView(View rootView) {
        if (_subcategoryall == null) {
            return;
        }

        ImageView emptyViewIcon = (ImageView) rootView.findViewById(R.id.empty_view_icon);
        TextView emptyViewMessageHeader = (TextView) rootView.findViewById(R.id.empty_view_message_header);
        TextView emptyViewMessage = (TextView) rootView.findViewById(R.id.empty_view_message);

        if (_subcategoryall == Constants.SUBCATEGORYALL.FAVOURITES) {
            emptyViewIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite, null));
            emptyViewMessageHeader.setText(getResources().getText(R.string.activity_main_favouritesemptymessageheader));
            emptyViewMessage.setText(getResources().getText(R.string.activity_main_favouritesemptymessage));
        }
        else if (_subcategoryall == Constants.SUBCATEGORYALL.LASTPLAYED) {
            emptyViewIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lastplayed, null));
            emptyViewMessageHeader.setText(getResources().getText(R.string.activity_main_lastplayedemptymessageheader));
            emptyViewMessage.setText(getResources().getText(R.string.activity_main_lastplayedemptymessage));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Throws if no subcategory was ever set.
        outState.putLong(cSubCatId, _subcategoryall.getValue());
        // Prefers the live list position; without a list view, a restored position that has not
        // yet been applied is carried into the next saved state.
        if (mLVStation != null) {
            outState.putInt(cListviewPosition, mLVStation.getFirstVisiblePosition());
        }
        else if (mLVFirstVisiblePosition > -1) {
            outState.putInt(cListviewPosition, mLVFirstVisiblePosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling keeps onPostExecute from running, so a late result is not applied after the
        // fragment is destroyed.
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

    public void setSubCategoryAll(Constants.SUBCATEGORYALL subcategoryall) {
        _subcategoryall = subcategoryall;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads the stations from the repository, and a pending scroll position is
        // passed to only that one load.
        if (_adapter != null) {
            mLoadStationTask = new LoadStationTask(getActivity().getApplication(), mLVStation, mLVFirstVisiblePosition);
            mLoadStationTask.execute(_subcategoryall);
            // Cleared so that later resumes keep the user's current scroll position instead of
            // jumping back.
            mLVFirstVisiblePosition = -1;
        }
    }

    @Override
    public void refreshView() {
        // For LASTPLAYED, it runs onResume again to start a fresh load task; other subcategories
        // only redraw the existing rows, which refreshes the current-station background and the
        // favourite icons.
        if (_subcategoryall != null && _subcategoryall == Constants.SUBCATEGORYALL.LASTPLAYED) {
            //reload because at last played
            this.onResume();
        } else if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Long getSubCatId() {
        return _subcategoryall.getValue();
    }

    /**
     * Static, and holds the application and list view only through weak references, so a pending
     * load never keeps the list view from being collected.
     */
    private static class LoadStationTask extends AsyncTask<Constants.SUBCATEGORYALL, Integer, List<Station>> {
        private final WeakReference<Application> mApplicationReference;
        private final WeakReference<ListView> mListViewReference;
        private final Integer mFirstVisiblePosition;

        private LoadStationTask(Application application, ListView listview, Integer firstVisiblePosition) {
            mApplicationReference = new WeakReference<>(application);
            mListViewReference = new WeakReference<>(listview);
            mFirstVisiblePosition = firstVisiblePosition;
        }

        @Override
        protected List<Station> doInBackground(Constants.SUBCATEGORYALL... subcategoryalls) {
            Constants.SUBCATEGORYALL subcategoryall = subcategoryalls[0];
            Application application = mApplicationReference.get();
            // Returns null when the application is gone or the task was cancelled, and
            // onPostExecute then changes nothing.
            if (application != null && !isCancelled()) {
                return StationRepository.getAll(application, subcategoryall);
            }

            // the application has been garbage collected or the task was cancelled
            return null;
        }

        @Override
        protected void onPostExecute(List<Station> stationList) {
            super.onPostExecute(stationList);

            // The list view may have been collected while loading, in which case the result is
            // dropped.
            ListView listview = mListViewReference.get();
            Integer first = mFirstVisiblePosition;
            if (stationList != null && listview != null) {
                StationListAdapter adapter = (StationListAdapter)listview.getAdapter();
                // Automatic notification is turned off so that clear and addAll cause a single
                // refresh rather than one per call, and it is turned back on afterwards.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.addAll(stationList);
                adapter.notifyDataSetChanged();
                adapter.setNotifyOnChange(true);

                // The restored position is applied only after the new items are in place, so it
                // points at a row that exists.
                if (first != null && first > -1) {
                    listview.setSelection(first);
                }
            }
        }
    }
}
