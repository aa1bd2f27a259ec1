/*
 * Wraps a DataBean payload with a msg string and an int stateCode; the DataBean carries its own
 * code and message plus a list of QiyuCustomerBean entries, so there are two separate status pairs
 * to read.
 */
package com.telririx.lib.bean;

import java.util.List;

public class QiyuCustomerOnlineBean {

    private DataBean data;
    private String msg;
    private int stateCode;
    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    /**
     * DataBean is a non-static inner class, so each instance is tied to an enclosing
     * QiyuCustomerOnlineBean and is created with outer.new DataBean().
     */
    public class DataBean {

        private int code;
        private List<QiyuCustomerBean> list;
        private String message;
        public int getCode() {
            return code;
        }

        public List<QiyuCustomerBean> getList() {
            return list;
        }

        public String getMessage() {
            return message;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setList(List<QiyuCustomerBean> list) {
            this.list = list;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }
}
