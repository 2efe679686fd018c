/*
 * Builds the page fragment for each tab of the "all" category. The entry key at a position is
 * converted to a SUBCATEGORYALL value; FAVOURITES gets its own fragment type and every other value
 * gets a StationListFragmentAll set to that subcategory.
 */
package idu.com.tv.tvturk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import idu.com.tv.tvturk.Constants;

import java.util.List;
import java.util.Map;

public class PagerAdapterFragmentAll extends PagerAdapterFragmentBase {

    public PagerAdapterFragmentAll(FragmentManager fm, List<Map.Entry<Long, String>> fragmentDetails, PagerAdapterCurrentFragmentChangedListener fragmentChangedListener) {
        super(fm, fragmentDetails, fragmentChangedListener);
    }

    @Override
    public Fragment getItem(int position) {

        // Positions outside the entry list produce no fragment.
        if (position < 0 || position >= getFragmentDetailList().size()) {
            return null;
        }

        if (Constants.SUBCATEGORYALL.valueOf(getFragmentDetailList().get(position).getKey()) == Constants.SUBCATEGORYALL.FAVOURITES) {
            return new StationListFragmentFavourites();
        }
        else {
            StationListFragmentAll stationListFragmentAll = new StationListFragmentAll();
            stationListFragmentAll.setSubCategoryAll(Constants.SUBCATEGORYALL.valueOf(getFragmentDetailList().get(position).getKey()));
            return stationListFragmentAll;
        }
    }
}
