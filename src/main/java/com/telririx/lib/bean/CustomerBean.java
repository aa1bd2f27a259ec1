/*
 * Holds three string values named alter_customer, ios_customer and pre_customer, each read and
 * written as is.
 */
package com.telririx.lib.bean;

public class CustomerBean {

    /**
     * The accessor names keep the underscores, for example getAlter_customer, so renaming a field
     * means renaming its getter and setter as well.
     */
    private String alter_customer;
    private String ios_customer;
    private String pre_customer;

    public String getAlter_customer() {
        return alter_customer;
    }

    public String getIos_customer() {
        return ios_customer;
    }

    public String getPre_customer() {
        return pre_customer;
    }

    public void setAlter_customer(String alter_customer) {
        this.alter_customer = alter_customer;
    }

    public void setIos_customer(String ios_customer) {
        this.ios_customer = ios_customer;
    }

    public void setPre_customer(String pre_customer) {
        this.pre_customer = pre_customer;
    }

}
