package com.mall.shxhome;

import static com.mall.shxhome.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, version check, app update, web update and server closed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void welcomeHandsOverToMainWhichLoadsLaunchUrl() throws Exception {
        server = serve("version.json", version(1, "1.0.0", "1.0.0"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        waitUntil(() -> web(main).getLastLoadedUrl() != null);
        assertEquals(LAUNCH_URL, web(main).getLastLoadedUrl());
        assertFalse(splash.isShowing());
    }

    @Test
    public void newerAppVersionShowsChangelogDownloadsAndInstalls() throws Exception {
        server = serve("version.json", version(1, "1.0.1", "1.0.0"),
                "rewardsbay_1.0.1.android.log.txt", "fixes", "rewardsbay_1.0.1.apk", "APK");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("fixes", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        File apk = new File(main.getCacheDir(), "rewardsbay.apk");
        assertEquals("APK", new String(Files.readAllBytes(apk.toPath())));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.mall.shxhome.fileprovider/cache/rewardsbay.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadClosesDialogAndSaysSoWithoutInstalling() throws Exception {
        server = serve("version.json", version(1, "1.0.1", "1.0.0"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newerWebVersionClearsCacheOnceAndStoresIt() throws Exception {
        server = serve("version.json", version(1, "1.0.0", "1.0.2"));
        MainActivity first = startMain().get();
        assertTrue(web(first).wasClearCacheCalled());
        assertEquals(LAUNCH_URL, web(first).getLastLoadedUrl());
        assertEquals("1.0.2", RuntimeEnvironment.getApplication().getSharedPreferences("phone", 0).getString("web_version", ""));

        MainActivity second = startMain().get();
        assertFalse(web(second).wasClearCacheCalled());
        assertEquals(LAUNCH_URL, web(second).getLastLoadedUrl());
    }

    @Test
    public void closedServerShowsFailPageOnce() throws Exception {
        server = serve("version.json", version(0, "1.0.0", "1.0.0"));
        MainActivity main = startMain().get();
        assertEquals(FAIL_URL, web(main).getLastLoadedUrl());
        int pages = main.getWebView().copyBackForwardList().getSize();
        main.handler.sendEmptyMessage(MainActivity.FAIL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages, main.getWebView().copyBackForwardList().getSize());
    }

    @Test
    public void unreachableServerStillLoadsLaunchUrl() throws Exception {
        assertEquals(LAUNCH_URL, web(startMain().get()).getLastLoadedUrl());
    }
}
