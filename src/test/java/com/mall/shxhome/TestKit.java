package com.mall.shxhome;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Test helpers: the update server of config.xml on this machine, and MainActivity as the app starts it. */
class TestKit {
    static final String LAUNCH_URL = "http://localhost:8089/";
    static final String FAIL_URL = "file:///android_asset/fail.html";

    /** Serves each path with its body at the config's versionUrl / downloadUrl; others answer 404. */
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

    /** Runs the main looper until done holds, while the app's threads talk to the server. */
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

    /** Starts MainActivity and waits for its version check to load a page. */
    static ActivityController<MainActivity> startMain() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        waitUntil(() -> web(main.get()).getLastLoadedUrl() != null);
        return main;
    }
}
