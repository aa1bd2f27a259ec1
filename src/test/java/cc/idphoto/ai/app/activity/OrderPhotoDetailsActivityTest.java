/*
 * Robolectric tests that drive the photo-order details screen against a local database and the
 * shared order fixtures, then check the views, the stored order and the server's copy of the
 * order. Unpaid orders show their spec and price and can switch to multi-colour or be cancelled.
 * Paid orders export their standard and large photos, upload a photo for the mini program, and
 * share one exported colour at a time. Each test builds its order through db(), order() or
 * paidOrder(), then opens the screen with the order passed under the "id" extra, so the fixture
 * data must exist before open() is called.
 */
package cc.idphoto.ai.app.activity;

import static cc.idphoto.ai.app.activity.OrderFixtures.*;
import static cc.idphoto.ai.app.Screens.confirm;
import static cc.idphoto.ai.app.Screens.find;
import static cc.idphoto.ai.app.Screens.tap;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import app.database.IdphotoOrder;
import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import com.telririx.lib.utils.SharedUtils;
import config.PathConfig;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderPhotoDetailsActivityTest {

    @Test
    public void unpaidOrderShowsItsSpecAndSavesTheMultiColourChoiceBeforePaying() throws Exception {
        IdphotoDatabaseManager db = db();
        // The base multi price set here is the surcharge added when the multi-colour option is
        // tapped, so the total later moves from 2.88 to 3.88.
        SharedUtils.setBaseMultiPrice(app(), 1.0f);
        // The third argument is 0 here, while the multi-colour share test passes 1 and gets three
        // colours.
        IdphotoOrder order = order(db, 8, 0);
        OrderPhotoDetailsActivity activity = open(OrderPhotoDetailsActivity.class, "id", order);
        assertText("一寸", activity, R.id.id_tv_title);
        assertText("295×413px | 25×35mm", activity, R.id.id_tv_size);
        assertText("3种底色", activity, R.id.id_tv_bg_num);
        assertText("¥2.88", activity, R.id.id_tv_total_price);
        assertText("去支付", activity, R.id.id_tv_save);
        // The photo area is filled with the order's background colour, the same value the
        // print-order test finds in the saved picture.
        assertEquals(Color.parseColor("#438EDB"), ((ColorDrawable) activity.findViewById(R.id.id_rl_img).getBackground()).getColor());

        // Tapping the multi option adds the base multi price to the single-colour total: 2.88 +
        // 1.00 = 3.88.
        tap(activity, R.id.id_img_multi);
        assertText("¥3.88", activity, R.id.id_tv_total_price);
        // Paying writes the choice before the pay screen opens: the local row's type and total,
        // and the server order's exType, must all already show the multi-colour choice.
        tap(activity, R.id.id_tv_save);
        Screens.next(activity, OrderPayActivity.class);
        assertEquals(1, (int) db.getOrderById(order.getId()).getType());
        assertEquals(3.88f, db.getOrderById(order.getId()).getTotalPrice(), 0.001);
        // The server is looked up by the order's updateTime, which holds the order's cloud id in
        // this schema.
        assertEquals(1, api.orderDetails(order.getUpdateTime()).execute().body().getData().getInfo().getExType());
    }

    @Test
    public void orderWhoseSpecLeftTheCatalogueShowsItsTotal() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder order = order(db, 8, 0);
        // The order's spec has cloud id 1, so deleting it leaves the order pointing at a spec the
        // catalogue no longer has.
        db.idphotoDao.delete(db.getIdphotoByCloudId(1L));
        OrderPhotoDetailsActivity activity = open(OrderPhotoDetailsActivity.class, "id", order);
        // With no spec row, the title falls back to a fixed label, while the total still comes
        // from the order itself.
        assertText("原图尺寸", activity, R.id.id_tv_title);
        assertText("¥2.88", activity, R.id.id_tv_total_price);
    }

    @Test
    public void cancellingIsLocalAndOffersResubmitting() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder order = order(db, 8, 0);
        OrderPhotoDetailsActivity activity = open(OrderPhotoDetailsActivity.class, "id", order);
        // On an unpaid order the share button is the cancel action, and it only takes effect after
        // the confirm dialog is accepted.
        tap(activity, R.id.id_tv_share);
        confirm(activity);
        // Status 2 is the cancelled state in the local row. The cancel button hides and the save
        // button turns into resubmit.
        assertEquals(2, (int) db.getOrderById(order.getId()).getStatus());
        assertEquals(View.GONE, activity.findViewById(R.id.id_tv_share).getVisibility());
        assertText("重新提交", activity, R.id.id_tv_save);
        // The server order stays at status 0, which shows that cancelling never reaches the
        // backend.
        assertEquals(0, api.orderDetails(order.getUpdateTime()).execute().body().getData().getStatus());
    }

    @Test
    public void paidOrderSavesItsStandardAndLargePhotos() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder order = paidOrder(db, 8, 0);
        OrderPhotoDetailsActivity activity = open(OrderPhotoDetailsActivity.class, "id", order);
        assertText("分享", activity, R.id.id_tv_share);
        assertText("保存", activity, R.id.id_tv_save);

        // Exports go under the pictures path in a folder named by order number, with one subfolder
        // per size, and each file is named "p" plus the cloud id.
        String album = PathConfig.picturesPath + order.getOrderNo() + "/", name = "p" + order.getUpdateTime() + ".png";
        tap(activity, R.id.id_tv_save);
        // The save option of the popup writes the standard-size copy into the inch subfolder.
        tap(activity, R.id.save_photo_save_text);
        waitFor(() -> new File(album + "inch/" + name).exists());
        tap(activity, R.id.id_tv_save);
        // The popup's share option writes the large copy into the orig subfolder instead.
        tap(activity, R.id.save_photo_share_text);
        waitFor(() -> new File(album + "orig/" + name).exists());
        // The large copy is 590 px wide, twice the 295 px width of the standard spec.
        assertEquals(590, android.graphics.BitmapFactory.decodeFile(album + "orig/" + name).getWidth());
    }

    @Test
    public void paidOrderOpensTheMiniProgramAfterUploadingItsPhoto() throws Exception {
        IdphotoDatabaseManager db = db();
        IdphotoOrder order = paidOrder(db, 8, 0);
        // The "1" flag sends the share action to the mini program, and storageToken() prepares the
        // upload the mini program path needs.
        SharedUtils.setIsMp(app(), "1");
        storageToken();
        OrderPhotoDetailsActivity activity = open(OrderPhotoDetailsActivity.class, "id", order);
        tap(activity, R.id.id_tv_share);
        tap(activity, R.id.tv_mail);
        // The note column is empty until the upload finishes, so it signals that the asynchronous
        // upload is done.
        waitFor(() -> db.getOrderById(order.getId()).getNote() != null);
        // The uploaded URL is stored both locally as the note and on the server as exImgUrl, and
        // the two must match.
        assertEquals(db.getOrderById(order.getId()).getNote(),
                api.orderDetails(order.getUpdateTime()).execute().body().getData().getInfo().getExImgUrl());
        assertTrue(db.getOrderById(order.getId()).getNote().endsWith("/p" + order.getUpdateTime() + ".png"));
        // The file uploaded from the local order-photo folder is the 295 px standard-size photo.
        assertEquals(295, BitmapFactory.decodeFile(PathConfig.orderPhoto + "p" + order.getUpdateTime() + ".png").getWidth());
    }

    @Test
    public void userOrderGoesToTheMiniProgramWhileTheAppHoldsNoUser() throws Exception {
        IdphotoDatabaseManager db = db();
        Accounts.signIn();
        IdphotoOrder order = paidOrder(db, 8, 0);
        Accounts.signedOut(); // as when this screen comes back first after the app was killed
        SharedUtils.setIsMp(app(), "1");
        storageToken();
        OrderPhotoDetailsActivity activity = open(OrderPhotoDetailsActivity.class, "id", order);
        tap(activity, R.id.id_tv_share);
        tap(activity, R.id.tv_mail);
        // The note is still written with no user in the running app, so the upload does not depend
        // on a signed-in session.
        waitFor(() -> db.getOrderById(order.getId()).getNote() != null);
    }

    @Test
    public void paidMultiColourOrderSharesTheChosenColour() throws Exception {
        IdphotoDatabaseManager db = db();
        // An exType of 1 makes this a paid multi-colour order whose export holds three colours.
        IdphotoOrder order = paidOrder(db, 8, 1);
        OrderPhotoDetailsActivity activity = open(OrderPhotoDetailsActivity.class, "id", order);
        // Each pass through the loop shares one of the three colours, chosen by list position 0, 1
        // and 2.
        for (int label = 0; label < 3; label++) {
            tap(activity, R.id.id_tv_share);
            tap(activity, R.id.save_photo_save_text);
            // The colour list appears only after the export finishes, so the test waits until the
            // list is both attached and shown.
            waitFor(() -> find(activity, R.id.share_color_list_view) != null && find(activity, R.id.share_color_list_view).isShown());
            ListView colours = (ListView) find(activity, R.id.share_color_list_view);
            assertEquals(3, colours.getCount());
            // The position and the id are both the label index, and a null view is enough for the
            // click listener here.
            colours.performItemClick(null, label, label);
            // The started intent is a chooser, and the real send intent sits inside its
            // EXTRA_INTENT.
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The shared image's corner must match the colour label at the clicked position.
            assertBackground(colours.getItemAtPosition(label).toString(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // an export cut short before the last colour (the app killed): that colour is not offered
        new File(PathConfig.orderPhoto + order.getOrderNo() + "/p" + order.getUpdateTime() + "-3.jpeg").delete();
        // A fresh screen rescans the export folder, so with the third colour's file gone only two
        // colours are listed.
        OrderPhotoDetailsActivity again = open(OrderPhotoDetailsActivity.class, "id", order);
        tap(again, R.id.id_tv_share);
        tap(again, R.id.save_photo_save_text);
        waitFor(() -> find(again, R.id.share_color_list_view) != null && find(again, R.id.share_color_list_view).isShown());
        assertEquals(2, ((ListView) find(again, R.id.share_color_list_view)).getCount());
    }

    /** The shared picture's corner is the colour (within JPEG's error). */
    static void assertBackground(String colour, Uri picture) throws Exception {
        try (InputStream in = app().getContentResolver().openInputStream(picture)) {
            // The pixel at (2, 2) stays clear of the very edge of the photo yet still falls in the
            // background.
            int expected = Color.parseColor(colour), pixel = BitmapFactory.decodeStream(in).getPixel(2, 2);
            // Only the blue, green and red bytes (shifts 0, 8 and 16) are compared, and alpha is
            // skipped. Each must differ by less than 8. For example, an expected red of 0x43 (67)
            // accepts 72 but rejects 75.
            for (int shift = 0; shift < 24; shift += 8) {
                assertTrue(colour + " " + Integer.toHexString(pixel), Math.abs((expected >> shift & 255) - (pixel >> shift & 255)) < 8);
            }
        }
    }
}
