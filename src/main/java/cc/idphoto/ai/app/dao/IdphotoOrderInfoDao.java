/*
 * Maps IdphotoOrderInfo objects to rows of the idphoto_order_info table for greenDAO. greenDAO
 * calls createTable when it builds the schema, bindValues to fill insert and update statements,
 * and the readEntity methods to turn cursor rows back into objects. Property ordinals, the CREATE
 * TABLE column order, bind indices and cursor offsets all follow one column sequence, so column k
 * is bound at index k+1 and read at offset+k. The DAO also loads the orderInfos list of
 * IdphotoOrder through a cached query that filters on orderId.
 */
package cc.idphoto.ai.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.database.DaoSession;
import app.database.IdphotoOrderInfo;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "idphoto_order_info". Columns follow the entity constructor position by position:
 * buyNum (entity paperType), type (entity printCount), remark the photo file key (entity name), paperType
 * (entity status), exId the colour cloud id (entity payTime), cloudId (entity updateTime), name, mobile and addr the
 * receiver (entity address, phone, remark), keyId (entity expressId), cloudUpdateTime (entity sort).
*/
public class IdphotoOrderInfoDao extends AbstractDao<IdphotoOrderInfo, Long> {

    /**
     * The same name appears as a string literal in createTable, dropTable and the SQL built there,
     * so renaming the table means changing every copy.
     */
    public static final String TABLENAME = "idphoto_order_info";

    /**
     * Properties of entity IdphotoOrderInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the column ordinal, Java type, property name, primary-key flag and
         * column name. The ordinal must match the column's place in CREATE TABLE and in
         * readEntity: for example, OrderId is ordinal 11, so it is read at offset+11 and bound at
         * index 12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property BuyNum = new Property(1, Integer.class, "buyNum", false, "buyNum");
        public final static Property Type = new Property(2, Integer.class, "type", false, "type");
        public final static Property Remark = new Property(3, String.class, "remark", false, "remark");
        public final static Property PaperType = new Property(4, Integer.class, "paperType", false, "paperType");
        public final static Property CreateTime = new Property(5, Long.class, "createTime", false, "createTime");
        public final static Property ExId = new Property(6, Long.class, "exId", false, "exId");
        public final static Property CloudId = new Property(7, Long.class, "cloudId", false, "cloudId");
        public final static Property Name = new Property(8, String.class, "name", false, "name");
        public final static Property Mobile = new Property(9, String.class, "mobile", false, "mobile");
        public final static Property Addr = new Property(10, String.class, "addr", false, "addr");
        /**
         * This is the column that _queryIdphotoOrder_OrderInfos compares against, which links each
         * row to a parent order.
         */
        public final static Property OrderId = new Property(11, Long.class, "orderId", false, "orderId");
        public final static Property KeyId = new Property(12, Long.class, "keyId", false, "keyId");
        public final static Property CloudUpdateTime = new Property(13, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
    }

    /**
     * _queryIdphotoOrder_OrderInfos builds this on first use, holding the DAO's monitor while it
     * does, and every later call reuses it.
     */
    public Query<IdphotoOrderInfo> idphotoOrder_OrderInfosQuery;

