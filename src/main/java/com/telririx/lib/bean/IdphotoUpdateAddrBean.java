/*
 * Pairs a single AddrBean payload with a message and an int status code; the payload is null until
 * setData is called.
 */
package com.telririx.lib.bean;

public class IdphotoUpdateAddrBean {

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
