/*
 * Keeps one shared greenDAO session over a local SQLite file and offers typed reads and writes for
 * photo specs, background colors, print options, express options, orders, order details, users and
 * search history. Every DAO is fetched lazily from the session by an init method and cached in a
 * public field, so each operation calls its init before touching the DAO. The sync methods take a
 * server list, match it against local rows on the column where the server id was stored at insert
 * time, insert what is new and delete by primary key what the server no longer lists. Order
 * methods look rows up by cloud id and write single fields in place.
 */
package cc.idphoto.ai.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telririx.lib.bean.ExpressBean;
import com.telririx.lib.bean.IdphotoBean;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.bean.IdphotoPrintBean;
import com.telririx.lib.bean.OrderInfoBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.StringUtils;

import app.database.UpgradeOpenHelper;
import app.database.DaoMaster;
import app.database.DaoSession;
import app.database.Express;
import app.database.Idphoto;
import app.database.IdphotoColor;
import app.database.IdphotoOrder;
import app.database.IdphotoOrderInfo;
import app.database.IdphotoPrint;
import app.database.IdphotoUser;
import app.database.SearchRecord;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class IdphotoDatabaseManager {
    public Context context;
    /**
     * Held in a volatile field so the double-checked locking in getInstance hands other threads a
     * fully constructed manager.
     */
    public static volatile IdphotoDatabaseManager instance;
    /**
     * Kept so openDatabase can reuse one helper; openDatabase rebuilds it from context if the
     * field is ever null.
     */
    public UpgradeOpenHelper openHelper;

    public DaoMaster daoMaster;
    public DaoSession daoSession;
    /**
     * Set only by updateOrderAddress, which needs a raw SQLiteDatabase for execSQL; other writes
     * go through the DAOs.
     */
    public SQLiteDatabase database;

    /**
     * Each DAO field stays null until its init method runs; the methods below call that init
     * first, directly or through a lookup they make, so these fields should not be read before
     * then.
     */
    public IdphotoDao idphotoDao;
    public IdphotoOrderDao idphotoOrderDao;
    public IdphotoUserDao idphotoUserDao;
    public SearchRecordDao searchRecordDao;
    public IdphotoOrderInfoDao idphotoOrderInfoDao;
    public ExpressDao expressDao;
    public IdphotoColorDao idphotoColorDao;
    public IdphotoPrintDao idphotoPrintDao;

    public IdphotoDatabaseManager(Context context) {
        this.context = context;
        openHelper = new UpgradeOpenHelper(context, "kuiruan_idphoto.db", null);
        // getWritableDatabase may create or upgrade the schema here, so building the manager can
        // do disk work on the calling thread.
        daoMaster = new DaoMaster(openDatabase());
        daoSession = daoMaster.newSession();
        // These are static QueryBuilder flags, so SQL text and bound values are logged for every
        // greenDAO query in the process, not only for this manager's queries.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass. The outer null check skips locking once the manager exists, and the inner
     * one stops two threads that both saw null from each building one.
     */
    public static IdphotoDatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IdphotoDatabaseManager.class) {
                if (instance == null) {
                    instance = new IdphotoDatabaseManager(context);
                }
            }
        }
        return instance;
    }

    public final SQLiteDatabase openDatabase() {
        if (openHelper == null) {
            openHelper = new UpgradeOpenHelper(context, "kuiruan_idphoto.db", null);
        }
        // SQLiteOpenHelper hands back the same open handle on repeated calls until it is closed,
        // so calling this more than once does not open new connections.
        return openHelper.getWritableDatabase();
    }

    /**
     * The init methods fetch a DAO from the shared session and cache it; repeated calls are cheap
     * because the session is asked only while the field is null.
     */
    public final void initExpressDao() {
        if (expressDao == null) {
            expressDao = daoSession.getExpressDao();
        }
    }

    public final void initIdphotoDao() {
        if (idphotoDao == null) {
            idphotoDao = daoSession.getIdphotoDao();
        }
    }

    public final void initColorDao() {
        if (idphotoColorDao == null) {
            idphotoColorDao = daoSession.getIdphotoColorDao();
        }
    }

    public final void initOrderDao() {
        if (idphotoOrderDao == null) {
            idphotoOrderDao = daoSession.getIdphotoOrderDao();
        }
    }

    public final void initPrintDao() {
        if (idphotoPrintDao == null) {
            idphotoPrintDao = daoSession.getIdphotoPrintDao();
        }
    }

    public final void initOrderInfoDao() {
        if (idphotoOrderInfoDao == null) {
            idphotoOrderInfoDao = daoSession.getIdphotoOrderInfoDao();
        }
    }

    public final void initUserDao() {
        if (idphotoUserDao == null) {
            idphotoUserDao = daoSession.getIdphotoUserDao();
        }
    }

    public final void initSearchDao() {
        if (searchRecordDao == null) {
            searchRecordDao = daoSession.getSearchRecordDao();
        }
    }

    /**
     * Inserts server colors missing locally and deletes local colors no longer on the server.
     */
    public void syncColors(List<IdphotoColorBean> list) {
        // A null or empty server list leaves the table untouched, so an empty response never wipes
        // local colors.
        if (list != null && list.size() != 0) {
            // Passing null returns every local color. Matched rows are removed from this list as
            // they are found, so whatever is left after the loop exists only locally.
            List<IdphotoColor> localColors = getColorsByIds(null);
            if (localColors == null) {
                localColors = new ArrayList<>();
            }
            int localSize = localColors.size();
            int remoteSize = list.size();
            int index = 0;
            for (int remoteIndex = 0; remoteIndex < remoteSize; remoteIndex++) {
                int localIndex;
                for (localIndex = 0; localIndex < localSize; localIndex++) {
                    // insertColor stored the server id in the sort column, so sort is the value
                    // compared with the remote id.
                    if (localColors.get(localIndex).getSort().longValue() == list.get(remoteIndex).getId()) {
                        localColors.remove(localIndex);
                        // The decrement keeps the not-found check below from firing on a match.
                        // Example with three local rows: a match at index 2 leaves localIndex 1
                        // and localSize 2, so they differ; without it both would be 2 and the
                        // color would be inserted a second time.
                        localIndex--;
                        localSize--;
                        break;
                    }
                }
                // not found locally
                if (localIndex == localSize) {
                    insertColor(list.get(remoteIndex));
                }
            }
            // Rows left here had no server counterpart and are removed by local primary key in one
            // IN delete; index starts at zero and is used only for this copy.
            if (localColors.size() > 0) {
                int staleSize = localColors.size();
                List<Long> staleIds = new ArrayList<>();
                for (; index < staleSize; index++) {
                    staleIds.add(localColors.get(index).getId());
                }
                deleteColors(staleIds);
            }
        }
    }

    /**
     * Inserts new server photo specs, updates changed ones and deletes local ones no longer on the server.
     */
    public void syncIdphotos(List<IdphotoBean> list) {
        if (list != null && list.size() != 0) {
            int index = 0;
            // queryIdphotos(false, null) returns all local specs; their rec-time order does not
            // affect matching.
            List<Idphoto> idphotoList = queryIdphotos(false, null);
            if (idphotoList == null) {
                idphotoList = new ArrayList<>();
            }
            int localSize = idphotoList.size();
            int remoteSize = list.size();
            for (int remoteIndex = 0; remoteIndex < remoteSize; remoteIndex++) {
                int localIndex = 0;
                while (localIndex < localSize) {
                    // insertIdphoto stores the server id in deleteTime, so that column is the
                    // match key; rows that do not match just advance the index.
                    if (idphotoList.get(localIndex).getDeleteTime().longValue() != list.get(remoteIndex).getId()) {
                        localIndex++;
                        continue;
                    }
                    // userId holds the stamp of the server updateTime written at the last insert
                    // or update, so the row is rewritten only when the server copy is newer.
                    // Example: a stored 1000 against a remote time stamping to 1200 calls
                    // updateIdphoto; equal stamps skip it.
                    if (idphotoList.get(localIndex).getUserId() < DateUtils.dateToStamp(list.get(remoteIndex).getUpdateTime())) {
                        updateIdphoto(list.get(remoteIndex), idphotoList.get(localIndex));
                    }
                    // The matched row is removed whether or not it was updated, so it is neither
                    // inserted again nor treated as stale; the decrement plays the same role as in
                    // syncColors.
                    idphotoList.remove(localIndex);
                    localIndex--;
                    localSize--;
                    break;
                }
                // not found locally
                if (localIndex == localSize) {
                    insertIdphoto(list.get(remoteIndex));
                }
            }
            // Specs still in the list exist only locally and are deleted by primary key.
            if (idphotoList.size() > 0) {
                int staleSize = idphotoList.size();
                List<Long> staleIds = new ArrayList<>();
                for (; index < staleSize; index++) {
                    staleIds.add(idphotoList.get(index).getId());
                }
                deleteIdphotos(staleIds);
            }
        }
    }

    /**
     * Inserts server print options missing locally and deletes local ones no longer on the server.
     */
    public void syncPrints(List<IdphotoPrintBean> list) {
        if (list != null && list.size() != 0) {
            // Every local print option is loaded; insertPrint stored each server id in the sort
            // column, which is the key compared below.
            List<IdphotoPrint> localPrints = getAllPrints();
            if (localPrints == null) {
                localPrints = new ArrayList<>();
            }
            int localSize = localPrints.size();
            int remoteSize = list.size();
            int index = 0;
            for (int remoteIndex = 0; remoteIndex < remoteSize; remoteIndex++) {
                int localIndex;
                for (localIndex = 0; localIndex < localSize; localIndex++) {
                    if (localPrints.get(localIndex).getSort().longValue() == list.get(remoteIndex).getId()) {
                        localPrints.remove(localIndex);
                        // As in syncColors, the decrement stops a match at the last position from
                        // also counting as not found.
                        localIndex--;
                        localSize--;
                        break;
                    }
                }
                // not found locally
                if (localIndex == localSize) {
                    insertPrint(list.get(remoteIndex));
                }
            }
            // Remaining options were not in the server list and are deleted by primary key.
            if (localPrints.size() > 0) {
                int staleSize = localPrints.size();
                List<Long> staleIds = new ArrayList<>();
                for (; index < staleSize; index++) {
                    staleIds.add(localPrints.get(index).getId());
                }
                deletePrints(staleIds);
            }
        }
    }

    public void deleteExpresses(List<Long> ids) {
        // Null or empty id lists are ignored, which also avoids an IN clause with no values. The
        // delete runs as plain SQL without detaching, so entities already loaded into the session
        // keep their cached copies.
        if (ids != null && ids.size() != 0) {
            initExpressDao();
            expressDao.queryBuilder().where(ExpressDao.Properties.Id.in(ids)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteIdphotos(List<Long> ids) {
        // Same contract as deleteExpresses, applied to the photo spec table.
        if (ids != null && ids.size() != 0) {
            initIdphotoDao();
            idphotoDao.queryBuilder().where(IdphotoDao.Properties.Id.in(ids)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteColors(List<Long> ids) {
        // Same contract as deleteExpresses, applied to the color table; syncColors is the caller
        // that feeds it stale ids.
        if (ids != null && ids.size() != 0) {
            initColorDao();
            idphotoColorDao.queryBuilder().where(IdphotoColorDao.Properties.Id.in(ids)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    public void deletePrints(List<Long> ids) {
        // Same contract as deleteExpresses, applied to the print option table.
        if (ids != null && ids.size() != 0) {
            initPrintDao();
            idphotoPrintDao.queryBuilder().where(IdphotoPrintDao.Properties.Id.in(ids)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Deletes orders whose cloud update time is more than 91 days ago.
     */
    public void deleteExpiredOrders() {
        initOrderDao();
        // 7862400 equals 91 × 86400, the seconds in 91 days; rows whose cloud update time is
        // strictly earlier than now minus that span are removed.
        long expireTime = DateUtils.getCurrentTime() - 7862400L;
        idphotoOrderDao.queryBuilder().where(IdphotoOrderDao.Properties.CloudUpdateTime.lt(expireTime)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public Express findExpressByCloudId(long cloudId) {
        // Non-positive cloud ids return null without touching the database. unique() returns null
        // for no match and throws if more than one row matches.
        if (cloudId <= 0L) {
            return null;
        }
        initExpressDao();
        return expressDao.queryBuilder().where(ExpressDao.Properties.CloudId.eq(cloudId)).unique();
    }

    public void deleteOrderInfoByOrderId(long orderId) {
        // Removes every info row of the order; non-positive ids do nothing.
        // insertOrderInfoFromPrint calls this first so it replaces an order's info instead of
        // adding to it.
        if (orderId <= 0L) {
            return;
        }
        initOrderInfoDao();
        idphotoOrderInfoDao.queryBuilder().where(IdphotoOrderInfoDao.Properties.OrderId.eq(orderId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void deleteOrderById(long id) {
        if (id <= 0L) {
            return;
        }
        initOrderDao();
        idphotoOrderDao.queryBuilder().where(IdphotoOrderDao.Properties.Id.eq(id)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public final SearchRecord findSearchRecord(String keyword, int type) {
        initSearchDao();
        // limit(1) means unique() sees at most one row, so duplicate keyword and type pairs return
        // one of them instead of throwing.
        return searchRecordDao.queryBuilder()
                .where(SearchRecordDao.Properties.KeyWord.eq(keyword), SearchRecordDao.Properties.Type.eq(type)).limit(1)
                .unique();
    }

    public IdphotoUser findUserByUnionid(String unionid) {
        // Empty or null unionid returns null before the DAO is initialised; saveUser relies on
        // this method to run initUserDao when the id is present.
        if (TextUtils.isEmpty(unionid)) {
            return null;
        }
        initUserDao();
        return idphotoUserDao.queryBuilder().where(IdphotoUserDao.Properties.Unionid.eq(unionid)).limit(1).unique();
    }

    public IdphotoColor getColorByCloudId(long cloudId) {
        // Unlike the order lookups, any cloud id, including zero or negative values, is queried.
        initColorDao();
        return idphotoColorDao.queryBuilder().where(IdphotoColorDao.Properties.CloudId.eq(cloudId)).unique();
    }

    public List<IdphotoColor> getColorsByCloudIds(List<String> cloudIds) {
        // Null is returned both for null or empty input and when the query throws; a query that
        // runs but matches nothing yields an empty list.
        if (cloudIds != null && cloudIds.size() != 0) {
            initColorDao();
            try {
                return idphotoColorDao.queryBuilder().where(IdphotoColorDao.Properties.CloudId.in(cloudIds)).list();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public List<IdphotoColor> getColorsByIds(List<String> ids) {
        initColorDao();
        // A null or empty id list returns every color, which is how syncColors loads the full
        // table.
        if (ids != null && ids.size() != 0) {
            return idphotoColorDao.queryBuilder().where(IdphotoColorDao.Properties.Id.in(ids)).list();
        }
        return idphotoColorDao.queryBuilder().list();
    }

    public IdphotoColor getColorById(long id) {
        initColorDao();
        return idphotoColorDao.queryBuilder().where(IdphotoColorDao.Properties.Id.eq(id)).unique();
    }

    public List<Express> getAllExpresses() {
        initExpressDao();
        return expressDao.queryBuilder().list();
    }

    public List<Idphoto> queryIdphotos(boolean recommendedOnly, String keyword) {
        initIdphotoDao();
        // Three modes: recommendedOnly returns rows with rec time above zero, newest rec time
        // first; otherwise an empty keyword returns every row in that order, and any other keyword
        // matches names containing it. Percent or underscore inside the keyword act as LIKE
        // wildcards.
        if (recommendedOnly) {
            QueryBuilder<Idphoto> builder = idphotoDao.queryBuilder();
            Property recTime = IdphotoDao.Properties.RecTime;
            return builder.where(recTime.gt(0)).orderDesc(recTime).list();
        }
        if (StringUtils.isEmpty(keyword)) {
            return idphotoDao.queryBuilder().orderDesc(IdphotoDao.Properties.RecTime).list();
        }
        return idphotoDao.queryBuilder().where(IdphotoDao.Properties.Name.like("%" + keyword + "%"))
                .orderDesc(IdphotoDao.Properties.RecTime).list();
    }

    public Idphoto getIdphotoById(long id) {
        initIdphotoDao();
        return idphotoDao.queryBuilder().where(IdphotoDao.Properties.Id.eq(id)).unique();
    }

    public Idphoto getIdphotoByCloudId(long cloudId) {
        initIdphotoDao();
        return idphotoDao.queryBuilder().where(IdphotoDao.Properties.CloudId.eq(cloudId)).unique();
    }

    public IdphotoOrder getOrderById(long id) {
        // Non-positive ids return null without a query.
        if (id <= 0L) {
            return null;
        }
        initOrderDao();
        return idphotoOrderDao.queryBuilder().where(IdphotoOrderDao.Properties.Id.eq(id)).unique();
    }

    public IdphotoOrder getOrderByCloudId(long cloudId) {
        // The update methods use this lookup; it returns null for non-positive ids, which those
        // methods then return too.
        if (cloudId <= 0L) {
            return null;
        }
        initOrderDao();
        return idphotoOrderDao.queryBuilder().where(IdphotoOrderDao.Properties.CloudId.eq(cloudId)).unique();
    }

    public IdphotoOrderInfo getOrderInfoByCloudId(long cloudId) {
        if (cloudId <= 0L) {
            return null;
        }
        initOrderInfoDao();
        return idphotoOrderInfoDao.queryBuilder().where(IdphotoOrderInfoDao.Properties.CloudId.eq(cloudId)).unique();
    }

    public List<IdphotoOrder> getAllOrders() {
        initOrderDao();
        // Newest orders first, ordered by local creation time.
        return idphotoOrderDao.queryBuilder().orderDesc(IdphotoOrderDao.Properties.CreateTime).list();
    }

    public IdphotoPrint getPrintByCloudId(long cloudId) {
        initPrintDao();
        return idphotoPrintDao.queryBuilder().where(IdphotoPrintDao.Properties.CloudId.eq(cloudId)).unique();
    }

    public List<IdphotoPrint> getAllPrints() {
        initPrintDao();
        return idphotoPrintDao.queryBuilder().list();
    }

    public Idphoto updateIdphoto(IdphotoBean bean, Idphoto idphoto) {
        // Both arguments must be non-null. Fields are copied with the same mapping as
        // insertIdphoto, but createTime and deleteTime are left alone, so the local creation stamp
        // and the stored server id survive the update.
        if (bean != null && idphoto != null) {
            initIdphotoDao();
            idphoto.setName(bean.getName());
            idphoto.setWidth(bean.getMw());
            idphoto.setHeight(bean.getMh());
            idphoto.setDpi(bean.getPw());
            idphoto.setPrintType(bean.getPh());
            idphoto.setColorId(bean.getDpi());
            idphoto.setRatio(bean.getPrice());
            idphoto.setType(bean.getEp());
            idphoto.setSort(bean.getTypesetting());
            idphoto.setCover(bean.getBgcolor());
            idphoto.setImageUrl(bean.getFs());
            idphoto.setThumbUrl(bean.getFf());
            idphoto.setIsVip(bean.getPrint());
            idphoto.setStatus(bean.getPId());
            // Any non-zero rec time is copied as is, negatives included, whereas insertIdphoto
            // stores zero for any rec time at or below zero.
            idphoto.setUpdateTime(bean.getRecTime() != 0L ? bean.getRecTime() : 0L);
            // Refreshing userId with the server update stamp lets syncIdphotos skip this row until
            // the server time moves forward again.
            idphoto.setUserId(DateUtils.dateToStamp(bean.getUpdateTime()));
            idphotoDao.update(idphoto);
            return idphoto;
        }
        return null;
    }

    public IdphotoOrder updateOrderType(long cloudId, int exType, float price) {
        // Only exType 0 or 1 with a positive cloud id is accepted; anything else, or no matching
        // order, returns null with nothing written.
        if (cloudId > 0L && (exType == 0 || exType == 1)) {
            initOrderDao();
            IdphotoOrder idphotoOrder = getOrderByCloudId(cloudId);
            if (idphotoOrder == null) {
                return null;
            }
            idphotoOrder.setType(exType);
            idphotoOrder.setTotalPrice(price);
            idphotoOrderDao.update(idphotoOrder);
            return idphotoOrder;
        }
        return null;
    }

    public Express insertExpress(ExpressBean bean) {
        if (bean == null) {
            return null;
        }
        initExpressDao();
        Express express = new Express();
        express.setName(bean.getName());
        // The bean id goes into the status column, which syncExpresses later compares with server
        // ids; createTime is the local insert time.
        express.setStatus(bean.getId());
        express.setCreateTime(DateUtils.getCurrentTime());
        expressDao.insert(express);
        return express;
    }

    public IdphotoOrder updateOrderState(long cloudId, int status) {
        // Accepts status 0, 1 or 2; only status 1 stamps payTime, so moving to 0 or 2 leaves any
        // earlier pay time in place.
        if (cloudId > 0L && (status == 0 || status == 1 || status == 2)) {
            initOrderDao();
            IdphotoOrder idphotoOrder = getOrderByCloudId(cloudId);
            if (idphotoOrder == null) {
                return null;
            }
            idphotoOrder.setStatus(status);
            if (status == 1) {
                idphotoOrder.setPayTime(DateUtils.getCurrentTime());
            }
            idphotoOrderDao.update(idphotoOrder);
            return idphotoOrder;
        }
        return null;
    }

    public IdphotoOrder updateOrderNote(long cloudId, String note) {
        // An empty note is rejected rather than clearing the stored one.
        if (cloudId > 0L && !StringUtils.isEmpty(note)) {
            initOrderDao();
            IdphotoOrder idphotoOrder = getOrderByCloudId(cloudId);
            if (idphotoOrder == null) {
                return null;
            }
            idphotoOrder.setNote(note);
            idphotoOrderDao.update(idphotoOrder);
            return idphotoOrder;
        }
        return null;
    }

    /**
     * Inserts server expresses missing locally and deletes local ones no longer on the server.
     */
    public void syncExpresses(List<ExpressBean> list) {
        if (list != null && list.size() != 0) {
            // All local expresses are loaded; the status column holds the server id written by
            // insertExpress and is the match key.
            List<Express> localExpresses = getAllExpresses();
            if (localExpresses == null) {
                localExpresses = new ArrayList<>();
            }
            int localSize = localExpresses.size();
            int remoteSize = list.size();
            int index = 0;
            for (int remoteIndex = 0; remoteIndex < remoteSize; remoteIndex++) {
                int localIndex;
                for (localIndex = 0; localIndex < localSize; localIndex++) {
                    if (localExpresses.get(localIndex).getStatus().longValue() == list.get(remoteIndex).getId()) {
                        localExpresses.remove(localIndex);
                        // Same decrement as the other sync methods: it keeps a match at the last
                        // index from being read as not found.
                        localIndex--;
                        localSize--;
                        break;
                    }
                }
                // not found locally
                if (localIndex == localSize) {
                    insertExpress(list.get(remoteIndex));
                }
            }
            // Expresses left over exist only locally and are deleted by primary key.
            if (localExpresses.size() > 0) {
                int staleSize = localExpresses.size();
                List<Long> staleIds = new ArrayList<>();
                for (; index < staleSize; index++) {
                    staleIds.add(localExpresses.get(index).getId());
                }
                deleteExpresses(staleIds);
            }
        }
    }

    public IdphotoOrderInfo updateOrderInfoStatus(long cloudId, int buyNum, String updateTime) {
        initOrderInfoDao();
        // cloudId is not checked here; getOrderInfoByCloudId returns null for non-positive ids and
        // that null is passed back. buyNum is written to paperType and the stamped server update
        // time to sort.
        IdphotoOrderInfo idphotoOrderInfo = getOrderInfoByCloudId(cloudId);
        if (idphotoOrderInfo != null) {
            idphotoOrderInfo.setPaperType(buyNum);
            idphotoOrderInfo.setSort(DateUtils.dateToStamp(updateTime));
            idphotoOrderInfoDao.update(idphotoOrderInfo);
            return idphotoOrderInfo;
        }
        return null;
    }

    public Idphoto insertIdphoto(IdphotoBean bean) {
        if (bean == null) {
            return null;
        }
        initIdphotoDao();
        // Bean getters feed setters with different names: for example the bean id lands in
        // deleteTime and the stamped server update time in userId, both of which syncIdphotos
        // reads back.
        Idphoto idphoto = new Idphoto();
        idphoto.setName(bean.getName());
        idphoto.setWidth(bean.getMw());
        idphoto.setHeight(bean.getMh());
        idphoto.setDpi(bean.getPw());
        idphoto.setPrintType(bean.getPh());
        idphoto.setColorId(bean.getDpi());
        idphoto.setRatio(bean.getPrice());
        idphoto.setType(bean.getEp());
        idphoto.setSort(bean.getTypesetting());
        idphoto.setCover(bean.getBgcolor());
        idphoto.setImageUrl(bean.getFs());
        idphoto.setThumbUrl(bean.getFf());
        idphoto.setIsVip(bean.getPrint());
        idphoto.setStatus(bean.getPId());
        idphoto.setUpdateTime(bean.getRecTime() > 0L ? bean.getRecTime() : 0L);
        idphoto.setUserId(DateUtils.dateToStamp(bean.getUpdateTime()));
        idphoto.setCreateTime(DateUtils.getCurrentTime());
        idphoto.setDeleteTime(bean.getId());
        idphotoDao.insert(idphoto);
        return idphoto;
    }

    /**
     * Updates the delivery contact of an order directly in SQL and drops the cached entities.
     */
    public void updateOrderAddress(long orderId, String name, String mobile, String addr) {
        // All four values must be present; any missing one skips the update entirely.
        if (orderId > 0L && !StringUtils.isEmpty(name) && !StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(addr)) {
            initOrderDao();
            initOrderInfoDao();
            (database = openDatabase())
                    .execSQL("update idphoto_order_info set name=?, mobile=?, addr=? where orderId=?",
                    new String[]{name, mobile, addr, "" + orderId});
            // execSQL bypasses greenDAO, so cached order and info entities would still show the
            // old name, mobile and address; detaching them makes later loads read fresh rows.
            idphotoOrderDao.detachAll();
            idphotoOrderInfoDao.detachAll();
        }
    }

    public IdphotoColor insertColor(IdphotoColorBean bean) {
        if (bean == null) {
            return null;
        }
        initColorDao();
        IdphotoColor idphotoColor = new IdphotoColor();
        // The bean's val goes to name and its name to code; the bean id is kept in sort, the key
        // syncColors matches on.
        idphotoColor.setName(bean.getVal());
        idphotoColor.setSort(bean.getId());
        idphotoColor.setCreateTime(DateUtils.getCurrentTime());
        idphotoColor.setCode(bean.getName());
        idphotoColorDao.insert(idphotoColor);
        return idphotoColor;
    }

    public IdphotoOrderInfo insertOrderInfo(long orderId, int paperType, int buyNum, String remark, int type, long keyId, long exId, TakeAddrBean addrBean) {
        initOrderInfoDao();
        IdphotoOrderInfo idphotoOrderInfo = new IdphotoOrderInfo();
        // Parameters are stored under other column names: buyNum in paperType, paperType in
        // status, remark in name, exId in payTime, type in printCount and keyId in expressId. No
        // argument is checked, and a null addrBean leaves the contact columns unset.
        idphotoOrderInfo.setOrderId(orderId);
        idphotoOrderInfo.setPaperType(buyNum);
        idphotoOrderInfo.setStatus(paperType);
        idphotoOrderInfo.setName(remark);
        idphotoOrderInfo.setPayTime(exId);
        idphotoOrderInfo.setPrintCount(type);
        idphotoOrderInfo.setExpressId(keyId);
        idphotoOrderInfo.setCreateTime(DateUtils.getCurrentTime());
        if (addrBean != null) {
            idphotoOrderInfo.setAddress(addrBean.getName());
            idphotoOrderInfo.setPhone(addrBean.getMobile());
            // Area and street address are joined into one string with the literal separator shown
            // between them.
            idphotoOrderInfo.setRemark(addrBean.getArea() + "&039" + addrBean.getAddr());
        }
        idphotoOrderInfoDao.insert(idphotoOrderInfo);
        return idphotoOrderInfo;
    }

    public IdphotoOrder updateOrderDetail(long cloudId, int payStatus, String address) {
        // Requires a positive cloud id, a positive payStatus and a non-empty address; on success
        // payTime is reset to the current time.
        if (cloudId > 0L && payStatus > 0 && !StringUtils.isEmpty(address)) {
            initOrderDao();
            IdphotoOrder idphotoOrder = getOrderByCloudId(cloudId);
            if (idphotoOrder == null) {
                return null;
            }
            idphotoOrder.setPayStatus(payStatus);
            idphotoOrder.setAddress(address);
            idphotoOrder.setPayTime(DateUtils.getCurrentTime());
            idphotoOrderDao.update(idphotoOrder);
            return idphotoOrder;
        }
        return null;
    }

    public IdphotoOrderInfo insertOrderInfoFromPrint(OrderPrintInfoBean bean, long orderId, String remark) {
        if (bean != null && orderId > 0L && !StringUtils.isEmpty(remark)) {
            deleteOrderInfoByOrderId(orderId);
            initOrderInfoDao();
            IdphotoOrderInfo idphotoOrderInfo = new IdphotoOrderInfo();
            // bean.getData() must be non-null; its id goes to updateTime and its stamped update
            // time to sort, the same columns updateOrderInfoStatus writes.
            idphotoOrderInfo.setUpdateTime(bean.getData().getId());
            idphotoOrderInfo.setSort(DateUtils.dateToStamp(bean.getData().getUpdateTime()));
            idphotoOrderInfo.setPaperType(bean.getData().getInfo().getBuyNum());
            idphotoOrderInfo.setName(remark);
            idphotoOrderInfo.setPrintCount(bean.getData().getType());
            idphotoOrderInfo.setExpressId((long) bean.getData().getKeyId());
            idphotoOrderInfo.setPayTime((long) bean.getData().getInfo().getExId());
            idphotoOrderInfo.setOrderId(orderId);
            // For type 8 the contact columns stay unset and getExpress() is never read.
            if (bean.getData().getType() != 8) {
                idphotoOrderInfo.setAddress(bean.getData().getExpress().getName());
                idphotoOrderInfo.setPhone(bean.getData().getExpress().getMobile());
                idphotoOrderInfo.setRemark(bean.getData().getExpress().getAddr());
            }
            idphotoOrderInfo.setCreateTime(DateUtils.getCurrentTime());
            idphotoOrderInfoDao.insert(idphotoOrderInfo);
            return idphotoOrderInfo;
        }
        return null;
    }

    public IdphotoOrder updateOrderPrice(IdphotoOrder idphotoOrder, float price) {
        if (idphotoOrder == null) {
            return null;
        }
        initOrderDao();
        // The given entity is written back whole, so any other unsaved changes made to it are
        // stored too.
        idphotoOrder.setTotalPrice(price);
        idphotoOrderDao.update(idphotoOrder);
        return idphotoOrder;
    }

    public IdphotoPrint insertPrint(IdphotoPrintBean bean) {
        if (bean == null) {
            return null;
        }
        initPrintDao();
        IdphotoPrint idphotoPrint = new IdphotoPrint();
        // num goes to paperType and the bean id to sort, the key syncPrints compares.
        idphotoPrint.setPaperType(bean.getNum());
        idphotoPrint.setPrice(bean.getPrice());
        idphotoPrint.setSort(bean.getId());
        idphotoPrint.setCreateTime(DateUtils.getCurrentTime());
        idphotoPrintDao.insert(idphotoPrint);
        return idphotoPrint;
    }

    public SearchRecord saveSearchRecord(String keyword, int type) {
        initSearchDao();
        // Empty keywords return null without writing. A new record stores the keyword, the current
        // time and the type passed through setCount; an existing one only has createTime
        // refreshed, which moves it to the front of loadSearchRecords' newest-first list.
        if (!StringUtils.isEmpty(keyword)) {
            SearchRecord searchRecord = findSearchRecord(keyword, type);
            if (searchRecord == null) {
                searchRecord = new SearchRecord();
                searchRecord.setCreateTime(DateUtils.getCurrentTime());
                searchRecord.setKeyword(keyword);
                searchRecord.setCount(type);
                searchRecordDao.insert(searchRecord);
            } else {
                searchRecord.setCreateTime(DateUtils.getCurrentTime());
                searchRecordDao.update(searchRecord);
            }
            return searchRecord;
        }
        return null;
    }

    public IdphotoUser saveUser(UserBean bean) {
        // Users already stored under the unionid are returned unchanged, so later bean values are
        // not written for them. idphotoUserDao is set by the findUserByUnionid call just before
        // the insert.
        if (bean != null && !TextUtils.isEmpty(bean.getUnionid())) {
            IdphotoUser idphotoUser = findUserByUnionid(bean.getUnionid());
            if (idphotoUser == null) {
                idphotoUser = new IdphotoUser();
                idphotoUser.setGender(bean.getUserType());
                idphotoUser.setNickname(bean.getNickname());
                idphotoUser.setCreateTime(DateUtils.getCurrentTime());
                if (bean.getUserInfo() != null) {
                    idphotoUser.setAvatar(bean.getUserInfo().getImgUrl());
                }
                // The unionid is written through setPhone.
                idphotoUser.setPhone(bean.getUnionid());
                idphotoUserDao.insert(idphotoUser);
            }
            return idphotoUser;
        }
        return null;
    }

    public IdphotoOrder insertOrder(OrderInfoBean bean, int count) {
        // Both order inserts start with status 0 and payStatus 0, keep the server id in updateTime
        // and the stamped server update time in payTime. This one also reads bean.getInfo() for
        // the type and copies isMatting into expressType, so getInfo() must be non-null.
        if (bean == null) {
            return null;
        }
        initOrderDao();
        IdphotoOrder idphotoOrder = new IdphotoOrder();
        idphotoOrder.setCount(count);
        idphotoOrder.setUpdateTime(bean.getId());
        idphotoOrder.setPayTime(DateUtils.dateToStamp(bean.getUpdateTime()));
        idphotoOrder.setType(bean.getInfo().getExType());
        idphotoOrder.setExpressId((long) bean.getKeyId());
        idphotoOrder.setOrderNo(bean.getNo());
        idphotoOrder.setStatus(0);
        idphotoOrder.setPrintCount(bean.getType());
        idphotoOrder.setPayStatus(0);
        idphotoOrder.setExpressType(bean.getIsMatting());
        idphotoOrder.setCreateTime(DateUtils.getCurrentTime());
        idphotoOrderDao.insert(idphotoOrder);
        return idphotoOrder;
    }

    public IdphotoOrder insertBasicOrder(OrderInfoBean bean, int count) {
        // Same as insertOrder minus type and expressType, so bean.getInfo() is never touched here.
        if (bean == null) {
            return null;
        }
        initOrderDao();
        IdphotoOrder idphotoOrder = new IdphotoOrder();
        idphotoOrder.setCount(count);
        idphotoOrder.setUpdateTime(bean.getId());
        idphotoOrder.setPayTime(DateUtils.dateToStamp(bean.getUpdateTime()));
        idphotoOrder.setExpressId((long) bean.getKeyId());
        idphotoOrder.setOrderNo(bean.getNo());
        idphotoOrder.setStatus(0);
        idphotoOrder.setPrintCount(bean.getType());
        idphotoOrder.setPayStatus(0);
        idphotoOrder.setCreateTime(DateUtils.getCurrentTime());
        idphotoOrderDao.insert(idphotoOrder);
        return idphotoOrder;
    }

    public List<SearchRecord> loadSearchRecords(int type) {
        initSearchDao();
        QueryBuilder<SearchRecord> builder = searchRecordDao.queryBuilder();
        Property typeProperty = SearchRecordDao.Properties.Type;
        QueryBuilder<SearchRecord> typeBuilder = builder.where(typeProperty.eq(type));
        Property[] orderProperties = new Property[1];
        Property createTimeProperty = orderProperties[0] = SearchRecordDao.Properties.CreateTime;
        // Returns at most six records of the type, newest createTime first.
        List<SearchRecord> records = typeBuilder.orderDesc(orderProperties).limit(6).list();
        // The delete uses strict less-than on the sixth record's time, so older rows go but rows
        // tying it stay. Example: with times 9, 8, 7, 6, 5, 5, 4 the list holds 9 through the
        // first 5, and only 4 is deleted; the second 5 survives.
        if (records.size() >= 6) {
            // keep only the six newest records of this type
            searchRecordDao.queryBuilder().where(createTimeProperty.lt(records.get(5).getCreateTime()), typeProperty.eq(type)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
        return records;
    }

    public void deleteSearchRecords(int type) {
        initSearchDao();
        // Removes every search record of the given type, leaving other types untouched.
        searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.Type.eq(type)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
