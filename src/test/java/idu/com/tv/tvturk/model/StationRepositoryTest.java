/*
 * Tests StationRepository's navigation within the stored listing and its last-played list, on the
 * Fixtures data or on rows the test inserts itself.
 */
package idu.com.tv.tvturk.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.Fixtures;
import idu.com.tv.tvturk.util.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationRepositoryTest {
    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    // Next and previous wrap within the stored listing; no stored category (-1) means the ALL category.
    @Test
    public void nextPrevious() {
        Fixtures.sync();
        Application app = Fixtures.app();
        // The category is not set here, so the repository sees no stored category and uses the ALL
        // listing.
        Utils.setCurrentSubCategory(app, Constants.SUBCATEGORYALL.ALL.getValue());
        // Active stations by name: 3, 4, 1, 6, 2, 5, 8 (7 is inactive).
        assertEquals(4L, (long) StationRepository.getNext(app, 3).getId());
        // Station 8 is last by name, so next wraps to the first, 3, and previous of 3 wraps back
        // to 8.
        assertEquals(3L, (long) StationRepository.getNext(app, 8).getId());
        assertEquals(8L, (long) StationRepository.getPrevious(app, 3).getId());
        Utils.setCurrentCategory(app, Constants.CATEGORY.CITIES.getValue());
        Utils.setCurrentSubCategory(app, 1L);
        assertEquals(1L, (long) StationRepository.getNext(app, 2).getId());
        assertEquals(2L, (long) StationRepository.getPrevious(app, 1).getId());
    }

    // The last-played list holds the 25 newest played active stations, newest first.
    @Test
    public void lastPlayed() {
        StationDao dao = Fixtures.app().getDaoSession().getStationDao();
        for (long id = 1; id <= 30; id++) {
            Station s = new Station();
            s.setId(id);
            // Station 30 is inactive and 29 was never played, so 28 rows qualify, each with
            // lastPlayedAt equal to its id.
            s.setActive(id != 30);
            s.setLastPlayedAt(id == 29 ? null : id);
            dao.insert(s);
        }
        for (List<Station> list : Arrays.asList(StationRepository.getLastPlayed(Fixtures.app()),
                StationRepository.getAll(Fixtures.app(), Constants.SUBCATEGORYALL.LASTPLAYED))) {
            // The newest 25 of those 28 run from 28 down to 4 (28 - 25 + 1), and both queries must
            // give that same list.
            assertEquals(25, list.size());
            assertEquals(28L, (long) list.get(0).getId());
            assertEquals(4L, (long) list.get(24).getId());
        }
    }
}
