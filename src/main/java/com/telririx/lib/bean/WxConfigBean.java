/*
 * Plain holder for a merchant name, an id, a display name, a logo URL and two Integer flags, with
 * no checking in any accessor.
 */
package com.telririx.lib.bean;

public class WxConfigBean {
    /**
     * isMp and payWap are boxed, so an unset value reads as null rather than 0 and must be checked
     * before unboxing.
     */
    private Integer isMp;
    private String merchant;
    private String mpId;
    private String mpLogoUrl;
    private String mpName;
    private Integer payWap;

    public Integer getIsMp() {
        return isMp;
    }

    public void setIsMp(Integer isMp) {
        this.isMp = isMp;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getMpId() {
        return mpId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public String getMpLogoUrl() {
        return mpLogoUrl;
    }

    public void setMpLogoUrl(String mpLogoUrl) {
        this.mpLogoUrl = mpLogoUrl;
    }

    public String getMpName() {
        return mpName;
    }

    public void setMpName(String mpName) {
        this.mpName = mpName;
    }

    public Integer getPayWap() {
        return payWap;
    }

    public void setPayWap(Integer payWap) {
        this.payWap = payWap;
    }
}
