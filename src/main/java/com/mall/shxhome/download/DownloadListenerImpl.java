/*
 * Receives the WebView's download callback and, instead of downloading inside the app, starts an
 * ACTION_VIEW intent for the link so another app on the device opens it.
 */
package com.mall.shxhome.download;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.mall.shxhome.MainActivity;

//网页中的文件链接交给系统处理
public class DownloadListenerImpl implements DownloadListener {
    private final MainActivity activity;

    public DownloadListenerImpl(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
