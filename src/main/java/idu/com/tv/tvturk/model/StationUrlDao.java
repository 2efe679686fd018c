/*
 * Maps StationUrl objects to the STATION_URL table for greenDAO: it creates and drops the table
 * and its indexes, binds entity fields to insert and update statements, and rebuilds entities from
 * cursor rows. Column positions are shared by the Properties ordinals, the CREATE TABLE order, the
 * bind indexes (ordinal plus one) and the cursor offsets, so all four must change together. Beside
 * the plain mapping it offers the lookup that fills a station's list of URLs and a deep load that
 * joins STATION so each result comes back with its Station already set.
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
 * DAO for table "STATION_URL".
 */
public class StationUrlDao extends AbstractDao<StationUrl, Long> {

    public static final String TABLENAME = "STATION_URL";

    /**
     * Properties of entity StationUrl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id; each ordinal is also the cursor offset of its column
         * relative to the start of the row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StationId = new Property(1, long.class, "stationId", false, "STATION_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Referer = new Property(3, String.class, "referer", false, "REFERER");
        public final static Property UserAgent = new Property(4, String.class, "userAgent", false, "USER_AGENT");
        public final static Property Connection = new Property(5, short.class, "connection", false, "CONNECTION");
        public final static Property Pattern = new Property(6, String.class, "pattern", false, "PATTERN");
        public final static Property StaticPart = new Property(7, String.class, "staticPart", false, "STATIC_PART");
        public final static Property Rank = new Property(8, Short.class, "rank", false, "RANK");
        public final static Property Active = new Property(9, Boolean.class, "active", false, "ACTIVE");
    }

    private DaoSession daoSession;

    /**
     * Built once on first use by _queryStation_Urls and reused with a new parameter on each call.
     */
    private Query<StationUrl> station_UrlsQuery;
    /**
     * Cached join SQL from getSelectDeep; null until first needed.
     */
    private String selectDeep;

    public StationUrlDao(DaoConfig config) {
        super(config);
    }

