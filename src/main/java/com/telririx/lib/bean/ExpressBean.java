/*
 * Filled from a server reply and exposed through getters only. eId points to a delivery method by
 * id, while id is this entry's own.
 */
package com.telririx.lib.bean;

//物流方式
public class ExpressBean {
    private long id;
    private String name;
    private String no;// 快递单号
    private long eId;// 物流方式-id

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNo() {
        return no;
    }

    public long geteId() {
        return eId;
    }
}
