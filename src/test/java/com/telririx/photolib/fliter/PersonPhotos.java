/*
 * Paints pictures for the photo processing tests: a background fill and, for each face box, a
 * shirt, a neck and a face placed from the box.
 */
package com.telririx.photolib.fliter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Synthetic photos for the tests: plain background, and per person a shirt, a neck and an oval face. */
public final class PersonPhotos {
    private static final int BACKGROUND = 0xFFDCE8F5;
    private static final int SKIN = 0xFFE0AC8C;
    private static final int SHIRT = 0xFF2E3F5C;

    /** A width×height photo with one person per face box given as {left, top, width, height}. */
    public static Bitmap draw(int width, int height, float[]... faces) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint();
        for (float[] f : faces) {
            // For a box {200,200,200,250}, cx is 300 and the chin row is 450, so the shirt spans x
            // 60 to 540 from y 500 down to the bottom edge.
            float cx = f[0] + f[2] / 2;
            float chin = f[1] + f[3];
            paint.setColor(SHIRT);
            canvas.drawRoundRect(new RectF(cx - 1.2f * f[2], chin + 0.2f * f[3], cx + 1.2f * f[2], height), 40, 40, paint);
            paint.setColor(SKIN);
            // The neck starts 10 px inside the face and ends 2 px inside the shirt, so no
            // background shows between them. The face oval is painted last, on top of the neck.
            canvas.drawRect(cx - f[2] / 5, chin - 10, cx + f[2] / 5, chin + 0.2f * f[3] + 2, paint);
            canvas.drawOval(new RectF(f[0], f[1], f[0] + f[2], chin), paint);
        }
        return photo;
    }
}
