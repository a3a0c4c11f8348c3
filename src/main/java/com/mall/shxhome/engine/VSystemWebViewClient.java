/*
 * Extends Cordova's system WebView client so the shared SpinnerDialog shows when a page starts
 * loading and hides when it finishes, each after Cordova's own handling.
 */
package com.mall.shxhome.engine;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.mall.shxhome.progressdialog.SpinnerDialog;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

//页面加载时显示加载框
public class VSystemWebViewClient extends SystemWebViewClient {
    private final SpinnerDialog spinnerDialog;

    public VSystemWebViewClient(SystemWebViewEngine parentEngine, SpinnerDialog spinnerDialog) {
        super(parentEngine);
        this.spinnerDialog = spinnerDialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        spinnerDialog.spinnerStart();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        spinnerDialog.spinnerStop();
    }

    /**
     * Exposes the dialog this client drives, so callers can show or hide the same spinner.
     */
    public SpinnerDialog getSpinnerDialog() {
        return spinnerDialog;
    }
}
