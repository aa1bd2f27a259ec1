/*
 * Status response whose payload is a list of AreaBean lists, paired with a message and an int
 * status code.
 */
package com.telririx.lib.bean;

import java.util.List;

public class CityListsBean {

    /**
     * getData returns this same nested list, so changes a caller makes to it show up here. It
     * stays null until it is set.
     */
    private List<List<AreaBean>> data;
    private String msg;
    private int stateCode;

    public List<List<AreaBean>> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(List<List<AreaBean>> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
