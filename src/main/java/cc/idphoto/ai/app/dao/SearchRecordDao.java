/*
 * Maps SearchRecord objects to the four-column search_record table for greenDAO. bindValues writes
 * the entity into statement slots 1 to 4, and the readEntity methods read cursor columns offset+0
 * to offset+3 back into it. type, which is filled from getCount, is the only NOT NULL column and
 * is handled without null checks.
 */
package cc.idphoto.ai.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.database.DaoSession;
import app.database.SearchRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "search_record". Columns follow the entity constructor position by position:
 * type is the search kind (entity count).
*/
public class SearchRecordDao extends AbstractDao<SearchRecord, Long> {

    public static final String TABLENAME = "search_record";

    /**
     * Properties of entity SearchRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property is the column position, so Type at ordinal 2 is bound at
         * index 3 and read at offset+2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property KeyWord = new Property(1, String.class, "keyWord", false, "keyWord");
        /**
         * Because the type is the primitive int.class, the column is declared NOT NULL and is
         * always written.
         */
        public final static Property Type = new Property(2, int.class, "type", false, "type");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "createTime");
    }

    public SearchRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true, so the call can be repeated safely
        // on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id uses AUTOINCREMENT, so inserting with no id lets SQLite pick a key that is never
        // reused.
        db.execSQL("CREATE TABLE " + constraint + "\"search_record\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"keyWord\" TEXT," + // 1: keyWord
                "\"type\" INTEGER NOT NULL ," + // 2: type
                "\"createTime\" INTEGER);"); // 3: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, execSQL fails if the table is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"search_record\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, SearchRecord entity) {
        // The statement is reused, so clearing first makes each null field go in as NULL rather
        // than keeping the previous entity's binding.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String keyWord = entity.getKeyword();
        if (keyWord != null) {
            stmt.bindString(2, keyWord);
        }
        // The int from getCount is always bound at index 3. readEntity restores it with setCount
        // from offset+2, so both sides must change together.
        stmt.bindLong(3, entity.getCount());
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, SearchRecord entity) {
        // The Android statement is wrapped in StandardDatabaseStatement so that both overloads
        // share the binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long getKey(SearchRecord entity) {
        // The result is null for a null entity and for an entity that has not been inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SearchRecord entity) {
        // This throws NullPointerException on a null entity, whereas getKey returns null for it.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public SearchRecord readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so SQL NULL becomes a Java null, while type is read
        // with getInt directly because its column is NOT NULL.
        SearchRecord entity = new SearchRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // keyWord
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // createTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setKeyword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // keyWord
        entity.setCount(cursor.getInt(offset + 2)); // type
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3)); // createTime
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(SearchRecord entity, long rowId) {
        // The new row's SQLite rowid is the id itself, so storing it lets later update and delete
        // calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at offset+0 is read, so the key is available without loading the rest
        // of the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
