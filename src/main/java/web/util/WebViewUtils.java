/*
 * Prepares a WebView in one call: it removes three named JavaScript interfaces, turns off password
 * saving and file access, and turns JavaScript on. setupWebView returns at once for a null view,
 * and skips the settings steps when getSettings returns null.
 */
package web.util;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {
    private static final String TAG = "WebViewUtils";

    public static void setupWebView(WebView webView) {
        if (webView == null) return;
        removeJsInterfaces(webView);
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            applySecuritySettings(settings);
            enableJavaScript(settings);
        }
    }

    public static void applySecuritySettings(WebSettings webSettings) {
        // An exception from any setter is logged at info level, and the setters after it are
        // skipped.
        try
        {
            webSettings.setSavePassword(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

        }catch (Exception e){
            Log.i(TAG, "Exception", e);
        }
    }

    public static void enableJavaScript(WebSettings webSettings) {

        webSettings.setJavaScriptEnabled(true);
    }

    public static void removeJsInterfaces(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
