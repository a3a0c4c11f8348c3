/*
 * Stand-in for the AgentWeb library (com.just.agentweb), which no reachable registry serves:
 * only the calls AgentWebActivity makes. One class plays the builder, the settings, the
 * creator and the life cycle of a real WebView put into the given parent.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class AgentWeb {
    private final WebView webView;
    private ViewGroup parent;
    private ProgressBar indicator;
    private WebChromeClient webChromeClient = new WebChromeClient();

    private AgentWeb(Activity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.parent = parent;
        parent.addView(webView, layoutParams);
        return this;
    }

    /** A thin bar over the page's top edge that follows its progress. */
    public AgentWeb useDefaultIndicator() {
        indicator = new ProgressBar(webView.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        parent.addView(indicator, ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * webView.getResources().getDisplayMetrics().density));
        return this;
    }

    public AgentWeb setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
        return this;
    }

    public AgentWeb setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
        return this;
    }

    public AgentWeb createAgentWeb() {
        webChromeClient.indicator = indicator;
        webView.setWebChromeClient(webChromeClient);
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
