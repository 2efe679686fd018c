/*
 * Builds one StationListFragmentGenre per tab, passing it the entry key as the genre id. Positions
 * outside the entry list return null and no fragment is created for them.
 */
package idu.com.tv.tvturk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;
import java.util.Map;

public class PagerAdapterFragmentGenre extends PagerAdapterFragmentBase {

    public PagerAdapterFragmentGenre(FragmentManager fm, List<Map.Entry<Long, String>> fragmentDetails, PagerAdapterCurrentFragmentChangedListener fragmentChangedListener) {
        super(fm, fragmentDetails, fragmentChangedListener);
    }

    @Override
    public Fragment getItem(int position) {

        if (position < 0 || position >= getFragmentDetailList().size()) {
            return null;
        }

        StationListFragmentGenre stationListFragmentGenre = new StationListFragmentGenre();
        stationListFragmentGenre.setGenreId(getFragmentDetailList().get(position).getKey());
        return stationListFragmentGenre;
    }
}
