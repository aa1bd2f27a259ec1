/*
 * Filled from an order reply and read through getters only. Unlike TakeAddrBean, it has no
 * separate area field and no setters.
 */
package com.telririx.lib.bean;

/**
 * The receiver of a print order: name, mobile and address.
 */
public class OrderInfoExpressBean {

    private String addr;
    private String mobile;
    private String name;

    public String getAddr() {
        return addr;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

}
