/*
 * One entry of the idphotoColorLists reply, read-only. val holds the colour as text, so it must be
 * parsed before it can be drawn.
 */
package com.telririx.lib.bean;

//背景色
public class IdphotoColorBean {
    private long id;
    private String val;// 颜色，16进制
    private String name;

    public long getId() {
        return id;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }
}
