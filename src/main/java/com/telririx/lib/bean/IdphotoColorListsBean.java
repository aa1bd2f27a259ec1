/*
 * Status response holding a list of IdphotoColorBean entries. Its message field is named ms, so
 * the accessors are getMs and setMs.
 */
package com.telririx.lib.bean;

import java.util.List;

public class IdphotoColorListsBean {


    private String ms;
    private int stateCode;
    /**
     * Defaults to null, while stateCode defaults to 0.
     */
    private List<IdphotoColorBean> data;

    public List<IdphotoColorBean> getData() {
        return data;
    }

    public String getMs() {
        return ms;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(List<IdphotoColorBean> data) {
        this.data = data;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
