/*
 * Builds one unit of work over the shared database. For each of the eight entity types it copies
 * the master's DaoConfig, gives the copy an identity scope of the requested type, constructs the
 * DAO from that copy and this session, and registers the DAO under its entity class. The config
 * and DAO fields are final and set once in the constructor, and the getters just return them.
 * Sessions from the same master share the database but not cached entities, since each one works
 * on its own cloned configs.
 */
package app.database;

import cc.idphoto.ai.app.dao.ExpressDao;
import cc.idphoto.ai.app.dao.IdphotoColorDao;
import cc.idphoto.ai.app.dao.IdphotoDao;
import cc.idphoto.ai.app.dao.IdphotoOrderDao;
import cc.idphoto.ai.app.dao.IdphotoOrderInfoDao;
import cc.idphoto.ai.app.dao.IdphotoPrintDao;
import cc.idphoto.ai.app.dao.IdphotoUserDao;
import cc.idphoto.ai.app.dao.SearchRecordDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each is a clone, so initIdentityScope on it keeps this session's entity cache apart from
     * other sessions and from the master's template.
     */
    public final DaoConfig expressConfig;
    public final DaoConfig idphotoConfig;
    public final DaoConfig idphotoColorConfig;
    public final DaoConfig idphotoOrderConfig;
    public final DaoConfig idphotoOrderInfoConfig;
    public final DaoConfig idphotoPrintConfig;
    public final DaoConfig idphotoUserConfig;
    public final DaoConfig searchRecordConfig;

    public final ExpressDao expressDao;
    public final IdphotoDao idphotoDao;
    public final IdphotoColorDao idphotoColorDao;
    public final IdphotoOrderDao idphotoOrderDao;
    public final IdphotoOrderInfoDao idphotoOrderInfoDao;
    public final IdphotoPrintDao idphotoPrintDao;
    public final IdphotoUserDao idphotoUserDao;
    public final SearchRecordDao searchRecordDao;

    /**
     * Configs are cloned and scoped first, then each DAO is built from its scoped config, then
     * registered. daoConfigMap must hold every DAO class used below, or get returns null and the
     * clone call throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        expressConfig = daoConfigMap.get(ExpressDao.class).clone();
        expressConfig.initIdentityScope(type);

        idphotoConfig = daoConfigMap.get(IdphotoDao.class).clone();
        idphotoConfig.initIdentityScope(type);

        idphotoColorConfig = daoConfigMap.get(IdphotoColorDao.class).clone();
        idphotoColorConfig.initIdentityScope(type);

        idphotoOrderConfig = daoConfigMap.get(IdphotoOrderDao.class).clone();
        idphotoOrderConfig.initIdentityScope(type);

        idphotoOrderInfoConfig = daoConfigMap.get(IdphotoOrderInfoDao.class).clone();
        idphotoOrderInfoConfig.initIdentityScope(type);

        idphotoPrintConfig = daoConfigMap.get(IdphotoPrintDao.class).clone();
        idphotoPrintConfig.initIdentityScope(type);

        idphotoUserConfig = daoConfigMap.get(IdphotoUserDao.class).clone();
        idphotoUserConfig.initIdentityScope(type);

        searchRecordConfig = daoConfigMap.get(SearchRecordDao.class).clone();
        searchRecordConfig.initIdentityScope(type);

        // Passing this ties each DAO to the session whose registry it is placed in.
        expressDao = new ExpressDao(expressConfig, this);
        idphotoDao = new IdphotoDao(idphotoConfig, this);
        idphotoColorDao = new IdphotoColorDao(idphotoColorConfig, this);
        idphotoOrderDao = new IdphotoOrderDao(idphotoOrderConfig, this);
        idphotoOrderInfoDao = new IdphotoOrderInfoDao(idphotoOrderInfoConfig, this);
        idphotoPrintDao = new IdphotoPrintDao(idphotoPrintConfig, this);
        idphotoUserDao = new IdphotoUserDao(idphotoUserConfig, this);
        searchRecordDao = new SearchRecordDao(searchRecordConfig, this);

        // Maps entity classes to DAOs so AbstractDaoSession's generic calls, such as
        // insert(entity), can find the right DAO from an object's class. An entity class not
        // registered here cannot use them.
        registerDao(Express.class, expressDao);
        registerDao(Idphoto.class, idphotoDao);
        registerDao(IdphotoColor.class, idphotoColorDao);
        registerDao(IdphotoOrder.class, idphotoOrderDao);
        registerDao(IdphotoOrderInfo.class, idphotoOrderInfoDao);
        registerDao(IdphotoPrint.class, idphotoPrintDao);
        registerDao(IdphotoUser.class, idphotoUserDao);
        registerDao(SearchRecord.class, searchRecordDao);
    }

    /**
     * Each getter returns the same instance as the matching public field.
     */
    public ExpressDao getExpressDao() {
        return expressDao;
    }

    public IdphotoColorDao getIdphotoColorDao() {
        return idphotoColorDao;
    }

    public IdphotoDao getIdphotoDao() {
        return idphotoDao;
    }

    public IdphotoOrderDao getIdphotoOrderDao() {
        return idphotoOrderDao;
    }

    public IdphotoOrderInfoDao getIdphotoOrderInfoDao() {
        return idphotoOrderInfoDao;
    }

    public IdphotoPrintDao getIdphotoPrintDao() {
        return idphotoPrintDao;
    }

    public IdphotoUserDao getIdphotoUserDao() {
        return idphotoUserDao;
    }

    public SearchRecordDao getSearchRecordDao() {
        return searchRecordDao;
    }

}
