/*
 * Drives the pay screen and the web pay page with orders from the fixtures. payOnTheWeb taps pay
 * and catches the web page started for a result. It lets the test change the backend while the
 * user would be paying, then returns code 1 as the page does on leaving and confirms the dialog
 * that follows. Whether the order then counts as paid depends on the backend status, so one test
 * leaves it unpaid and the other marks it paid in between.
 */
package cc.idphoto.ai.app.activity;

import static cc.idphoto.ai.app.activity.OrderFixtures.*;
import static cc.idphoto.ai.app.Screens.confirm;
import static cc.idphoto.ai.app.Screens.tap;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.database.IdphotoOrder;
import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;

import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

    /** Pays on the web page: the pay screen opens it, and the user comes back and says it is done. */
    private static Intent payOnTheWeb(OrderPayActivity activity, Runnable whilePaying) throws Exception {
        tap(activity, R.id.pay_button);
        ShadowActivity screen = shadowOf(activity);
        // The page is started for a result, so the wait is for that record rather than for a plain
        // start.
        waitFor(() -> screen.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult web = screen.getNextStartedActivityForResult();
        assertEquals(WebPayActivity.class.getName(), web.intent.getComponent().getClassName());
        whilePaying.run();
        // Code 1 is what the page returns however it is left, as the last test shows, so it says
        // nothing about payment itself.
        screen.receiveResult(web.intent, Activity.RESULT_OK, new Intent().putExtra("code", 1));
        confirm(activity);
        return web.intent;
    }

    @Test
    public void leavingThePayPageUnpaidTellsThePaymentFailed() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder order = order(db, 8, 0);
        OrderPayActivity activity = open(OrderPayActivity.class, "orderId", order);
        // The price shown is the 2.88 that the fixture stored.
        assertText("2.88", activity, R.id.price_row_text_value);

        tap(activity, R.id.layout_wxpay);
        // Choosing the wx pay option toasts that the app is not installed.
        waitForToast("未安装微信");
        Intent web = payOnTheWeb(activity, () -> { });
        // The page URL names the ali channel and the order number.
        assertTrue(web.getStringExtra("url").startsWith("https://backend.example/pay/h5?channel=ali&no=" + order.getOrderNo()));
        waitForToast("支付失败，请重新支付");
        // The order is unpaid on the backend, so the local status stays 0.
        assertEquals(0, (int) db.getOrderById(order.getId()).getStatus());
    }

    @Test
    public void paidPrintOrderUploadsItsPictureAndOpensItsDetails() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder order = order(db, 9, 0);
        // The upload that follows payment needs the storage token to be kept first.
        storageToken();
        OrderPayActivity activity = open(OrderPayActivity.class, "orderId", order);

        payOnTheWeb(activity, () -> {
            try {
                // Marks the order paid on the backend while the page is open.
                admin(order, "status", "1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitForToast("支付成功");
        assertEquals(1, (int) db.getOrderById(order.getId()).getStatus());
        waitFor(activity::isFinishing);
        // A paid print order finishes the pay screen and opens its details.
        assertEquals(OrderPrintDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The backend's image URL for the order must answer 200, which shows the picture was
        // uploaded.
        String url = api.orderDetails(order.getUpdateTime()).execute().body().getData().getInfo().getImgUrl();
        try (Response picture = http.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, picture.code());
        }
    }

    @Test
    public void leavingTheWebPayPageReturnsCodeOne() throws Exception {
        Intent intent = new Intent(app(), WebPayActivity.class).putExtra("url", "https://backend.example/pay/h5?no=T1");
        WebPayActivity page = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
        tap(page, R.id.iv_head_back);
        // Leaving by the back button still gives RESULT_OK with code 1.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("code", 0));
    }
}