    public StationUrlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so attachEntity can hand the session to entities and the deep load can reach
        // StationDao.
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the table and each index are created only when missing, so calling this
        // on an existing database does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite fills it from the row id when an insert binds it
        // as NULL; STATION_ID, URL and CONNECTION reject NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STATION_URL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STATION_ID\" INTEGER NOT NULL ," + // 1: stationId
                "\"URL\" TEXT NOT NULL ," + // 2: url
                "\"REFERER\" TEXT," + // 3: referer
                "\"USER_AGENT\" TEXT," + // 4: userAgent
                "\"CONNECTION\" INTEGER NOT NULL ," + // 5: connection
                "\"PATTERN\" TEXT," + // 6: pattern
                "\"STATIC_PART\" TEXT," + // 7: staticPart
                "\"RANK\" INTEGER," + // 8: rank
                "\"ACTIVE\" INTEGER);"); // 9: active
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_STATION_URL_STATION_ID ON STATION_URL" +
                " (\"STATION_ID\");");
        // Separate indexes serve filters on STATION_ID alone, ACTIVE alone and both together.
        db.execSQL("CREATE INDEX " + constraint + "IDX_STATION_URL_ACTIVE ON STATION_URL" +
                " (\"ACTIVE\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_STATION_URL_STATION_ID_ACTIVE ON STATION_URL" +
                " (\"STATION_ID\",\"ACTIVE\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATION_URL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StationUrl entity) {
        // Clearing first makes each value skipped below for being null go in as NULL rather than a
        // value left from the entity bound before on the same reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With no id the key stays NULL and the database assigns one, which
            // updateKeyAfterInsert then writes back.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStationId());
        // Bound without a null check, so url must be set before any insert or update.
        stmt.bindString(3, entity.getUrl());

        String referer = entity.getReferer();
        if (referer != null) {
            stmt.bindString(4, referer);
        }

        String userAgent = entity.getUserAgent();
        if (userAgent != null) {
            stmt.bindString(5, userAgent);
        }
        stmt.bindLong(6, entity.getConnection());

        String pattern = entity.getPattern();
        if (pattern != null) {
            stmt.bindString(7, pattern);
        }

        String staticPart = entity.getStaticPart();
        if (staticPart != null) {
            stmt.bindString(8, staticPart);
        }

        Short rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(9, rank);
        }

        Boolean active = entity.getActive();
        if (active != null) {
            // Booleans are stored as integers: true as 1, false as 0, null as NULL.
            stmt.bindLong(10, active ? 1L : 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement version above but for a raw Android statement; both
     * must keep identical indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StationUrl entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStationId());
        stmt.bindString(3, entity.getUrl());

        String referer = entity.getReferer();
        if (referer != null) {
            stmt.bindString(4, referer);
        }

        String userAgent = entity.getUserAgent();
        if (userAgent != null) {
            stmt.bindString(5, userAgent);
        }
        stmt.bindLong(6, entity.getConnection());

        String pattern = entity.getPattern();
        if (pattern != null) {
            stmt.bindString(7, pattern);
        }

        String staticPart = entity.getStaticPart();
        if (staticPart != null) {
            stmt.bindString(8, staticPart);
        }

        Short rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(9, rank);
        }

        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(10, active ? 1L : 0L);
        }
    }

    @Override
    protected final void attachEntity(StationUrl entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its delete, update, refresh and getStation calls can
        // work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public StationUrl readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which matches the column order; nullable columns
        // are checked with isNull so NULL stays null rather than being read as a number, and
        // active reads any non-zero value as true, e.g. 1 gives true and 0 gives false.
        StationUrl entity = new StationUrl( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // stationId
                cursor.getString(offset + 2), // url
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // referer
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userAgent
                cursor.getShort(offset + 5), // connection
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pattern
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // staticPart
                cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8), // rank
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // active
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, StationUrl entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStationId(cursor.getLong(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setReferer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserAgent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConnection(cursor.getShort(offset + 5));
        entity.setPattern(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStaticPart(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRank(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8));
        entity.setActive(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(StationUrl entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so it has a key for later update
        // or delete.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StationUrl entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StationUrl entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the "station_Urls" to-many relationship of Station.
     */
    public List<StationUrl> _queryStation_Urls(long stationId) {
        // The lock makes only one thread build the shared query.
        synchronized (this) {
            if (station_UrlsQuery == null) {
                QueryBuilder<StationUrl> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0; the real station id is set on each
                // call.
                queryBuilder.where(Properties.StationId.eq(null));
                station_UrlsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb other threads; the list has no ordering and no active filter.
        Query<StationUrl> query = station_UrlsQuery.forCurrentThread();
        query.setParameter(0, stationId);
        return query.list();
    }

    /**
     * Builds the deep-loading SELECT that joins the related Station columns.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Station columns follow this table's columns, aliased T and T0, which loadCurrentDeep
            // relies on when it splits the row.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getStationDao().getAllColumns());
            builder.append(" FROM STATION_URL T");
            // A LEFT JOIN keeps URLs whose station row is missing; their Station columns come back
            // NULL.
            builder.append(" LEFT JOIN STATION T0 ON T.\"STATION_ID\"=T0.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected StationUrl loadCurrentDeep(Cursor cursor, boolean lock) {
        StationUrl entity = loadCurrent(cursor, 0, lock);
        // Station columns start right after the ten StationUrl columns, so the offset here is 10.
        int offset = getAllColumns().length;

        Station Station = loadCurrentOther(daoSession.getStationDao(), cursor, offset);
        // setStation refuses null, so the relation is set only when a Station could be read from
        // the joined columns.
        if (Station != null) {
            entity.setStation(Station);
        }

        return entity;
    }

    public StationUrl loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the primary key condition on T, whose placeholder is filled from keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no identity scope lock is held here, unlike in the list load
            // below.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new StationUrl objects. */
    public List<StationUrl> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<StationUrl> list = new ArrayList<StationUrl>(count);

        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole list and sized for count entries, so
            // each row is loaded with lock false.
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
        // An empty cursor gives an empty list; the cursor is left open for the caller to close, as
        // loadDeepAllAndCloseCursor does.
        return list;
    }

    protected List<StationUrl> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<StationUrl> queryDeep(String where, String... selectionArg) {
        // where is appended right after the join, so it must start with WHERE or another clause
        // and refer to columns through T and T0; selectionArg fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
