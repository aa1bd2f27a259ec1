/*
 * Pins the lowercase hex form of MD5Utils digests and the layout of KeyUtils keys.
 */
package com.telririx.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyUtilsTest {

    @Test
    public void digestIsLowercaseHexMd5() {
        // bytes above 0x7f must print as two digits, without sign extension
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.stringToMD5("abc"));
        // Empty input is still hashed, giving the digest of zero bytes.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.stringToMD5(""));
    }

    @Test
    public void keyKeepsPrefixTimeAndLastFourIdDigits() {
        // For prefix CODE and id 123456, the key is CODE, three capital letters, an underscore, 21
        // digits, and then 3456, the id's last four digits.
        assertTrue(KeyUtils.getKey("CODE", 123456L).matches("CODE[A-Z]{3}_\\d{17}\\d{4}3456"));
    }
}
