/*
 * One entry of the idphotoPrintLists reply. price and num come from the server together and are
 * only read.
 */
package com.telririx.lib.bean;

//冲印纸型
public class IdphotoPrintBean {
    private long id;
    private int num;// 每版张数
    private float price;

    public long getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public float getPrice() {
        return price;
    }
}
