/*
 * Carries project-wide settings: several base and service URL strings, a float multiPrice, repair
 * fields, nested version and wx beans, and a few wx-prefixed strings. Every accessor reads or
 * writes one field directly, so nothing here joins, normalizes or validates the URLs.
 */
package com.telririx.lib.bean;

public class ProjectBean {

    private String baseSkipUrl;
    private String baseUrl;
    private String baseWxPayUrl;
    private String cmsgUrl;
    private String customerUrl;
    private String customerlogoUrl;
    /**
     * multiPrice is a float and defaults to 0.0f; a float holds about seven significant digits, so
     * values needing more digits lose precision.
     */
    private float multiPrice;
    private String payStatusUrl;
    /**
     * repair is an Integer rather than int, so null means the value was never set and differs from
     * an explicit 0; unboxing a null repair into int throws NullPointerException.
     */
    private Integer repair;
    private String repairDesc;
    private String repairTime;
    /**
     * version and wx stay null until set, so reads through them need a null check.
     */
    private VersionConfigBean version;
    private WxConfigBean wx;
    /**
     * wxCorpId and the wx-prefixed URL strings are separate from the nested wx bean; setting one
     * does not update the other.
     */
    private String wxCorpId;
    private String wxCustomerUrl;
    private String wxSchemaUrl;


    public String getBaseSkipUrl() {
        return baseSkipUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBaseWxPayUrl() {
        return baseWxPayUrl;
    }

    public String getCmsgUrl() {
        return cmsgUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getCustomerlogoUrl() {
        return customerlogoUrl;
    }

    public float getMultiPrice() {
        return multiPrice;
    }

    public String getPayStatusUrl() {
        return payStatusUrl;
    }

    public Integer getRepair() {
        return repair;
    }

    public String getRepairDesc() {
        return repairDesc;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public VersionConfigBean getVersion() {
        return version;
    }

    public WxConfigBean getWx() {
        return wx;
    }

    public String getWxCorpId() {
        return wxCorpId;
    }

    public String getWxCustomerUrl() {
        return wxCustomerUrl;
    }

    public String getWxSchemaUrl() {
        return wxSchemaUrl;
    }

    public void setBaseSkipUrl(String baseSkipUrl) {
        this.baseSkipUrl = baseSkipUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBaseWxPayUrl(String baseWxPayUrl) {
        this.baseWxPayUrl = baseWxPayUrl;
    }

    public void setCmsgUrl(String cmsgUrl) {
        this.cmsgUrl = cmsgUrl;
    }

    public void setCustomerUrl(String customerUrl) {
        this.customerUrl = customerUrl;
    }

    public void setCustomerlogoUrl(String customerlogoUrl) {
        this.customerlogoUrl = customerlogoUrl;
    }

    public void setMultiPrice(float multiPrice) {
        this.multiPrice = multiPrice;
    }

    public void setPayStatusUrl(String payStatusUrl) {
        this.payStatusUrl = payStatusUrl;
    }

    public void setRepair(Integer repair) {
        this.repair = repair;
    }

    public void setRepairDesc(String repairDesc) {
        this.repairDesc = repairDesc;
    }

    public void setRepairTime(String repairTime) {
        this.repairTime = repairTime;
    }

    public void setVersion(VersionConfigBean version) {
        this.version = version;
    }

    public void setWx(WxConfigBean wx) {
        this.wx = wx;
    }

    public void setWxCorpId(String wxCorpId) {
        this.wxCorpId = wxCorpId;
    }

    public void setWxCustomerUrl(String wxCustomerUrl) {
        this.wxCustomerUrl = wxCustomerUrl;
    }

    public void setWxSchemaUrl(String wxSchemaUrl) {
        this.wxSchemaUrl = wxSchemaUrl;
    }
}
