/*
 * Robolectric tests for the database manager against the on-device database file. They cover
 * syncing specs, colours, print templates and couriers from server lists, storing orders and their
 * info rows and updating them, expiring old orders, saving users, and keeping search history. The
 * manager is a singleton with a session cache, so each test starts a fresh instance in open(), and
 * restart() reopens it so that every check reads what was really written. Many columns hold fields
 * under different names, and the assertions show which server field lands in which getter.
 */
package cc.idphoto.ai.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.database.Idphoto;
import app.database.IdphotoOrder;
import app.database.IdphotoOrderInfo;
import app.database.IdphotoUser;
import app.database.SearchRecord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.bean.ExpressBean;
import com.telririx.lib.bean.IdphotoBean;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.bean.IdphotoPrintBean;
import com.telririx.lib.bean.OrderInfoBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.bean.UserBean;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdphotoDatabaseManagerTest {
    private final Gson gson = new Gson();
    private IdphotoDatabaseManager db;

    @Before
    public void open() {
        // Clearing the singleton makes getInstance build a new manager instead of reusing one from
        // an earlier test.
        IdphotoDatabaseManager.instance = null;
        db = IdphotoDatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A new manager on the same file, as after an app restart: nothing comes from the session cache. */
    private void restart() {
        // Closing the open helper before building a new manager means later reads go to the file,
        // not to the old session's cached entities.
        db.openHelper.close();
        open();
    }

    private <T> List<T> server(String json, Class<T> type) {
        // TypeToken builds the List<T> type at run time, which Gson needs to parse a JSON array
        // into typed beans.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    private IdphotoOrder photoOrder(long cloudId, String updateTime) {
        // The order has cloud id cloudId, number T1, type 8, spec keyId 11, matting 1 and exType
        // 1, and the second argument 2 becomes its count.
        return db.insertOrder(gson.fromJson("{id:" + cloudId + ",no:'T1',type:8,keyId:11,isMatting:1,updateTime:'"
                + updateTime + "',info:{exType:1}}", OrderInfoBean.class), 2);
    }

    private static String daysAgo(int days) {
        // The day length is a long, so the product is computed in long. For 92 days, 92 × 86400000
        // = 7,948,800,000 ms, which would overflow an int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void specSyncInsertsUpdatesAndDeletesByCloudId() {
        db.syncIdphotos(server("[{id:11,name:'一寸',pw:295,updateTime:'2024-01-01 00:00:00'},"
                + "{id:12,name:'二寸',updateTime:'2024-01-01 00:00:00'}]", IdphotoBean.class));
        // The second sync updates 11, because it is newer, inserts 13, and deletes 12, because it
        // is absent from the list.
        db.syncIdphotos(server("[{id:11,name:'小一寸',pw:260,updateTime:'2024-02-01 00:00:00'},"
                + "{id:13,name:'三寸',updateTime:'2024-01-01 00:00:00'}]", IdphotoBean.class));
        restart();

        assertEquals("小一寸", db.getIdphotoByCloudId(11).getName());
        // The server's pw value of 260 is stored in the dpi column.
        assertEquals(260, (int) db.getIdphotoByCloudId(11).getDpi());
        assertNull(db.getIdphotoByCloudId(12));
        assertNotNull(db.getIdphotoByCloudId(13));
    }

    @Test
    public void specColumnsReadBackUnderTheNamesTheScreensUse() {
        db.syncIdphotos(server("[{id:11,name:'一寸',mw:25,mh:35,pw:295,ph:413,dpi:300,price:9.9,ep:1,typesetting:1,"
                + "bgcolor:'1,2',fs:'10KB',ff:'JPG',print:1,pId:3,recTime:5,updateTime:'2024-01-01 00:00:00'},"
                + "{id:12,name:'二寸',updateTime:'2024-01-01 00:00:00'}]", IdphotoBean.class));
        restart();

        Idphoto spec = db.getIdphotoByCloudId(11);
        // The server fields map as mw to width, mh to height, pw to dpi, ph to printType, dpi to
        // colorId and price to ratio.
        assertEquals("25×35 295×413px 300dpi ¥9.9", spec.getWidth() + "×" + spec.getHeight() + " " + spec.getDpi() + "×"
                + spec.getPrintType() + "px " + spec.getColorId() + "dpi ¥" + spec.getRatio());
        // ep goes to type, typesetting to sort, bgcolor to cover, fs to imageUrl, ff to thumbUrl,
        // print to isVip and pId to status, and deleteTime reads back 11.
        assertEquals("1 1 1,2 10KB JPG 1 3 11", spec.getType() + " " + spec.getSort() + " " + spec.getCover() + " "
                + spec.getImageUrl() + " " + spec.getThumbUrl() + " " + spec.getIsVip() + " " + spec.getStatus() + " "
                + spec.getDeleteTime());
        // the recommended list holds the specs the server gives a recTime
        assertEquals(1, db.queryIdphotos(true, null).size());
        assertEquals(2, db.queryIdphotos(false, null).size());
    }

    @Test
    public void specIsRewrittenOnlyWhenTheServerCopyIsNewer() {
        db.syncIdphotos(server("[{id:11,name:'一寸',recTime:5,updateTime:'2024-02-01 00:00:00'}]", IdphotoBean.class));
        // An older updateTime is skipped, and so is an equal one, so only a strictly newer server
        // copy replaces the row.
        db.syncIdphotos(server("[{id:11,name:'旧',recTime:5,updateTime:'2024-01-01 00:00:00'}]", IdphotoBean.class));
        db.syncIdphotos(server("[{id:11,name:'同',recTime:5,updateTime:'2024-02-01 00:00:00'}]", IdphotoBean.class));
        restart();

        assertEquals("一寸", db.getIdphotoByCloudId(11).getName());
    }

    @Test
    public void colourSyncKeepsHexAndLabelApartAndDropsColoursTheServerLost() {
        db.syncColors(server("[{id:1,val:'#ffffff',name:'白'},{id:2,val:'#ff0000',name:'红'}]", IdphotoColorBean.class));
        db.syncColors(server("[{id:2,val:'#ff0000',name:'红'},{id:3,val:'#0000ff',name:'蓝'}]", IdphotoColorBean.class));
        restart();

        assertNull(db.getColorByCloudId(1));
        // The hex val is kept in the name column and the label in the code column.
        assertEquals("#ff0000", db.getColorByCloudId(2).getName());
        assertEquals("红", db.getColorByCloudId(2).getCode());
        // The colours are looked up by their cloud ids given as strings. Colour 1 has gone, but 2
        // and 3 are both there.
        assertEquals(2, db.getColorsByCloudIds(Arrays.asList("2", "3")).size());
    }

    @Test
    public void printTemplateSyncStoresSheetSizeAndPrice() {
        db.syncPrints(server("[{id:5,num:8,price:12.5},{id:6,num:4,price:6}]", IdphotoPrintBean.class));
        db.syncPrints(server("[{id:5,num:8,price:12.5}]", IdphotoPrintBean.class));
        restart();

        // num is stored as the paper type, and template 6 is removed because the second list
        // leaves it out.
        assertEquals(8, (int) db.getPrintByCloudId(5).getPaperType());
        assertEquals(12.5f, db.getPrintByCloudId(5).getPrice(), 0);
        assertNull(db.getPrintByCloudId(6));
    }

    @Test
    public void courierSyncFollowsTheServerList() {
        db.syncExpresses(server("[{id:7,name:'顺丰'},{id:8,name:'圆通'}]", ExpressBean.class));
        db.syncExpresses(server("[{id:8,name:'圆通'},{id:9,name:'中通'}]", ExpressBean.class));
        restart();

        // Courier 7 is dropped and 9 added, so two rows remain.
        assertNull(db.findExpressByCloudId(7));
        assertEquals("中通", db.findExpressByCloudId(9).getName());
        assertEquals(2, db.getAllExpresses().size());
    }

    @Test
    public void orderAndItsInfoRowsReadBackAsTheOrderScreensUseThem() {
        IdphotoOrder order = photoOrder(900, "2024-01-01 00:00:00");
        TakeAddrBean addr = new TakeAddrBean();
        addr.setName("张三");
        addr.setMobile("13800000000");
        addr.setArea("北京");
        addr.setAddr("长安街1号");
        // The arguments are the order id, 1, copies 2, the photo name, the order's type and spec,
        // colour 3, and the address.
        db.insertOrderInfo(order.getId(), 1, 2, "photo1", order.getPrintCount(), order.getExpressId(), 3L, addr);
        restart();

        IdphotoOrder stored = db.getOrderById(order.getId());
        // The order columns hold type in printCount, exType in type, the spec in expressId,
        // matting in expressType and the cloud id in updateTime.
        assertEquals("T1 type 8 exType 1 spec 11 matting 1 cloud 900 count 2", stored.getOrderNo() + " type "
                + stored.getPrintCount() + " exType " + stored.getType() + " spec " + stored.getExpressId() + " matting "
                + stored.getExpressType() + " cloud " + stored.getUpdateTime() + " count " + stored.getCount());
        IdphotoOrderInfo info = stored.getOrderInfos().get(0);
        // The info row holds copies in paperType, colour in payTime, the recipient name in address
        // and the mobile in phone, and remark holds the area and street joined by "&039".
        assertEquals("photo1 copies 2 colour 3 张三 13800000000 北京&039长安街1号", info.getName() + " copies "
                + info.getPaperType() + " colour " + info.getPayTime() + " " + info.getAddress() + " " + info.getPhone()
                + " " + info.getRemark());
    }

    @Test
    public void orderUpdatesReachTheStoredRows() {
        IdphotoOrder order = photoOrder(900, "2024-01-01 00:00:00");
        db.insertOrderInfo(order.getId(), 1, 1, "photo1", 8, 11L, 0L, null);
        db.updateOrderPrice(order, 12.5f);
        // The state, type, detail and note updates find the order by cloud id 900, while the price
        // and address updates use the entity or its local id.
        db.updateOrderState(900, 1);
        // updateOrderType also sets the total, so the 9.9 written here replaces the 12.5 written
        // two lines earlier.
        db.updateOrderType(900, 0, 9.9f);
        // The detail update stores the pay status and the tracking text, which reads back through
        // getAddress.
        db.updateOrderDetail(900, 2, "SF123");
        db.updateOrderNote(900, "https://img.example/1.png");
        db.updateOrderAddress(order.getId(), "李四", "13900000000", "上海&039南京路2号");
        restart();

        IdphotoOrder stored = db.getOrderByCloudId(900);
        assertEquals("status 1 pay 2 SF123 exType 0 ¥9.9 https://img.example/1.png", "status " + stored.getStatus()
                + " pay " + stored.getPayStatus() + " " + stored.getAddress() + " exType " + stored.getType() + " ¥"
                + stored.getTotalPrice() + " " + stored.getNote());
        IdphotoOrderInfo info = stored.getOrderInfos().get(0);
        assertEquals("李四 13900000000 上海&039南京路2号 photo1", info.getAddress() + " " + info.getPhone() + " "
                + info.getRemark() + " " + info.getName());
    }

    @Test
    public void updatesOutsideTheirRangesChangeNothing() {
        photoOrder(900, "2024-01-01 00:00:00");

        // A state outside 0–2, a type outside 0–1 and an unknown cloud id all return null and
        // leave the row at status 0 and type 1.
        assertNull(db.updateOrderState(900, 3));
        assertNull(db.updateOrderType(900, 2, 1f));
        assertNull(db.updateOrderState(901, 1));
        assertEquals(0, (int) db.getOrderByCloudId(900).getStatus());
        assertEquals(1, (int) db.getOrderByCloudId(900).getType());
    }

    @Test
    public void deletedOrderLeavesNoOrderAndNoInfoRows() {
        IdphotoOrder order = photoOrder(900, "2024-01-01 00:00:00");
        db.insertOrderInfo(order.getId(), 1, 1, "photo1", 8, 11L, 0L, null);
        // The info rows are deleted before the order, so no orphan info rows remain, as the count
        // of 0 checks.
        db.deleteOrderInfoByOrderId(order.getId());
        db.deleteOrderById(order.getId());
        restart();

        assertNull(db.getOrderById(order.getId()));
        assertEquals(0, db.daoSession.getIdphotoOrderInfoDao().count());
    }

    @Test
    public void ordersUntouchedFor91DaysExpireAndPaidOnesAreKept() {
        // The unpaid order at 92 days is removed, while the one at 90 days and the paid one at 92
        // days stay.
        long expired = photoOrder(900, daysAgo(92)).getId();
        long paid = photoOrder(901, daysAgo(92)).getId();
        long recent = photoOrder(902, daysAgo(90)).getId();
        // Status 1 marks order 901 as paid, and that is what keeps it from expiring.
        db.updateOrderState(901, 1);
        db.deleteExpiredOrders();
        restart();

        assertNull(db.getOrderById(expired));
        assertNotNull(db.getOrderById(paid));
        assertNotNull(db.getOrderById(recent));
    }

    @Test
    public void loggedInUserIsSavedOncePerUnionid() {
        UserBean bean = gson.fromJson("{unionid:'u1',nickname:'小明',userType:1,userInfo:{imgUrl:'https://a.example/1.png'}}",
                UserBean.class);
        long id = db.saveUser(bean).getId();
        restart();

        // Saving the same unionid again after a restart returns the existing row's id instead of
        // inserting a new one.
        assertEquals(id, (long) db.saveUser(bean).getId());
        IdphotoUser user = db.findUserByUnionid("u1");
        // The avatar comes from userInfo.imgUrl, and the gender column holds userType.
        assertEquals("小明 https://a.example/1.png 1", user.getNickname() + " " + user.getAvatar() + " " + user.getGender());
        // A user without a unionid is not saved, and null is returned.
        assertNull(db.saveUser(gson.fromJson("{nickname:'无'}", UserBean.class)));
    }

    @Test
    @Config(instrumentedPackages = "com.telririx.lib.utils") // DateUtils reads Robolectric's clock
    public void searchHistoryKeepsTheSixNewestKeywordsOfAType() {
        for (int i = 0; i < 7; i++) {
            db.saveSearchRecord("k" + i, 1);
            // Advancing the clock one second per save gives every record a distinct time, so the
            // newest-first order is fixed.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        // A keyword is kept per type, so k0 under type 2 is a separate row.
        db.saveSearchRecord("k0", 2);
        // Saving k1 again makes it the newest type-1 record instead of adding a duplicate.
        db.saveSearchRecord("k1", 1);

        List<SearchRecord> records = db.loadSearchRecords(1);
        assertEquals(6, records.size());
        // The newest first are k1, k6, k5, k4, k3 and k2, and k0, the oldest, is dropped once the
        // six-entry cap is passed.
        assertEquals("k1", records.get(0).getKeyword());
        assertEquals("k2", records.get(5).getKeyword());
        assertNull(db.findSearchRecord("k0", 1));
        // Trimming type 1 leaves the type-2 k0 in place.
        assertNotNull(db.findSearchRecord("k0", 2));
    }
}
