/*
 * Holds a message string and an int state code; stateCode reads as 0 if it was never set.
 */
package com.telririx.lib.bean;

public class WithdrawBean {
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
