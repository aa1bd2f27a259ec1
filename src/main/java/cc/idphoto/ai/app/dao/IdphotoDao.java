/*
 * Maps rows of the idphoto table to Idphoto objects and back for greenDAO. It follows the same
 * pattern as the other DAO here, but with nineteen columns. createTable builds the table plus
 * indexes on name and cloudId. The two bindValues variants write fields into parameters 1 to 19,
 * and the two readEntity methods read them back from ordinals 0 to 18 past an offset. Column order
 * is the contract that the SQL, Properties, binders and readers all share, so any change to one
 * must be repeated in all of them. Price is the only column that is NOT NULL and held in a
 * primitive, so it is the one value written and read without a null check.
 */
package cc.idphoto.ai.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.database.DaoSession;
import app.database.Idphoto;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "idphoto".
*/
public class IdphotoDao extends AbstractDao<Idphoto, Long> {

    /**
     * Must match the table name written into the SQL strings below, which repeat it instead of
     * using this constant.
     */
    public static final String TABLENAME = "idphoto";

    /**
     * Properties of entity Idphoto.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 18 with no gaps and give each column's position in a cursor row
         * relative to readEntity's offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property MWidth = new Property(2, Integer.class, "mWidth", false, "mWidth");
        public final static Property MHeight = new Property(3, Integer.class, "mHeight", false, "mHeight");
        public final static Property PWidth = new Property(4, Integer.class, "pWidth", false, "pWidth");
        public final static Property PHeight = new Property(5, Integer.class, "pHeight", false, "pHeight");
        public final static Property Dpi = new Property(6, Integer.class, "dpi", false, "dpi");
        /**
         * Declared with primitive float.class, unlike the boxed types of every other property,
         * which matches the NOT NULL price column.
         */
        public final static Property Price = new Property(7, float.class, "price", false, "price");
        public final static Property Ephoto = new Property(8, Integer.class, "ephoto", false, "ephoto");
        public final static Property Typesetting = new Property(9, Integer.class, "typesetting", false, "typesetting");
        public final static Property BgColor = new Property(10, String.class, "bgColor", false, "bgColor");
        public final static Property FileSize = new Property(11, String.class, "fileSize", false, "fileSize");
        public final static Property FileFormat = new Property(12, String.class, "fileFormat", false, "fileFormat");
        public final static Property IsPrint = new Property(13, Integer.class, "isPrint", false, "isPrint");
        public final static Property PId = new Property(14, Integer.class, "pId", false, "pId");
        public final static Property CreateTime = new Property(15, Long.class, "createTime", false, "createTime");
        public final static Property RecTime = new Property(16, Long.class, "recTime", false, "recTime");
        public final static Property CloudUpdateTime = new Property(17, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(18, Long.class, "cloudId", false, "cloudId");
    }


