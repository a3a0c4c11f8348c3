/*
 * Stand-in for the splash-screen plug-in class org.apache.cordova.splashscreen.SplashScreen:
 * the served cordova-plugin-splashscreen has no static removeSplashScreen(boolean), which
 * MainActivity calls. Loaded at start-up (config.xml, onload), it covers the screen with one
 * solid colour until removeSplashScreen is called or, as the plug-in does by default, 3 s pass.
 */
package org.apache.cordova.splashscreen;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.apache.cordova.CordovaPlugin;

public class SplashScreen extends CordovaPlugin {
    private static Dialog splashDialog;
    private static final Runnable REMOVE = new Runnable() {
        @Override
        public void run() {
            if (splashDialog != null) {
                splashDialog.dismiss();
                splashDialog = null;
            }
        }
    };

    @Override
    protected void pluginInitialize() {
        // Cordova starts its plug-ins again on each page load: the splash is for the first one only.
        if (webView.getUrl() != null) {
            return;
        }
        View splash = new View(cordova.getActivity());
        splash.setBackgroundColor(0xFFC62828);
        splashDialog = new Dialog(cordova.getActivity(), android.R.style.Theme_NoTitleBar_Fullscreen);
        splashDialog.setContentView(splash);
        splashDialog.setCancelable(false);
        splashDialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(REMOVE, 3000);
    }

    /** Dismisses the splash on the UI thread; callable from any thread. */
    public static void removeSplashScreen(boolean animated) {
        new Handler(Looper.getMainLooper()).post(REMOVE);
    }
}
