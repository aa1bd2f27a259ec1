/*
 * Opens the database like DevOpenHelper but overrides onUpgrade. When the stored schema version is
 * below DaoMaster.SCHEMA_VERSION, it hands the work to DatabaseMigration. It passes along
 * callbacks that create or drop every table through DaoMaster's static helpers.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.idphoto.ai.app.dao.ExpressDao;
import cc.idphoto.ai.app.dao.IdphotoColorDao;
import cc.idphoto.ai.app.dao.IdphotoDao;
import cc.idphoto.ai.app.dao.IdphotoOrderDao;
import cc.idphoto.ai.app.dao.IdphotoOrderInfoDao;
import cc.idphoto.ai.app.dao.IdphotoPrintDao;
import cc.idphoto.ai.app.dao.SearchRecordDao;

import migration.DatabaseMigration;

import org.greenrobot.greendao.database.Database;

/**
 *
 * 数据库升级类，在此完成老版本数据升级
 *
 */
public class UpgradeOpenHelper extends DaoMaster.DevOpenHelper {
    public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not passed on, so the migration call is the same whatever
        // versions are involved. The DAO classes after the listener name the tables handed to it.
        DatabaseMigration.migrate(db,new DatabaseMigration.TableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, IdphotoDao.class,IdphotoColorDao.class, IdphotoPrintDao.class,IdphotoOrderDao.class, IdphotoOrderInfoDao.class,ExpressDao.class,SearchRecordDao.class);
    }
}
