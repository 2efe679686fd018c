/*
 * Binds Station items into rows of a draggable RecyclerView list from the DragListView library.
 * onCreateViewHolder inflates the layout given to the constructor, and ViewHolder caches the row's
 * views and reports clicks to the AdapterView listener with the station id. onBindViewHolder fills
 * in the name, place, up to four genre tags, the favourite icon and a Picasso-loaded logo, and
 * highlights the row of the station that Utils stores as current. The item list is handed to the
 * base adapter, whose mItemList getItem reads.
 */
package idu.com.tv.tvturk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import idu.com.tv.tvturk.MainApplication;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.model.Genre;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.util.HighlightShadowTransformation;
import idu.com.tv.tvturk.util.Utils;

import java.util.ArrayList;

public class StationDragListAdapter extends DragItemAdapter<Station, StationDragListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Row layout inflated for each holder; it must contain every view id looked up in ViewHolder.
     */
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * May be null, in which case row clicks are ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public StationDragListAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, ArrayList<Station> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mContext = context;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mOnItemClickListener = onItemClickListener;
        // Becomes the library's mItemList, which getItem and getUniqueItemId index into.
        setItemList(list);
    }

    @NonNull
    @Override
    public StationDragListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new StationDragListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StationDragListAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        Station entity = getItem(position);
        Long currentStationId = Utils.getCurrentStationId(mContext);

        // Kept on the holder so onItemClicked can report the station id without reading the list
        // again.
        holder.radioId = entity.getId();

        // Rows are recycled, so both branches set the background; without the else branch, a
        // reused row would keep the selected drawable.
        if (currentStationId.equals(entity.getId())) {

            // get selected station background
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(),
                R.drawable.list_item_radio_selected, null);

            holder.view.setBackground(drawable);
        }
        else {
            holder.view.setBackground(null);
            holder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primaryDark));
        }

        String radioName = entity.getName();
        holder.radioName.setText(radioName);

        // All four genre views are reset first, so a row that showed three genres and is rebound
        // to a one-genre station shows only one.
        clearGenreTextviews(holder);

        if ((entity.getGenres() != null) && (entity.getGenres().size() > 0)) {
            for (int i = 0; i < entity.getGenres().size(); ++i) {
                Genre genre = entity.getGenres().get(i).getGenre();

                // Only indexes 0 to 3 have a view; for a fifth genre this returns null and the
                // check below skips it.
                TextView txtviewGenre = getGenreTextview(holder, i);

                if ((genre != null) && (txtviewGenre != null)) {

                    txtviewGenre.setText(genre.getName());
                    // The genre colour is expected as six hex digits, and the prefix adds an alpha
                    // component to form a #AARRGGBB string; any other form makes parseColor throw.
                    txtviewGenre.setBackgroundColor(Color.parseColor("#78" + genre.getBackcolor()));
                    txtviewGenre.setTextColor(Color.parseColor("#FFFFFF"));
                    txtviewGenre.setVisibility(View.VISIBLE);
                }
            }
        }

        // Falls back to the country name when no city is set, and leaves the label empty when
        // neither is set.
        String city = "";
        if (entity.getCity() != null) {
            city = entity.getCity().getName();
        }
        else if (entity.getCountry() != null) {
            city = entity.getCountry().getName();
        }
        holder.cityName.setText(city);

        int favicon = entity.getFavourite() ? R.drawable.ic_favorite_red : R.drawable.ic_favorite;
        holder.favourite.setImageResource(favicon);

        // A missing or empty colour defaults to white before it is handed to the transformation.
        String imageBackColor = entity.getImagebackcolor();
        if ((imageBackColor == null) || imageBackColor.isEmpty())
            imageBackColor = "FFFFFF";

        // The station's image path is appended to this base URL to form the logo address, and the
        // vector logo shows while the image loads.
        String url = Utils.getImageUrl(mContext);

        ((MainApplication)mContext.getApplicationContext()).getPicasso()
            .load(url + entity.getImagepath())
            .transform(new HighlightShadowTransformation(imageBackColor))
            .placeholder(Utils.getVectorDrawableFromResource(mContext, R.drawable.ic_logo))
            .into(holder.radioLogo);

        holder.itemView.setTag(mItemList.get(position));
    }

    private void clearGenreTextviews(StationDragListAdapter.ViewHolder holder) {
        // Covers indexes 0 through 3, the four genre views, so getGenreTextview never returns null
        // here.
        for (int i=0; i<=3; i++) {
            TextView txtviewGenre = getGenreTextview(holder, i);
            txtviewGenre.setText("");
            txtviewGenre.setBackgroundColor(Color.TRANSPARENT);
            txtviewGenre.setTextColor(Color.BLACK);
            txtviewGenre.setVisibility(View.GONE);
        }
    }

    private TextView getGenreTextview(StationDragListAdapter.ViewHolder holder, int i) {
        if (i==0)
            return holder.genre1;
        else if (i==1)
            return holder.genre2;
        else if (i==2)
            return holder.genre3;
        else if (i==3)
            return holder.genre4;
        else
            return null;
    }

    /**
     * Reads the base adapter's list directly; an out-of-range index throws from List.get.
     */
    public Station getItem(int index) {
        return mItemList.get(index);
    }

    @Override
    public long getUniqueItemId(int position) {
        Station entity = getItem(position);
        if (entity==null)
            return 0;
        else
            return entity.getId();
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        Long radioId;

        View view;
        TextView radioName;
        TextView cityName;
        TextView genre1;
        TextView genre2;
        TextView genre3;
        TextView genre4;
        ImageView favourite;
        AppCompatImageView radioLogo;

        ViewHolder(final View itemView) {
            // Hands the drag library the grab handle id and whether dragging starts on long press.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            view = itemView;
            radioName = (TextView) itemView.findViewById(R.id.tv_station_name);
            cityName = (TextView) itemView.findViewById(R.id.tv_city_name);
            favourite = (ImageView) itemView.findViewById(R.id.iv_favourite);
            radioLogo = (AppCompatImageView) itemView.findViewById(R.id.iv_station_icon);
            genre1 = (TextView) itemView.findViewById(R.id.tv_station_genre1);
            genre2 = (TextView) itemView.findViewById(R.id.tv_station_genre2);
            genre3 = (TextView) itemView.findViewById(R.id.tv_station_genre3);
            genre4 = (TextView) itemView.findViewById(R.id.tv_station_genre4);
        }

        @Override
        public void onItemClicked(View view) {
            if (mOnItemClickListener != null) {
                // The AdapterView argument is null because this is a RecyclerView; the position
                // comes from the adapter and the id from the bound station.
                mOnItemClickListener.onItemClick(null, view, getAdapterPosition(), radioId);
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes every long click on the row.
            return true;
        }
    }
}
