/*
 * Maps IdphotoPrint objects to the six-column idphoto_print table for greenDAO. createTable
 * defines the columns; bindValues writes an entity into an insert or update statement by 1-based
 * index; the readEntity methods build or refresh an entity from a cursor by 0-based offset. price
 * is the only column that cannot be null, so it is bound and read without null checks, while every
 * other column stores a Java null as SQL NULL and reads it back as null.
 */
package cc.idphoto.ai.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.database.DaoSession;
import app.database.IdphotoPrint;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "idphoto_print". Columns follow the entity constructor position by position:
 * num is the photos per sheet (entity paperType), cloudId the server id (entity sort).
*/
public class IdphotoPrintDao extends AbstractDao<IdphotoPrint, Long> {

    public static final String TABLENAME = "idphoto_print";

    /**
     * Properties of entity IdphotoPrint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals fix the column order shared with CREATE TABLE and the cursor reads: Price
         * has ordinal 2, so it is bound at index 3 and read at offset+2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Num = new Property(1, Integer.class, "num", false, "num");
        /**
         * Because the type is the primitive float.class, the column is declared NOT NULL and
         * bindValues binds it every time without a null check.
         */
        public final static Property Price = new Property(2, float.class, "price", false, "price");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "createTime");
        public final static Property CloudUpdateTime = new Property(4, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(5, Long.class, "cloudId", false, "cloudId");
    }

    public IdphotoPrintDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id uses AUTOINCREMENT, so SQLite gives a new row a key that is never reused after a
        // delete. price is the only NOT NULL column, and bindValues always fills it.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_print\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"num\" INTEGER," + // 1: num
                "\"price\" REAL NOT NULL ," + // 2: price
                "\"createTime\" INTEGER," + // 3: createTime
                "\"cloudUpdateTime\" INTEGER," + // 4: cloudUpdateTime
                "\"cloudId\" INTEGER);"); // 5: cloudId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table and all its rows. When ifExists is false, execSQL fails if the table
        // does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto_print\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, IdphotoPrint entity) {
        // Clearing first matters because the statement is reused: a null field is left unbound and
        // becomes NULL, instead of carrying over the previous entity's value.
        stmt.clearBindings();
        // Leaving the id unbound when it is null lets SQLite choose the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The num column is written from getPaperType. readEntity reads it back with setPaperType
        // at offset+1, so the value returns to the same field.
        Integer num = entity.getPaperType();
        if (num != null) {
            stmt.bindLong(2, num);
        }
        // The float is widened to double for bindDouble, so the stored value is the float's exact
        // binary value. For example, 9.9f is stored as about 9.8999996185, not as 9.9.
        stmt.bindDouble(3, entity.getPrice());
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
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
    public final void bindValues(SQLiteStatement stmt, IdphotoPrint entity) {
        // Android's SQLiteStatement is wrapped in StandardDatabaseStatement so that the binding
        // code above serves both statement types.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long getKey(IdphotoPrint entity) {
        // The result is null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IdphotoPrint entity) {
        // A null entity throws NullPointerException here, whereas getKey returns null for it.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to reload an existing object in place through the
        // three-argument readEntity.
        return true;
    }

    /** @inheritdoc */
    @Override
    public IdphotoPrint readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, and each nullable column is checked with isNull so
        // SQL NULL becomes a Java null. price is read with getFloat alone because its column is
        // NOT NULL.
        IdphotoPrint entity = new IdphotoPrint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // num
            cursor.getFloat(offset + 2), // price
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // cloudUpdateTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // cloudId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IdphotoPrint entity, int offset) {
        // This uses the same column-to-setter pairs as the constructor call above, so a refreshed
        // entity matches a newly loaded one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setPaperType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1)); // num
        entity.setPrice(cursor.getFloat(offset + 2)); // price
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3)); // createTime
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4)); // cloudUpdateTime
        entity.setSort(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5)); // cloudId
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(IdphotoPrint entity, long rowId) {
        // Copying the SQLite rowid into id lets later update and delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id at offset+0 is read, so the key is available without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
