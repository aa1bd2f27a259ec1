/*
 * Form-encodes a value with URLEncoder in UTF-8, so "a b&c" becomes "a+b%26c".
 */
package io;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes one query value as UTF-8.
 */
public class UrlEncoder {
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
