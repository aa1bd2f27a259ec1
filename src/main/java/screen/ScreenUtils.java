/*
 * Reads Android's own status_bar_height dimension through the system resources.
 */
package screen;

import android.content.res.Resources;

/**
 * Screen metrics that need no Context.
 */
public class ScreenUtils {
    /**
     * The status bar height in pixels, 0 where the system defines none.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // getIdentifier returns 0 when the name is absent.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
