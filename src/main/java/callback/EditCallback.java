/*
 * Each result method carries its own success flag and message, so a failure arrives through the
 * same method as the result and must be checked before the other arguments are used.
 */
package callback;

import android.graphics.Bitmap;

import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;

import java.util.List;

/**
 * PhotoProcessing的处理结果回调：人脸检测、抠人、裁图
 */
public interface EditCallback {

    void onFaceAnalyzed(List<MLFace> faces, boolean isSuccess, String msg);

    void onSegmented(MLImageSegmentation segmentation, boolean isSuccess, String msg);

    void onCropped(Bitmap crop, Bitmap marked, int width, int height, int faceBottomToCropBottom, int flag, boolean isSuccess, String msg);

    void onCropValidated(boolean isValid);
}
