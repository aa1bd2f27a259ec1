// Stand-in for Huawei's HMS ML Kit (no registry here serves it): the segmentation settings. The
// stand-in always cuts out the figures as the foreground, so the settings are only kept.
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentationSetting {
    public static class Factory {
        /**
         * Setters here ignore their value; the real factory applies it.
         */
        public Factory setExact(boolean exact) {
            return this;
        }

        public Factory setAnalyzerType(int type) {
            return this;
        }

        public Factory setScene(int scene) {
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting();
        }
    }
}
