// Stand-in for Huawei's HMS ML Kit (no registry here serves it): one face found in a picture, its
// box and the shapes drawn on the ellipse inside it: 1 the contour, one loop (left side top to
// chin, then right side chin back up to the top), 2 the left eye, 3 the right eye.
package com.huawei.hms.mlsdk.face;

import android.graphics.PointF;

import com.huawei.hms.mlsdk.common.MLPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MLFace {
    private static final int CONTOUR_POINTS_PER_SIDE = 18;
    private static final int EYE_POINTS = 8;

    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final List<MLFaceShape> shapes;

    MLFace(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        float cx = x + width / 2;
        float cy = y + height / 2;
        List<MLPosition> left = new ArrayList<>();
        List<MLPosition> right = new ArrayList<>();
        for (int i = 0; i < CONTOUR_POINTS_PER_SIDE; i++) {
            // From a little below the top of the ellipse down to the chin.
            double angle = Math.PI * (-0.4 + 0.9 * i / (CONTOUR_POINTS_PER_SIDE - 1));
            float py = cy + (float) Math.sin(angle) * height / 2;
            float dx = (float) Math.cos(angle) * width / 2;
            left.add(new MLPosition(cx - dx, py));
            right.add(0, new MLPosition(cx + dx, py));
        }
        List<MLPosition> contour = new ArrayList<>(left);
        contour.addAll(right);
        // Contour and eyes are drawn here from the box alone: an ellipse filling the box, with
        // eyes centred 30% and 70% across and 40% down. They are not located in the photo, as ML
        // Kit's analyzer locates them.
        shapes = Arrays.asList(new MLFaceShape(1, contour),
                new MLFaceShape(2, eye(x + 0.3f * width, y + 0.4f * height)),
                new MLFaceShape(3, eye(x + 0.7f * width, y + 0.4f * height)));
    }

    private List<MLPosition> eye(float ex, float ey) {
        List<MLPosition> points = new ArrayList<>();
        for (int i = 0; i < EYE_POINTS; i++) {
            double angle = 2 * Math.PI * i / EYE_POINTS;
            points.add(new MLPosition(ex + (float) Math.cos(angle) * width / 10, ey + (float) Math.sin(angle) * height / 20));
        }
        return points;
    }

    public PointF getCoordinatePoint() {
        return new PointF(x, y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public MLFaceShape getFaceShape(int type) {
        for (MLFaceShape shape : shapes) {
            if (shape.getType() == type) {
                return shape;
            }
        }
        return null;
    }
}
