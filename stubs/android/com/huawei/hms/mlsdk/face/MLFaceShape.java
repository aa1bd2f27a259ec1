// Stand-in for Huawei's HMS ML Kit (no registry here serves it): the points of one face part.
package com.huawei.hms.mlsdk.face;

import com.huawei.hms.mlsdk.common.MLPosition;

import java.util.List;

public class MLFaceShape {
    private final int type;
    private final List<MLPosition> points;

    MLFaceShape(int type, List<MLPosition> points) {
        this.type = type;
        this.points = points;
    }

    int getType() {
        return type;
    }

    public List<MLPosition> getPoints() {
        return points;
    }
}
