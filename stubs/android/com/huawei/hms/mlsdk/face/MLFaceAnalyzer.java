// Stand-in for Huawei's HMS ML Kit (no registry here serves it): finds one face per person-like
// figure of the picture (see FigureFinder), off the main thread.
package com.huawei.hms.mlsdk.face;

import android.graphics.RectF;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.FigureFinder;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MLFaceAnalyzer {
    public Task<List<MLFace>> asyncAnalyseFrame(MLFrame frame) {
        return new Task<>(() -> {
            List<MLFace> faces = new ArrayList<>();
            for (RectF box : new FigureFinder(frame.readBitmap()).faces()) {
                faces.add(new MLFace(box.left, box.top, box.width(), box.height()));
            }
            return faces;
        });
    }

    /**
     * Does nothing here; the real analyzer releases its detector.
     */
    public void stop() throws IOException {
    }
}
