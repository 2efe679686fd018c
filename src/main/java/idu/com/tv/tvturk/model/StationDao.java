/*
 * Converts Station objects to and from the 17-column STATION table for the greenDAO base class.
 * Reference columns are nullable and bound only when set, while the three booleans go into NOT
 * NULL columns as 1 or 0. Column positions are kept in step across the Properties ordinals, the
 * zero-based cursor offsets in readEntity and the one-based bind indexes in bindValues. Unlike the
 * other DAOs here, it stores its DaoSession and passes it to each station it attaches, which is
 * what lets Station resolve its city, country, genres and URLs. Inserted stations without an id
 * get SQLite's new row id.
 */
package idu.com.tv.tvturk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STATION".
 */
public class StationDao extends AbstractDao<Station, Long> {

    public static final String TABLENAME = "STATION";

    /**
     * Properties of entity Station.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property NameNormalized = new Property(2, String.class, "nameNormalized", false, "NAME_NORMALIZED");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Language = new Property(4, String.class, "language", false, "LANGUAGE");
        public final static Property Imagepath = new Property(5, String.class, "imagepath", false, "IMAGEPATH");
        public final static Property Imagebackcolor = new Property(6, String.class, "imagebackcolor", false, "IMAGEBACKCOLOR");
        public final static Property Favourites = new Property(7, Long.class, "favourites", false, "FAVOURITES");
        /**
         * boolean.class properties are primitive: their columns are NOT NULL and always bound,
         * whereas Long and String properties may be null.
         */
        public final static Property Active = new Property(8, boolean.class, "active", false, "ACTIVE");
        public final static Property CityPosition = new Property(9, Long.class, "cityPosition", false, "CITY_POSITION");
        public final static Property CountryId = new Property(10, Long.class, "countryId", false, "COUNTRY_ID");
        public final static Property CityId = new Property(11, Long.class, "cityId", false, "CITY_ID");
        public final static Property Favourite = new Property(12, boolean.class, "favourite", false, "FAVOURITE");
        public final static Property FavouriteSynchronized = new Property(13, boolean.class, "favouriteSynchronized", false, "FAVOURITE_SYNCHRONIZED");
        public final static Property FavouriteSortOrder = new Property(14, Long.class, "favouriteSortOrder", false, "FAVOURITE_SORT_ORDER");
        public final static Property SortOrder = new Property(15, Long.class, "sortOrder", false, "SORT_ORDER");
        public final static Property LastPlayedAt = new Property(16, Long.class, "lastPlayedAt", false, "LAST_PLAYED_AT");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor attachEntity
     * hands stations a null session, and their relation getters then throw.
     */
    private DaoSession daoSession;

    public StationDao(DaoConfig config) {
        super(config);
    }

    public StationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The three boolean columns are NOT NULL and the rest nullable; the trailing numbers match
        // Properties ordinals, and readEntity adds the same numbers to offset.
        db.execSQL("CREATE TABLE " + constraint + "\"STATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME_NORMALIZED\" TEXT," + // 2: nameNormalized
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"LANGUAGE\" TEXT," + // 4: language
                "\"IMAGEPATH\" TEXT," + // 5: imagepath
                "\"IMAGEBACKCOLOR\" TEXT," + // 6: imagebackcolor
                "\"FAVOURITES\" INTEGER," + // 7: favourites
                "\"ACTIVE\" INTEGER NOT NULL ," + // 8: active
                "\"CITY_POSITION\" INTEGER," + // 9: cityPosition
                "\"COUNTRY_ID\" INTEGER," + // 10: countryId
                "\"CITY_ID\" INTEGER," + // 11: cityId
                "\"FAVOURITE\" INTEGER NOT NULL ," + // 12: favourite
                "\"FAVOURITE_SYNCHRONIZED\" INTEGER NOT NULL ," + // 13: favouriteSynchronized
                "\"FAVOURITE_SORT_ORDER\" INTEGER," + // 14: favouriteSortOrder
                "\"SORT_ORDER\" INTEGER," + // 15: sortOrder
                "\"LAST_PLAYED_AT\" INTEGER);"); // 16: lastPlayedAt
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Station entity) {
        // The helpers below skip nulls, so clearing first is what makes a null field store NULL
        // instead of a value bound for an earlier station on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes run one above the ordinals: name, ordinal 1, goes to index 2, and
        // lastPlayedAt, ordinal 16, to index 17.
        bindString(stmt, 2, entity.getName());
        bindString(stmt, 3, entity.getNameNormalized());
        bindString(stmt, 4, entity.getDescription());
        bindString(stmt, 5, entity.getLanguage());
        bindString(stmt, 6, entity.getImagepath());
        bindString(stmt, 7, entity.getImagebackcolor());
        bindLong(stmt, 8, entity.getFavourites());
        // Booleans become 1 or 0 and are bound unconditionally, so the NOT NULL columns always
        // receive a value.
        stmt.bindLong(9, entity.getActive() ? 1L : 0L);
        bindLong(stmt, 10, entity.getCityPosition());
        bindLong(stmt, 11, entity.getCountryId());
        bindLong(stmt, 12, entity.getCityId());
        stmt.bindLong(13, entity.getFavourite() ? 1L : 0L);
        stmt.bindLong(14, entity.getFavouriteSynchronized() ? 1L : 0L);
        bindLong(stmt, 15, entity.getFavouriteSortOrder());
        bindLong(stmt, 16, entity.getSortOrder());
        bindLong(stmt, 17, entity.getLastPlayedAt());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Station entity) {
        // Wraps the Android SQLiteStatement so both overloads share one binding body.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        // Leaves the index unbound for null, relying on the clearBindings call in bindValues to
        // store NULL there.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    private static void bindLong(DatabaseStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    @Override
    protected final void attachEntity(Station entity) {
        // The base class attaches first, then the station receives the session that getCity,
        // getCountry, getGenres and getUrls need.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first entity column, at offset+0; offset is non-zero when other columns
        // precede the station's in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Station readEntity(Cursor cursor, int offset) {
        Station entity = new Station();
        // Builds an empty Station and lets the three-argument overload fill it, the same overload
        // that can refill an existing object.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Station entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNameNormalized(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLanguage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImagepath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImagebackcolor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFavourites(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        // No null check is needed because the column is NOT NULL; any non-zero stored value reads
        // as true, e.g. 1 gives true and 0 false.
        entity.setActive(cursor.getShort(offset + 8) != 0);
        entity.setCityPosition(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setCountryId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setCityId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setFavourite(cursor.getShort(offset + 12) != 0);
        entity.setFavouriteSynchronized(cursor.getShort(offset + 13) != 0);
        entity.setFavouriteSortOrder(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setSortOrder(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        // Column offset+16 is the last of the 17 station columns, matching bind index 17 in
        // bindValues.
        entity.setLastPlayedAt(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(Station entity, long rowId) {
        // The row id SQLite assigned, for example 21, becomes the station's id and the returned
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Station entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Station entity) {
        // Expects a non-null entity, unlike the null-tolerant getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True means a station's id may be set after insert, which updateKeyAfterInsert relies on.
        return true;
    }
}
