/*
 * Holds eight Integer values, code plus bd, hw, mi, op, qq, v360 and vo, each read and written
 * directly through its accessor.
 */
package com.telririx.lib.bean;

public class VerCodeBean {

    /**
     * Every field is an Integer, so each getter returns null until set, and assigning that result
     * to an int unboxes it and throws NullPointerException; compare with equals rather than ==,
     * since == on Integer compares references.
     */
    private Integer bd;
    private Integer code;
    private Integer hw;
    private Integer mi;
    private Integer op;
    private Integer qq;
    private Integer v360;
    private Integer vo;

    public Integer getBd() {
        return bd;
    }

    public Integer getCode() {
        return code;
    }

    public Integer getHw() {
        return hw;
    }

    public Integer getMi() {
        return mi;
    }

    public Integer getOp() {
        return op;
    }

    public Integer getQq() {
        return qq;
    }

    public Integer getV360() {
        return v360;
    }

    public Integer getVo() {
        return vo;
    }

    public void setBd(Integer bd) {
        this.bd = bd;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setHw(Integer hw) {
        this.hw = hw;
    }

    public void setMi(Integer mi) {
        this.mi = mi;
    }

    public void setOp(Integer op) {
        this.op = op;
    }

    public void setQq(Integer qq) {
        this.qq = qq;
    }

    public void setV360(Integer v360) {
        this.v360 = v360;
    }

    public void setVo(Integer vo) {
        this.vo = vo;
    }
}
