/*
 * Describes one ID-photo package as a flat record: a name, a price, a background colour, a dpi, a
 * print setting, typesetting, timestamps and several short-named integer and string fields.
 * Nothing is derived or checked inside the class, and each getter returns the value last set or
 * the type default of 0, 0.0f or null.
 */
package com.telririx.lib.bean;

//证件照包
public class IdphotoBean {
    private String bgcolor;
    /**
     * Stored as a plain int; the class does no conversion between dpi and any other field.
     */
    private int dpi;
    private int ep;
    private String ff;
    private String fs;
    /**
     * id is a long while pId is an int, and nothing here links the two.
     */
    private long id;// 证件照包-id
    private int mh;
    private int mw;
    private String name;
    private int pId;
    private int ph;
    /**
     * A float holds decimal amounts only as a binary approximation; for example, 0.1f is not
     * exactly one tenth.
     */
    private float price;
    private int print;
    private int pw;
    /**
     * recTime is a long and updateTime is a String, so the two timestamps use different
     * representations and are never compared here.
     */
    private long recTime;
    private int typesetting;
    private String updateTime;

    public String getBgcolor() {
        return bgcolor;
    }

    public int getDpi() {
        return dpi;
    }

    public int getEp() {
        return ep;
    }

    public String getFf() {
        return ff;
    }

    public String getFs() {
        return fs;
    }

    public long getId() {
        return id;
    }

    public int getMh() {
        return mh;
    }

    public int getMw() {
        return mw;
    }

    public String getName() {
        return name;
    }

    public int getPId() {
        return pId;
    }

    public int getPh() {
        return ph;
    }

    public float getPrice() {
        return price;
    }

    public int getPrint() {
        return print;
    }

    public int getPw() {
        return pw;
    }

    public long getRecTime() {
        return recTime;
    }

    public int getTypesetting() {
        return typesetting;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setEp(int ep) {
        this.ep = ep;
    }

    public void setFf(String ff) {
        this.ff = ff;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMh(int mh) {
        this.mh = mh;
    }

    public void setMw(int mw) {
        this.mw = mw;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPId(int pId) {
        this.pId = pId;
    }

    public void setPh(int ph) {
        this.ph = ph;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public void setPw(int pw) {
        this.pw = pw;
    }

    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }

    public void setTypesetting(int typesetting) {
        this.typesetting = typesetting;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
