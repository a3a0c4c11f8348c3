/*
 * Shows a plain WebView under a toolbar with an up arrow; the page title becomes the activity
 * title. makeWebView enables JavaScript, geolocation and third-party cookies, then loads a fixed
 * HTTPS page. The up arrow walks back through WebView history and finishes once none is left.
 */
package com.mall.shxhome;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewEngine;

public class ThirdPartActivity extends AppCompatActivity {

    private SystemWebViewEngine engine;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_part_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        makeWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item, so none reaches default handling.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            System.out.println("/******************/");
            return goBack();
        }
        return true;
    }

    protected void makeWebView() {
        webView = findViewById(R.id.tutorialView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                ThirdPartActivity.this.setTitle(title);
            }
        });
        // 5.0及以上允许第三方cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.loadUrl("https://baidu.com");
    }

    /**
     * Always returns true: one step back when history exists, otherwise the activity finishes.
     */
    protected boolean goBack() {
        if(webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        finish();
        return true;
    }

    /**
     * Re-applies JavaScript and geolocation through initJsObject, the same settings makeWebView
     * already turns on.
     */
    protected void afterInit() {
        this.initJsObject();
    }


    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void initJsObject() {
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
