package com.telririx.lib.bean;

import java.io.Serializable;

/**
 * The user's avatar record; nothing in it is read.
 */
public class UserAvatarBean implements Serializable {
}
