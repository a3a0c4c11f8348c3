package com.mall.shxhome;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Test helpers: the update server of config.xml on this machine, and the app as it starts. */
class TestKit {
    static final String LAUNCH_URL = "http://localhost:8089/";
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Serves each path with its body; other paths answer 404. */
    static HttpServer serve(String... pathsAndBodies) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            byte[] body = pathsAndBodies[i + 1].getBytes(UTF_8);
            server.createContext("/" + pathsAndBodies[i], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        return server;
    }

    static String version(int status, String app, String web) {
        return "{\"serverStatus\":" + status + ",\"androidVersion\":\"" + app + "\",\"webVersion\":\"" + web + "\"}";
    }

    /** Runs the main looper until done holds, while the app's threads work. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.getWebView());
    }

    /** The WebView that AgentWeb put into the sub-page browser. */
    static WebView page(AgentWebActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.fl_root)).getChildAt(0);
    }

    /** Launches WelcomeActivity and follows its hand-over to MainActivity. */
    static MainActivity launch() throws InterruptedException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return startMain(next).get();
    }

    static ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(main);
        return main;
    }

    /** Ends the started MainActivities, which stops Cordova's page-load timers before they fire in a later test. */
    static void destroyAll() {
        for (ActivityController<MainActivity> main : started) main.destroy();
        started.clear();
    }

    /** Launches the app and waits for the version check to load a page. */
    static MainActivity launchToPage() throws InterruptedException {
        MainActivity main = launch();
        waitUntil(() -> web(main).getLastLoadedUrl() != null);
        return main;
    }
}
