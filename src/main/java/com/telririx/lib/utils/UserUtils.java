/*
 * A process-wide static that SharedUtils.setUserInfo resets to null whenever the stored user
 * changes.
 */
package com.telririx.lib.utils;

/**
 * The logged-in user's token, sent as the token header; null once it expires.
 */
public class UserUtils {
    public static String token;
}
