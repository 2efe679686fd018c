/*
 * Runs schema migrations for the greenDAO database on upgrade. onUpgrade walks a version-sorted
 * list of migrations and applies each one newer than the installed version. It passes the stored
 * Context so migrations can also change app settings.
 */
package idu.com.tv.tvturk.util;

import android.content.Context;

import idu.com.tv.tvturk.model.DaoMaster;
import idu.com.tv.tvturk.model.StationUrlDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

    private Context mContext;

    public DatabaseUpgradeHelper(Context context, String name) {
        super(context, name);
        mContext = context;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Only oldVersion is consulted and newVersion is ignored. Upgrading from 1 runs
        // MigrationV2, while upgrading from 2 or later runs nothing.
        for (Migration migration : getMigrations()) {
            if (oldVersion < migration.getVersion()) {
                migration.runMigration(db, mContext);
            }
        }
    }

    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new MigrationV2());
        // Sorting by version makes migrations apply in ascending order, whatever order they are
        // added in.
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration o1, Migration o2) {
                return o1.getVersion().compareTo(o2.getVersion());
            }
        });
        return migrations;
    }

    /**
     * Applies only to databases older than version 2. SQLite rejects ADD COLUMN for a column that
     * already exists, so it must not run twice on one database.
     */
    private static class MigrationV2 implements Migration {
        @Override
        public Integer getVersion() {
            return 2;
        }

        @Override
        public void runMigration(Database db, Context context) {
            // Add column "rank" to station_url table
            db.execSQL("ALTER TABLE STATION_URL ADD COLUMN " + StationUrlDao.Properties.Rank.columnName +" INTEGER");
            // Reset the last sync time so the station list is synced again
            Utils.setLastSyncMillis(context, 0L);
        }
    }

    private interface Migration {
        Integer getVersion();

        void runMigration(Database db, Context context);
    }
}
