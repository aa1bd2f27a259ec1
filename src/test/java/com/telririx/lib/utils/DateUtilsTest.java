/*
 * Checks DateUtils conversions between text dates and timestamps, including that text it cannot
 * parse gives 0.
 */
package com.telririx.lib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void orderTimesRoundTripThroughSeconds() {
        long stamp = DateUtils.dateToStamp("2024-03-05 14:07:09");
        // orders keep seconds; the order screens show them as milliseconds
        assertEquals("2024-03-05 14:07", DateUtils.orderStampToDate(stamp * 1000));
    }

    @Test
    public void unparsableDateIsZero() {
        assertEquals(0, DateUtils.dateToStamp("5 March"));
    }
}
