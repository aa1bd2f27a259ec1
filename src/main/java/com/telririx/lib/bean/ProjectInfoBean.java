/*
 * Wraps one ProjectBean payload with a msg string and an int stateCode; each getter returns what
 * its setter stored, so data is null and stateCode 0 until assigned.
 */
package com.telririx.lib.bean;

public class ProjectInfoBean {

    private ProjectBean data;
    private String msg;
    private int stateCode;

    public ProjectBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(ProjectBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

}
