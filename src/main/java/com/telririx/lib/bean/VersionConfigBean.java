/*
 * Plain mutable holder for one logo URL string and several boxed Integer values, read and written
 * only through paired getters and setters that do no checking and supply no defaults.
 */
package com.telririx.lib.bean;

public class VersionConfigBean {

    /**
     * The Integer fields start as null, not 0, so a caller unboxing any getter result to int must
     * check for null first or it will throw.
     */
    private Integer ecode;
    private Integer hr;
    private Integer hw;
    private String logoUrl;
    private Integer mi;
    private Integer op;
    private Integer qq;
    private Integer vo;

    public Integer getEcode() {
        return ecode;
    }

    public void setEcode(Integer ecode) {
        this.ecode = ecode;
    }

    public Integer getHr() {
        return hr;
    }

    public void setHr(Integer hr) {
        this.hr = hr;
    }

    public Integer getHw() {
        return hw;
    }

    public void setHw(Integer hw) {
        this.hw = hw;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Integer getMi() {
        return mi;
    }

    public void setMi(Integer mi) {
        this.mi = mi;
    }

    public Integer getOp() {
        return op;
    }

    public void setOp(Integer op) {
        this.op = op;
    }

    public Integer getQq() {
        return qq;
    }

    public void setQq(Integer qq) {
        this.qq = qq;
    }

    public Integer getVo() {
        return vo;
    }

    public void setVo(Integer vo) {
        this.vo = vo;
    }
}
