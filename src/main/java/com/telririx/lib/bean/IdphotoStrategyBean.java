/*
 * Status response whose payload is a plain list of strings rather than typed records, so each
 * element's meaning is left to whoever reads getData.
 */
package com.telririx.lib.bean;

import java.util.List;

public class IdphotoStrategyBean {

    private List<String> data;
    private String msg;
    private int stateCode;

    public List<String> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

}
