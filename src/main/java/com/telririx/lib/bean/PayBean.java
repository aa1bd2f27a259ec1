/*
 * Gson fills this from a payment reply. A caller reads either h5_url or the six SDK fields,
 * depending on the payment path.
 */
package com.telririx.lib.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A payment order: h5_url for a web payment, the other fields for the WeChat SDK request.
 */
public class PayBean {

    private String h5_url;
    private String noncestr;
    @SerializedName("package")
    private String packageValue;
    private String partnerid;
    private String prepayid;
    private String sign;
    private String timestamp;

    public String getH5_url() {
        return h5_url;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
