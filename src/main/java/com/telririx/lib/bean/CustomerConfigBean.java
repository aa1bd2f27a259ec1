/*
 * Stores five string settings, four of them named as URLs and one as a corp id. There is no format
 * check, so malformed or empty values pass straight through to callers.
 */
package com.telririx.lib.bean;

public class CustomerConfigBean {

    private String cmsgUrl;
    private String customerUrl;
    /**
     * Note the lowercase l in customerlogoUrl; the accessors getCustomerlogoUrl and
     * setCustomerlogoUrl follow that same spelling.
     */
    private String customerlogoUrl;
    private String wxCorpId;
    private String wxCustomerUrl;

    public String getCmsgUrl() {
        return cmsgUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getCustomerlogoUrl() {
        return customerlogoUrl;
    }

    public String getWxCorpId() {
        return wxCorpId;
    }

    public String getWxCustomerUrl() {
        return wxCustomerUrl;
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

    public void setWxCorpId(String wxCorpId) {
        this.wxCorpId = wxCorpId;
    }

    public void setWxCustomerUrl(String wxCustomerUrl) {
        this.wxCustomerUrl = wxCustomerUrl;
    }

}
