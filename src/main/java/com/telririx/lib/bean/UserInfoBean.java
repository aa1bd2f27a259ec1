/*
 * Holds two int counts, an id, an image URL string and an update time string as serializable
 * state; it sits in UserBean's userInfo field, so it must stay Serializable for a UserBean to
 * serialize with it attached.
 */
package com.telririx.lib.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    /**
     * colNum and orderNum are plain ints with no range check.
     */
    private int colNum;
    private int id;
    private String imgUrl;
    private int orderNum;
    private String updateTime;

    public int getColNum() {
        return colNum;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

}
