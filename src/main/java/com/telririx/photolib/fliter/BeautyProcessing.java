/*
 * Changes a mutable Bitmap's pixels in place. Whitening maps each colour channel through a log
 * curve, and smoothing pulls each channel value toward the mean of its window. Both copy all the
 * pixels into int arrays, work there, and write them back once with setPixels, so memory grows
 * with the image size.
 */
package com.telririx.photolib.fliter;

import android.graphics.Bitmap;

/**
 * 美颜：美白、磨皮，直接修改传入的（可变）图片
 */
public class BeautyProcessing {

	private static BeautyProcessing instance;

	public static BeautyProcessing getInstance() {
		if(instance==null){
			instance = new BeautyProcessing();
		}
		return instance;
	}

	/**
	 * 美白：对数曲线提亮
	 * @param bitmap 可变图片
	 * @param level 0~10，0不处理
	 */
	public void handleWhiteSkin(Bitmap bitmap, float level) {
		if(bitmap==null || level<=0){
			return;
		}
		int[] curve = new int[256];
		double base = Math.log(level + 1);
		for (int v = 0; v < 256; v++) {
			// At level 10, v = 128 gives 255·ln(6.02)/ln(11) ≈ 191, while 0 and 255 map to
			// themselves.
			curve[v] = (int) Math.round(255 * Math.log(v / 255.0 * level + 1) / base);
		}
		int[] pixels = readPixels(bitmap);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Alpha is kept as it is. The & 0xFF after each shift drops the sign bits that >>
			// carries down from alpha.
			pixels[i] = (p & 0xFF000000) | curve[p >> 16 & 0xFF] << 16 | curve[p >> 8 & 0xFF] << 8 | curve[p & 0xFF];
		}
		bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * 磨皮：保边模糊，与均值相差小于阈值的像素向均值靠拢，边缘保留
	 * @param bitmap 可变图片
	 * @param level 0~1000，0不处理；越大半径与阈值越大
	 */
	public void handleSmooth(Bitmap bitmap, float level) {
		if(bitmap==null || level<=0){
			return;
		}
		// At level 500 the radius is 3, a 7×7 window, and the threshold is 35.
		int radius = 1 + (int) (level / 200);
		float threshold = 10 + level / 20;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = readPixels(bitmap);
		// Results go into out while pixels keeps the source values, so every mean is taken over
		// unsmoothed values.
		int[] out = pixels.clone();
		// shift 0, 8 and 16 select blue, green and red; alpha is never touched.
		for (int shift = 0; shift <= 16; shift += 8) {
			// 积分图求窗口均值
			long[] sum = new long[(w + 1) * (h + 1)];
			for (int y = 0; y < h; y++) {
				long row = 0;
				for (int x = 0; x < w; x++) {
					row += pixels[y * w + x] >> shift & 0xFF;
					// sum has an extra row and column of zeros, so each cell holds the total of
					// the rectangle above and to the left of it.
					sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
				}
			}
			for (int y = 0; y < h; y++) {
				int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius + 1);
				for (int x = 0; x < w; x++) {
					int x0 = Math.max(0, x - radius), x1 = Math.min(w, x + radius + 1);
					// The window total comes from four corner lookups. Windows are clipped at the
					// image edges, and the divisor uses the clipped area.
					long total = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
					float mean = total / (float) ((y1 - y0) * (x1 - x0));
					int v = pixels[y * w + x] >> shift & 0xFF;
					float diff = v - mean;
					if (Math.abs(diff) < threshold) {
						// With threshold 35, mean 100 and v 110, the result is 100 + 10·10/35 ≈
						// 103. Small differences shrink most, and a difference equal to the
						// threshold would keep v unchanged.
						int smooth = Math.round(mean + diff * Math.abs(diff) / threshold);
						out[y * w + x] = (out[y * w + x] & ~(0xFF << shift)) | smooth << shift;
					}
				}
			}
		}
		bitmap.setPixels(out, 0, w, 0, 0, w, h);
	}

	private int[] readPixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}
}
