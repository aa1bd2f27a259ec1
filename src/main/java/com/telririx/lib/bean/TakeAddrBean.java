/*
 * A delivery address the user edits: it is built through setters, stored as JSON with
 * SharedUtils.setTakeAddr and read back through getters. The area is kept apart from the street
 * addr, and any field is null when the JSON lacks it.
 */
package com.telririx.lib.bean;

//收货地址
public class TakeAddrBean {
    private String name;
    private String mobile;
    private String area;
    private String addr;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getArea() {
        return area;
    }

    public String getAddr() {
        return addr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
