/*
 * Wraps one UserBean payload with a msg string and an int stateCode; data stays null and stateCode
 * 0 until the setters run, and getters return the stored values unchanged.
 */
package com.telririx.lib.bean;

public class UserLoginBean {

    private UserBean data;
    private String msg;
    private int stateCode;
    public UserBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(UserBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

}
