/*
 * Robolectric tests of start-up against a small HTTP server on localhost:8089 that serves fixed
 * files. The served version.json, with server status, app version and web version, decides the
 * outcome. The app then loads the launch URL, offers and installs a new APK, clears its web cache,
 * or shows a fail page. The after-hook destroys started activities and stops the server so the
 * port is free for the next test.
 */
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, version check, app update, web update and server closed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HttpServer server;

    @After
    public void stop() {
        destroyAll();
        // Stopping with zero delay frees port 8089 at once; the unreachable-server test needs no
        // server to be left running.
        if (server != null) server.stop(0);
    }

    @Test
    public void sameVersionsLoadLaunchUrlAndRemoveSplash() throws Exception {
        server = serve("version.json", version(1, "1.0.0", "1.0.0"));
        MainActivity main = launchToPage();
        assertEquals(LAUNCH_URL, web(main).getLastLoadedUrl());
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        waitUntil(() -> !splash.isShowing());
    }

    @Test
    public void newerAppVersionShowsChangelogDownloadsAndInstalls() throws Exception {
        server = serve("version.json", version(1, "1.0.1", "1.0.0"),
                "rewardsbay_1.0.1.android.log.txt", "fixes", "rewardsbay_1.0.1.apk", "APK");
        MainActivity main = launch();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("fixes", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        // The APK lands in the cache directory under a fixed name and is opened through the file
        // provider with the package-archive MIME type.
        assertEquals("APK", new String(Files.readAllBytes(new File(main.getCacheDir(), "rewardsbay.apk").toPath())));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.mall.shxhome.fileprovider/cache/rewardsbay.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadClosesDialogAndSaysSoWithoutInstalling() throws Exception {
        // No APK is served, so the download gets a 404 and must end in a toast, a closed dialog
        // and no install.
        server = serve("version.json", version(1, "1.0.1", "1.0.0"));
        MainActivity main = launch();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newerWebVersionClearsCacheOnceAndStoresIt() throws Exception {
        // The stored web version differs from the served one, so the first launch clears the cache
        // and saves 1.1.0; the second launch finds them equal and leaves the cache alone.
        RuntimeEnvironment.getApplication().getSharedPreferences("phone", 0).edit().putString("web_version", "1.0.10").commit();
        server = serve("version.json", version(1, "1.0.0", "1.1.0"));
        MainActivity first = launchToPage();
        assertTrue(web(first).wasClearCacheCalled());
        assertEquals(LAUNCH_URL, web(first).getLastLoadedUrl());
        assertEquals("1.1.0", RuntimeEnvironment.getApplication().getSharedPreferences("phone", 0).getString("web_version", ""));
        MainActivity second = launchToPage();
        assertFalse(web(second).wasClearCacheCalled());
        assertEquals(LAUNCH_URL, web(second).getLastLoadedUrl());
    }

    @Test
    public void closedServerShowsFailPageOnce() throws Exception {
        // serverStatus 0 marks the server as closed: the app loads the bundled fail.html instead
        // of the launch URL.
        server = serve("version.json", version(0, "1.0.0", "1.0.0"));
        MainActivity main = launchToPage();
        assertEquals("file:///android_asset/fail.html", web(main).getLastLoadedUrl());
        // a second load would show the page spinner
        web(main).performSuccessfulPageLoadClientCallbacks();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Once the fail page has loaded, a further FAIL message must add no dialog, so the fail
        // page is shown only once.
        main.handler.sendEmptyMessage(MainActivity.FAIL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unreachableServerStillLoadsLaunchUrl() throws Exception {
        // With no server at all the version check fails, yet start-up still ends on the launch
        // URL.
        assertEquals(LAUNCH_URL, web(launchToPage()).getLastLoadedUrl());
    }
}
