/*
 * Plugs this app's ad unit ids, test device and coin handling into the shared ad manager base
 * class, which calls the overridden hooks. Interstitial pacing uses page-view and timing state
 * kept through Utils: resetInterstitialCounters restarts that state and isTimeForNextInterstitial
 * tests it. Rewarded video is always allowed, and each reward is passed to the CoinManager as
 * coins.
 */
package idu.com.tv.tvturk.AdHelper;

import android.content.Context;

import idu.com.tv.tvturk.util.Utils;

public class AdManager extends idu.com.ad.admanager.AdManager {

    private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
    private static final String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_UNIT_ID";
    private static final String REWARDED_VIDEO_UNIT_ID = "YOUR_REWARDED_VIDEO_UNIT_ID";
    private static final String DEVICE_DEBUG_S8PLUS = "YOUR_TEST_DEVICE_ID";

    /**
     * May be null; handleReward checks it before use.
     */
    private final CoinManager mCoinManager;

    public AdManager(Context context,
                     BillingManager billingManager,
                     CoinManager coinManager) {

        super(context,
            billingManager,
            ADMOB_APP_ID,
            ADMOB_PUBLISHER_ID,
            INTERSTITIAL_UNIT_ID,
            REWARDED_VIDEO_UNIT_ID,
            new String[]{DEVICE_DEBUG_S8PLUS});

        mCoinManager = coinManager;
    }

    @Override
    protected void resetInterstitialCounters() {
        // The page count and the timestamp are both restarted, so both halves of the interstitial
        // test begin again together.
        Utils.resetNumberPageViews(getContext());
        Utils.setLastInterstitialTimeToNow(getContext());
    }

    @Override
    protected boolean isTimeForNextInterstitial() {
        boolean isTime = false;
        try {
            int pageViewCount = Utils.getNumberPageViews(getContext());
            int pageViewToAdIntervalValue = Utils.getInterstitialIntervalCount(getContext());
            boolean isInterstitialTimeReached = Utils.isNextInterstitialTimeReached(getContext());
            boolean isForcedInterstitialTimeReached = Utils.isForceInterstitialTimeReached(getContext());

            // A forced timeout alone is enough, otherwise both conditions are needed: a count of 6
            // with an interval of 5 and the delay reached gives true, while a count of 5 gives
            // false unless the forced time is reached.
            if ((pageViewCount > pageViewToAdIntervalValue && isInterstitialTimeReached) ||
                    isForcedInterstitialTimeReached) {
                isTime = true;
            }
        } catch (Exception e) {
            // on failure no interstitial is due
        }

        return isTime;
    }

    @Override
    protected boolean isTimeForNextRewardedVideo() {
        return (true);
    }

    @Override
    protected boolean handleReward(int reward) {
        // A null manager or a zero reward adds nothing, and true is returned either way.
        if ((mCoinManager != null) && (reward != 0)) {
            mCoinManager.addCoins(reward);
        }
        return (true);
    }

}
