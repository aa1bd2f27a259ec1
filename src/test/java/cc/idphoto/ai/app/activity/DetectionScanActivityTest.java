/*
 * Drives the scan screen from a generated photo to its outputs. setUp stores a one-inch spec, and
 * scan() saves a photo into PathConfig.photoOriginal and opens the screen with the spec's database
 * id and the photo's path, as the spec sheet does. With one person, the analysis writes the crop,
 * the cut-out and the face data under one encryptKey and then enables the edit button. With no
 * person or two people, it shows an error dialog whose confirm deletes the working folders.
 */
package cc.idphoto.ai.app.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telririx.lib.bean.IdphotoBean;
import com.telririx.photolib.fliter.PersonPhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import config.PathConfig;
import image.BitmapUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetectionScanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private long specId;

    @Before
    public void setUp() {
        // a one-inch spec: 295x413 px
        specId = IdphotoDatabaseManager.getInstance(app).insertIdphoto(new Gson().fromJson(
                "{name:'一寸',mw:25,mh:35,pw:295,ph:413,id:7,updateTime:'2024-01-01 00:00:00'}", IdphotoBean.class)).getId();
    }

    /** Opens the scan screen as the spec sheet does, on a photo copied into the input folder. */
    private DetectionScanActivity scan(Bitmap photo) {
        // Every test writes the same file name, which the editor intent must pass on unchanged.
        String path = PathConfig.photoOriginal + "IMG_1.jpeg";
        BitmapUtils.saveBitmap(path, photo);
        Intent intent = new Intent(app, DetectionScanActivity.class).putExtra("id", specId).putExtra("photoPath", path);
        // setup() starts the analysis. It finishes on other threads, so results are awaited.
        return Robolectric.buildActivity(DetectionScanActivity.class, intent).setup().get();
    }

    @Test
    public void scanCutsOutTheOnePersonAndCropsToTheSpecThenOpensTheEditor() throws Exception {
        // A 600×800 photo with one person drawn in it.
        DetectionScanActivity scan = scan(PersonPhotos.draw(600, 800, new float[]{230, 200, 140, 180}));

        // The button is enabled only when the analysis has finished, so enabled marks that all
        // outputs are written.
        Screens.waitFor(() -> scan.tvApplyEdit.isEnabled());
        assertEquals("去编辑", scan.tvApplyEdit.getText().toString());
        // encryptKey is the shared base name of the crop, the white-background file, the face JSON
        // and the cut-out.
        String key = scan.encryptKey;
        Bitmap crop = BitmapFactory.decodeFile(PathConfig.idphotoPath + key + ".png");
        // adults: the spec's 413/295 less 0.12
        assertEquals(1.28f, crop.getHeight() / (float) crop.getWidth(), 0.01f);
        assertTrue(new File(PathConfig.widphotoPath + key + ".png").exists());
        assertTrue(new File(PathConfig.facePath + key + ".json").exists());
        Bitmap cutOut = BitmapFactory.decodeFile(PathConfig.originalPath + key + ".png");
        // Outside the person the cut-out is fully transparent, while (300, 700) lies inside the
        // figure and is opaque.
        assertEquals(0, Color.alpha(cutOut.getPixel(5, 5)));
        assertEquals(255, Color.alpha(cutOut.getPixel(300, 700)));

        scan.tvApplyEdit.performClick();
        // The editor gets the same spec id, the original photo path and the key of the files
        // written above.
        Intent edit = shadowOf(scan).getNextStartedActivity();
        assertEquals(IdphotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(specId, edit.getLongExtra("id", 0));
        assertEquals(PathConfig.photoOriginal + "IMG_1.jpeg", edit.getStringExtra("photoPath"));
        assertEquals(key, edit.getStringExtra("idphotoName"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void noPersonOrTwoPeopleEndInTheErrorDialogWhichCleansTheWorkingFolders() throws Exception {
        Bitmap empty = PersonPhotos.draw(600, 800);
        Bitmap two = PersonPhotos.draw(1000, 800, new float[]{130, 200, 140, 180}, new float[]{730, 200, 140, 180});
        // Each photo's expected error, by index: none gives the face error, and two give the faces
        // error.
        int[] errors = {R.string.physic_hand_face_err, R.string.physic_hand_faces_err};
        Bitmap[] photos = {empty, two};
        for (int i = 0; i < photos.length; i++) {
            // Each round writes the photo again, because the previous round's confirm deleted the
            // input folder.
            DetectionScanActivity scan = scan(photos[i]);
            View window = scan.getWindow().getDecorView();
            // The dialog is added asynchronously, so its content view is polled in the decor view.
            Screens.waitFor(() -> window.findViewById(R.id.tv_content) != null);
            assertEquals(app.getString(errors[i]), ((TextView) window.findViewById(R.id.tv_content)).getText().toString());
            assertFalse(scan.tvApplyEdit.isEnabled());

            window.findViewById(R.id.tv_confirm).performClick();
            assertTrue(scan.isFinishing());
            // Confirming deletes the input, crop and face folders as well as finishing the screen.
            assertFalse(new File(PathConfig.photoOriginal).exists());
            assertFalse(new File(PathConfig.idphotoPath).exists());
            assertFalse(new File(PathConfig.facePath).exists());
        }
    }
}
