/*
 * Moves Genre objects in and out of the GENRE table on behalf of the greenDAO base class, which
 * drives these overrides during inserts, loads and queries. Five columns are each addressed three
 * ways that must line up: zero-based Property ordinals, zero-based cursor offsets and one-based
 * bind indexes. For example, forecolor is ordinal 4, cursor column offset+4 and bind index 5. When
 * a genre is inserted without an id, the row id SQLite assigns is copied into it.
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
 * DAO for table "GENRE".
 */
public class GenreDao extends AbstractDao<Genre, Long> {

    public static final String TABLENAME = "GENRE";

    /**
     * Properties of entity Genre.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, mapped to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Backcolor = new Property(3, String.class, "backcolor", false, "BACKCOLOR");
        public final static Property Forecolor = new Property(4, String.class, "forecolor", false, "FORECOLOR");
    }

    public GenreDao(DaoConfig config) {
        super(config);
    }

    public GenreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoMaster.OpenHelper.onCreate passes false, so creating GENRE there fails when the table
        // is already present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column list's order defines the ordinals used by Properties, bindValues and
        // readEntity; inserting a column in the middle shifts all three.
        db.execSQL("CREATE TABLE " + constraint + "\"GENRE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"NAME\" TEXT," + // 2: name
                "\"BACKCOLOR\" TEXT," + // 3: backcolor
                "\"FORECOLOR\" TEXT);"); // 4: forecolor
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GENRE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Genre entity) {
        // Each null field below is left unbound, and clearing first turns every such index into
        // NULL rather than leaving a value bound during the statement's last use.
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

        String backcolor = entity.getBackcolor();
        if (backcolor != null) {
            stmt.bindString(4, backcolor);
        }

        String forecolor = entity.getForecolor();
        if (forecolor != null) {
            stmt.bindString(5, forecolor);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Genre entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Genre readEntity(Cursor cursor, int offset) {
        Genre entity = new Genre();
        // The new object is filled by the three-argument overload, which can also refill an
        // existing Genre in place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Genre entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBackcolor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setForecolor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Genre entity, long rowId) {
        // SQLite's assigned row id, e.g. 9, becomes the entity's id and is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Genre entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Genre entity) {
        // Needs a non-null entity; getKey is the null-tolerant variant.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True signals that a Genre's id can be set after insert, which updateKeyAfterInsert does.
        return true;
    }
}
