/*
 * Carries project settings; only baseUrl and baseWxPayUrl have accessor pairs here, while
 * customer, repair, version and the other fields have none in this class and stay at their
 * defaults unless set some other way.
 */
package com.telririx.lib.bean;

public class ProjectConfigBean {

    private String baseUrl;

    private String baseWxPayUrl;

    private String baseSkipUrl;


    private float multiPrice;

    private CustomerConfigBean customer;

    private Integer repair;
    private String repairDesc;
    private String repairTime;
    private VersionConfigBean version;
    private WxConfigBean wx;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBaseWxPayUrl() {
        return baseWxPayUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBaseWxPayUrl(String baseWxPayUrl) {
        this.baseWxPayUrl = baseWxPayUrl;
    }
}
