/*
 * Shows a web page named by the "url" extra in a WebView, with a progress bar that follows loading
 * and a header title taken from the "title" extra or else from the page itself. setViews reads the
 * extras, configures the WebView through initWebView and only then loads the URL, so the clients
 * are in place for the first load. Links to one chat host are intercepted and opened in the QQ
 * client instead of in the page.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;
import com.telririx.lib.utils.ValidateUtils;

public class WebBrowseActivity extends IdphotoBaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String pageTitle;
    private String pageUrl;
    /**
     * Default chat id used when an intercepted link has no "uin=" part; it is replaced by each
     * link that has one.
     */
    private String qqNumber="123456789";
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_web_browse);
    }

    @Override
    public void initViews() {
        super.initViews();
        webView=findViewById(R.id.web_browse_webview);
        progressBar=findViewById(R.id.main_progress);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setViews() {
        pageTitle=getIntent().getStringExtra("title");
        pageUrl=getIntent().getStringExtra("url");
        if(!StringUtils.isEmpty(pageTitle)){
            //有标题
            setHeaderTitle(pageTitle);
        }
        initWebView();
        // With no url extra nothing is loaded and the WebView stays blank.
        if(!StringUtils.isEmpty(pageUrl)){
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public void setListeners() {

    }

    private void initWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);//调整到适合webView大小
        webView.getSettings().setLoadWithOverviewMode(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            webView.getSettings().setAllowFileAccess(true);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new navigation shows the bar again; onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!StringUtils.isEmpty(request.getUrl().toString())) {
                    try{
                        String url = request.getUrl().toString();
                        // Only this host is intercepted; every other URL goes to the default
                        // handling below, which lets the WebView load it.
                        if (url.startsWith("http://wpa.qq.com")) {
                            int uinIndex = url.indexOf("uin=");
                            if (uinIndex > -1) {
                                // Takes everything after "uin=" up to the end of the URL, so a
                                // link ending in uin=888 yields 888.
                                qqNumber = url.substring(uinIndex + 4);
                            }
                            // If the client check fails, only a toast is shown; the page does not
                            // navigate either way.
                            if (ValidateUtils.isQQClientAvailable(WebBrowseActivity.this)) {
                                String qqurl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)));
                            } else {
                                ToastUtils.show(WebBrowseActivity.this, "未安装QQ");
                            }
                            // Returning true keeps the WebView from loading the chat link itself.
                            return true;
                        }
                    }catch (Exception e){}
                }
                // Also reached after any exception in the block above, so a failure there falls
                // back to normal loading.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page title is used only when no title extra was given, so a caller-supplied
                // title is never replaced.
                if(StringUtils.isEmpty(pageTitle)){
                    if(!StringUtils.isEmpty(title)){
                        //标题
                        setHeaderTitle(title);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
