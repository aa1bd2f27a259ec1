/*
 * Wraps one PayBean payload with a msg string and an int stateCode; values are stored as set, with
 * data and msg null and stateCode 0 beforehand.
 */
package com.telririx.lib.bean;

public class PayUrlBean {

    private PayBean data;
    private String msg;
    private int stateCode;


    public PayBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }


    public void setData(PayBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

}
