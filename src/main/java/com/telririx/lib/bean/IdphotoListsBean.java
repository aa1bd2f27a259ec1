/*
 * Status response whose payload is a list of IdphotoBean packages, read back through getData.
 */
package com.telririx.lib.bean;

import java.util.List;

public class IdphotoListsBean {

    /**
     * The stored list is returned as is, so edits made by a caller change this bean's data.
     */
    private List<IdphotoBean> data;
    private String msg;
    private int stateCode;

    public List<IdphotoBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(List<IdphotoBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
