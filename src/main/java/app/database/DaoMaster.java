/*
 * Sets up a greenDAO schema of eight entity tables at version 1. The static helpers create or drop
 * every table through each DAO's own static method. The constructor registers the same eight DAO
 * classes so their configs land in daoConfigMap, and newSession builds DaoSession objects from
 * that map. CreateOpenHelper ties table creation to a new database file.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cc.idphoto.ai.app.dao.ExpressDao;
import cc.idphoto.ai.app.dao.IdphotoColorDao;
import cc.idphoto.ai.app.dao.IdphotoDao;
import cc.idphoto.ai.app.dao.IdphotoOrderDao;
import cc.idphoto.ai.app.dao.IdphotoOrderInfoDao;
import cc.idphoto.ai.app.dao.IdphotoPrintDao;
import cc.idphoto.ai.app.dao.IdphotoUserDao;
import cc.idphoto.ai.app.dao.SearchRecordDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the master and to the open helper; raising it makes the helper call onUpgrade
     * on existing databases whose stored version is lower.
     */
    public static final int SCHEMA_VERSION = 1;

    /** 创建所有表 **/
    public static void createAllTables(Database db, boolean ifNotExists) {
        ExpressDao.createTable(db, ifNotExists);
        IdphotoDao.createTable(db, ifNotExists);
        IdphotoColorDao.createTable(db, ifNotExists);
        IdphotoOrderDao.createTable(db, ifNotExists);
        IdphotoOrderInfoDao.createTable(db, ifNotExists);
        IdphotoPrintDao.createTable(db, ifNotExists);
        IdphotoUserDao.createTable(db, ifNotExists);
        SearchRecordDao.createTable(db, ifNotExists);
    }

    /** 删除所有表 **/
    public static void dropAllTables(Database db, boolean ifExists) {
        ExpressDao.dropTable(db, ifExists);
        IdphotoDao.dropTable(db, ifExists);
        IdphotoColorDao.dropTable(db, ifExists);
        IdphotoOrderDao.dropTable(db, ifExists);
        IdphotoOrderInfoDao.dropTable(db, ifExists);
        IdphotoPrintDao.dropTable(db, ifExists);
        IdphotoUserDao.dropTable(db, ifExists);
        SearchRecordDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the raw Android database in greenDAO's StandardDatabase so both constructors share one
     * path.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Every DAO class must be registered here, because DaoSession looks up each config by class
     * and gets null for one that is missing.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ExpressDao.class);
        registerDaoClass(IdphotoDao.class);
        registerDaoClass(IdphotoColorDao.class);
        registerDaoClass(IdphotoOrderDao.class);
        registerDaoClass(IdphotoOrderInfoDao.class);
        registerDaoClass(IdphotoPrintDao.class);
        registerDaoClass(IdphotoUserDao.class);
        registerDaoClass(SearchRecordDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class CreateOpenHelper extends DatabaseOpenHelper {
        public CreateOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * Adds nothing to CreateOpenHelper; upgrade handling comes from subclasses that override
     * onUpgrade.
     */
    public static class DevOpenHelper extends CreateOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
    }

}
