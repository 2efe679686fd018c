/*
 * Ties the six table DAOs to one database and produces sessions from them. Its constructor
 * registers each DAO class with the base class, which builds the daoConfigMap that newSession
 * hands to DaoSession. The static helpers create or drop every table in one call. The nested
 * OpenHelper runs table creation when Android first creates the database file.
 */
package idu.com.tv.tvturk.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; existing databases are only upgraded
     * through the open helper when this number is raised after a table layout changes.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CityDao.createTable(db, ifNotExists);
        CountryDao.createTable(db, ifNotExists);
        GenreDao.createTable(db, ifNotExists);
        StationDao.createTable(db, ifNotExists);
        StationUrlDao.createTable(db, ifNotExists);
        iStationGenreDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CityDao.dropTable(db, ifExists);
        CountryDao.dropTable(db, ifExists);
        GenreDao.dropTable(db, ifExists);
        StationDao.dropTable(db, ifExists);
        StationUrlDao.dropTable(db, ifExists);
        iStationGenreDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap with one DaoConfig per DAO; DaoSession looks each up, so
        // a DAO missing here makes session construction fail.
        registerDaoClass(CityDao.class);
        registerDaoClass(CountryDao.class);
        registerDaoClass(GenreDao.class);
        registerDaoClass(StationDao.class);
        registerDaoClass(StationUrlDao.class);
        registerDaoClass(iStationGenreDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same key twice in one
        // session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        /**
         * The class is abstract, so callers open the database through a subclass.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
