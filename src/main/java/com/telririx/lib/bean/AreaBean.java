/*
 * One place read by Gson from the stored city JSON, holding its cidx and a display name, and only
 * read through getters.
 */
package com.telririx.lib.bean;

/**
 * One place of the city list: a province, city or district, by the level of its list.
 */
public class AreaBean {

    private String cidx;
    private String fullname;

    public String getCidx() {
        return cidx;
    }

    public String getFullname() {
        return fullname;
    }

}
