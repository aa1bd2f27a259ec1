/*
 * Robolectric tests for the print-order details screen. They cover the copy counter and its price
 * figures on an unpaid order, an order whose row is gone, and a paid order's logistics dialog,
 * photo saving and sharing. Orders come from the shared fixtures with type 9. The dialog text is
 * read from the view that a tap opens, so every check depends on the tap that comes before it.
 */
package cc.idphoto.ai.app.activity;

import static cc.idphoto.ai.app.activity.OrderFixtures.*;
import static cc.idphoto.ai.app.Screens.confirm;
import static cc.idphoto.ai.app.Screens.tap;
import static cc.idphoto.ai.app.Screens.text;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;


import app.database.IdphotoOrder;
import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import com.telririx.lib.bean.UserBean;
import config.PathConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderPrintDetailsActivityTest {

    @Test
    public void copiesChangeTheFeeAndTotalAndAreSavedBeforePaying() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder order = order(db, 9, 0);
        OrderPrintDetailsActivity activity = open(OrderPrintDetailsActivity.class, "id", order);
        // The recipient line is the name and mobile joined by two spaces, and the address line is
        // the area and street joined by one space.
        assertText("张三  13800000000", activity, R.id.nameText);
        assertText("北京市东城区 长安街1号", activity, R.id.addressText);
        // With one copy the unit price is 9.9 and the fee is 3.88, and the bindViews view carries
        // the order total of 9.90.
        assertText("¥9.9", activity, R.id.priceText);
        assertText("¥3.88", activity, R.id.shippingFeeText);
        assertText("¥9.90", activity, R.id.bindViews);

        // Each plus tap recomputes both figures: two copies give a total of 15.84 with a fee of
        // 7.84, and three copies give 20.79 with a fee of 12.79.
        tap(activity, R.id.plusBtn);
        assertText("¥15.84", activity, R.id.bindViews);
        assertText("¥7.84", activity, R.id.shippingFeeText);
        tap(activity, R.id.plusBtn);
        assertText("¥20.79", activity, R.id.bindViews);
        assertText("¥12.79", activity, R.id.shippingFeeText);
        // Minus takes the count back to two, so confirming must save the two-copy total of 15.84
        // and a buyNum of 2.
        tap(activity, R.id.minusBtn);
        tap(activity, R.id.confirmBtn);
        Screens.next(activity, OrderPayActivity.class);
        assertEquals(15.84f, db.getOrderById(order.getId()).getTotalPrice(), 0.001);
        assertEquals(2, api.orderDetails(order.getUpdateTime()).execute().body().getData().getInfo().getBuyNum());
    }

    @Test
    public void orderGoneFromTheDatabaseOpensAScreenThatLeadsNowhere() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder order = order(db, 9, 0);
        // The info rows are deleted before the order row, which leaves nothing for the screen to
        // load.
        db.deleteOrderInfoByOrderId(order.getId());
        db.deleteOrderById(order.getId());
        OrderPrintDetailsActivity activity = open(OrderPrintDetailsActivity.class, "id", order);
        tap(activity, R.id.confirmBtn);
        // With no order loaded, confirm starts no activity, and no exception is raised either.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidOrderWhoseDetailsFailShowsThePackingNotice() throws Exception {
        IdphotoDatabaseManager db = db();
        UserBean user = Accounts.signIn();
        IdphotoOrder order = paidOrder(db, 9, 0);
        Accounts.signInElsewhere(user); // the details are asked with a token gone stale
        OrderPrintDetailsActivity activity = open(OrderPrintDetailsActivity.class, "id", order);
        // The details field is set even when the call fails, so waiting for it ensures the failure
        // has been handled before the dialog is opened.
        waitFor(() -> activity.orderDetailsBean != null);

        tap(activity, R.id.cancelBtn);
        // Without details from the server, the logistics button shows a packing notice instead of
        // courier data.
        assertEquals("订单正在努力打包中,请耐心等待!", text(activity, R.id.tv_content));
    }

    @Test
    public void paidOrderShowsItsStoredLogisticsAndSavesThePhoto() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder order = paidOrder(db, 9, 0);
        // This stores courier id 1 and tracking number SF2002 locally, so the dialog can be filled
        // without the server.
        db.updateOrderDetail(order.getUpdateTime(), 1, "SF2002");
        OrderPrintDetailsActivity activity = open(OrderPrintDetailsActivity.class, "id", order);
        assertText("保存", activity, R.id.confirmBtn);

        tap(activity, R.id.cancelBtn);
        // The dialog lists the name of courier 1, the tracking number and a hint, on three lines.
        assertEquals("物流快递：顺丰速运\n快递单号：SF2002\n请自行查看物流状态", text(activity, R.id.tv_content));
        // Accepting closes the dialog so that the next tap reaches the screen.
        confirm(activity);

        tap(activity, R.id.confirmBtn);
        tap(activity, R.id.save_photo_save_text);
        File album = new File(PathConfig.picturesPath + order.getOrderNo());
        // Saving writes exactly one file into the order's album, and its name begins with '1'.
        waitFor(() -> album.list() != null && album.list().length == 1);
        assertEquals('1', album.list()[0].charAt(0));
        // in the order's own colour, though the export folder holds the spec's other colours too
        OrderPhotoDetailsActivityTest.assertBackground("#438EDB", Uri.fromFile(album.listFiles()[0]));
        // Sharing goes through the same popup and shares a picture in the same order colour.
        tap(activity, R.id.shareBtn);
        tap(activity, R.id.save_photo_share_text);
        Intent share = Screens.next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        OrderPhotoDetailsActivityTest.assertBackground("#438EDB", share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
