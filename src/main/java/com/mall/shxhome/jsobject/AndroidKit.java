/*
 * Exposes two JavaScript-callable methods for moving between pages. One opens AgentWebActivity for
 * a URL and waits for its result. The other ends the current activity with a result carrying a
 * back URL. Both hop to the UI thread because WebView calls JavaScript interfaces on a background
 * thread.
 */
package com.mall.shxhome.jsobject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.mall.shxhome.AgentWebActivity;
import com.mall.shxhome.MainActivity;

//页面调用：打开子页面、子页面返回
public class AndroidKit {
    private final Activity activity;

    public AndroidKit(Activity activity) {
        this.activity = activity;
    }

    //push子页面，关闭时由MainActivity.onActivityResult按requestCode处理
    @JavascriptInterface
    public void pushPage(final String url, final int requestCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL travels in a nested bundle under "urlBundle", the extra the sub-page
                // browser reads its URL from.
                Bundle b = new Bundle();
                b.putString("url", url);
                activity.startActivityForResult(new Intent(activity, AgentWebActivity.class).putExtra("urlBundle", b), requestCode);
            }
        });
    }

    //子页面返回并带回backUrl
    @JavascriptInterface
    public void backPage(final String backUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setResult(MainActivity.ANDROIDKIT_BACKPAGE, new Intent().putExtra("backUrl", backUrl));
                activity.finish();
            }
        });
    }
}
