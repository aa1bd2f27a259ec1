// Stand-in for Huawei's HMS ML Kit (no registry here serves it): finds the person-like figures of
// a photo from its pixels, for the face and segmentation analyzers. The background is what joins
// the border in the border's colour; each large part left over is a figure, and a figure's face is
// the largest skin-toned patch in its upper half.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FigureFinder {
    /** Colour distance (sum over R, G, B) within which a pixel counts as background. */
    private static final int BACKGROUND_DISTANCE = 60;
    /** A figure covers at least this share of the picture, a face this share of its figure. */
    private static final float MIN_FIGURE_SHARE = 0.01f;
    private static final float MIN_FACE_SHARE = 0.01f;
    /** A face box is at most this many times as tall as it is wide (the rest is neck). */
    private static final float MAX_FACE_RATIO = 1.3f;

    private final int width;
    private final int height;
    private final int[] pixels;
    /** 0 for background and specks, k for the k-th figure. */
    private final int[] labels;
    private final List<int[]> figureBoxes = new ArrayList<>();
    private final List<Integer> figureSizes = new ArrayList<>();

    public FigureFinder(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        labels = new int[pixels.length];
        boolean[] background = findBackground();
        int[] queue = new int[pixels.length];
        int[] box = new int[4];
        for (int start = 0; start < pixels.length; start++) {
            if (background[start] || labels[start] != 0) {
                continue;
            }
            int label = figureBoxes.size() + 1;
            int size = fill(start, queue, box, i -> !background[i] && labels[i] == 0, labels, label);
            if (size >= MIN_FIGURE_SHARE * pixels.length) {
                figureBoxes.add(box.clone());
                figureSizes.add(size);
            } else {
                for (int i = 0; i < size; i++) {
                    labels[queue[i]] = -1;
                }
            }
        }
    }

    /** The picture with all but its figures made transparent, or null when it has none. */
    public Bitmap foreground() {
        if (figureBoxes.isEmpty()) {
            return null;
        }
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            out[i] = labels[i] > 0 ? pixels[i] | 0xFF000000 : 0;
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    /** One face box per figure that shows a face, in picture pixels. */
    public List<RectF> faces() {
        List<RectF> faces = new ArrayList<>();
        int[] queue = new int[pixels.length];
        int[] skinLabels = new int[pixels.length];
        for (int k = 0; k < figureBoxes.size(); k++) {
            int label = k + 1;
            int[] figure = figureBoxes.get(k);
            int upperBottom = (figure[1] + figure[3]) / 2;
            int bestSize = 0;
            int bestStart = -1;
            int[] box = new int[4];
            for (int y = figure[1]; y <= upperBottom; y++) {
                for (int x = figure[0]; x <= figure[2]; x++) {
                    int start = y * width + x;
                    // Here a face is found only as the largest skin-toned patch in the upper half
                    // of each figure, so there is at most one face per figure, whereas the ML Kit
                    // face analyzer detects faces with a trained model.
                    if (labels[start] != label || skinLabels[start] != 0 || !isSkin(pixels[start])) {
                        continue;
                    }
                    int size = fill(start, queue, box,
                            i -> labels[i] == label && skinLabels[i] == 0 && isSkin(pixels[i]), skinLabels, start + 1);
                    if (size > bestSize) {
                        bestSize = size;
                        bestStart = start;
                    }
                }
            }
            if (bestSize >= MIN_FACE_SHARE * figureSizes.get(k)) {
                faces.add(faceBox(skinLabels, bestStart + 1));
            }
        }
        return faces;
    }

    /** The patch's box, cut off below where a face of its width would end. */
    private RectF faceBox(int[] skinLabels, int patch) {
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            if (skinLabels[i] == patch) {
                left = Math.min(left, i % width);
                right = Math.max(right, i % width);
                top = Math.min(top, i / width);
                bottom = Math.max(bottom, i / width);
            }
        }
        float faceWidth = right - left + 1;
        return new RectF(left, top, right + 1, Math.min(bottom + 1, top + MAX_FACE_RATIO * faceWidth));
    }

    private boolean[] findBackground() {
        int[] border = new int[2 * (width + height)];
        int n = 0;
        for (int x = 0; x < width; x++) {
            border[n++] = pixels[x];
            border[n++] = pixels[(height - 1) * width + x];
        }
        for (int y = 0; y < height; y++) {
            border[n++] = pixels[y * width];
            border[n++] = pixels[y * width + width - 1];
        }
        // The background here must be within a summed channel distance of 60 of the median border
        // colour and must connect to the border. So a busy background, or a patch the person cuts
        // off from the edge, stays in a figure; ML Kit segmentation uses a trained model instead.
        int colour = median(border, n, 16) << 16 | median(border, n, 8) << 8 | median(border, n, 0);
        boolean[] background = new boolean[pixels.length];
        int[] queue = new int[pixels.length];
        int tail = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width;
            int y = i / width;
            boolean onBorder = x == 0 || y == 0 || x == width - 1 || y == height - 1;
            if (onBorder && near(pixels[i], colour)) {
                background[i] = true;
                queue[tail++] = i;
            }
        }
        for (int head = 0; head < tail; head++) {
            int i = queue[head];
            for (int j : neighbours(i)) {
                if (j >= 0 && !background[j] && near(pixels[j], colour)) {
                    background[j] = true;
                    queue[tail++] = j;
                }
            }
        }
        return background;
    }

    private interface PixelTest {
        boolean accepts(int index);
    }

    /** Marks the 4-connected part around start that passes the test; returns its size, its pixels in queue. */
    private int fill(int start, int[] queue, int[] box, PixelTest test, int[] marks, int mark) {
        int tail = 0;
        queue[tail++] = start;
        marks[start] = mark;
        box[0] = box[2] = start % width;
        box[1] = box[3] = start / width;
        for (int head = 0; head < tail; head++) {
            int i = queue[head];
            box[0] = Math.min(box[0], i % width);
            box[2] = Math.max(box[2], i % width);
            box[3] = Math.max(box[3], i / width);
            for (int j : neighbours(i)) {
                if (j >= 0 && test.accepts(j)) {
                    marks[j] = mark;
                    queue[tail++] = j;
                }
            }
        }
        return tail;
    }

    private int[] neighbours(int i) {
        int x = i % width;
        return new int[]{x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1,
                i >= width ? i - width : -1, i + width < pixels.length ? i + width : -1};
    }

    private static int median(int[] colours, int n, int shift) {
        int[] channel = new int[n];
        for (int i = 0; i < n; i++) {
            channel[i] = colours[i] >> shift & 0xFF;
        }
        Arrays.sort(channel);
        return channel[n / 2];
    }

    private static boolean near(int pixel, int colour) {
        return Math.abs((pixel >> 16 & 0xFF) - (colour >> 16 & 0xFF))
                + Math.abs((pixel >> 8 & 0xFF) - (colour >> 8 & 0xFF))
                + Math.abs((pixel & 0xFF) - (colour & 0xFF)) <= BACKGROUND_DISTANCE;
    }

    /** Skin tones: Cb 77..127 and Cr 133..173. */
    private static boolean isSkin(int pixel) {
        int r = pixel >> 16 & 0xFF;
        int g = pixel >> 8 & 0xFF;
        int b = pixel & 0xFF;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }
}
