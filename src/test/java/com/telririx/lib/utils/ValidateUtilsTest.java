/*
 * Checks ValidateUtils.isMobile at its edges: the second digit, the length and the characters.
 */
package com.telririx.lib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateUtilsTest {

    @Test
    public void mobileIsElevenDigitsStartingOneThenThreeToNine() {
        assertTrue(ValidateUtils.isMobile("13812345678"));
        assertTrue(ValidateUtils.isMobile("19912345678"));
        // A second digit of 2 is refused, as are one digit too few, one digit too many, and a
        // letter at the end.
        assertFalse(ValidateUtils.isMobile("12812345678"));
        assertFalse(ValidateUtils.isMobile("1381234567"));
        assertFalse(ValidateUtils.isMobile("138123456789"));
        assertFalse(ValidateUtils.isMobile("1381234567a"));
    }
}
