/*
 * Lists every station of the ALL sub-category and, on a tap, asks the hosting activity to show
 * playback. Unlike the other station lists, it queries the repository directly on the calling
 * thread rather than in a background task. onCreateView builds the adapter already filled, and
 * each onResume clears and refills it; no scroll position is saved. getAdapter exposes that
 * adapter, which is null before onCreateView and after onDestroy.
 */
package idu.com.tv.tvturk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.adapter.StationListAdapter;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.util.Utils;

import java.util.ArrayList;

public class StationListFragmentSearch
        extends Fragment
        implements StationListFragmentInterface {

    StationListAdapter _adapter;
    private ListView mLVStation;

    public StationListFragmentSearch() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tab_station_list, container, false);

        // Init Fragment Adapter
        _adapter = new StationListAdapter(getActivity().getApplicationContext(), new ArrayList<Station>(StationRepository.getAll(getActivity().getApplication(), Constants.SUBCATEGORYALL.ALL)));

        // The adapter is created here rather than in onCreate, so it exists only once the view has
        // been built.
        mLVStation = (ListView) view.findViewById(R.id.lv_station);
        mLVStation.setAdapter(_adapter);
        mLVStation.setOnItemClickListener(onStationItemClickListener);

        ViewCompat.setNestedScrollingEnabled(mLVStation, true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the view and adapter are released, because no background task exists here.
        if (mLVStation != null) {
            mLVStation.setOnItemClickListener(null);
            mLVStation = null;
        }
        if (_adapter != null) {
            _adapter = null;
        }
    }

    /**
     * Returns null before onCreateView or after onDestroy.
     */
    public StationListAdapter getAdapter() {
        return _adapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null only before onCreateView or after onDestroy.
        if (_adapter != null) {
            // Each resume queries all stations again. Notification is held during clear and addAll
            // so the single notifyDataSetChanged redraws once, then it is switched back on.
            _adapter.setNotifyOnChange(false);
            _adapter.clear();
            _adapter.addAll(StationRepository.getAll(getActivity().getApplication(), Constants.SUBCATEGORYALL.ALL));

            _adapter.notifyDataSetChanged();
            _adapter.setNotifyOnChange(true);
        }
    }

    @Override
    public void refreshView() {
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns -1 because this list is tied to no sub-category id.
     */
    @Override
    public Long getSubCatId() {
        return -1L;
    }

    /**
     * Stores the tapped row's id as the current station and asks an activity implementing
     * MediaSelectedListener to show playback; any other activity ignores the tap.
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
}
