/*
 * Shows a web page whose URL comes from the "loadUrl" intent extra and closes itself when the page
 * navigates to certain custom-scheme links. onCreate loads urlString, which only initData sets.
 * The back key steps through the WebView history before leaving the activity. The WebViewClient
 * closes the activity on the matching links and calls the page's callJS function after each page
 * finishes loading.
 */
package net.mivabex.opmsdk.detail.h5manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getName();
    private WebView webView;
    private String urlString;

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves urlString null, and onCreate then passes null to loadUrl.
            urlString = intent.getStringExtra("loadUrl");
            Log.e(TAG, "urlString:" + urlString);
        }
    }

    @Override
    public int getContentLayoutId(Bundle bundle) {
        return R.layout.activity_webview_h5;
    }

    @Override
    public void onBackPressed() {
        // Each back press pops one page of web history, and the activity closes only when no
        // history remains.
        if (webView.canGoBack()) {
            webView.goBack();// 返回上一页面
        } else {
            super.onBackPressed(); // 调用父类方法， 退出activity
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.ViewIds.web_view);
        //设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl(urlString);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Log.e(TAG, "shouldOverrideUrlLoading---------");
                Log.e(TAG, "uri.toString()---------" + uri.toString());
                if (uri.toString().contains("mivabex://more") || uri.toString().contains("mivabex://interaction") || uri.toString().contains("mivabex://parking_trim")) {
                    Log.e(TAG, "onBackPressed--finish");
                    WebViewActivity.this.finish();
                    return true;
                }
                // Every other URL gets the default handling, which lets the WebView load it in
                // place.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, including pages reached later by navigation. The
                // result callback is empty, so whatever callJS returns is discarded.
                view.evaluateJavascript("javascript:callJS()", value -> {
                });
            }
        });
    }

    /**
     * Overrides BaseActivity's refresh hook with an empty body, so refresh requests have no effect
     * on this screen.
     */
    @Override
    public void refreshPage() {

    }
}
