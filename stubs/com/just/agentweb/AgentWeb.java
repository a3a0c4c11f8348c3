/*
 * Stand-in for the AgentWeb library (com.just.agentweb), which no reachable registry serves:
 * only the calls AgentWebActivity makes. One class plays the builder, the settings, the
 * creator and the life cycle, over a real WebView put into the given parent.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class AgentWeb {
    private final Activity activity;
    private final WebView webView;
    private ViewGroup parent;
    private ViewGroup.LayoutParams layoutParams;
    private boolean defaultIndicator;
    private WebChromeClient webChromeClient = new WebChromeClient();
    private WebViewClient webViewClient = new WebViewClient();

    private AgentWeb(Activity activity) {
        this.activity = activity;
        webView = new WebView(activity);
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.parent = parent;
        this.layoutParams = layoutParams;
        return this;
    }

    public AgentWeb useDefaultIndicator() {
        defaultIndicator = true;
        return this;
    }

    public AgentWeb setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
        return this;
    }

    public AgentWeb setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
        return this;
    }

    public AgentWeb createAgentWeb() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        parent.addView(webView, layoutParams);
        if (defaultIndicator) {
            // a thin bar over the page's top edge, following its progress
            ProgressBar indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            parent.addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (3 * activity.getResources().getDisplayMetrics().density)));
            webChromeClient.indicator = indicator;
        }
        return this;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public AgentWeb getAgentWebSettings() {
        return this;
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