    public IdphotoOrderInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except id is nullable. With id declared INTEGER PRIMARY KEY AUTOINCREMENT,
        // an insert with a NULL id gets a fresh rowid from SQLite, and SQLite never hands out the
        // id of a deleted row again.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_order_info\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"buyNum\" INTEGER," + // 1: buyNum
                "\"type\" INTEGER," + // 2: type
                "\"remark\" TEXT," + // 3: remark
                "\"paperType\" INTEGER," + // 4: paperType
                "\"createTime\" INTEGER," + // 5: createTime
                "\"exId\" INTEGER," + // 6: exId
                "\"cloudId\" INTEGER," + // 7: cloudId
                "\"name\" TEXT," + // 8: name
                "\"mobile\" TEXT," + // 9: mobile
                "\"addr\" TEXT," + // 10: addr
                "\"orderId\" INTEGER," + // 11: orderId
                "\"keyId\" INTEGER," + // 12: keyId
                "\"cloudUpdateTime\" INTEGER);"); // 13: cloudUpdateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // All rows go with the table. When ifExists is false, execSQL fails if the table is not
        // there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto_order_info\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, IdphotoOrderInfo entity) {
        // greenDAO reuses the same statement for many entities, so the bindings are cleared first.
        // A null field is then left unbound and written as NULL, rather than keeping the value
        // bound for the previous entity.
        stmt.clearBindings();
        // A null id leaves index 1 unbound, so SQLite assigns the key on insert and
        // updateKeyAfterInsert copies it back to the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The bind index is the column ordinal plus one: buyNum has ordinal 1 and is bound at
        // index 2. The readEntity methods must pair each column with the matching setter, here
        // setPaperType at offset+1. Otherwise values move between fields when a row is saved and
        // loaded again.
        Integer buyNum = entity.getPaperType();
        if (buyNum != null) {
            stmt.bindLong(2, buyNum);
        }
        Integer type = entity.getPrintCount();
        if (type != null) {
            stmt.bindLong(3, type);
        }
        String remark = entity.getName();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
        Integer paperType = entity.getStatus();
        if (paperType != null) {
            stmt.bindLong(5, paperType);
        }
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
        Long exId = entity.getPayTime();
        if (exId != null) {
            stmt.bindLong(7, exId);
        }
        Long cloudId = entity.getUpdateTime();
        if (cloudId != null) {
            stmt.bindLong(8, cloudId);
        }
        String name = entity.getAddress();
        if (name != null) {
            stmt.bindString(9, name);
        }
        String mobile = entity.getPhone();
        if (mobile != null) {
            stmt.bindString(10, mobile);
        }
        String addr = entity.getRemark();
        if (addr != null) {
            stmt.bindString(11, addr);
        }
        // A row is returned by _queryIdphotoOrder_OrderInfos only when this column equals the
        // requested order's id. A row saved with a null orderId matches no "orderId = ?"
        // comparison in SQL.
        Long orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindLong(12, orderId);
        }
        Long keyId = entity.getExpressId();
        if (keyId != null) {
            stmt.bindLong(13, keyId);
        }
        Long cloudUpdateTime = entity.getSort();
        if (cloudUpdateTime != null) {
            stmt.bindLong(14, cloudUpdateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, IdphotoOrderInfo entity) {
        // Android's SQLiteStatement is wrapped in greenDAO's StandardDatabaseStatement, so both
        // statement types share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long getKey(IdphotoOrderInfo entity) {
        // The result is null both for a null entity and for an entity that has not been inserted
        // yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IdphotoOrderInfo entity) {
        // Unlike getKey, this throws NullPointerException when given a null entity. A false result
        // marks an entity that has no id yet.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an object it already holds, through the
        // three-argument readEntity, instead of always building a new one.
        return true;
    }

    /** @inheritdoc */
    @Override
    public IdphotoOrderInfo readEntity(Cursor cursor, int offset) {
        // offset is the cursor position of this table's first column, so the same code can read
        // rows from queries that select other columns before it. Each column is checked with
        // isNull so that SQL NULL stays null in the entity rather than being read as a number.
        IdphotoOrderInfo entity = new IdphotoOrderInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // buyNum
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remark
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // paperType
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // exId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // cloudId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mobile
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // addr
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // orderId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // keyId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // cloudUpdateTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IdphotoOrderInfo entity, int offset) {
        // This uses the same column-to-setter pairs as the constructor call above. Change both
        // together, or a refreshed entity will differ from a freshly loaded one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setPaperType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1)); // buyNum
        entity.setPrintCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)); // type
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // remark
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4)); // paperType
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5)); // createTime
        entity.setPayTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6)); // exId
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7)); // cloudId
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)); // name
        entity.setPhone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)); // mobile
        entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10)); // addr
        entity.setOrderId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11)); // orderId
        entity.setExpressId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12)); // keyId
        entity.setSort(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13)); // cloudUpdateTime
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(IdphotoOrderInfo entity, long rowId) {
        // rowId is the SQLite rowid of the new row, which for an INTEGER PRIMARY KEY column is the
        // id itself. Storing it on the entity lets later update and delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at offset+0 is read, so the key is available without building the
        // whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Internal query to resolve the "orderInfos" to-many relationship of IdphotoOrder. */
    public List<IdphotoOrderInfo> _queryIdphotoOrder_OrderInfos(Long orderId) {
        // Locking on the DAO ensures the cached query is built only once when two threads make the
        // first call at the same time.
        synchronized (this) {
            if (idphotoOrder_OrderInfosQuery == null) {
                QueryBuilder<IdphotoOrderInfo> queryBuilder = queryBuilder();
                // eq(null) only reserves a placeholder, which becomes parameter 0; each call binds
                // the real orderId below.
                queryBuilder.where(Properties.OrderId.eq(null));
                idphotoOrder_OrderInfosQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy of the cached query for this thread, so setParameter
        // here cannot change a parameter another thread is using. For example, passing 42 lists
        // every row whose orderId column is 42.
        Query<IdphotoOrderInfo> query = idphotoOrder_OrderInfosQuery.forCurrentThread();
        query.setParameter(0, orderId);
        return query.list();
    }

}
