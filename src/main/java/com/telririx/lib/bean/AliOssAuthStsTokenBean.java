/*
 * Wraps a response made of a message, a status code and a payload that groups three
 * AliOssStsTokenBean records under the names base64, data and img. A caller reaches a record by
 * calling getData() and then one of the three getters on the result.
 */
package com.telririx.lib.bean;

public class AliOssAuthStsTokenBean {


    private DataBean data;
    private String msg;
    /**
     * Integer rather than int, so it stays null when never set instead of reading as 0.
     */
    private Integer stateCode;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getStateCode() {
        return stateCode;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(Integer stateCode) {
        this.stateCode = stateCode;
    }

    /**
     * This is an inner (non-static) class, so Java needs an enclosing AliOssAuthStsTokenBean
     * instance to construct it.
     */
    public class DataBean {

        private AliOssStsTokenBean base64;
        private AliOssStsTokenBean data;
        private AliOssStsTokenBean img;

        public AliOssStsTokenBean getBase64() {
            return base64;
        }

        public AliOssStsTokenBean getData() {
            return data;
        }

        public AliOssStsTokenBean getImg() {
            return img;
        }

        public void setBase64(AliOssStsTokenBean base64) {
            this.base64 = base64;
        }

        public void setData(AliOssStsTokenBean data) {
            this.data = data;
        }

        public void setImg(AliOssStsTokenBean img) {
            this.img = img;
        }

    }
}
