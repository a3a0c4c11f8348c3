/*
 * Robolectric tests that start MainActivity directly with an empty intent and wait for its first
 * page load. They then drive it through its public methods, the web view's clients, its JavaScript
 * bridge objects and faked activity results. Each test reads the outcome from the shadow WebView's
 * last loaded URL, the latest dialog or toast, or the next started activity. Controllers go into
 * TestKit's list so the after-hook can destroy them.
 */
package com.mall.shxhome;

import static com.mall.shxhome.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.mall.shxhome.jsobject.AndroidKit;
import com.mall.shxhome.jsobject.AppShowKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The main web view's parts, activity results and the JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ShadowWebView web;

    @Before
    public void start() throws Exception {
        controller = startMain(new Intent());
        main = controller.get();
        web = web(main);
        // The first page load is not done when setup returns; without this wait the tests would
        // see no URL yet.
        waitUntil(() -> web.getLastLoadedUrl() != null);
    }

    @After
    public void stop() {
        destroyAll();
    }

    /**
     * Fakes a finished child page. It records a start-for-result with requestCode, feeds
     * resultCode and data back as if AgentWebActivity returned, then idles the main looper so
     * posted work runs.
     */
    private void result(int requestCode, int resultCode, Intent data) {
        Intent push = new Intent(main, AgentWebActivity.class);
        main.startActivityForResult(push, requestCode);
        shadowOf(main).receiveResult(push, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goToLoadsHomeOrThePage() {
        main.goTo("http://localhost:8089/cart");
        assertEquals("http://localhost:8089/cart", web.getLastLoadedUrl());
        // "home" is a keyword rather than a URL: it loads the launch URL.
        main.goTo("home");
        assertEquals(LAUNCH_URL, web.getLastLoadedUrl());
    }

    @Test
    public void spinnerShowsWhileAPageLoads() {
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(main.getWebView(), LAUNCH_URL, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        client.onPageFinished(main.getWebView(), LAUNCH_URL);
        assertFalse(spinner.isShowing());
    }

    @Test
    public void fileLinkGoesToAndroid() {
        web.getDownloadListener().onDownloadStart("http://localhost:8089/a.pdf", "", "", "application/pdf", 3);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8089/a.pdf", view.getDataString());
    }

    @Test
    public void backUrlAndPayResultsRouteThePage() {
        // A back-page result makes the page call its routerListening function with the returned
        // backUrl, passed as a javascript: URL.
        result(MainActivity.ANDROIDKIT_BACKPAGE, MainActivity.ANDROIDKIT_BACKPAGE, new Intent().putExtra("backUrl", "order"));
        assertEquals("javascript:routerListening(\"order\")", web.getLastLoadedUrl());

        MainActivity.UnionPayBackurl = "union";
        // With request code 1, only a pay_result of "success" routes to UnionPayBackurl; "fail"
        // leaves the last URL unchanged.
        result(1, 0, new Intent().putExtra("pay_result", "fail"));
        assertEquals("javascript:routerListening(\"order\")", web.getLastLoadedUrl());
        result(1, 0, new Intent().putExtra("pay_result", "success"));
        assertEquals("javascript:routerListening(\"union\")", web.getLastLoadedUrl());

        MainActivity.WXPayBackurl = "wx";
        result(MainActivity.WXPAY_URl, 0, null);
        assertEquals("javascript:routerListening(\"wx\")", web.getLastLoadedUrl());
        main.goTo("home");
        // The WeChat pay URL is routed again on resume and then cleared to an empty string, so
        // later resumes route nothing.
        controller.pause().resume();
        assertEquals("javascript:routerListening(\"wx\")", web.getLastLoadedUrl());
        assertEquals("", MainActivity.WXPayBackurl);
    }

    @Test
    public void refreshAndSpinnerResults() {
        // The refresh result shows the spinner, clears the web cache and reloads the launch URL;
        // SPINNER_CLOSE and SPINNER_SHOW then hide and show that same dialog.
        result(MainActivity.ANDROIDKIT_REFLUSH, 0, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertTrue(web.wasClearCacheCalled());
        assertEquals(LAUNCH_URL, web.getLastLoadedUrl());
        result(MainActivity.SPINNER_CLOSE, 0, null);
        assertFalse(spinner.isShowing());
        result(MainActivity.SPINNER_SHOW, 0, null);
        assertTrue(spinner.isShowing());
    }

    @Test
    public void pushedPageGoesBackToMainWithItsBackUrl() {
        ((AndroidKit) web.getJavascriptInterface("AndroidKit")).pushPage("http://localhost:8089/item", MainActivity.ANDROIDKIT_BACKPAGE);
        // pushPage posts to the UI thread, so the looper must run before the started activity
        // shows up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult push = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AgentWebActivity.class.getName(), push.intent.getComponent().getClassName());
        assertEquals(MainActivity.ANDROIDKIT_BACKPAGE, push.requestCode);

        AgentWebActivity page = Robolectric.buildActivity(AgentWebActivity.class, push.intent).setup().get();
        assertEquals("http://localhost:8089/item", shadowOf(page(page)).getLastLoadedUrl());
        ((AndroidKit) shadowOf(page(page)).getJavascriptInterface("AndroidKit")).backPage("http://localhost:8089/done");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Hands the sub-page's own result code and intent back to MainActivity, closing the loop
        // from backPage to the loaded URL.
        shadowOf(main).receiveResult(push.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("http://localhost:8089/done", web.getLastLoadedUrl());
    }

    @Test
    public void appShowKitShowsTheMessage() {
        ((AppShowKit) web.getJavascriptInterface("AppShowKit")).show("已加入购物车");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
    }
}
