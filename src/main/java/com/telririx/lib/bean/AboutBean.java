/*
 * Holds five text values that are each set and read through a plain setter and getter pair, with
 * no checks and no shared state.
 */
package com.telririx.lib.bean;

public class AboutBean {


    /**
     * Every field starts as null until its setter runs, so a caller must handle null from any
     * getter.
     */
    private String aboutUrl;
    private String copyright;
    private String description;
    private String siteUrl;
    private String tip;

    public String getAboutUrl() {
        return aboutUrl;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getDescription() {
        return description;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getTip() {
        return tip;
    }

    public void setAboutUrl(String aboutUrl) {
        this.aboutUrl = aboutUrl;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
