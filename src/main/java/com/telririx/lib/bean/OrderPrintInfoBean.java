/*
 * Wraps one OrderInfoBean payload with a msg string and an int stateCode; getters return exactly
 * what the setters stored, so data is null and stateCode 0 until set.
 */
package com.telririx.lib.bean;

public class OrderPrintInfoBean {

    private OrderInfoBean data;
    private String msg;
    private int stateCode;
    public OrderInfoBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(OrderInfoBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

}