    public IdphotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The price column is declared REAL NOT NULL, so an insert always needs a value for it;
        // the other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"mWidth\" INTEGER," + // 2: mWidth
                "\"mHeight\" INTEGER," + // 3: mHeight
                "\"pWidth\" INTEGER," + // 4: pWidth
                "\"pHeight\" INTEGER," + // 5: pHeight
                "\"dpi\" INTEGER," + // 6: dpi
                "\"price\" REAL NOT NULL ," + // 7: price
                "\"ephoto\" INTEGER," + // 8: ephoto
                "\"typesetting\" INTEGER," + // 9: typesetting
                "\"bgColor\" TEXT," + // 10: bgColor
                "\"fileSize\" TEXT," + // 11: fileSize
                "\"fileFormat\" TEXT," + // 12: fileFormat
                "\"isPrint\" INTEGER," + // 13: isPrint
                "\"pId\" INTEGER," + // 14: pId
                "\"createTime\" INTEGER," + // 15: createTime
                "\"recTime\" INTEGER," + // 16: recTime
                "\"cloudUpdateTime\" INTEGER," + // 17: cloudUpdateTime
                "\"cloudId\" INTEGER);"); // 18: cloudId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_idphoto_name" +
                " ON \"idphoto\"" +
                " (\"name\" ASC);");
        // With ifNotExists true, each index is created only if missing; both indexes reuse the
        // same constraint string as the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_idphoto_cloudId" +
                " ON \"idphoto\"" +
                " (\"cloudId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, Idphoto entity) {
        // Clearing first makes every parameter skipped below for a null field bind NULL, instead
        // of keeping a value left from an earlier use of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        // Integer fields are widened to long for bindLong; parameter numbers stay the ordinal plus
        // one, so mWidth at ordinal 2 goes to parameter 3.
        Integer mWidth = entity.getWidth();
        if (mWidth != null) {
            stmt.bindLong(3, mWidth);
        }
 
        Integer mHeight = entity.getHeight();
        if (mHeight != null) {
            stmt.bindLong(4, mHeight);
        }
 
        // From here the getters called do not share names with the columns they fill; the column a
        // value lands in is set only by the parameter number, which follows the schema order.
        Integer pWidth = entity.getDpi();
        if (pWidth != null) {
            stmt.bindLong(5, pWidth);
        }
 
        Integer pHeight = entity.getPrintType();
        if (pHeight != null) {
            stmt.bindLong(6, pHeight);
        }
 
        Integer dpi = entity.getColorId();
        if (dpi != null) {
            stmt.bindLong(7, dpi);
        }
        // Bound without a null check because getRatio supplies the value for the NOT NULL price
        // column; the float is widened to double, so 1.5f is stored as 1.5.
        stmt.bindDouble(8, entity.getRatio());
 
        Integer ephoto = entity.getType();
        if (ephoto != null) {
            stmt.bindLong(9, ephoto);
        }
 
        Integer typesetting = entity.getSort();
        if (typesetting != null) {
            stmt.bindLong(10, typesetting);
        }
 
        String bgColor = entity.getCover();
        if (bgColor != null) {
            stmt.bindString(11, bgColor);
        }
 
        String fileSize = entity.getImageUrl();
        if (fileSize != null) {
            stmt.bindString(12, fileSize);
        }
 
        String fileFormat = entity.getThumbUrl();
        if (fileFormat != null) {
            stmt.bindString(13, fileFormat);
        }
 
        Integer isPrint = entity.getIsVip();
        if (isPrint != null) {
            stmt.bindLong(14, isPrint);
        }
 
        Integer pId = entity.getStatus();
        if (pId != null) {
            stmt.bindLong(15, pId);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(16, createTime);
        }
 
        Long recTime = entity.getUpdateTime();
        if (recTime != null) {
            stmt.bindLong(17, recTime);
        }
 
        // Parameters 18 and 19 fill the last two columns, cloudUpdateTime and cloudId, matching
        // ordinals 17 and 18 in Properties.
        Long cloudUpdateTime = entity.getUserId();
        if (cloudUpdateTime != null) {
            stmt.bindLong(18, cloudUpdateTime);
        }
 
        Long cloudId = entity.getDeleteTime();
        if (cloudId != null) {
            stmt.bindLong(19, cloudId);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, Idphoto entity) {
        // Mirrors the DatabaseStatement overload for a raw Android statement; both must bind the
        // same getters to the same parameter numbers.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer mWidth = entity.getWidth();
        if (mWidth != null) {
            stmt.bindLong(3, mWidth);
        }
 
        Integer mHeight = entity.getHeight();
        if (mHeight != null) {
            stmt.bindLong(4, mHeight);
        }
 
        Integer pWidth = entity.getDpi();
        if (pWidth != null) {
            stmt.bindLong(5, pWidth);
        }
 
        Integer pHeight = entity.getPrintType();
        if (pHeight != null) {
            stmt.bindLong(6, pHeight);
        }
 
        Integer dpi = entity.getColorId();
        if (dpi != null) {
            stmt.bindLong(7, dpi);
        }
        // As in the other overload, price is always bound, so the NOT NULL constraint on the
        // column is met on every insert.
        stmt.bindDouble(8, entity.getRatio());
 
        Integer ephoto = entity.getType();
        if (ephoto != null) {
            stmt.bindLong(9, ephoto);
        }
 
        Integer typesetting = entity.getSort();
        if (typesetting != null) {
            stmt.bindLong(10, typesetting);
        }
 
        String bgColor = entity.getCover();
        if (bgColor != null) {
            stmt.bindString(11, bgColor);
        }
 
        String fileSize = entity.getImageUrl();
        if (fileSize != null) {
            stmt.bindString(12, fileSize);
        }
 
        String fileFormat = entity.getThumbUrl();
        if (fileFormat != null) {
            stmt.bindString(13, fileFormat);
        }
 
        Integer isPrint = entity.getIsVip();
        if (isPrint != null) {
            stmt.bindLong(14, isPrint);
        }
 
        Integer pId = entity.getStatus();
        if (pId != null) {
            stmt.bindLong(15, pId);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(16, createTime);
        }
 
        Long recTime = entity.getUpdateTime();
        if (recTime != null) {
            stmt.bindLong(17, recTime);
        }
 
        Long cloudUpdateTime = entity.getUserId();
        if (cloudUpdateTime != null) {
            stmt.bindLong(18, cloudUpdateTime);
        }
 
        Long cloudId = entity.getDeleteTime();
        if (cloudId != null) {
            stmt.bindLong(19, cloudId);
        }
    }

    @Override
    public Long getKey(Idphoto entity) {
        // Returns null for a null entity rather than throwing, unlike hasKey, which calls getId on
        // its argument directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Idphoto entity) {
        // A null id marks an entity that has not been inserted, so its key will come from
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changed entities back to their rows.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Idphoto readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 18; every column except price at offset
        // plus 7 is checked with isNull so SQL NULL becomes null, while price is read straight
        // with getFloat since the column cannot be NULL.
        Idphoto entity = new Idphoto( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mWidth
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // mHeight
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // pWidth
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // pHeight
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // dpi
            cursor.getFloat(offset + 7), // price
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // ephoto
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // typesetting
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // bgColor
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // fileSize
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fileFormat
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // isPrint
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // pId
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // createTime
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // recTime
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // cloudUpdateTime
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18) // cloudId
        );
        // The new entity holds exactly the row's values at the offset, for example offset 0 reads
        // columns 0 to 18 and offset 5 reads columns 5 to 23.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Idphoto entity, int offset) {
        // Refreshes an existing instance in place and overwrites all nineteen fields, so a NULL
        // column clears the matching field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // name
        entity.setWidth(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)); // mWidth
        entity.setHeight(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3)); // mHeight
        entity.setDpi(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4)); // pWidth
        entity.setPrintType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5)); // pHeight
        entity.setColorId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6)); // dpi
        // Read without an isNull check for the same reason it is bound without one: the price
        // column is NOT NULL.
        entity.setRatio(cursor.getFloat(offset + 7)); // price
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8)); // ephoto
        entity.setSort(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9)); // typesetting
        entity.setCover(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10)); // bgColor
        entity.setImageUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11)); // fileSize
        entity.setThumbUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12)); // fileFormat
        entity.setIsVip(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13)); // isPrint
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14)); // pId
        entity.setCreateTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15)); // createTime
        entity.setUpdateTime(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16)); // recTime
        entity.setUserId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17)); // cloudUpdateTime
        // The setter names differ from the column names, so the column each value comes from is
        // fixed only by the ordinal added to the offset, here 18 for cloudId.
        entity.setDeleteTime(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18)); // cloudId
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Idphoto entity, long rowId) {
        // Copies the row id SQLite assigned to the autoincrement id column back onto the entity,
        // which makes hasKey true afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just column 0 past the offset, which is enough to identify the row without
        // building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}
