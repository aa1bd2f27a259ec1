/*
 * Generates random and time-based identifier strings: getKey mixes the date, random characters and
 * clock digits, getPhotoID hashes such a key, and getKey(prefix, imgID) builds the same layout as
 * FileUtils.getKey.
 */
package com.telririx.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class KeyUtils {
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat SF = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    public static String getKey() {
        String time = String.valueOf(System.currentTimeMillis());
        String date = formatter.format(new Date(System.currentTimeMillis()));
        // For a 13-digit millisecond clock, substring(5, length - 1) keeps the seven digits at
        // indexes 5–11, dropping the first five and the last one.
        return date + getRandomStr(4) + time.substring(5, time.length() - 1) + getRandomStr(4);
    }

    public static String getPhotoID() {
        // i is 0–4, so the digest string must hold at least 29 characters for substring(i, i + 25)
        // to succeed.
        int i = (int) (Math.random() * 5);
        return "PID_" + MD5Utils.stringToMD5(getKey()).toUpperCase().substring(i, i + 25);
    }

    /**
     * 获取一个指定长度的随机字符串
     *
     * @param length 字符串长度
     * @return
     */
    public static String getRandomStr(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < length; i++) {
            // nextInt(62) indexes the 26 capitals, 10 digits and 26 lowercase letters evenly.
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 获取一个指定长度的随机字符串
     *
     * @param length 字符串长度
     * @return
     */
    public static String getRandomUpperStr(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(26);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    public static String getKey(String prefix, long imgID) {
        long currentTimeMillis = System.currentTimeMillis();
        long idSuffix = imgID % 10000;
        return prefix + getRandomUpperStr(3) + "_" + SF.format(currentTimeMillis) +
                ((int) (Math.random() * 9000) + 1000) + idSuffix;
    }
}
