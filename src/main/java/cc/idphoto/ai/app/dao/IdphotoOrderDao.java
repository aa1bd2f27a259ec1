/*
 * Maps IdphotoOrder entities to the idphoto_order table with greenDAO, using sixteen columns
 * addressed by position: Property ordinal n is cursor offset n and statement parameter n+1.
 * Several columns are filled from differently named entity fields, so createTable, bindValues and
 * both readEntity methods must change together. Each loaded order is also attached to the
 * DaoSession so the entity can load its related rows later.
 */
package cc.idphoto.ai.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.database.DaoSession;
import app.database.IdphotoOrder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "idphoto_order". Columns follow the entity constructor position by position:
 * type is the order type, 8 photo or 9 print (entity printCount); exType the multi-colour flag (entity type);
 * cloudUpdateTime (entity payTime); cloudId the server order id (entity updateTime); keyId the spec cloud id
 * (entity expressId); isMatting (entity expressType).
*/
public class IdphotoOrderDao extends AbstractDao<IdphotoOrder, Long> {

    public static final String TABLENAME = "idphoto_order";

    /**
     * Properties of entity IdphotoOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal used as the cursor offset; the last string is the SQL
         * column name that queries use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property OrderNo = new Property(1, String.class, "orderNo", false, "orderNo");
        /**
         * float.class, not Float: the price is primitive, so it is never null and its column is
         * NOT NULL.
         */
        public final static Property TotalPrice = new Property(2, float.class, "totalPrice", false, "totalPrice");
        public final static Property Address = new Property(3, String.class, "address", false, "address");
        public final static Property Status = new Property(4, Integer.class, "status", false, "status");
        public final static Property PayStatus = new Property(5, Integer.class, "payStatus", false, "payStatus");
        /**
         * Column type stores the entity's printCount, which OrderAdapter compares with 9 to mark a
         * print order.
         */
        public final static Property Type = new Property(6, Integer.class, "type", false, "type");
        public final static Property Count = new Property(7, Integer.class, "count", false, "count");
        public final static Property ExType = new Property(8, Integer.class, "exType", false, "exType");
        public final static Property Quantity = new Property(9, Integer.class, "quantity", false, "quantity");
        public final static Property CreateTime = new Property(10, Long.class, "createTime", false, "createTime");
        public final static Property CloudUpdateTime = new Property(11, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(12, Long.class, "cloudId", false, "cloudId");
        public final static Property KeyId = new Property(13, Long.class, "keyId", false, "keyId");
        public final static Property IsMatting = new Property(14, Integer.class, "isMatting", false, "isMatting");
        public final static Property Note = new Property(15, String.class, "note", false, "note");
    }

    /**
     * Kept so attachEntity can hand the session to each loaded order.
     */
    public DaoSession daoSession;

    public IdphotoOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists lets table creation run on a database that may already hold the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_order\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"orderNo\" TEXT," + // 1: orderNo
                "\"totalPrice\" REAL NOT NULL ," + // 2: totalPrice
                "\"address\" TEXT," + // 3: address
                "\"status\" INTEGER," + // 4: status
                "\"payStatus\" INTEGER," + // 5: payStatus
                "\"type\" INTEGER," + // 6: type
                "\"count\" INTEGER," + // 7: count
                "\"exType\" INTEGER," + // 8: exType
                "\"quantity\" INTEGER," + // 9: quantity
                "\"createTime\" INTEGER," + // 10: createTime
                "\"cloudUpdateTime\" INTEGER," + // 11: cloudUpdateTime
                "\"cloudId\" INTEGER," + // 12: cloudId
                "\"keyId\" INTEGER," + // 13: keyId
                "\"isMatting\" INTEGER," + // 14: isMatting
                "\"note\" TEXT);"); // 15: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto_order\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, IdphotoOrder entity) {
        // The statement is reused between entities, so earlier bindings are cleared; a null field
        // is then left unbound and stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, letting AUTOINCREMENT pick a new one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String orderNo = entity.getOrderNo();
        if (orderNo != null) {
            stmt.bindString(2, orderNo);
        }
        // Always bound, with no null check, because the primitive float cannot be null; it is
        // widened to double for the REAL column.
        stmt.bindDouble(3, entity.getTotalPrice());
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(6, payStatus);
        }
        // Parameter 7 is column type but holds printCount; for example, a print order's 9 is
        // stored here and read back by setPrintCount.
        Integer type = entity.getPrintCount();
        if (type != null) {
            stmt.bindLong(7, type);
        }
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(8, count);
        }
        // Column exType takes the entity's type field.
        Integer exType = entity.getType();
        if (exType != null) {
            stmt.bindLong(9, exType);
        }
        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(10, quantity);
        }
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime);
        }
        // cloudUpdateTime stores payTime, and cloudId (next) stores updateTime; readEntity
        // restores them with setPayTime and setUpdateTime.
        Long cloudUpdateTime = entity.getPayTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(12, cloudUpdateTime);
        }
        Long cloudId = entity.getUpdateTime();
        if (cloudId != null) {
            stmt.bindLong(13, cloudId);
        }
        // keyId stores expressId and isMatting stores expressType, with the same pairing on read.
        Long keyId = entity.getExpressId();
        if (keyId != null) {
            stmt.bindLong(14, keyId);
        }
        Integer isMatting = entity.getExpressType();
        if (isMatting != null) {
            stmt.bindLong(15, isMatting);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(16, note);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, IdphotoOrder entity) {
        // Adapts the Android statement so both overloads share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long getKey(IdphotoOrder entity) {
        // Returns null for a null entity and for one never inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IdphotoOrder entity) {
        // Expects a non-null entity; true once an id is set, either given or assigned by an
        // insert.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public IdphotoOrder readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so joined queries can use this
        // method too. totalPrice is read without a NULL check because its column is NOT NULL.
        // Constructor arguments follow column order, so index 6 (type) fills the printCount
        // position.
        IdphotoOrder entity = new IdphotoOrder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderNo
            cursor.getFloat(offset + 2), // totalPrice
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // payStatus
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // count
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // exType
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // quantity
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // createTime
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // cloudUpdateTime
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // cloudId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // keyId
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // isMatting
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // note
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IdphotoOrder entity, int offset) {
        // Refreshes an existing instance with the same column-to-setter pairing as bindValues.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setOrderNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // orderNo
        entity.setTotalPrice(cursor.getFloat(offset + 2)); // totalPrice
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // address
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4)); // status
        entity.setPayStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5)); // payStatus
        // Column type goes to setPrintCount and exType to setType, so a 9 read here makes
        // OrderAdapter treat the order as a print order.
        entity.setPrintCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6)); // type
        entity.setCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7)); // count
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8)); // exType
        entity.setQuantity(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9)); // quantity
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10)); // createTime
        // cloudUpdateTime, cloudId, keyId and isMatting go to setPayTime, setUpdateTime,
        // setExpressId and setExpressType.
        entity.setPayTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11)); // cloudUpdateTime
        entity.setUpdateTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12)); // cloudId
        entity.setExpressId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13)); // keyId
        entity.setExpressType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14)); // isMatting
        entity.setNote(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15)); // note
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(IdphotoOrder entity, long rowId) {
        // Stores the SQLite rowid in the entity so later updates and deletes reach its row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Loaded orders get the session, so getOrderInfos() can load their info rows. */
    @Override
    protected final void attachEntity(IdphotoOrder entity) {
        super.attachEntity(entity);
        // Runs for each entity this DAO attaches; without the session the entity has nothing to
        // run its related-row query through.
        entity.__setDaoSession(daoSession);
    }

}
