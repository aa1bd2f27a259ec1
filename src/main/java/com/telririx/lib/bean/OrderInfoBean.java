/*
 * Describes one order as plain state: identifiers, int status codes, payment and trade references,
 * two timestamps kept as strings, and two nested beans, express and info. Every accessor reads or
 * writes one field directly, with no validation or derived values, so any constraint on these
 * fields must be enforced by the code that fills the bean.
 */
package com.telririx.lib.bean;

public class OrderInfoBean {
    /**
     * Timestamps are held as raw strings, so nothing here parses them or checks that updateTime
     * falls after createTime.
     */
    private String createTime;
    /**
     * Nested beans stay null until set, so callers that chain through getExpress() or getInfo()
     * must check for null first.
     */
    private OrderInfoExpressBean express;
    /**
     * id and userId are long, but keyId is int and limited to 2147483647, so keep their types
     * distinct when copying values between them.
     */
    private long id;
    private OrderInfoParmesBean info;
    private int isMatting;
    private int keyId;
    private String no;
    /**
     * The underscore in out_trade_no carries into its accessor names, so bean-style property
     * lookup sees the property as out_trade_no.
     */
    private String out_trade_no;
    private String payNo;
    private int sign;
    private String source;
    /**
     * status, type, sign and isMatting are plain ints defaulting to 0, so an unset field cannot be
     * told apart from an explicit 0.
     */
    private int status;
    private int type;
    private String updateTime;
    private long userId;
    public String getCreateTime() {
        return createTime;
    }

    public OrderInfoExpressBean getExpress() {
        return express;
    }

    public long getId() {
        return id;
    }

    public OrderInfoParmesBean getInfo() {
        return info;
    }

    public int getIsMatting() {
        return isMatting;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getNo() {
        return no;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPayNo() {
        return payNo;
    }

    public int getSign() {
        return sign;
    }

    public String getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpress(OrderInfoExpressBean express) {
        this.express = express;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInfo(OrderInfoParmesBean info) {
        this.info = info;
    }

    public void setIsMatting(int isMatting) {
        this.isMatting = isMatting;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
