/*
 * Base pager adapter that takes its page count and titles from a list of (id, title) entries and
 * leaves getItem to subclasses. It also tracks which fragment is currently the primary page. When
 * the pager sets a different primary page, it reports the new page through an optional listener,
 * so callers can act on the visible list without querying the pager.
 */
package idu.com.tv.tvturk.fragment;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public abstract class PagerAdapterFragmentBase extends FragmentStatePagerAdapter {

    /**
     * Each entry's key is the id a subclass uses to build its page, and each value is the tab
     * title.
     */
    private final List<Map.Entry<Long, String>> mFragmentDetails;
    private Fragment mCurrentFragment;
    private PagerAdapterCurrentFragmentChangedListener mFragmentChangedListener;

    public PagerAdapterFragmentBase(FragmentManager fm, List<Map.Entry<Long, String>> fragmentDetails, PagerAdapterCurrentFragmentChangedListener fragmentChangedListener) {
        super(fm);
        mFragmentDetails = fragmentDetails;
        mFragmentChangedListener = fragmentChangedListener;
    }

    protected List<Map.Entry<Long, String>> getFragmentDetailList() {
        return mFragmentDetails;
    }

    @Override
    public int getCount() {
        return mFragmentDetails.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions get an empty title instead of an index error.
        if (position < 0 || position >= mFragmentDetails.size()) {
            return "";
        }

        return mFragmentDetails.get(position).getValue();
    }

    @Override
    public void setPrimaryItem (ViewGroup container, int position, Object object) {
        super.setPrimaryItem (container, position, object);
        // The pager calls setPrimaryItem often with the same page, so comparing references means
        // the listener only hears about real changes.
        if (mCurrentFragment != object) {
            mCurrentFragment = (Fragment)object;
            if (mFragmentChangedListener != null) {
                mFragmentChangedListener.onFragmentChanged(mCurrentFragment);
            }
        }
    };

    /**
     * After this call, page changes still update the current fragment but are no longer reported.
     */
    public void unregisterCurrentFragmentChangedListener() {
        this.mFragmentChangedListener = null;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public interface PagerAdapterCurrentFragmentChangedListener {
        void onFragmentChanged(Fragment currentFragment);
    }
}
