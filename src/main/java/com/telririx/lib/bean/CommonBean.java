/*
 * Minimal response carrying only a message and an int status code, where stateCode reads 0 and msg
 * reads null until they are set.
 */
package com.telririx.lib.bean;

public class CommonBean {

    private String msg;
    private int stateCode;

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

}
