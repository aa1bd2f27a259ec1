/*
 * Maps IdphotoUser objects to the idphoto_user table for greenDAO. createTable defines six
 * columns. bindValues copies entity getters into statement slots 1 to 6, and the two readEntity
 * methods copy cursor columns offset+0 to offset+5 back into the constructor or the setters.
 * userType is the one NOT NULL column: it is bound and read without null checks, while the other
 * columns keep Java null as SQL NULL.
 */
package cc.idphoto.ai.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.database.DaoSession;
import app.database.IdphotoUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "idphoto_user". Columns follow the entity constructor position by position:
 * imgUrl (entity avatar), userType (entity gender), unionid (entity phone).
*/
public class IdphotoUserDao extends AbstractDao<IdphotoUser, Long> {

    public static final String TABLENAME = "idphoto_user";

    /**
     * Properties of entity IdphotoUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property is the column's position, so UserType at ordinal 3 is bound
         * at index 4 and read at offset+3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "nickname");
        public final static Property ImgUrl = new Property(2, String.class, "imgUrl", false, "imgUrl");
        /**
         * Because the type is the primitive int.class, the column is declared NOT NULL and is
         * always bound.
         */
        public final static Property UserType = new Property(3, int.class, "userType", false, "userType");
        public final static Property Unionid = new Property(4, String.class, "unionid", false, "unionid");
        public final static Property CreateTime = new Property(5, Long.class, "createTime", false, "createTime");
    }

    public IdphotoUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true, which makes the call a no-op if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id uses AUTOINCREMENT, so an insert with no id gets a key from SQLite that is never
        // reused after a delete.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_user\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"nickname\" TEXT," + // 1: nickname
                "\"imgUrl\" TEXT," + // 2: imgUrl
                "\"userType\" INTEGER NOT NULL ," + // 3: userType
                "\"unionid\" TEXT," + // 4: unionid
                "\"createTime\" INTEGER);"); // 5: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, execSQL fails if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto_user\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, IdphotoUser entity) {
        // The statement is reused between entities, so clearing first makes an unbound null field
        // go in as NULL rather than as the previous entity's value.
        stmt.clearBindings();
        // A null id stays unbound, and SQLite assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
        // The imgUrl column is written from getAvatar. readEntity restores it through setAvatar at
        // offset+2, so both directions must change together.
        String imgUrl = entity.getAvatar();
        if (imgUrl != null) {
            stmt.bindString(3, imgUrl);
        }
        // The int from getGender is widened to long and always bound, so userType can never be
        // written as NULL.
        stmt.bindLong(4, entity.getGender());
        String unionid = entity.getPhone();
        if (unionid != null) {
            stmt.bindString(5, unionid);
        }
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, IdphotoUser entity) {
        // The Android SQLiteStatement is wrapped in StandardDatabaseStatement so that one binding
        // routine serves both statement types.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long getKey(IdphotoUser entity) {
        // The result is null for a null entity and for an entity with no id yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IdphotoUser entity) {
        // Unlike getKey, this throws NullPointerException when the entity is null.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an existing object through the three-argument
        // readEntity instead of creating a new one.
        return true;
    }

    /** @inheritdoc */
    @Override
    public IdphotoUser readEntity(Cursor cursor, int offset) {
        // offset points at this table's first column within the cursor. Nullable columns pass
        // through isNull so SQL NULL stays null, while userType uses getInt directly because its
        // column is NOT NULL.
        IdphotoUser entity = new IdphotoUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imgUrl
            cursor.getInt(offset + 3), // userType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // unionid
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // createTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IdphotoUser entity, int offset) {
        // This keeps the same column-to-setter pairing as the constructor call, for example
        // setGender from offset+3, so reloading in place gives the same result as loading anew.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // nickname
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // imgUrl
        entity.setGender(cursor.getInt(offset + 3)); // userType
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // unionid
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5)); // createTime
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(IdphotoUser entity, long rowId) {
        // The rowid SQLite returns is the INTEGER PRIMARY KEY value, so storing it makes the
        // entity addressable for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at offset+0 is read, so the key is available without building the
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
