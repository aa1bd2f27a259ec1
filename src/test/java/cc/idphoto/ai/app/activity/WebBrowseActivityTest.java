/*
 * Robolectric tests for the in-app web page screen. The open() helper starts it with a url and an
 * optional title. The tests drive the WebView's client callbacks by hand to check the title and
 * progress bar, check that cleartext HTTP is allowed for the app, and check that a chat link is
 * handed to the QQ app only when its package is installed.
 */
package cc.idphoto.ai.app.activity;

import static org.junit.Assert.assertEquals;
import static cc.idphoto.ai.app.Screens.text;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cc.idphoto.ai.app.R;

@RunWith(RobolectricTestRunner.class)
public class WebBrowseActivityTest {
    /**
     * A data URL keeps the page local, so the test needs no network.
     */
    private static final String PAGE = "data:text/html,<title>Page</title>";

    /**
     * The url and title extras are the inputs the screen reads. A null title leaves the title for
     * the page to fill in.
     */
    private WebBrowseActivity open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowseActivity.class)
                .putExtra("url", PAGE).putExtra("title", title);
        return Robolectric.buildActivity(WebBrowseActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageShowingTitleAndProgress() {
        WebBrowseActivity activity = open("用户协议");
        WebView webView = activity.findViewById(R.id.web_browse_webview);
        ProgressBar progress = activity.findViewById(R.id.main_progress);
        // The screen loads exactly the URL it was given.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("用户协议", text(activity, R.id.tv_app_title));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The callbacks are called directly, because Robolectric's WebView does not load pages or
        // fire them by itself.
        client.onPageStarted(webView, PAGE, null);
        chrome.onProgressChanged(webView, 40);
        // A progress of 40 makes the bar visible and sets it to 40.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        // the given title wins over the page's own
        chrome.onReceivedTitle(webView, "Page");
        // The title passed in is still shown after the page reports its own.
        assertEquals("用户协议", text(activity, R.id.tv_app_title));
        client.onPageFinished(webView, PAGE);
        // The page finishing hides the progress bar.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void theAppMayLoadItsHttpPages() {
        int flags = RuntimeEnvironment.getApplication().getApplicationInfo().flags;
        // The cleartext flag comes from the app's manifest, and without it the http pages would be
        // blocked.
        assertTrue((flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    @Test
    public void withoutATitleThePagesOwnIsShown() {
        WebBrowseActivity activity = open(null);
        WebView webView = activity.findViewById(R.id.web_browse_webview);
        // With a null title, the title the page reports is shown.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page");
        assertEquals("Page", text(activity, R.id.tv_app_title));
    }

    @Test
    public void qqChatLinkOpensQqOnlyWhenInstalled() {
        WebBrowseActivity activity = open("关于我们");
        WebView webView = activity.findViewById(R.id.web_browse_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceRequest request = chatLink("http://wpa.qq.com/msgrd?v=3&uin=10001");

        // The link is always intercepted: without the app installed, a toast is shown and nothing
        // is started.
        assertEquals(true, client.shouldOverrideUrlLoading(webView, request));
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After the package is registered as installed, the same request opens the chat app.
        Accounts.install("com.tencent.mobileqq");
        client.shouldOverrideUrlLoading(webView, request);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The uin query parameter 10001 from the web link is carried over into the chat URI.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", started.getDataString());
    }

    /**
     * Only the URL and a few fixed flags are set, and the headers are null, which is as much as
     * the override check reads here.
     */
    private static WebResourceRequest chatLink(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
