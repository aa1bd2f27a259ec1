/*
 * Stand-in for the request-signing native library the app loaded: each state is the MD5 of a
 * prefix, the signed id and the timestamp in seconds. The backend stand-in checks the same rule.
 */
package com.telririx.lib.utils;

public class NativeUtils {

    /** The state of a project request, signed with the user's unionid or the guest photo id. */
    public static String getProjectState(String id, String timestamp) {
        return MD5Utils.stringToMD5("project:" + id + ":" + timestamp);
    }

    /** The state of a cloud storage token request. */
    public static String getAliOSSState(String id, String timestamp) {
        return MD5Utils.stringToMD5("oss:" + id + ":" + timestamp);
    }
}
