package idu.com.tv.tvturk.AdHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.InterstitialAd;

import idu.com.tv.tvturk.Fixtures;
import idu.com.tv.tvturk.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Before
    public void resetShownCount() {
        // shownCount is static and would carry over between tests, so each test counts from zero.
        InterstitialAd.shownCount = 0;
    }

    /** Sets the page views, asks for an interstitial (loaded beforehand) and returns how many were shown. */
    private static int showAfter(int pageViews) {
        Context app = Fixtures.app();
        // Reset first so the count is exactly pageViews, whatever earlier calls left behind.
        Utils.resetNumberPageViews(app);
        for (int i = 0; i < pageViews; i++) Utils.add1ToNumberPageViews(app);
        Fixtures.app().getAdManager().showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        return InterstitialAd.shownCount;
    }

    // job 14: shown past the page-view count once the interval passed, or at the forced time; counters reset
    @Test
    public void interstitialRules() {
        Context app = Fixtures.app();
        Utils.setInterstitialIntervalCount(app, 5);
        // The first request only loads the ad, so nothing can be shown yet.
        showAfter(0); // loads the ad
        // Five views with an interval count of 5 is not past the count, so nothing is shown.
        assertEquals(0, showAfter(5));
        long before = System.currentTimeMillis();
        // Six views is past 5: one interstitial is shown, the page views reset to 0 and the show
        // time is stamped.
        assertEquals(1, showAfter(6));
        assertEquals(0, Utils.getNumberPageViews(app));
        assertTrue(app.getSharedPreferences("COMIDUTVTVTURK", Context.MODE_PRIVATE).getLong("LastInterstitialTime", 0) >= before);
        assertEquals(1, showAfter(6)); // interval time not yet passed
        // A force time of 0, with a few milliseconds elapsed, makes the next request due even at
        // zero page views.
        Utils.setInterstitialForceTime(app, 0);
        SystemClock.sleep(5);
        assertEquals(2, showAfter(0)); // forced
    }
}
