/*
 * Serializable and changeable through setMobile, so the stored number can be replaced after a new
 * binding.
 */
package com.telririx.lib.bean;

import java.io.Serializable;

/**
 * The mobile number bound to a user, null or empty while none is bound.
 */
public class UserBindingBean implements Serializable {

    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
