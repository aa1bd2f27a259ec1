/*
 * Static helpers that each return a new bitmap or a success flag and never change a bitmap passed
 * in. decodeFile loads a downsampled mutable bitmap, composeBitmap and addWatermark draw text on
 * an ARGB copy, changeBackground places a picture on a solid colour and composePrintSheet tiles
 * copies on a sheet, and saveBitmap writes any of them out. All text goes through textPaint, so it
 * is grey, anti-aliased and centred on its x.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：保存、按尺寸加载、水印、换底色、排版冲印
 */
public class BitmapUtils {

    /** 冲印相纸：6寸（300dpi）横版 */
    private static final int SHEET_WIDTH = 1800;
    /**
     * 1800 × 1200 px is 6 × 4 inches at 300 dpi.
     */
    private static final int SHEET_HEIGHT = 1200;
    /**
     * About 11.81 px per millimetre, so a 2 mm gap becomes about 23.6 px.
     */
    private static final float SHEET_PX_PER_MM = 300 / 25.4f;
    /**
     * ARGB grey with alpha 0xCC, about 80% opaque, so the picture shows faintly through the text.
     */
    private static final int WATERMARK_COLOR = 0xCC999999;

    /**
     * 保存图片：.png保留透明，其余存为JPEG
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        // Missing parent folders are created first. A false result means a null argument, a failed
        // open or write, or compress refusing.
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension is matched case-insensitively. JPEG keeps no alpha channel, and PNG
            // ignores the quality value.
            boolean png = path.toLowerCase().endsWith(".png");
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 95, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 按最大宽高采样加载图片，失败返回null
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the size. The sample then doubles while halving again
            // still leaves both sides at least the maximum: 4000×3000 with a 1000×750 maximum
            // gives 4 and a 1000×750 result. A zero or negative maximum loads the full size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (maxWidth > 0 && maxHeight > 0
                    && (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            options.inMutable = true;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 在人脸底部到图片底部之间的区域写水印文字；文字为空时只复制
     * @param offsetFromBottom 人脸底部到图片底部的距离
     */
    public static Bitmap composeBitmap(Bitmap src, String text, int offsetFromBottom) {
        if (src == null) {
            return null;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        if (text == null || text.isEmpty()) {
            return out;
        }
        // The band is at least a tenth of the height and at most all of it: height 600 and offset
        // 120 give 120. Width 400 with 4 characters then gives text size min(42, 80) = 42, and the
        // baseline is shifted by half of ascent plus descent so the text sits centred in the band.
        int band = Math.max(out.getHeight() / 10, Math.min(offsetFromBottom, out.getHeight()));
        Paint paint = textPaint(Math.min(band * 0.35f, out.getWidth() * 0.8f / text.length()));
        new Canvas(out).drawText(text, out.getWidth() / 2f, out.getHeight() - band / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return out;
    }

    /**
     * 整图斜向平铺水印文字
     */
    public static Bitmap addWatermark(Bitmap src, String text) {
        if (src == null) {
            return null;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        Paint paint = textPaint(Math.max(8, Math.min(w, h) / 10f));
        Canvas canvas = new Canvas(out);
        // The −30° turn about the centre tilts the rows. They run from half a height above the
        // picture to half a height below it so the tilted rows still reach the corners, spaced
        // three text sizes apart: size 60 and 180 px for a 600×800 picture.
        canvas.rotate(-30, w / 2f, h / 2f);
        for (float y = -h / 2f; y < h * 1.5f; y += paint.getTextSize() * 3) {
            canvas.drawText(text, w / 2f, y, paint);
        }
        return out;
    }

    /**
     * 换底色：新建w×h的底色图，原图按宽度缩放后底部对齐画上
     */
    public static Bitmap changeBackground(Bitmap src, int width, int height, int color) {
        if (src == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(color);
        // The source keeps its aspect ratio at the new width and is aligned to the bottom. A
        // 300×400 source on 600×900 is drawn 800 high from y=100, leaving a 100 px colour band on
        // top. A taller source loses its top, and transparent pixels show the colour.
        float scaledHeight = src.getHeight() * (float) width / src.getWidth();
        canvas.drawBitmap(src, null, new RectF(0, height - scaledHeight, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * 冲印排版：在6寸相纸上排copies张照片，底部写说明
     * @param gapMm 照片间距（毫米）
     */
    public static Bitmap composePrintSheet(Bitmap photo, int width, int height, int copies, float gapMm, String note) {
        if (photo == null || width <= 0 || height <= 0) {
            return null;
        }
        copies = Math.max(1, copies);
        float gap = gapMm * SHEET_PX_PER_MM;
        // The bottom twentieth, 60 px, is kept for the note, which is drawn at size 30 with its
        // baseline 20 px above the edge.
        float noteBand = SHEET_HEIGHT / 20f;
        // 选缩放最大的列数，照片不放大
        int columns = 1;
        float scale = 0;
        // Each column count c gets ceil(copies / c) rows and the scale that fits both ways, capped
        // at 1; only a strictly larger scale wins, so ties keep fewer columns. For 4 copies of
        // 413×531 with 2 mm gaps, 1 column gives 0.48 and 2 columns already reach 1, so 2 columns
        // of 2 rows are used.
        for (int c = 1; c <= copies; c++) {
            int rows = (copies + c - 1) / c;
            float s = Math.min(1, Math.min((SHEET_WIDTH - (c + 1) * gap) / (c * width),
                    (SHEET_HEIGHT - noteBand - (rows + 1) * gap) / (rows * height)));
            if (s > scale) {
                scale = s;
                columns = c;
            }
        }
        int rows = (copies + columns - 1) / columns;
        float cellW = width * scale;
        float cellH = height * scale;
        // The block is centred above the note band; in that example left ≈ 475 px and top ≈ 27 px.
        float left = (SHEET_WIDTH - columns * cellW - (columns - 1) * gap) / 2;
        float top = (SHEET_HEIGHT - noteBand - rows * cellH - (rows - 1) * gap) / 2;
        Bitmap sheet = Bitmap.createBitmap(SHEET_WIDTH, SHEET_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < copies; i++) {
            float x = left + (i % columns) * (cellW + gap);
            float y = top + (i / columns) * (cellH + gap);
            canvas.drawBitmap(photo, null, new RectF(x, y, x + cellW, y + cellH), paint);
        }
        if (note != null && !note.isEmpty()) {
            canvas.drawText(note, SHEET_WIDTH / 2f, SHEET_HEIGHT - noteBand / 3, textPaint(noteBand / 2));
        }
        return sheet;
    }

    private static Paint textPaint(float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(WATERMARK_COLOR);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }
}
