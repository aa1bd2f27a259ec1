/*
 * Delivers either the processed bitmap or an error text.
 */
package callback;

import android.graphics.Bitmap;

/**
 * 图片处理结果回调
 */
public interface PhotoHandleCallback {

    void onSuccess(Bitmap bitmap);

    void onError(String msg);
}
