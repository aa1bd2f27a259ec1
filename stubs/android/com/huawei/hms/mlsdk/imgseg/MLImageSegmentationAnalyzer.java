// Stand-in for Huawei's HMS ML Kit (no registry here serves it): cuts the person-like figures out
// of the picture (see FigureFinder), off the main thread; the background becomes transparent.
package com.huawei.hms.mlsdk.imgseg;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.FigureFinder;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

public class MLImageSegmentationAnalyzer {
    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        return new Task<>(() -> new MLImageSegmentation(new FigureFinder(frame.readBitmap()).foreground()));
    }

    /**
     * Does nothing here; the real analyzer releases its resources.
     */
    public void stop() throws IOException {
    }
}
