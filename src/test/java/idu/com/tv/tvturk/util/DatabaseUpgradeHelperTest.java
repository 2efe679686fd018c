/*
 * Checks that DatabaseUpgradeHelper upgrades a version-1 database. A hand-made STATION_URL table
 * without a RANK column is opened through the helper, then a rank is written and read back and the
 * stored last sync is checked.
 */
package idu.com.tv.tvturk.util;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import idu.com.tv.tvturk.Fixtures;
import idu.com.tv.tvturk.model.DaoMaster;
import idu.com.tv.tvturk.model.StationUrl;
import idu.com.tv.tvturk.model.StationUrlDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeHelperTest {
    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    // Job 20: opening a version-1 database adds the rank column and resets the last sync.
    @Test
    public void upgradeFromV1() {
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(Fixtures.app().getDatabasePath("v1.db"), null);
        // The version-1 table has no RANK column, and the row inserted below must survive the
        // upgrade.
        v1.execSQL("CREATE TABLE STATION_URL (_id INTEGER PRIMARY KEY, STATION_ID INTEGER NOT NULL, URL TEXT NOT NULL,"
                + " REFERER TEXT, USER_AGENT TEXT, CONNECTION INTEGER NOT NULL, PATTERN TEXT, STATIC_PART TEXT, ACTIVE INTEGER)");
        v1.execSQL("INSERT INTO STATION_URL (_id, STATION_ID, URL, CONNECTION, ACTIVE) VALUES (1, 1, 'u', 0, 1)");
        v1.setVersion(1);
        v1.close();
        // A nonzero sync time, so that the reset to 0 is visible.
        Utils.setLastSyncMillis(Fixtures.app(), 123L);

        StationUrlDao dao = new DaoMaster(new DatabaseUpgradeHelper(Fixtures.app(), "v1.db").getWritableDb()).newSession().getStationUrlDao();
        StationUrl url = dao.load(1L);
        url.setRank((short) 2);
        dao.update(url);
        // detachAll clears greenDAO's identity scope, so the next load reads the row from the
        // database instead of returning the cached entity.
        dao.detachAll();
        assertEquals(2, (short) dao.load(1L).getRank());
        assertEquals("u", dao.load(1L).getUrl());
        assertEquals(0L, (long) Utils.getLastSyncMillis(Fixtures.app()));
    }
}
