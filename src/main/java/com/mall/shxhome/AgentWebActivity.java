/*
 * Shows the page whose address arrives in the launching intent's "urlBundle" extra, inside an
 * AgentWeb-managed WebView placed in fl_root, with a title bar that follows the page title. The
 * on-screen back button and the hardware back key both call goBack, which steps back through
 * WebView history until the current URL equals WEB_URL and then finishes the activity; the close
 * button finishes at once. WEB_URL starts as the requested address and is replaced once, in
 * onPageFinished, so it marks the page goBack treats as home. Pause and resume are forwarded to
 * AgentWeb's web lifecycle. A separate stack records visited http(s) URLs through recordUrl,
 * getLastPageUrl and popLastPageUrl.
 */
package com.mall.shxhome;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.mall.shxhome.jsobject.AndroidKit;
import com.mall.shxhome.kit.AndroidBarKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AgentWebActivity extends Activity {
    private AgentWeb mAgentWeb = null;

    private String WEB_URL = "http://app.shop.example?ver=2.0";
    /**
     * Stays true until onPageFinished has replaced WEB_URL, so that replacement happens at most
     * once.
     */
    private boolean first = true;
    private TextView tv_title;
    private ImageView closeButton;
    private TextView backButton;

    private ArrayList<String> loadHistoryUrls = new ArrayList();
    /**
     * Recorded page URLs, most recent on top; recordUrl never pushes a URL equal, ignoring case,
     * to the current top.
     */
    private final Stack<String> mUrls = new Stack();

    /**
     * When set, the next recordUrl call with this exact URL is not pushed and clears the field
     * instead.
     */
    private String mUrlBeforeRedirect;
    private String mShowingUrl;

    private List<String> mTempUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBarKit.setTranslucent(this);
        setContentView(R.layout.agentweb_main);

        tv_title = findViewById(R.id.tv_title);
        closeButton=findViewById(R.id.iv_close);
        backButton=findViewById(R.id.tv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backHome();
            }
        });
        Bundle b = getIntent().getBundleExtra("urlBundle");
        // The launching intent must carry a "urlBundle" bundle; its "url" entry replaces the
        // default address before loading starts.
        WEB_URL = b.getString("url");

        View rootView=findViewById(R.id.fl_root);

        // The WebView fills fl_root, shows AgentWeb's default progress indicator, and begins
        // loading WEB_URL in go(); the settings below are applied after that call.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((FrameLayout) rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        setCustomTitle(title);
                    }
                })
                .setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        super.onPageFinished(webView, url);
                        // The first page to finish while the WebView already has an entry behind
                        // it becomes WEB_URL, so goBack stops there rather than at the originally
                        // requested address.
                        if(first&&webView.canGoBack()){
                            WEB_URL=url;
                            first=false;
                        }
                    }
                })
                .createAgentWeb()
                .ready()
                .go(WEB_URL);

        mAgentWeb.getAgentWebSettings().getWebSettings().setDomStorageEnabled(true);//开启DOM存储
        mAgentWeb.getAgentWebSettings().getWebSettings().setAllowUniversalAccessFromFileURLs(true);//设置允许通过file url加载的Javascript可以访问其他的源(包括http、https等源)
        mAgentWeb.getAgentWebSettings().getWebSettings().setDatabaseEnabled(true);//开启数据库存储

        // Page JavaScript reaches the bridge under the name "AndroidKit", taken from the class's
        // simple name.
        mAgentWeb.getWebCreator().getWebView().addJavascriptInterface(new AndroidKit(this), AndroidKit.class.getSimpleName());

        // 5.0及以上设置第三方cookies的读取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mAgentWeb.getWebCreator().getWebView(), true);
        }

    }

    //返回
    public void goBack(){
        // The copied history list is only printed; the decision below uses canGoBack and the
        // current URL.
        WebBackForwardList webBackForwardList = mAgentWeb.getWebCreator().getWebView().copyBackForwardList();
        System.out.println("当前webBackForwardList getCurrentIndex："+webBackForwardList.getCurrentIndex());
        System.out.println("当前webBackForwardList Length："+webBackForwardList.getSize());
        // The URL comparison is exact string equality, so any difference in query or fragment from
        // WEB_URL still steps back instead of finishing.
        if(mAgentWeb.getWebCreator().getWebView().canGoBack()&&!mAgentWeb.getWebCreator().getWebView().getUrl().equals(WEB_URL)) {
            mAgentWeb.back();
        }else {
            finish();
        }
    }

    //关闭
    public void backHome(){
        finish();
    }

    //设置标题
    private void setCustomTitle(String title){
        if(!TextUtils.isEmpty(title)){
            // A title over 12 characters is cut to its first 12 plus "...", so a 20-character
            // title shows as 15 characters; empty or null titles leave the previous text in place.
            if(title.length()>12){
                title=title.substring(0,12)+"...";
            }
            tv_title.setText(title);
        }
    }



    /**
     * 页面回退
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the default finish never runs; goBack decides
        // between history and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * AgentWeb 暂停
     */
    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    /**
     * mShowingUrl is updated on every call, even when the URL is then rejected as empty, equal to
     * the top, or not starting with "http" (the "http" check already covers "https").
     */
    private void recordUrl(String url) {
        mShowingUrl = url;

        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase(getLastPageUrl())) {
            return;
        }
        if (!url.startsWith("http") && !url.startsWith("https")) {
            return;
        }
        if (!TextUtils.isEmpty(mUrlBeforeRedirect) && mUrlBeforeRedirect.equals(url)) {
            mUrlBeforeRedirect = null;
        } else {
            mUrls.push(url);
        }
    }

    private synchronized String getLastPageUrl() {
        // Reads the top without removing it and returns null when nothing is recorded.
        return mUrls.size() > 0 ? mUrls.peek() : null;
    }


    /**
     * Removes the current page and returns the one beneath, taking both off the stack: from [A, B,
     * C] it returns B and leaves [A]; with fewer than two entries it returns null and changes
     * nothing.
     */
    public String popLastPageUrl() {

        if (mUrls.size() >= 2) {
            mUrls.pop();
        } else {
            return null;
        }
        return mUrls.pop();
    }


}
