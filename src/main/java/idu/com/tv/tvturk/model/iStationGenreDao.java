/*
 * Maps iStationGenre entities to the I_STATION_GENRE table, which has two required foreign-key
 * columns and a nullable position but no primary key of its own. It creates and drops the table
 * with its two indexes, binds and reads rows by fixed column position, and attaches the shared
 * DaoSession to each entity it loads so the entity can resolve its Station and Genre. Two lazily
 * built, cached queries list the link rows of one station or one genre. The deep-load methods
 * build a single LEFT JOIN select over STATION and GENRE and fill in the related objects from one
 * cursor row.
 */
package idu.com.tv.tvturk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * <p>
 * DAO for table "I_STATION_GENRE".
 */
public class iStationGenreDao extends AbstractDao<iStationGenre, Void> {

    public static final String TABLENAME = "I_STATION_GENRE";

    /**
     * Properties of entity iStationGenre.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order in createTable, the bind indexes minus one, and
         * the cursor offsets used by readEntity.
         */
        public final static Property StationId = new Property(0, long.class, "stationId", false, "STATION_ID");
        public final static Property GenreId = new Property(1, long.class, "genreId", false, "GENRE_ID");
        public final static Property Position = new Property(2, Long.class, "position", false, "POSITION");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor, attached
     * entities get a null session and stay detached, and the deep-load methods need this field to
     * be non-null.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then reused; each call works on a per-thread copy obtained
     * through forCurrentThread.
     */
    private Query<iStationGenre> station_GenresQuery;
    private Query<iStationGenre> genre_StationsQuery;
    /**
     * Cached SQL prefix that ends in a space, so callers can append a WHERE clause directly.
     */
    private String selectDeep;


    public iStationGenreDao(DaoConfig config) {
        super(config);
    }
    
