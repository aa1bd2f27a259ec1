/*
 * Converts dp and sp sizes to pixels with the context's display metrics. sp also follows the
 * user's font scale, so dp and sp differ when that scale is not 1.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * For example, at density 2 and font scale 1.3, 10 sp gives 26 px while 10 dp gives 20 px.
     */
    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
