/*
 * Carries one set of temporary object-storage credentials together with the bucket, endpoint and
 * base URL they go with. Every value passes through its setter and getter unchanged, and the class
 * itself performs no expiry check.
 */
package com.telririx.lib.bean;

public class AliOssStsTokenBean {


    private String accessKeyId;
    private String securityToken;
    private String accessKeySecret;
    /**
     * This is a primitive long, so an unset expiration reads as 0 rather than null, and nothing in
     * this class compares it with the current time.
     */
    private long expiration;
    private String bucket;
    private String endpoint;
    private String baseUrl;
    /**
     * Unlike expiration, this uses a wrapper type, so it may be null when absent. Unboxing a null
     * value into an int throws a NullPointerException.
     */
    private Integer tempExpireIn;


    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBucket() {
        return bucket;
    }


    public String getEndpoint() {
        return endpoint;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public Integer getTempExpireIn() {
        return tempExpireIn;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }


    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setTempExpireIn(Integer tempExpireIn) {
        this.tempExpireIn = tempExpireIn;
    }


}
