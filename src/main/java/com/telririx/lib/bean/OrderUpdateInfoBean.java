/*
 * Wraps a list of OrderInfoBean payloads with a msg string and an int stateCode.
 */
package com.telririx.lib.bean;

import java.util.List;

public class OrderUpdateInfoBean {
    /**
     * The list is stored and returned by reference, and stays null, not empty, until set.
     */
    private List<OrderInfoBean> data;
    private String msg;
    private int stateCode;

    public List<OrderInfoBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(List<OrderInfoBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

}
