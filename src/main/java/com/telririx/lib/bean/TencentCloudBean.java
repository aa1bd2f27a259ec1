/*
 * Holds five string settings, cloundBucket, cloundRegion, cloundSecretId, cloundSecretKey and
 * cosBaseUrl, each read and written directly through its accessor with no validation.
 */
package com.telririx.lib.bean;

public class TencentCloudBean {
    private String cloundBucket;
    private String cloundRegion;
    /**
     * The id and key are set and returned by separate accessors; nothing here ties them together,
     * so callers must set both before use.
     */
    private String cloundSecretId;
    private String cloundSecretKey;
    private String cosBaseUrl;

    public String getCloundBucket() {
        return cloundBucket;
    }

    public String getCloundRegion() {
        return cloundRegion;
    }

    public String getCloundSecretId() {
        return cloundSecretId;
    }

    public String getCloundSecretKey() {
        return cloundSecretKey;
    }

    public String getCosBaseUrl() {
        return cosBaseUrl;
    }

    public void setCloundBucket(String cloundBucket) {
        this.cloundBucket = cloundBucket;
    }

    public void setCloundRegion(String cloundRegion) {
        this.cloundRegion = cloundRegion;
    }

    public void setCloundSecretId(String cloundSecretId) {
        this.cloundSecretId = cloundSecretId;
    }

    public void setCloundSecretKey(String cloundSecretKey) {
        this.cloundSecretKey = cloundSecretKey;
    }

    public void setCosBaseUrl(String cosBaseUrl) {
        this.cosBaseUrl = cosBaseUrl;
    }
}
