/*
 * Holds one order as a flat record: ids, an order number and a trade number, status and type
 * codes, shipping details through an ExpressBean and a tracking number, an OrderInfoParmesBean,
 * and timestamps kept as strings. Values are stored and returned unchanged, and the class defines
 * no transitions between status codes.
 */
package com.telririx.lib.bean;

public class OrderBean {

    /**
     * The codes and flags in this class are plain ints with no enum or range check, so any integer
     * is accepted, including unexpected ones.
     */
    private int comType;
    private String createTime;
    /**
     * This is a nested object reference and is null until setExpress runs, so check it before
     * calling its getters.
     */
    private ExpressBean express;//物流方式
    private String express_no;//物流单号
    private int express_type;
    private long id;
    private OrderInfoParmesBean info;
    /**
     * Stored as an int rather than a boolean, so it can hold values other than 0 and 1.
     */
    private int isSending;//是否发货
    /**
     * Declared int, unlike the long id and userId, so setKeyId only accepts values in the 32-bit
     * range.
     */
    private int keyId; //服务id
    private String no;
    private String out_trade_no;
    private int projectSign;//项目标识
    private String source;
    private int status;//订单状态
    private int type; //货品种类
    /**
     * createTime and updateTime are kept as raw strings, with no parsing or ordering between them
     * here.
     */
    private String updateTime;
    private long userId;

    public int getComType() {
        return comType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public ExpressBean getExpress() {
        return express;
    }

    public String getExpress_no() {
        return express_no;
    }

    public int getExpress_type() {
        return express_type;
    }

    public long getId() {
        return id;
    }

    public OrderInfoParmesBean getInfo() {
        return info;
    }

    public int getIsSending() {
        return isSending;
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

    public int getProjectSign() {
        return projectSign;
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

    public void setComType(int comType) {
        this.comType = comType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpress(ExpressBean express) {
        this.express = express;
    }

    public void setExpress_no(String express_no) {
        this.express_no = express_no;
    }

    public void setExpress_type(int express_type) {
        this.express_type = express_type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInfo(OrderInfoParmesBean info) {
        this.info = info;
    }

    public void setIsSending(int isSending) {
        this.isSending = isSending;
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

    public void setProjectSign(int projectSign) {
        this.projectSign = projectSign;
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
