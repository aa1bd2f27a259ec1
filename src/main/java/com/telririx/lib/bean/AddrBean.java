package com.telririx.lib.bean;

/**
 * The data of an address update reply; nothing in it is read.
 */
public class AddrBean {
}
