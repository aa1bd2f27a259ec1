/*
 * Tests the crop geometry of PhotoProcessing. cropBitmap runs on a drawn PersonPhotos picture and
 * reports through the Results callback, while crop() calls getCropData directly and the returned
 * map is read. Faces are built by Gson from JSON with x, y, width and height, so no face detector
 * runs. JUnit makes a new test object for each test, so every test gets its own Results and starts
 * with them empty.
 */
package com.telririx.photolib.fliter;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.telririx.photolib.fliter.data.PersonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import callback.EditCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoProcessingTest {

    /**
     * Keeps only what onCropped reports; the other callbacks do nothing, and ok stays null until
     * onCropped runs.
     */
    private static class Results implements EditCallback {
        Bitmap crop, marked;
        int cropWidth, cropHeight, belowFace;
        Boolean ok;
        String msg;

        public void onFaceAnalyzed(List<MLFace> faces, boolean isSuccess, String msg) {
        }

        public void onSegmented(MLImageSegmentation segmentation, boolean isSuccess, String msg) {
        }

        public void onCropped(Bitmap crop, Bitmap marked, int width, int height, int belowFace, int flag, boolean isSuccess, String msg) {
            this.crop = crop;
            this.marked = marked;
            cropWidth = width;
            cropHeight = height;
            this.belowFace = belowFace;
            ok = isSuccess;
            this.msg = msg;
        }

        public void onCropValidated(boolean isValid) {
        }
    }

    private final Results results = new Results();
    private final PhotoProcessing processing = PhotoProcessing.getInstance(results);

    private static MLFace face(float x, float y, float width, float height) {
        return new Gson().fromJson("{x:" + x + ",y:" + y + ",width:" + width + ",height:" + height + "}", MLFace.class);
    }

    private Map crop(float x, float y, float w, float h, float ratio, float maxW, float maxH, boolean child) {
        PersonData area = new PersonData();
        // The person area covers the whole picture, maxW by maxH.
        area.setWidth(maxW);
        area.setHeight(maxH);
        return processing.getCropData(face(x, y, w, h), area, ratio, maxW, maxH, child);
    }

    @Test
    public void cropEndsHalfAFaceBelowTheChinAndWatermarksOnlyBelowTheFace() {
        Bitmap photo = PersonPhotos.draw(600, 800, new float[]{200, 200, 200, 250});

        // a 295x413 px spec: ratio 1.4, less 0.12 for adults; top margin 0.66 face heights
        processing.cropBitmap(photo, face(200, 200, 200, 250), 295, 413, "保存后无水印", false);

        assertTrue(results.ok);
        // With the face at 200,200 and 250 high, the top is 200 − 0.66×250 = 35 and the bottom
        // ends at 587.5, which is 137.5 below the chin at 450. The height 552.5 becomes 552, and
        // 552.5/1.28 becomes 431. The left edge is 300 − 215.5, giving 84.
        assertEquals(431, results.cropWidth);
        assertEquals(552, results.cropHeight);
        // belowFace is 552 − (450 − 35) = 137, the rows of the crop under the chin.
        assertEquals(137, results.belowFace);
        // Pixel (215,100) of the crop must equal pixel (299,135) of the photo, which confirms the
        // offset 84,35.
        assertEquals(photo.getPixel(84 + 215, 35 + 100), results.crop.getPixel(215, 100));
        boolean marked = false;
        for (int y = 0; y < results.marked.getHeight(); y++) {
            for (int x = 0; x < results.marked.getWidth(); x++) {
                if (results.marked.getPixel(x, y) != results.crop.getPixel(x, y)) {
                    // Only rows from 415 down, below the chin, may differ from the plain crop.
                    assertTrue(y >= results.cropHeight - results.belowFace);
                    marked = true;
                }
            }
        }
        // At least one pixel must differ, so a watermark was drawn at all.
        assertTrue(marked);
    }

    @Test
    public void childrenGetMoreRoomAboveAndTheFullRatio() {
        // The ratio 1.4 is passed with child set, and the width below shows that no 0.12 is taken
        // off.
        Map data = (Map) crop(200, 200, 200, 250, 1.4f, 600, 800, true).get("data");

        // The top sits 182.5 above the face, 0.73 face heights instead of 0.66. The bottom, 17.5 +
        // 570 = 587.5, is the same as for an adult.
        assertEquals(17.5f, (float) data.get("y"), 0.01f);
        assertEquals(570f, (float) data.get("h"), 0.01f);
        assertEquals(570f / 1.4f, (float) data.get("w"), 0.01f);
    }

    @Test
    public void facesCutOffOrNearTheEdgesAreRefused() {
        // The face spans x 450 to 650 in a 600 wide picture, so the right edge cuts it off.
        assertEquals("人脸不完整，请确保照片人物完整性", crop(450, 200, 200, 250, 1.4f, 600, 800, false).get("msg"));
        // 2/7 of the face width must stay free beside it, 8/27 of its height above and below
        assertEquals("人脸太过边缘，请确保人物在照片中心", crop(50, 200, 200, 250, 1.4f, 600, 800, false).get("msg"));
        // Against the limits above, x 50 leaves 50 px beside the face, less than 2/7 × 200 ≈ 57.1.
        // Here y 60 leaves 60 px above it, less than 8/27 × 250 ≈ 74.1.
        assertEquals("人脸太过边缘，请确保人物在照片中心", crop(200, 60, 200, 250, 1.4f, 600, 800, false).get("msg"));
        // A 500 high area leaves only 50 px under the chin at 450.
        assertEquals("人脸太过边缘，请确保人物在照片中心", crop(200, 200, 200, 250, 1.4f, 600, 500, false).get("msg"));
        // A centred face reports success in the map's code entry, not in msg.
        assertEquals("success", crop(200, 200, 200, 250, 1.4f, 600, 800, false).get("code"));
    }

    @Test
    public void narrowPictureLeavingTooLittleBelowTheFaceIsRefused() {
        Bitmap photo = PersonPhotos.draw(458, 800, new float[]{200, 200, 200, 250});

        // the width caps the crop, the ratio then lifts its bottom to 4.5 px under the chin
        processing.cropBitmap(photo, face(200, 200, 200, 250), 295, 413, "", false);

        // A refused crop reports failure with no bitmap and a general message.
        assertFalse(results.ok);
        assertNull(results.crop);
        assertEquals("照片不符合证件制作要求", results.msg);
    }
}
