/*
 * Drives the order list screen under Robolectric with orders the fixtures create on the backend
 * and store locally. Each test shifts createTime so the order it wants first becomes the newest,
 * which puts it in row 0. It starts MyOrderActivity, builds row views straight from the list
 * adapter and clicks their buttons. Checks cover which buttons paid and unpaid rows show, the
 * screens and extras those buttons start, cancelling, reloading on an event, the logistics dialog,
 * and saving or sharing a paid photo.
 */
package cc.idphoto.ai.app.activity;

import static cc.idphoto.ai.app.activity.OrderFixtures.*;
import static cc.idphoto.ai.app.Screens.confirm;
import static cc.idphoto.ai.app.Screens.tap;
import static cc.idphoto.ai.app.Screens.text;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.database.IdphotoOrder;
import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import config.PathConfig;
import event.EventMessage;
import org.greenrobot.eventbus.EventBus;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    /**
     * Asks the adapter for a new view of the row, passing no view to reuse, so each call binds the
     * row afresh from the list's current data.
     */
    private static View row(MyOrderActivity activity, int position) {
        ListView list = activity.findViewById(R.id.idphoto_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listShowsNewestFirstOpensDetailsByKindAndCancelsLocally() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder photo = order(db, 8, 0);
        IdphotoOrder print = order(db, 9, 0);
        // Marks the print order paid (state 1) locally. updateOrderState, admin and orderDetails
        // all key an order by getUpdateTime, not by its local id.
        db.updateOrderState(print.getUpdateTime(), 1);
        // Moving the photo order 60 seconds earlier makes the print order the newest, so the print
        // order is row 0 and the photo order row 1.
        photo.setCreateTime(photo.getCreateTime() - 60);
        db.idphotoOrderDao.update(photo);
        MyOrderActivity activity = Robolectric.setupActivity(MyOrderActivity.class);

        View first = row(activity, 0), second = row(activity, 1);
        assertEquals(print.getOrderNo(), ((android.widget.TextView) first.findViewById(R.id.order_item_no)).getText().toString());
        // A paid print row offers logistics and no payment, while the unpaid photo row offers
        // cancelling.
        assertEquals(View.VISIBLE, first.findViewById(R.id.order_item_logistics).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.order_item_pay).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.order_item_cancel).getVisibility());

        first.findViewById(R.id.order_item_detail).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPrintDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the local id under "id", while the pay screen below gets it
        // under "orderId".
        assertEquals((long) print.getId(), details.getLongExtra("id", 0));

        second.findViewById(R.id.order_item_pay).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals((long) photo.getId(), pay.getLongExtra("orderId", 0));

        second.findViewById(R.id.order_item_cancel).performClick();
        confirm(activity);
        waitForToast("取消订单成功");
        // Cancelling goes through a confirm dialog, and the stored status becomes 2.
        assertEquals(2, (int) db.getOrderById(photo.getId()).getStatus());

        // A third order plus the code 40002 event makes the list reload; the cancelled order stays
        // listed, so the count is 3.
        order(db, 8, 0);
        EventMessage changed = new EventMessage();
        changed.setCode(40002);
        EventBus.getDefault().post(changed);
        waitFor(() -> ((ListView) activity.findViewById(R.id.idphoto_list)).getCount() == 3);

        // The header's right button shows the notice about how long orders are kept.
        tap(activity, R.id.iv_head_right);
        assertEquals("订单有效期限为3个月，付费电子照订单请尽快保存！", text(activity, R.id.tv_content));
    }

    @Test
    public void logisticsAreAskedFromTheBackendUntilStored() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder packing = order(db, 9, 0), shipped = order(db, 9, 0);
        // The backend marks both orders status 1, but only shipped gets a courier (express_type 1)
        // and a number.
        admin(packing, "status", "1");
        admin(shipped, "status", "1", "express_type", "1", "express_no", "SF1001");
        db.updateOrderState(packing.getUpdateTime(), 1);
        db.updateOrderState(shipped.getUpdateTime(), 1);
        // Moving shipped 60 seconds later puts it in row 0 and packing in row 1.
        shipped.setCreateTime(shipped.getCreateTime() + 60);
        db.idphotoOrderDao.update(shipped);
        MyOrderActivity activity = Robolectric.setupActivity(MyOrderActivity.class);

        row(activity, 0).findViewById(R.id.order_item_logistics).performClick();
        // Tapping logistics fetches the shipping from the backend and stores the number in the
        // order's address field, which is what the wait watches.
        waitFor(() -> "SF1001".equals(db.getOrderById(shipped.getId()).getAddress()));
        assertEquals("物流快递：顺丰速运\n快递单号：SF1001\n请自行查看物流状态", text(activity, R.id.tv_content));
        // Confirming the dialog copies "courier name:number" to the clipboard.
        confirm(activity);
        assertEquals("顺丰速运:SF1001", activity.clipboardManager.getPrimaryClip().getItemAt(0).getText());

        row(activity, 1).findViewById(R.id.order_item_logistics).performClick();
        // Packing has no number yet, so its dialog shows the packing message instead.
        waitFor(() -> Screens.find(activity, R.id.tv_content) != null);
        assertEquals("订单正在努力打包中,请耐心等待!", text(activity, R.id.tv_content));
    }

    @Test
    public void logisticsNamingACourierMissingFromTheLocalListShowNoDialog() throws Exception {
        IdphotoDatabaseManager db = db();
        db.expressDao.delete(db.findExpressByCloudId(2)); // a courier the backend added since the list came
        IdphotoOrder shipped = order(db, 9, 0);
        admin(shipped, "status", "1", "express_type", "2", "express_no", "ZT3003");
        db.updateOrderState(shipped.getUpdateTime(), 1);
        MyOrderActivity activity = Robolectric.setupActivity(MyOrderActivity.class);

        row(activity, 0).findViewById(R.id.order_item_logistics).performClick();
        // The number is still stored, but with courier 2 gone from the local express list no
        // dialog appears.
        waitFor(() -> "ZT3003".equals(db.getOrderById(shipped.getId()).getAddress()));
        assertNull(Screens.find(activity, R.id.tv_content));
    }

    @Test
    public void paidPhotoOrderIsSavedToPicturesAndShared() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder paid = paidOrder(db, 8, 1);
        MyOrderActivity activity = Robolectric.setupActivity(MyOrderActivity.class);

        row(activity, 0).findViewById(R.id.order_item_save).performClick();
        tap(activity, R.id.save_photo_save_text);
        // The picture goes into a folder named by order number under the pictures path, as
        // p<updateTime>.png, with a p<updateTime>-1.jpeg beside it.
        File saved = new File(PathConfig.picturesPath + paid.getOrderNo() + "/p" + paid.getUpdateTime() + ".png");
        waitFor(saved::exists);
        assertTrue(new File(saved.getParent(), "p" + paid.getUpdateTime() + "-1.jpeg").exists());

        row(activity, 0).findViewById(R.id.order_item_save).performClick();
        tap(activity, R.id.save_photo_share_text);
        // Sharing starts an intent that wraps the send intent under EXTRA_INTENT, as a chooser
        // does; the inner action sends several files.
        Intent share = Screens.next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
    }
}
