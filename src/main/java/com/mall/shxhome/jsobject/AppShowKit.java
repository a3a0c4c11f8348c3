/*
 * Lets page JavaScript show a short native toast with a given message, posting the call to the UI
 * thread since bridge calls arrive off it.
 */
package com.mall.shxhome.jsobject;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.mall.shxhome.MainActivity;

//页面调用：显示原生提示
public class AppShowKit {
    private final MainActivity activity;

    public AppShowKit(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void show(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
