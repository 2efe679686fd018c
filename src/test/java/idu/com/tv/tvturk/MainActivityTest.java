/*
 * Exercises MainActivity under Robolectric against a synced database. It covers the stored
 * category and tab, Turkish-folding search with highlighting, drag reordering of favourites,
 * per-colour station logos, the interstitial after opened stations, and sending feedback. Each
 * test gets the StationDao from a sync run in @Before, and the web service starts once for the
 * class. The static helpers start the activity, wait until the visible tab lists stations, and
 * read the current tab title and station names; ChooserActivitiesTest reuses them.
 */
package idu.com.tv.tvturk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.woxthebox.draglistview.DragListView;

import idu.com.tv.tvturk.adapter.StationListAdapter;
import idu.com.tv.tvturk.fragment.PagerAdapterFragmentBase;
import idu.com.tv.tvturk.fragment.StationListFragmentSearch;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationDao;
import idu.com.tv.tvturk.service.StationPlayerService;
import idu.com.tv.tvturk.service.StationPlayerServiceTest;
import idu.com.tv.tvturk.util.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StationDao dao;

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    @Before
    public void sync() {
        dao = Fixtures.sync().getStationDao();
    }

    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns before the station list loads in the background, so this waits until the
        // visible tab has names.
        idleUntilListed(a);
        return a;
    }

    static void idleUntilListed(MainActivity a) {
        // The boolean from idleUntil is ignored: after ten seconds without names this just
        // returns, and the caller's own assertions fail.
        Fixtures.idleUntil(() -> !names(a).isEmpty());
    }

    static ViewPager pager(MainActivity a) {
        return a.findViewById(R.id.viewpager);
    }

    static String tab(MainActivity a) {
        ViewPager p = pager(a);
        return p.getAdapter().getPageTitle(p.getCurrentItem()).toString();
    }

    /** Station names in the visible tab's list. */
    static List<String> names(MainActivity a) {
        // The current fragment may be null or still lack a view; then the result is empty, and
        // idleUntilListed keeps waiting.
        Fragment f = ((PagerAdapterFragmentBase) pager(a).getAdapter()).getCurrentFragment();
        View list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.lv_station);
        // Plain tabs use a ListView with StationListAdapter, and the favourites tab uses a
        // DragListView read from its adapter's item list; any other view yields an empty list.
        if (list instanceof ListView) return listNames((StationListAdapter) ((ListView) list).getAdapter());
        List<String> names = new ArrayList<>();
        if (list instanceof DragListView) {
            for (Object s : ((DragListView) list).getAdapter().getItemList()) names.add(((Station) s).getName());
        }
        return names;
    }

    @Test // job 3: stored category/tab shown, a switch stored, restored on a new start
    public void categoryAndTabStoredAndRestored() {
        // CITIES with sub-category 3 is stored before start, so the activity must open on the tab
        // of city 3, "İzmir".
        Utils.setCurrentCategory(Fixtures.app(), Constants.CATEGORY.CITIES.getValue());
        Utils.setCurrentSubCategory(Fixtures.app(), 3);
        MainActivity a = start();
        assertEquals("İzmir", tab(a));
        assertEquals(Arrays.asList("ÇAĞ Çocuk", "Gündoğdu Haber"), names(a));

        // Switching to genres through the menu and paging to "Spor" must store GENRES with that
        // genre's id, 2.
        shadowOf(a).clickMenuItem(R.id.action_category_genres);
        ViewPager p = pager(a);
        for (int i = 0; i < p.getAdapter().getCount(); i++) {
            if ("Spor".equals(p.getAdapter().getPageTitle(i))) p.setCurrentItem(i);
        }
        Fixtures.idleUntil(() -> names(a).contains("Başkent Spor"));
        assertEquals(Constants.CATEGORY.GENRES.getValue(), (int) Utils.getCurrentCategory(a));
        assertEquals(2L, Utils.getCurrentSubCategory(a));

        // A second activity reads the stored values as a new start would and must reopen the
        // "Spor" tab.
        MainActivity b = start();
        assertEquals("Spor", tab(b));
        assertEquals(Arrays.asList("Başkent Spor"), names(b));
    }

    @Test // job 5: search folds Turkish letters and highlights the match
    public void searchFoldsTurkishAndHighlights() {
        MainActivity a = start();
        // The search item comes from the toolbar's menu, and the recursive toolbar() helper finds
        // the toolbar.
        MenuItem item = toolbar(a.getWindow().getDecorView()).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView sv = (SearchView) item.getActionView();
        StationListFragmentSearch f = (StationListFragmentSearch) a.getSupportFragmentManager().findFragmentByTag("search");
        StationListAdapter ad = f.getAdapter();
        ListView lv = f.getView().findViewById(R.id.lv_station);
        // Each case is the query, the expected highlight start, and then the expected names in
        // order. "haber" starts at index 9 in both "Gündoğdu Haber" and "İstanbul Haber", and
        // "camlica" without Turkish letters still finds "Çamlıca TV" at 0.
        String[][] cases = {{"ÇAMLICA", "0", "Çamlıca TV"}, {"haber", "9", "Gündoğdu Haber", "İstanbul Haber"},
                {"camlica", "0", "Çamlıca TV"}, {"turku", "10", "Şanlıurfa Türkü"}, {"TÜRKÜ", "10", "Şanlıurfa Türkü"}};
        for (String[] c : cases) {
            List<String> expected = Arrays.asList(c).subList(2, c.length);
            sv.setQuery(c[0], false);
            // Filtering happens asynchronously, so the test waits for the exact list rather than
            // checking at once.
            assertTrue(c[0], Fixtures.idleUntil(() -> expected.equals(listNames(ad))));
            for (int i = 0; i < ad.getCount(); i++) {
                Spanned name = (Spanned) ((TextView) ad.getView(i, null, lv).findViewById(R.id.tv_station_name)).getText();
                TextAppearanceSpan[] spans = name.getSpans(0, name.length(), TextAppearanceSpan.class);
                assertEquals(1, spans.length);
                // Exactly one span must cover the match, from its start to start plus the query
                // length: for "turku" it runs from 10 to 15 in "Şanlıurfa Türkü".
                assertEquals(Integer.parseInt(c[1]), name.getSpanStart(spans[0]));
                assertEquals(Integer.parseInt(c[1]) + c[0].length(), name.getSpanEnd(spans[0]));
            }
        }
    }

    static List<String> listNames(StationListAdapter ad) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) names.add(ad.getItem(i).getName());
        return names;
    }

    /**
     * Depth-first search for the first Toolbar under v; returns null if there is none.
     */
    static Toolbar toolbar(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test // job 6: dragging the third favourite to the top stores the new order
    public void dragStoresFavouriteOrder() {
        // Stations 1 to 3 become favourites with sort orders 0, 1 and 2, so the favourites tab
        // lists them in that order.
        for (long id = 1; id <= 3; id++) {
            Station s = dao.load(id);
            s.setFavourite(true);
            s.setFavouriteSortOrder(id - 1);
            dao.update(s);
        }
        Utils.setCurrentCategory(Fixtures.app(), Constants.CATEGORY.ALL.getValue());
        Utils.setCurrentSubCategory(Fixtures.app(), Constants.SUBCATEGORYALL.FAVOURITES.getValue());
        MainActivity a = start();
        assertEquals(Arrays.asList("Çamlıca TV", "İstanbul Haber", "Başkent Spor"), names(a));

        DragListView dlv = ((PagerAdapterFragmentBase) pager(a).getAdapter()).getCurrentFragment().getView().findViewById(R.id.lv_station);
        RecyclerView rv = dlv.getRecyclerView();
        View third = rv.getChildAt(2);
        // The touch starts 20 px inside the third row and ends 2 px below the top of the first
        // row, the drop target.
        float x = third.getWidth() / 2f, from = third.getY() + 20, to = rv.getChildAt(0).getY() + 2;
        long t = SystemClock.uptimeMillis();
        dlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // The DOWN event gives the drag list its start position, and the long click on the row
        // then starts the drag.
        third.findViewById(R.id.list_item_station).performLongClick();
        // Moves upward in 10 px steps, idling 50 ms each time so the list can swap rows as it
        // goes.
        for (float y = from; y >= to; y -= 10) {
            dlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        dlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Detaching clears the DAO's identity cache, so load reads the stored rows and not the
        // objects changed above.
        dao.detachAll();
        // Expected: station 3 moves to 0, and stations 1 and 2 shift down to 1 and 2.
        assertEquals(0L, (long) dao.load(3L).getFavouriteSortOrder());
        assertEquals(1L, (long) dao.load(1L).getFavouriteSortOrder());
        assertEquals(2L, (long) dao.load(2L).getFavouriteSortOrder());
    }

    /** The logo shown in the list row of this station, or null. */
    private static Drawable logo(ListView lv, long id) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            // The ListView holds views only for visible rows, so each child index is offset by the
            // first visible position; a station off screen gives null.
            if (lv.getAdapter().getItemId(lv.getFirstVisiblePosition() + i) == id) {
                return ((ImageView) lv.getChildAt(i).findViewById(R.id.iv_station_icon)).getDrawable();
            }
        }
        return null;
    }

    @Test // job 4: two stations with the same logo and different colours each get a logo of their own
    public void sharedLogoInEachColour() throws Exception {
        // Stations 3 and 4 share one image path but differ in back colour, so the check shows the
        // colour decides which logo a row gets.
        Station one = dao.load(3L), two = dao.load(4L);
        one.setImagebackcolor("FF0000");
        two.setImagebackcolor("0000FF");
        two.setImagepath(one.getImagepath());
        dao.update(one);
        dao.update(two);
        Utils.setCurrentCategory(Fixtures.app(), Constants.CATEGORY.ALL.getValue());
        Utils.setCurrentSubCategory(Fixtures.app(), Constants.SUBCATEGORYALL.ALL.getValue());
        MainActivity a = start();
        ListView lv = ((PagerAdapterFragmentBase) pager(a).getAdapter()).getCurrentFragment().getView().findViewById(R.id.lv_station);
        // Logos load in the background, so this waits up to 200 rounds of 50 ms idle plus a 20 ms
        // sleep for both to become bitmaps.
        for (int i = 0; i < 200 && !(logo(lv, 3) instanceof BitmapDrawable && logo(lv, 4) instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Separate Bitmap objects mean each colour got a logo of its own.
        assertNotSame(((BitmapDrawable) logo(lv, 3)).getBitmap(), ((BitmapDrawable) logo(lv, 4)).getBitmap());
    }

    @Test // job 14: with an interval count of 3, the interstitial comes as the 4th station opened from the All tab is left
    public void interstitialAfterFourthStationOpened() {
        Utils.setInterstitialIntervalCount(Fixtures.app(), 3);
        Utils.setCurrentCategory(Fixtures.app(), Constants.CATEGORY.ALL.getValue());
        Utils.setCurrentSubCategory(Fixtures.app(), Constants.SUBCATEGORYALL.ALL.getValue());
        StationPlayerService service = Fixtures.playerService();
        MainActivity a = start();
        // shownCount is static, so ads are counted relative to its value at this point.
        int shown = InterstitialAd.shownCount;
        for (long id = 1; id <= 4; id++) {
            assertEquals("before station " + id, shown, InterstitialAd.shownCount);
            ListView lv = ((PagerAdapterFragmentBase) pager(a).getAdapter()).getCurrentFragment().getView().findViewById(R.id.lv_station);
            for (int row = 0; row < lv.getAdapter().getCount(); row++) {
                // Rows are matched by item id, so the click hits the station with that id whatever
                // its position.
                if (lv.getAdapter().getItemId(row) == id) shadowOf(lv).performItemClick(row);
            }
            ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                    shadowOf(a).getNextStartedActivity()).setup();
            // Waits until the player is connected to the service and reports STATE_PLAYING, so
            // each visit counts as an opened station.
            assertTrue(Fixtures.idleUntil(() -> MediaControllerCompat.getMediaController(player.get()) != null
                    && StationPlayerServiceTest.state(MediaControllerCompat.getMediaController(player.get())) == PlaybackStateCompat.STATE_PLAYING));
            // Pressing back and then running the activity down leaves the station, and leaving the
            // 4th one is what brings the ad.
            player.get().onBackPressed();
            player.pause().stop().destroy();
        }
        // Worked count: with an interval of 3, stations 1 to 3 pass without an ad and the 4th
        // raises shownCount by exactly one.
        assertEquals(shown + 1, InterstitialAd.shownCount);
        service.onDestroy();
    }

    @Test // job 16: feedback dialog sends a report
    public void feedbackSent() {
        MainActivity a = start();
        // Reports already received are counted first, so only a new one is awaited.
        int sent = Fixtures.server().reports().size();
        shadowOf(a).clickMenuItem(R.id.action_feedback);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_feedback_email)).setText("a@b.tr");
        ((EditText) d.findViewById(R.id.edit_feedback_message)).setText("Çok güzel");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Fixtures.idleUntil(() -> Fixtures.server().reports().size() > sent));
        List<String> now = Fixtures.server().reports();
        // The last report received must carry the typed email and message with the Turkish letters
        // intact.
        assertEquals("reportfeedback email=a@b.tr message=Çok güzel", now.get(now.size() - 1));
    }
}
