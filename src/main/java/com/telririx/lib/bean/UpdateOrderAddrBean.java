/*
 * Wraps one AddrBean payload with a msg string and an int stateCode; values are stored exactly as
 * set, so data and msg are null and stateCode 0 until assigned.
 */
package com.telririx.lib.bean;

public class UpdateOrderAddrBean {
    private AddrBean data;
    private String msg;
    private int stateCode;

    public AddrBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(AddrBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }


}
