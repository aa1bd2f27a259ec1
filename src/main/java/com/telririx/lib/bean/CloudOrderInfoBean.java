/*
 * Describes one order item: a copy count, an image URL, a bound id, plus exId, exImgUrl and
 * exType. All of these are stored exactly as given.
 */
package com.telririx.lib.bean;

public class CloudOrderInfoBean {

    private int buyNum; //打印份数
    /**
     * The primitive int and long fields default to 0 when unset, so a stored 0 cannot be told
     * apart from a value that was never supplied.
     */
    private long exId;
    private String exImgUrl;
    private int exType;
    private String imgUrl;//图片url
    private long keyId;//文件绑定的id

    public int getBuyNum() {
        return buyNum;
    }

    public long getExId() {
        return exId;
    }

    public String getExImgUrl() {
        return exImgUrl;
    }

    public int getExType() {
        return exType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getKeyId() {
        return keyId;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setExId(long exId) {
        this.exId = exId;
    }

    public void setExImgUrl(String exImgUrl) {
        this.exImgUrl = exImgUrl;
    }

    public void setExType(int exType) {
        this.exType = exType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }
}
