/*
 * Robolectric tests that export a stored photo order with OrderImageExporter and check the files
 * it writes. setUp points PathConfig into the app's files directory, syncs one spec and two
 * colours, and saves a cut-out named p1. order() stores an order and an info row that refer to
 * that cut-out. export() blocks until either callback arrives and returns whether the export
 * succeeded.
 */
package io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import app.database.IdphotoOrder;
import callback.ExportCallback;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.bean.IdphotoBean;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.bean.OrderInfoBean;
import config.PathConfig;
import image.BitmapUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderImageExporterTest {
    private final Gson gson = new Gson();
    private IdphotoDatabaseManager db;
    private File root;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        db = IdphotoDatabaseManager.getInstance(app);
        root = app.getFilesDir();
        // Both paths must be set before saveBitmap below, which writes under orderPhoto.
        PathConfig.orderPhoto = root + "/order/photo/";
        PathConfig.orderOrigin = root + "/order/origi/";
        // Spec 11 is 30 by 40, and its bgcolor names colours 1 and 2, the two synced next.
        db.syncIdphotos(gson.fromJson("[{id:11,name:'一寸',pw:30,ph:40,price:2.88,bgcolor:'1,2',updateTime:'2024-01-01 00:00:00'}]",
                TypeToken.getParameterized(java.util.List.class, IdphotoBean.class).getType()));
        db.syncColors(gson.fromJson("[{id:1,val:'#FFFFFF',name:'白'},{id:2,val:'#438EDB',name:'蓝'}]",
                TypeToken.getParameterized(java.util.List.class, IdphotoColorBean.class).getType()));
        // The cut-out: transparent, with the person filling the lower half.
        Bitmap cut = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        // A default Paint draws opaque black, so rows 40 to 79 are black and rows 0 to 39 stay
        // transparent.
        new Canvas(cut).drawRect(0, 40, 60, 80, new android.graphics.Paint());
        BitmapUtils.saveBitmap(PathConfig.orderPhoto + "p1.png", cut);
    }

    private IdphotoOrder order(int exType, long specId, long colourId) {
        // The order number T501 becomes the export folder that the first test reads, and specId
        // goes in as keyId.
        IdphotoOrder order = db.insertOrder(gson.fromJson("{id:501,no:'T501',type:8,keyId:" + specId
                + ",updateTime:'2024-01-01 00:00:00',info:{exType:" + exType + "}}", OrderInfoBean.class), 0);
        db.insertOrderInfo(order.getId(), 0, 1, "p1", 8, specId, colourId, null);
        return db.getOrderById(order.getId());
    }

    /** Runs an export and tells whether it reported success. */
    private boolean export(IdphotoOrder order) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        boolean[] success = new boolean[1];
        OrderImageExporter.exportOrderPhotos(order, RuntimeEnvironment.getApplication(), new ExportCallback() {
            @Override
            public void onExportSuccess() {
                success[0] = true;
                done.countDown();
            }

            @Override
            public void onExportFailed() {
                done.countDown();
            }
        });
        // Fails after 20 seconds if neither callback runs, rather than hanging the run.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return success[0];
    }

    @Test
    public void multiColourOrderGetsItsPhotoAtSpecSizeOnItsColourAndTheOtherColours() throws Exception {
        assertTrue(export(order(1, 11, 2)));

        File dir = new File(PathConfig.orderPhoto + "T501/");
        Bitmap photo = BitmapFactory.decodeFile(dir + "/p1.png");
        // The 60 by 80 cut-out is scaled to spec 11's 30 by 40, which halves each side.
        assertEquals(30, photo.getWidth());
        assertEquals(40, photo.getHeight());
        // Point (15,5) lies in the transparent top half, so it shows colour 2; (15,35) maps to
        // about row 70, in the black part.
        assertEquals(Color.parseColor("#438EDB"), photo.getPixel(15, 5));
        assertEquals(Color.BLACK, photo.getPixel(15, 35));
        // Colour 1 is the spec's other colour, so it gets a copy; the order's own colour 2 does
        // not.
        assertTrue(new File(dir, "p1-1.jpeg").exists());
        assertFalse(new File(dir, "p1-2.jpeg").exists());
    }

    @Test
    public void missingSpecFailsTheExport() throws Exception {
        // Spec 99 was never synced, so the exporter must report failure rather than time out.
        assertFalse(export(order(0, 99, 2)));
    }
}
