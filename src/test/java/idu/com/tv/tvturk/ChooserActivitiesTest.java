/*
 * Drives MainActivity's genre and city menu actions through the chooser activities they start for
 * a result, under Robolectric. choose() checks the request code, builds the chooser from the
 * started intent, finds the row with the wanted name and checks its station count. It then clicks
 * that row and hands the chooser's result back to MainActivity. MainActivity must then switch
 * category, sub-category and tab to the choice.
 */
package idu.com.tv.tvturk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import idu.com.tv.tvturk.util.Utils;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChooserActivitiesTest {

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    @Test // job 4: genre and city choosers show counts, return the id, and the main screen opens its tab
    public void chooseGenreAndCity() throws Exception {
        Fixtures.sync();
        MainActivity a = MainActivityTest.start();
        // For genre "Müzik" the chooser must show 3 stations, and choosing it stores category
        // GENRES with genre id 3, after which the three stations are listed in Turkish order.
        choose(a, R.id.action_choose_genre, Constants.INTENT_CHOOSE_GENRE, R.id.lv_genres, R.id.tv_genre_name,
                R.id.tv_genre_count, "Müzik", "3 kanal");
        assertEquals(Constants.CATEGORY.GENRES.getValue(), (int) Utils.getCurrentCategory(a));
        assertEquals(3L, Utils.getCurrentSubCategory(a));
        assertEquals(Arrays.asList("Çamlıca TV", "Şanlıurfa Türkü", "Yıldız Müzik"), MainActivityTest.names(a));

        // Ankara has one active and one inactive station.
        choose(a, R.id.action_choose_city, Constants.INTENT_CHOOSE_CITY, R.id.lv_cities, R.id.tv_city_name,
                R.id.tv_city_count, "Ankara", "1 kanal");
        // Only the active station is counted and listed, and city id 2 becomes the sub-category.
        assertEquals(Constants.CATEGORY.CITIES.getValue(), (int) Utils.getCurrentCategory(a));
        assertEquals(2L, Utils.getCurrentSubCategory(a));
        assertEquals(Arrays.asList("Başkent Spor"), MainActivityTest.names(a));
    }

    @SuppressWarnings("unchecked")
    private static void choose(MainActivity a, int menu, int code, int list, int nameId, int countId, String name,
                               String count) throws Exception {
        shadowOf(a).clickMenuItem(menu);
        // The chooser is not launched automatically, so its intent is taken from the shadow and
        // the activity is built by hand from the intent's class name.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        Activity c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                started.intent.getComponent().getClassName()), started.intent).setup().get();
        ListView lv = c.findViewById(list);
        int row = -1;
        // Each row is rendered through the adapter rather than read from child views, so rows not
        // laid out are checked too; if the name is absent, row stays -1.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) v.findViewById(nameId)).getText().toString())) {
                assertEquals(count, ((TextView) v.findViewById(countId)).getText().toString());
                row = i;
            }
        }
        shadowOf(lv).performItemClick(row);
        // Selecting a row must finish the chooser with its result set.
        assertTrue(c.isFinishing());
        // The result is delivered by hand with the chooser's result code and intent, since the two
        // activities are built separately.
        shadowOf(a).receiveResult(started.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // Waits for the new tab's list to fill before its title is compared.
        MainActivityTest.idleUntilListed(a);
        assertEquals(name, MainActivityTest.tab(a));
    }
}
