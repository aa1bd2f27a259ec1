/*
 * Tests the spec sheet screen: its text, its colour swatches and tips, and the two ways of getting
 * a photo that both end in starting the scan screen. setUp stores the specs through
 * IdphotoListsActivityTest and picks the one-inch spec. PhotoCamera replaces the device camera so
 * that the shutter returns a fixed JPEG. Each photo path taps a button, agrees in the permission
 * notice, and then feeds the started activity's result back to the sheet with receiveResult.
 * scannedPhoto reads the scan intent, checks it, and returns the path of the photo's copy.
 */
package cc.idphoto.ai.app.activity;

import static cc.idphoto.ai.app.Screens.open;
import static cc.idphoto.ai.app.Screens.text;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.utils.UserContact;
import com.telririx.photolib.fliter.PersonPhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.Idphoto;
import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.RadisView;
import config.PathConfig;

/**
 * Every Camera in these tests runs on PhotoCamera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdphotoDetailsActivityTest.PhotoCamera.class)
public class IdphotoDetailsActivityTest {
    /**
     * Built once, so the camera file and the scan's copy can be compared byte for byte.
     */
    private static final byte[] JPEG = jpeg();
    private final Application app = RuntimeEnvironment.getApplication();
    private IdphotoDatabaseManager db;
    private Idphoto spec;

    /** The device's camera: the shutter hands over a JPEG of a person. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The JPEG callback runs at once with the fixed bytes. The shutter and raw callbacks
            // are never called.
            jpeg.onPictureTaken(JPEG, null);
        }
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 300×400 person photo compressed at quality 90.
        PersonPhotos.draw(300, 400, new float[]{115, 100, 70, 90}).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() {
        db = IdphotoDatabaseManager.getInstance(app);
        IdphotoListsActivityTest.storeSpecs(db);
        // The first spec named 一寸 from the stored list.
        spec = db.queryIdphotos(false, "一寸").get(0);
    }

    private IdphotoDetailsActivity details() {
        return open(IdphotoDetailsActivity.class, new Intent(app, IdphotoDetailsActivity.class).putExtra("id", spec.getId()));
    }

    /** Taps a button of the spec sheet, agrees in the permission notice and lets the request be answered. */
    private static void tapAndAgree(IdphotoDetailsActivity details, int button) {
        details.findViewById(button).performClick();
        // The permission notice is a view in the window, so its OK is found through the decor
        // view.
        details.getWindow().getDecorView().findViewById(R.id.tv_ok).performClick();
        // Runs the permission flow that the agreement posts to the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photo the scan screen was started on, after checking it got the spec's id. */
    private String scannedPhoto(IdphotoDetailsActivity details) {
        // Consumes the next started intent, so it must be the scan screen and not an earlier one.
        Intent scan = shadowOf(details).getNextStartedActivity();
        assertEquals(DetectionScanActivity.class.getName(), scan.getComponent().getClassName());
        // The spec's id as a long, matching how the scan intent carries it.
        assertEquals((long) spec.getId(), scan.getLongExtra("id", 0));
        String photo = scan.getStringExtra("photoPath");
        assertTrue(photo.startsWith(PathConfig.photoOriginal));
        return photo;
    }

    @Test
    public void showsTheSpecSheetFetchingColoursAndTips() throws Exception {
        IdphotoDetailsActivity details = details();

        assertEquals("一寸", text(details, R.id.id_photo_name_text));
        assertEquals("25×35mm", text(details, R.id.id_photo_size_text));
        assertEquals("295×413px", text(details, R.id.id_photo_pixel_text));
        assertEquals("300dpi", text(details, R.id.id_photo_dpi_text));
        // Size, pixels, dpi and price are all shown as text from the stored spec.
        assertEquals("¥2.88", text(details, R.id.id_photo_price_text));
        // the local colour table is empty: the colours come from the backend, the tips too
        waitFor(() -> details.colorContainer.getChildCount() == 2 && details.strategyAdapter != null);
        // The first swatch is white, in ARGB with full alpha.
        assertEquals(0xFFFFFFFF, ((RadisView) details.colorContainer.getChildAt(0)).color);
        assertEquals(2, details.strategyAdapter.getRealCount());
        // The tip image URLs are also kept in the static UserContact.listStrategys.
        assertEquals(Arrays.asList("https://backend.example/strategy/strategy1.png", "https://backend.example/strategy/strategy2.png"), UserContact.listStrategys);
    }

    @Test
    public void theSpecsColoursAreFoundByTheirServerIds() {
        // stored in another order than the server numbers them
        db.syncColors(new Gson().fromJson("[{id:3,name:'#D9001B',val:'#D9001B'},{id:2,name:'#438EDB',val:'#438EDB'},{id:1,name:'#FFFFFF',val:'#FFFFFF'}]",
                new TypeToken<List<IdphotoColorBean>>() {}.getType()));
        IdphotoDetailsActivity details = details();

        // The colours are in the local table, so no backend call is needed and the swatches show
        // at once.
        assertEquals(2, details.colorContainer.getChildCount());
        // Blue (cloud id 2) comes first and white (cloud id 1) second, whatever order the rows
        // were stored in.
        assertEquals(0xFF438EDB, ((RadisView) details.colorContainer.getChildAt(0)).color);
        assertEquals(0xFFFFFFFF, ((RadisView) details.colorContainer.getChildAt(1)).color);
    }

    @Test
    public void takesAPhotoWithTheCameraAndStartsTheScan() throws Exception {
        // Granted up front so the permission request is answered without a system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        IdphotoDetailsActivity details = details();
        // In this test album_photo_layout is the button that leads to the camera screen.
        tapAndAgree(details, R.id.album_photo_layout);

        // The camera is started for a result, and its intent carries the spec's name.
        Intent cameraIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(IdphotoCameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        assertEquals("一寸", cameraIntent.getStringExtra("name"));
        IdphotoCameraActivity camera = open(IdphotoCameraActivity.class, cameraIntent);
        // The shutter goes through PhotoCamera, so the screen saves the JPEG and finishes with
        // RESULT_OK and the file path.
        camera.findViewById(R.id.camera_shutter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        String taken = result.getStringExtra("cameraPath");
        assertArrayEquals(JPEG, Files.readAllBytes(new File(taken).toPath()));

        // Hands the camera's result back to the sheet, which then starts the scan on its own copy
        // in the input folder.
        shadowOf(details).receiveResult(cameraIntent, Activity.RESULT_OK, result);
        assertArrayEquals(JPEG, Files.readAllBytes(new File(scannedPhoto(details)).toPath()));
        assertFalse("the camera's file is moved", new File(taken).exists());
    }

    @Test
    public void picksAPhotoFromTheGalleryAndStartsTheScanOrReportsItDamaged() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IdphotoDetailsActivity details = details();
        // In this test camera_photo_layout opens the picture selector.
        tapAndAgree(details, R.id.camera_photo_layout);
        Intent picker = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorSupporterActivity.class.getName(), picker.getComponent().getClassName());
        // Clears the picker intent, so the null check below sees only what the results start.
        shadowOf(details).clearNextStartedActivities();

        File picked = new File(app.getCacheDir(), "picked.jpeg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(JPEG);
        }
        // A path that was never written is reported as damaged, and the scan is not started.
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, chosen(new File(app.getCacheDir(), "gone.jpeg")));
        assertEquals("照片已损坏！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, chosen(picked));
        assertArrayEquals(JPEG, Files.readAllBytes(new File(scannedPhoto(details)).toPath()));
        // The picked file is copied, not moved, unlike the camera's file.
        assertTrue("the picked photo stays where it was", picked.exists());
    }

    /**
     * Builds the result intent the picture selector returns for one chosen JPEG.
     */
    private static Intent chosen(File file) {
        ArrayList<LocalMedia> media = new ArrayList<>();
        media.add(LocalMedia.generateLocalMedia(file.getPath(), "image/jpeg"));
        return PictureSelector.putIntentResult(media);
    }
}
