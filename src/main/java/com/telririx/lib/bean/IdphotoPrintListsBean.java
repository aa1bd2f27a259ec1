/*
 * Status response pairing a message and an int code with a list of IdphotoPrintBean entries.
 */
package com.telririx.lib.bean;

import java.util.List;

public class IdphotoPrintListsBean {


    private String msg;
    private int stateCode;
    /**
     * Declared after msg and stateCode, unlike IdphotoListsBean; field order has no effect on the
     * accessors.
     */
    private List<IdphotoPrintBean> data;

    public List<IdphotoPrintBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(List<IdphotoPrintBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
