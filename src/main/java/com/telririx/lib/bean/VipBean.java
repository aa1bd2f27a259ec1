/*
 * Plain holder for one priced entry: an id, two float prices, a unit, a vaildTime count, a
 * flag-like auto value and two timestamps kept as strings, exposed only through getters and
 * setters.
 */
package com.telririx.lib.bean;

public class VipBean {
    private Integer auto;
    /**
     * The timestamps are kept exactly as received, with no parsing or format check.
     */
    private String createTime;
    private Integer id;
    /**
     * Unlike the boxed fields, the float prices default to 0 rather than null when never set, and
     * as binary floats they only approximate decimals.
     */
    private float price;
    private String unit;
    private String updateTime;
    private Integer vaildTime;
    private float oPrice;

    public Integer getAuto() {
        return auto;
    }

    public void setAuto(Integer auto) {
        this.auto = auto;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getVaildTime() {
        return vaildTime;
    }

    public void setVaildTime(Integer vaildTime) {
        this.vaildTime = vaildTime;
    }

    /**
     * The accessors keep the field's lowercase o, so they are named getoPrice and setoPrice.
     */
    public float getoPrice() {
        return oPrice;
    }

    public void setoPrice(float oPrice) {
        this.oPrice = oPrice;
    }
}
