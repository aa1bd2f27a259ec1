/*
 * Filled from the betaVerify reply and only read through getters. msg comes beside the numeric
 * stateCode.
 */
package com.telririx.lib.bean;

/**
 * Reply to a beta invite code; stateCode 0 accepts it.
 */
public class BetaVerifyBean {

    private String msg;
    private int stateCode;

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

}
