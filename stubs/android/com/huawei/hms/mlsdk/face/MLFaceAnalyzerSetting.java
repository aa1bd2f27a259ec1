// Stand-in for Huawei's HMS ML Kit (no registry here serves it): the face analyzer's settings. The
// stand-in always finds boxes, contour and eyes, so the settings are only kept.
package com.huawei.hms.mlsdk.face;

public class MLFaceAnalyzerSetting {
    public static class Factory {
        /**
         * Setters here ignore their value; the real factory applies it.
         */
        public Factory setPerformanceType(int type) {
            return this;
        }

        public Factory setFeatureType(int type) {
            return this;
        }

        public Factory setKeyPointType(int type) {
            return this;
        }

        public Factory setShapeType(int type) {
            return this;
        }

        public MLFaceAnalyzerSetting create() {
            return new MLFaceAnalyzerSetting();
        }
    }
}
