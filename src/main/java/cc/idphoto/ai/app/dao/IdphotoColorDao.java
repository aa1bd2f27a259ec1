/*
 * Maps IdphotoColor entities to the idphoto_color table with greenDAO. Each column has a fixed
 * index: Property ordinal n is cursor offset n and statement parameter n+1, and createTable,
 * bindValues and both readEntity methods must keep that order. Getter and setter names differ from
 * column names, so fields and columns are paired by position only.
 */
package cc.idphoto.ai.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.database.DaoSession;
import app.database.IdphotoColor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "idphoto_color". Columns follow the entity constructor position by position:
 * val is the hex colour (entity name), name the label (entity code), cloudId the server id (entity sort).
*/
public class IdphotoColorDao extends AbstractDao<IdphotoColor, Long> {

    public static final String TABLENAME = "idphoto_color";

    /**
     * Properties of entity IdphotoColor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal that readEntity uses as the column index; the last
         * string is the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Val = new Property(1, String.class, "val", false, "val");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "createTime");
        public final static Property CloudUpdateTime = new Property(4, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(5, Long.class, "cloudId", false, "cloudId");
    }

    public IdphotoColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists lets the call run on a database that may already hold the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_color\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"val\" TEXT," + // 1: val
                "\"name\" TEXT," + // 2: name
                "\"createTime\" INTEGER," + // 3: createTime
                "\"cloudUpdateTime\" INTEGER," + // 4: cloudUpdateTime
                "\"cloudId\" INTEGER);"); // 5: cloudId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto_color\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, IdphotoColor entity) {
        // The statement is reused for many entities, so old bindings are cleared first; a null
        // field is then left unbound and written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter 2 is column val but takes the entity's name; readEntity puts it back with
        // setName.
        String val = entity.getName();
        if (val != null) {
            stmt.bindString(2, val);
        }
        // Column name takes the entity's code, which is restored by setCode.
        String name = entity.getCode();
        if (name != null) {
            stmt.bindString(3, name);
        }
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
        // cloudUpdateTime stores updateTime and cloudId stores sort; the read side uses the same
        // pairing.
        Long cloudUpdateTime = entity.getUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(5, cloudUpdateTime);
        }
        Long cloudId = entity.getSort();
        if (cloudId != null) {
            stmt.bindLong(6, cloudId);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, IdphotoColor entity) {
        // Lets the Android statement type reuse the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long getKey(IdphotoColor entity) {
        // Returns null both for a null entity and for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IdphotoColor entity) {
        // Expects a non-null entity; true only once an id has been set or assigned by an insert.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public IdphotoColor readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, which lets the same method read
        // joined rows; constructor arguments follow column order.
        IdphotoColor entity = new IdphotoColor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // val
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // cloudUpdateTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // cloudId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IdphotoColor entity, int offset) {
        // Refreshes an existing instance in place with the same column-to-setter pairing as
        // bindValues; for example, column val goes to setName.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // val
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // name
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3)); // createTime
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4)); // cloudUpdateTime
        entity.setSort(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5)); // cloudId
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(IdphotoColor entity, long rowId) {
        // Copies the rowid SQLite generated into the entity, so later updates and deletes find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