    public iStationGenreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the table and to both index statements, so calling this
        // repeatedly with ifNotExists true does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"I_STATION_GENRE\" (" + //
                "\"STATION_ID\" INTEGER NOT NULL ," + // 0: stationId
                "\"GENRE_ID\" INTEGER NOT NULL ," + // 1: genreId
                "\"POSITION\" INTEGER);"); // 2: position
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_I_STATION_GENRE_STATION_ID" +
                " ON I_STATION_GENRE" +
                " (\"STATION_ID\");");
        // Each foreign key gets its own index, matching the two to-many lookups that filter on
        // STATION_ID or GENRE_ID.
        db.execSQL("CREATE INDEX " + constraint + "IDX_I_STATION_GENRE_GENRE_ID" +
                " ON I_STATION_GENRE" +
                " (\"GENRE_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"I_STATION_GENRE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, iStationGenre entity) {
        // Statements are reused, so clearing first prevents a previous row's position from staying
        // bound when this entity's position is null; with the clear, index 3 stays unbound and
        // NULL is stored.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStationId());
        stmt.bindLong(2, entity.getGenreId());
 
        Long position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
    }

    /**
     * Same binding as above, for the platform SQLiteStatement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, iStationGenre entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStationId());
        stmt.bindLong(2, entity.getGenreId());
 
        Long position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
    }

    @Override
    protected final void attachEntity(iStationGenre entity) {
        super.attachEntity(entity);
        // Passes the session to every entity the DAO attaches, which is what allows getStation,
        // getGenre and the delete, update and refresh helpers to work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no primary-key column, so no key is read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public iStationGenre readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader work on joined cursors where this entity's three columns
        // start later; POSITION is checked with isNull so that a NULL stays null rather than being
        // read as a number.
        iStationGenre entity = new iStationGenre( //
            cursor.getLong(offset + 0), // stationId
            cursor.getLong(offset + 1), // genreId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // position
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, iStationGenre entity, int offset) {
        // Fills an existing instance in place, using the same column mapping as the
        // constructor-based reader above.
        entity.setStationId(cursor.getLong(offset + 0));
        entity.setGenreId(cursor.getLong(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(iStationGenre entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(iStationGenre entity) {
        return null;
    }

    /** @return true if key is not null; false otherwise */
    @Override
    public boolean hasKey(iStationGenre entity) {
        return false;
    }
    
    /** @return true if the entity is updatable, i.e., has a primary key */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve a to-many relationship of Station. */
    public List<iStationGenre> _queryStation_Genres(long stationId) {
        // Synchronized on the DAO so that concurrent first calls build the query only once.
        synchronized (this) {
            if (station_GenresQuery == null) {
                QueryBuilder<iStationGenre> queryBuilder = queryBuilder();
                // eq(null) leaves placeholder parameter 0, which setParameter fills on each call,
                // so one built query serves every station id.
                queryBuilder.where(Properties.StationId.eq(null));
                station_GenresQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb other threads that use the cached query.
        Query<iStationGenre> query = station_GenresQuery.forCurrentThread();
        query.setParameter(0, stationId);
        return query.list();
    }

    /** Internal query to resolve a to-many relationship of Genre. */
    public List<iStationGenre> _queryGenre_Stations(long genreId) {
        // Mirrors _queryStation_Genres, but filters on GENRE_ID.
        synchronized (this) {
            if (genre_StationsQuery == null) {
                QueryBuilder<iStationGenre> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GenreId.eq(null));
                genre_StationsQuery = queryBuilder.build();
            }
        }
        Query<iStationGenre> query = genre_StationsQuery.forCurrentThread();
        query.setParameter(0, genreId);
        return query.list();
    }


    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns are emitted in the order own (T), STATION (T0), GENRE (T1), and
            // loadCurrentDeep relies on this order to compute its cursor offsets.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getStationDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getGenreDao().getAllColumns());
            builder.append(" FROM I_STATION_GENRE T");
            // LEFT JOIN keeps link rows whose station or genre row is missing; those columns come
            // back as NULL.
            builder.append(" LEFT JOIN STATION T0 ON T.\"STATION_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN GENRE T1 ON T.\"GENRE_ID\"=T1.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected iStationGenre loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock is passed through to loadCurrent; loadAllDeepFromCursor passes false because it
        // already holds the identity-scope lock for the whole cursor.
        iStationGenre entity = loadCurrent(cursor, 0, lock);
        // Offset example: with this entity's 3 columns, the Station columns start at index 3, and
        // if STATION has n columns, the Genre columns start at 3 + n.
        int offset = getAllColumns().length;

        Station Station = loadCurrentOther(daoSession.getStationDao(), cursor, offset);
         // The null check is needed because setStation throws DaoException when given null.
         if(Station != null) {
            entity.setStation(Station);
        }
        offset += daoSession.getStationDao().getAllColumns().length;

        Genre Genre = loadCurrentOther(daoSession.getGenreDao(), cursor, offset);
         if(Genre != null) {
            entity.setGenre(Genre);
        }

        return entity;    
    }

    public iStationGenre loadDeep(Long key) {
        // Checks that the DAO has exactly one primary-key column before building the WHERE clause
        // from it.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the single placeholder appended by
        // appendColumnsEqValue.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows gives null; more than one row is rejected, which is detected when the
            // first row is not also the last.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the early null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new iStationGenre objects. */
    public List<iStationGenre> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count; an empty cursor returns an empty list without
        // touching the identity scope.
        int count = cursor.getCount();
        List<iStationGenre> list = new ArrayList<iStationGenre>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch with room reserved for count entries,
            // and unlocked in finally even if a row fails to load.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor after reading, even when loading throws.
     */
    protected List<iStationGenre> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * where is appended verbatim after the deep select's trailing space, so it must begin with its
     * own keyword such as WHERE, and selectionArg fills its ? placeholders in order.
     */
    public List<iStationGenre> queryDeep(String where, String... selectionArg) {
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
