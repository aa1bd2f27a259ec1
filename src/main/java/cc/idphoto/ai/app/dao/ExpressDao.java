/*
 * Maps rows of the express table to Express objects and back for greenDAO. createTable and
 * dropTable manage the schema, and both bindValues variants copy an entity's five fields into
 * statement parameters 1 to 5. The two readEntity methods copy cursor columns back, starting at a
 * caller-given offset. Writing and reading depend on the same column order that Properties records
 * as ordinals 0 to 4, so adding or moving a column means changing the SQL, the Properties, both
 * binders and both readers together. The id column is an autoincrement key, and after an insert
 * updateKeyAfterInsert writes the new row id onto the entity.
 */
package cc.idphoto.ai.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.database.DaoSession;
import app.database.Express;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "express".
*/
public class ExpressDao extends AbstractDao<Express, Long> {

    /**
     * Must match the table name written into the CREATE TABLE, CREATE INDEX and DROP TABLE strings
     * below, which repeat it instead of using this constant.
     */
    public static final String TABLENAME = "express";

    /**
     * Properties of entity Express.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which readEntity adds to its offset; only
         * Id passes true as the primary-key flag.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "createTime");
        public final static Property CloudUpdateTime = new Property(3, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(4, Long.class, "cloudId", false, "cloudId");
    }


    public ExpressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the table and its index are both skipped when they already exist,
        // so a repeated call is harmless; with false, a second call makes SQLite raise an error
        // for the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because id is INTEGER PRIMARY KEY AUTOINCREMENT, an insert that leaves parameter 1
        // unbound (null id) gets a fresh row id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"express\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"createTime\" INTEGER," + // 2: createTime
                "\"cloudUpdateTime\" INTEGER," + // 3: cloudUpdateTime
                "\"cloudId\" INTEGER);"); // 4: cloudId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_express_cloudId" +
                " ON \"express\"" +
                " (\"cloudId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"express\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, Express entity) {
        // The statement may be reused across entities, so bindings are cleared first; a parameter
        // skipped below for a null field then binds NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // Parameter index is the column ordinal plus one because SQL parameters count from 1, for
        // example name at ordinal 1 goes to parameter 2.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
 
        Long cloudUpdateTime = entity.getUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(4, cloudUpdateTime);
        }
 
        Long cloudId = entity.getStatus();
        if (cloudId != null) {
            stmt.bindLong(5, cloudId);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, Express entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android statement; the two
        // must list the same getters in the same order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
 
        Long cloudUpdateTime = entity.getUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(4, cloudUpdateTime);
        }
 
        Long cloudId = entity.getStatus();
        if (cloudId != null) {
            stmt.bindLong(5, cloudId);
        }
    }

    @Override
    public Long getKey(Express entity) {
        // A null entity yields a null key here, while hasKey below calls getId directly and so
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Express entity) {
        // A null id means the row has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Express readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so a SQL NULL becomes a null field instead of a
        // number; with offset 3, for example, id is read from column 3 and cloudId from column 7.
        Express entity = new Express( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // cloudUpdateTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // cloudId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Express entity, int offset) {
        // Overwrites every field of the given instance, including setting fields to null for NULL
        // columns, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // name
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2)); // createTime
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3)); // cloudUpdateTime
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4)); // cloudId
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Express entity, long rowId) {
        // Stores the SQLite row id as the entity's key so later updates and deletes can find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the offset, which lets a key be taken without building the
        // whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}
