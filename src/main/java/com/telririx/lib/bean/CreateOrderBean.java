/*
 * Pairs an OrderInfoBean payload with a message and an int status code. getData returns null until
 * setData is called, so check it before use.
 */
package com.telririx.lib.bean;

public class CreateOrderBean {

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
