/*
 * Shared helpers for the order screen tests, which import them statically. db() fills the app's
 * database from the backend's catalogue lists. order() creates an order on the backend, stores it
 * with a price and an order info, and writes its cut-out file; paidOrder() then marks the stored
 * order paid. admin() changes an order's status and shipping on the backend, storageToken() keeps
 * an upload token, and the rest wait for toasts, read text and start screens.
 */
package cc.idphoto.ai.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.database.IdphotoOrder;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import com.google.gson.Gson;
import com.telririx.lib.api.ApiAskService;
import com.telririx.lib.bean.OrderInfoBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import config.PathConfig;
import image.BitmapUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Orders for the order screens' tests, made as the save and print screens make them: on the
 * backend stand-in (as the signed-in user, else as this install's guest), in the database with the
 * stand-in's catalogue, and with the cut-out photo in the order folder.
 */
final class OrderFixtures {
    /**
     * One client serves both the api calls and admin(), so they share its connections and
     * settings.
     */
    static final OkHttpClient http = new OkHttpClient();
    /**
     * Retrofit with a Gson converter over http. Every call below runs synchronously with execute()
     * and reads the body's data directly.
     */
    static final ApiAskService api = new Retrofit.Builder().baseUrl("https://backend.example/")
            .addConverterFactory(GsonConverterFactory.create()).client(http).build().create(ApiAskService.class);

    /** The app's database with the stand-in's catalogue. */
    static IdphotoDatabaseManager db() throws Exception {
        IdphotoDatabaseManager db = IdphotoDatabaseManager.getInstance(app());
        db.syncIdphotos(api.idphotoLists().execute().body().getData());
        db.syncColors(api.idphotoColorLists().execute().body().getData());
        db.syncPrints(api.idphotoPrintLists().execute().body().getData());
        // The express list too, which the logistics dialog looks couriers up in.
        db.syncExpresses(api.expressLists().execute().body().getData());
        return db;
    }

    /** An order of kind 8 (photo) or 9 (print) on spec 1, colour 2, with its photo "p<id>". */
    static IdphotoOrder order(IdphotoDatabaseManager db, int kind, int exType) throws Exception {
        // The timestamp is whole seconds as a string; photoId is this install's id and is also
        // sent as codeId.
        String photoId = SharedUtils.getPhotoID(app()), timestamp = System.currentTimeMillis() / 1000 + "";
        Map<String, Object> fields = new HashMap<>();
        fields.put("type", kind);
        fields.put("keyId", 1);
        fields.put("exType", exType);
        fields.put("sys", "android");
        fields.put("timestamp", timestamp);
        // state is derived by NativeUtils from the same id and timestamp that are sent alongside
        // it.
        fields.put("state", NativeUtils.getProjectState(photoId, timestamp));
        fields.put("codeId", photoId);
        // Guests create through createOrder with the package name, and a signed-in user through
        // createUserOrder with the token.
        OrderInfoBean bean = (UserContact.userBean == null ? api.createOrder("cc.idphoto.ai.app", fields)
                : api.createUserOrder(fields, Collections.singletonMap("token", UserContact.userBean.getToken()))).execute().body().getData();
        IdphotoOrder order = db.insertOrder(bean, 0);
        // The price is 9.9 for print orders and 2.88 for photo orders.
        db.updateOrderPrice(order, kind == 9 ? 9.9f : 2.88f);
        TakeAddrBean addr = new Gson().fromJson("{name:'张三',mobile:'13800000000',area:'北京市东城区',addr:'长安街1号'}", TakeAddrBean.class);
        // Only print orders get the address. The photo is named p<backend id>, matching the file
        // written below.
        db.insertOrderInfo(order.getId(), 0, 1, "p" + bean.getId(), kind, 1, 2, kind == 9 ? addr : null);
        Bitmap cutOut = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888); // transparent but the person below
        // A default Paint fills black, giving an opaque block 175 wide and 213 high in the lower
        // middle.
        new Canvas(cutOut).drawRect(60, 200, 235, 413, new Paint());
        BitmapUtils.saveBitmap(PathConfig.orderPhoto + "p" + bean.getId() + ".png", cutOut);
        // Read back so the caller sees the price and order info just stored.
        return db.getOrderById(order.getId());
    }

    /** An order paid earlier (stored as paid), with storage permission granted for saving it. */
    static IdphotoOrder paidOrder(IdphotoDatabaseManager db, int kind, int exType) throws Exception {
        IdphotoOrder order = order(db, kind, exType);
        // Paid is state 1, keyed by getUpdateTime like the other state updates.
        db.updateOrderState(order.getUpdateTime(), 1);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return db.getOrderById(order.getId());
    }

    /** Opens an order screen as the list opens it (type 4), the order's local id under the key. */
    static <T extends Activity> T open(Class<T> screen, String key, IdphotoOrder order) {
        Intent intent = new Intent(app(), screen).putExtra(key, order.getId()).putExtra("type", 4);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What only a test may do on the stand-in: set an order's status and shipping. */
    static void admin(IdphotoOrder order, String... pairs) throws Exception {
        // The backend knows the order by getUpdateTime. pairs run name, value, name, value, and an
        // odd count throws ArrayIndexOutOfBoundsException.
        FormBody.Builder form = new FormBody.Builder().add("id", "" + order.getUpdateTime());
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        // The response is closed unread, because the call only has to complete.
        http.newCall(new Request.Builder().url("https://backend.example/admin/order").post(form.build()).build()).execute().close();
    }

    /** The storage token that the home screen keeps. */
    static void storageToken() throws Exception {
        String timestamp = System.currentTimeMillis() / 1000 + "";
        Map<String, Object> fields = new HashMap<>();
        fields.put("stses", "img");
        fields.put("sys", "android");
        fields.put("timestamp", timestamp);
        fields.put("state", NativeUtils.getAliOSSState("", timestamp));
        // The token's img part is stored as JSON under the key "img".
        SharedUtils.setAliOssStsToken(app(), new Gson().toJson(api.aliStsToken("cc.idphoto.ai.app", fields).execute().body().getData().getImg()), "img");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void waitForToast(String text) throws InterruptedException {
        // Polls until the latest toast has exactly this text.
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void assertText(String expected, Activity activity, int id) {
        assertEquals(expected, Screens.text(activity, id));
    }

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private OrderFixtures() {
    }
}
