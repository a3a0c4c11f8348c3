/*
 * Holds the Cordova web view and hands it out either as the Cordova interface or cast to the
 * system WebView it wraps.
 */
package com.mall.shxhome.model;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;

public class AppViewModel {
    private final CordovaWebView appView;

    public AppViewModel(CordovaWebView appView, String launchUrl) {
        this.appView = appView;
    }

    public CordovaWebView getAppView() {
        return appView;
    }

    public SystemWebView getWebView() {
        return (SystemWebView) appView.getView();
    }
}
