/*
 * Maps City objects to the CITY table and back for the greenDAO base class, which calls these
 * hooks when it inserts, loads and queries. Three numbering schemes must stay in step. Properties
 * ordinals and cursor offsets count from zero, while statement bind indexes count from one, so
 * code is ordinal 1, bind index 2 and cursor column offset+1. An insert that leaves id null gets
 * the new SQLite row id written back into the entity.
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
 * DAO for table "CITY".
 */
public class CityDao extends AbstractDao<City, Long> {

    public static final String TABLENAME = "CITY";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, stored in the column named "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property CountryId = new Property(3, Long.class, "countryId", false, "COUNTRY_ID");
    }

    public CityDao(DaoConfig config) {
        super(config);
    }

    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoMaster.OpenHelper.onCreate passes false, so the CREATE there fails if the table
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column aliases SQLite's row id, so a row inserted without an id
        // receives a fresh one.
        db.execSQL("CREATE TABLE " + constraint + "\"CITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"NAME\" TEXT," + // 2: name
                "\"COUNTRY_ID\" INTEGER);"); // 3: countryId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, City entity) {
        // Null fields below are skipped rather than bound, so clearing first makes each skipped
        // index read as NULL instead of a value left from an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(4, countryId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, City entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column; offset lets a cursor row carry other columns
        // before the entity's own, as in joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public City readEntity(Cursor cursor, int offset) {
        City entity = new City();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCountryId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(City entity, long rowId) {
        // Receives the row id SQLite assigned, for example 12, which becomes the entity's id and
        // the returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(City entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(City entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
