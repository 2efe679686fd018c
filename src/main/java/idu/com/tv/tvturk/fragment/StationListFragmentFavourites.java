/*
 * Shows the favourite stations in a drag-sortable list and, when there are none, shows an
 * empty-state panel instead. Each onResume starts a LoadStationTask that reads all favourites in
 * the background, swaps panel and list visibility by result size, replaces the adapter's items and
 * restores the saved first visible row once. Dropping a row in a new place renumbers every
 * station's favourite sort order by its index and saves the whole list in one batch. A tap reaches
 * onStationItemClickListener through the adapter; it stores the station id and asks the hosting
 * activity to show playback.
 */
package idu.com.tv.tvturk.fragment;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.adapter.StationDragListAdapter;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StationListFragmentFavourites
        extends Fragment
        implements StationListFragmentInterface {

    /**
     * Bundle key for the first visible row across recreation.
     */
    private static final String cListviewPosition = "lvposition";

    /**
     * Row to scroll to after the next load, with -1 meaning none. onResume hands it to the task
     * and resets it, so only the first load after a restore scrolls.
     */
    private int mLVFirstVisiblePosition = -1;
    private LoadStationTask mLoadStationTask;

    private StationDragListAdapter _adapter;
    private DragListView mLVStation;

    /**
     * Panel with icon and messages that replaces the list when no favourites exist.
     */
    private LinearLayout mEmptyView;

    public StationListFragmentFavourites() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mLVFirstVisiblePosition = savedInstanceState.getInt(cListviewPosition, -1);
        }
        // onStationItemClickListener is an instance field set at construction, so it is already
        // non-null when handed to the adapter here. The adapter starts with an empty list that
        // LoadStationTask fills later.
        _adapter = new StationDragListAdapter(getActivity().getApplicationContext(), onStationItemClickListener, new ArrayList<Station>(), R.layout.item_tab_station_list, R.id.list_item_station, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tab_station_favourites_list, container, false);

        mEmptyView = (LinearLayout) view.findViewById(R.id.lv_station_empty_view);
        // Both views start in the empty state, with the panel visible and the list hidden, until
        // the first load decides which one to show.
        initEmptyView(view);
        mEmptyView.setVisibility(View.VISIBLE);

        mLVStation = (DragListView) view.findViewById(R.id.lv_station);
        mLVStation.setVisibility(View.GONE);

        final LinearLayoutManager lRecyclerLayoutManager = new LinearLayoutManager(getContext());
        // onSaveInstanceState casts the inner RecyclerView's layout manager to
        // LinearLayoutManager, so a different manager would break saving.
        mLVStation.setLayoutManager(lRecyclerLayoutManager);

        mLVStation.setAdapter(_adapter, true);
        // Rows move only vertically.
        mLVStation.setCanDragHorizontally(false);
        // The floating view shown while dragging uses its own layout, filled by MyDragItem.
        mLVStation.setCustomDragItem(new MyDragItem(getContext(), R.layout.item_tab_station_list_dragview));

        // This listener is what persists a new order after a drop.
        mLVStation.setDragListListener(myDragListListener);

        ViewCompat.setNestedScrollingEnabled(mLVStation, true);

        return view;
    }

    /**
     * Fills only the panel's icon, header and message from resources. Its visibility is set by
     * onCreateView and LoadStationTask.
     */
    private void initEmptyView(View view) {
        final ImageView mIconView = (ImageView) view.findViewById(R.id.empty_view_icon);
        final TextView mMessageHeaderView = (TextView) view.findViewById(R.id.empty_view_message_header);
        final TextView mMessageView = (TextView) view.findViewById(R.id.empty_view_message);

        mIconView.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_favorite, null));
        mMessageHeaderView.setText(this.getResources().getText(R.string.activity_main_favouritesemptymessageheader));
        mMessageView.setText(this.getResources().getText(R.string.activity_main_favouritesemptymessage));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live first visible row comes from the RecyclerView inside DragListView. Without a
        // view, a pending row from an earlier restore is carried forward, and the key is omitted
        // when that row is -1.
        if (mLVStation != null) {
            // Outstate Listposition
            outState.putInt(cListviewPosition, ((LinearLayoutManager)mLVStation.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition());
        } else {
            if (mLVFirstVisiblePosition > -1) {
                outState.putInt(cListviewPosition, mLVFirstVisiblePosition);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask skips onPostExecute, so the views are not updated after
        // destruction.
        if (mLoadStationTask != null) {
            mLoadStationTask.cancel(true);
            mLoadStationTask = null;
        }

        if (mLVStation != null) {
            // Detaching and nulling the listener means a late drag callback cannot reach this
            // fragment.
            if (myDragListListener != null) {
                mLVStation.setDragListListener(null);
            }
            myDragListListener = null;
            mLVStation = null;
        }
        if (_adapter != null) {
            _adapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Needs the adapter (null only after onDestroy) and an attached activity to supply the
        // application.
        if (_adapter != null) {
            if (getActivity() != null) {
                // Load Favourites
                mLoadStationTask = new LoadStationTask(getActivity().getApplication(), mEmptyView, mLVStation, mLVFirstVisiblePosition);
                // No argument is passed because favourites are not filtered by an id.
                mLoadStationTask.execute();
                mLVFirstVisiblePosition = -1;
            }
        }
    }

    @Override
    public void refreshView() {
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Long getSubCatId() {
        // Favourites report the fixed FAVOURITES sub-category value rather than a stored id.
        return Constants.SUBCATEGORYALL.FAVOURITES.getValue();
    }

    // Events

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
     * Only the end of a drag matters, so the start and movement callbacks are empty.
     */
    DragListView.DragListListener myDragListListener = new DragListView.DragListListener() {
        @Override
        public void onItemDragStarted(int position) {}

        @Override
        public void onItemDragging(int itemPosition, float x, float y) {}

        @Override
        public void onItemDragEnded(int fromPosition, int toPosition) {
            // A drop at the original index changes no order, so nothing is saved.
            if (fromPosition == toPosition) {
                return;
            }

            // Saving needs the application, which is unavailable once the fragment is detached.
            if ((getActivity() == null) || (getActivity().getApplication() == null)) {
                return;
            }

            // The adapter is null after onDestroy, and an empty list has nothing to renumber.
            if ((_adapter == null) || (_adapter.getItemCount() <= 0)) {
                return;
            }

            // Each station's sort order becomes its index in the adapter's current item list, so
            // the stored order follows the order shown. Example: with four items after the drop,
            // they receive 0, 1, 2 and 3 from top to bottom.
            for (int i = 0; i < _adapter.getItemCount(); i++) {
                Station station = _adapter.getItem(i);
                if (station != null) {
                    station.setFavouriteSortOrder((long)i);
                }
            }

            // The whole list is saved, not just the moved row, because a move shifts the index of
            // every item between the two positions. Example: moving index 3 to 0 changes the
            // orders of four items.
            StationRepository.saveInBatch(getActivity().getApplication(), _adapter.getItemList());
        }
    };

    /**
     * Static, so it holds the application and both views only through weak references and no
     * implicit fragment reference.
     */
    private static class LoadStationTask extends AsyncTask<Void, Integer, List<Station>> {

        private final WeakReference<LinearLayout> mEmptyViewReference;
        private final WeakReference<DragListView> mListViewReference;
        private final Integer mFirstVisiblePosition;
        private final WeakReference<Application> mApplicationReference;

        private LoadStationTask(Application application, LinearLayout emptyView, DragListView listView, Integer firstVisiblePosition) {
            mEmptyViewReference = new WeakReference<LinearLayout>(emptyView);
            mApplicationReference = new WeakReference<>(application);
            mListViewReference = new WeakReference<>(listView);
            mFirstVisiblePosition = firstVisiblePosition;
        }

        @Override
        protected List<Station> doInBackground(Void... params) {
            Application application = mApplicationReference.get();
            // Reads all favourites through the FAVOURITES sub-category, or returns null if the
            // application is gone or the task was cancelled.
            return ((application != null) && !isCancelled()) ?  StationRepository.getAll(application, Constants.SUBCATEGORYALL.FAVOURITES) : null;
        }

        @Override
        protected void onPostExecute(List<Station> result) {
            super.onPostExecute(result);
            final LinearLayout emptyView = mEmptyViewReference.get();
            final DragListView listView = mListViewReference.get();
            final Integer firstVisiblePosition = mFirstVisiblePosition;
            // A null result or a collected view leaves both views untouched.
            if ((result == null) || (listView == null) || (emptyView == null)) {
                return;
            }

            // Example: zero favourites shows the panel and hides the list, while three favourites
            // do the reverse.
            emptyView.setVisibility(result.size() > 0 ? View.GONE : View.VISIBLE);
            listView.setVisibility(result.size() > 0 ? View.VISIBLE : View.GONE);

            // This is the same adapter the fragment attached in onCreateView.
            final StationDragListAdapter adapter = (StationDragListAdapter) listView.getAdapter();

            // The item list is replaced as a whole, then the adapter is redrawn.
            adapter.setItemList(result);
            adapter.notifyDataSetChanged();

            if ((firstVisiblePosition != null) && (firstVisiblePosition > -1)) {
                // Scrolls the inner RecyclerView to the saved row; -1 keeps the current position.
                listView.getRecyclerView().scrollToPosition(firstVisiblePosition);
            }
        }
    }

    /**
     * Builds the floating copy of a row that follows the finger during a drag.
     */
    private static class MyDragItem extends DragItem {

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Copies the pressed row's name and icon into the drag view. Both layouts need
            // tv_station_name as a TextView and iv_station_icon as an AppCompatImageView, or these
            // lookups and casts fail.
            CharSequence text = ((TextView) clickedView.findViewById(R.id.tv_station_name)).getText();
            ((TextView) dragView.findViewById(R.id.tv_station_name)).setText(text);
            ((AppCompatImageView) dragView.findViewById(R.id.iv_station_icon)).setImageDrawable(
                    ((AppCompatImageView) clickedView.findViewById(R.id.iv_station_icon)).getDrawable());
        }
    }
}
