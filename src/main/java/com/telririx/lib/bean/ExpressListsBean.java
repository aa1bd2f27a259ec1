/*
 * Status response whose payload is a list of ExpressBean entries, alongside a message and an int
 * code.
 */
package com.telririx.lib.bean;

import java.util.List;

public class ExpressListsBean {

    /**
     * Null until set, so a missing list and an empty list are distinct states that a reader must
     * handle.
     */
    private List<ExpressBean> data;
    private String msg;
    private int stateCode;

    public List<ExpressBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(List<ExpressBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

}
