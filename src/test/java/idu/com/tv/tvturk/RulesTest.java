/*
 * Checks small app rules directly or through a briefly built activity, with no state carried
 * between tests. The rules are code-to-constant lookup, rank sorting of station URLs, Turkish text
 * folding and list chopping, connectivity when the network info is missing, and the consent
 * dialog's language. The class-level hook only makes sure the shared server exists before any
 * activity is built.
 */
package idu.com.tv.tvturk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.TextView;

import idu.com.ad.admanager.ui.GdprDialogFragment;
import idu.com.tv.tvturk.model.StationUrl;
import idu.com.tv.tvturk.model.StationUrlRankComparator;
import idu.com.tv.tvturk.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    // Stored codes map back to their constants; unknown codes give null.
    @Test
    public void constantsValueOf() {
        assertEquals(Constants.CATEGORY.CITIES, Constants.CATEGORY.valueOf(2));
        // Each lookup is also tried with a code one step outside the mapped ones, which must give
        // null rather than throw.
        assertNull(Constants.CATEGORY.valueOf(-1));
        assertEquals(Constants.SUBCATEGORYALL.LASTPLAYED, Constants.SUBCATEGORYALL.valueOf(2L));
        assertNull(Constants.SUBCATEGORYALL.valueOf(3L));
        assertEquals(Constants.CONNTYPE.STATICPATTERN, Constants.CONNTYPE.valueOf((short) 3));
        assertNull(Constants.CONNTYPE.valueOf((short) 4));
    }

    // URLs sort by ascending rank, unranked ones last.
    @Test
    public void rankOrder() {
        List<StationUrl> urls = new ArrayList<>();
        // Each URL's id is the list size when it is made, so ids 0 to 3 carry the ranks null, 2,
        // null, 1.
        for (Short rank : Arrays.asList(null, (short) 2, null, (short) 1)) {
            StationUrl url = new StationUrl((long) urls.size());
            url.setRank(rank);
            urls.add(url);
        }
        Collections.sort(urls, new StationUrlRankComparator());
        List<Long> ids = new ArrayList<>();
        for (StationUrl url : urls) ids.add(url.getId());
        // Traced: id 3 (rank 1), then id 1 (rank 2), then the unranked ids 0 and 2 in their input
        // order.
        assertEquals(Arrays.asList(3L, 1L, 0L, 2L), ids);
    }

    // Turkish letters fold to plain upper case; lists chop into parts of at most L, the last shorter.
    @Test
    public void normalizeAndChop() {
        // Both the dotted capital and the dotless or circumflexed small i end up as plain I. The
        // space is kept and lower case becomes upper.
        assertEquals("CGISOU CGIISOU", Utils.normalize("ÇĞİŞÖÜ çğıîşöü"));
        assertEquals("", Utils.normalize(null));
        // Seven items with a part size of 3 give parts of 3, 3 and 1.
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(4, 5, 6), Arrays.asList(7)),
                Utils.chopList(Arrays.asList(1, 2, 3, 4, 5, 6, 7), 3));
        // An empty list gives no parts at all, not one empty part.
        assertEquals(0, Utils.chopList(new ArrayList<Integer>(), 3).size());
    }

    // A network that is gone by the time its info is asked for counts as not connected.
    @Test
    public void vanishedNetworkNotConnected() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) Fixtures.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing first removes the default active network, so the only network is one added with
        // null info.
        cm.clearAllNetworks();
        cm.addNetwork(ShadowNetwork.newInstance(7), null);
        assertFalse(Utils.isConnected(Fixtures.app()));
    }

    // The consent dialog shows its _EN strings when opened with "en", the default (Turkish) ones for "TR".
    @Test
    public void consentLanguage() {
        // On a first start the splash shows the consent dialog under this tag, and it uses the
        // default strings.
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        GdprDialogFragment tr = (GdprDialogFragment) fm.findFragmentByTag("GdprDialogFragment");
        assertEquals(a.getString(R.string.AdManager_FragmentGdprSubline),
                ((TextView) tr.getDialog().findViewById(R.id.tvAdManagerSubline)).getText().toString());
        GdprDialogFragment en = GdprDialogFragment.newInstance("en", "");
        // The dialog must show at once because its views are read on the next line, so it uses
        // showNow, which commits the fragment straight away.
        en.showNow(fm, "en");
        assertEquals(a.getString(R.string.AdManager_FragmentGdprSubline_EN),
                ((TextView) en.getDialog().findViewById(R.id.tvAdManagerSubline)).getText().toString());
        assertEquals(a.getString(R.string.AdManager_FragmentGdprConsentYes_EN),
                ((Button) en.getDialog().findViewById(R.id.btnAdManagerShowPersonalizedAdsYes)).getText().toString());
    }
}
