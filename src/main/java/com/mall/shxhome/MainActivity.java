/*
 * Hosts the Cordova web app and keeps it matched to server-side versions. onCreate reads
 * versionUrl, downloadUrl and failUrl from Cordova preferences, installs the spinner-backed
 * WebView client, the JavaScript bridges and the storage settings, then runs checkVersion on a
 * worker thread and posts its result code to handler. On the main thread, handler downloads a
 * newer APK, clears the cache and reloads, loads the launch URL, or shows failUrl. onResume
 * rechecks server status off the main thread and delivers any pending WeChat Pay route, while
 * onActivityResult turns request codes and extras into page loads, routerListening calls or
 * spinner changes. The static fields are shared with other classes.
 */
package com.mall.shxhome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.WebSettings;

import com.mall.shxhome.download.DownloadListenerImpl;
import com.mall.shxhome.download.PRDownload;
import com.mall.shxhome.engine.VSystemWebViewClient;
import com.mall.shxhome.http.HttpRequest;
import com.mall.shxhome.jsobject.AndroidKit;
import com.mall.shxhome.jsobject.AppShowKit;
import com.mall.shxhome.kit.AndroidBarKit;
import com.mall.shxhome.kit.AppKit;
import com.mall.shxhome.model.AppViewModel;
import com.mall.shxhome.progressdialog.SpinnerDialog;

import java.io.File;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.splashscreen.SplashScreen;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
    private VSystemWebViewClient VSystemWebViewClient;
    private PRDownload prDownload = new PRDownload();
    /**
     * Set in onCreate; handler and checkVersion read it, so they depend on onCreate having run.
     */
    public static MainActivity mainActivity;

    //应用缓存目录
    public static String APP_CACAHE_DIRNAME = "";
    /**
     * Route strings handed to the page's routerListening; WXPayBackurl is cleared once onResume
     * delivers it, and an empty value means nothing is pending.
     */
    public static String UnionPayBackurl = "";
    public static String WXPayBackurl = "";

    public static AppViewModel appViewModel;
    private String TAG = "MainActivity";

    /**
     * These four values are both checkVersion results and handler message codes.
     */
    public static final int UPDATE_APP = 1;
    public static final int UPDATE_CACHE = 2;
    public static final int NORMAL = 3;
    public static final int FAIL = 4;
    //androidkit revolve push backpage
    public static final int ANDROIDKIT_BACKPAGE = 2001;
    //androidkit revolve push reflush
    public static final int ANDROIDKIT_REFLUSH = 2002;
    //androidkit SpinnerDialog
    public static final int SPINNER_SHOW = 2003;
    public static final int SPINNER_CLOSE = 2004;

    /**
     * WXPAY_URl and ALIPAY_CALLBACK, like the 2001–2004 values, are compared against request codes
     * in onActivityResult; DOWNLOAD_APP_FINISN is instead a handler message that triggers install.
     */
    public static final int WXPAY_URl = 2006;
    public static final int ALIPAY_CALLBACK = 2005;
    public static final int DOWNLOAD_APP_FINISN = 1001;
    /**
     * Written by checkVersion on its worker thread; serverAppVersionName also names the APK file
     * to download.
     */
    public static String serverAppVersionName = "";
    public static String serverWebVersionName = "";
    public static String serverAppText = "";
    //更新服务器地址(config.xml)
    private String versionUrl, downloadUrl, failUrl;

    /**
     * Created during construction on the main thread, so the worker threads' results run here on
     * that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_APP:
                    // With server version "2.1.0" the file fetched is downloadUrl +
                    // "rewardsbay_2.1.0.apk", saved as rewardsbay.apk in the cache directory, the
                    // same path DOWNLOAD_APP_FINISN later installs.
                    prDownload.showDownload(mainActivity, downloadUrl + "rewardsbay_" + serverAppVersionName + ".apk", APP_CACAHE_DIRNAME, "rewardsbay.apk");
                    break;
                case UPDATE_CACHE:
                    //清除缓存
                    appViewModel.getWebView().getCordovaWebView().clearCache();
                    loadUrl(launchUrl);
                    break;
                case NORMAL:
                    loadUrl(launchUrl);
                    break;
                case FAIL:
                    String url0 = appViewModel.getAppView().getUrl();
                    Log.e(TAG, "FAIL:" + url0);
                    // failUrl is loaded only when it is not already showing, so repeated FAIL
                    // messages from onResume do not reload it each time.
                    if (null == url0 || !url0.equals(failUrl))
                        loadUrl(failUrl);
                    break;
                case DOWNLOAD_APP_FINISN:
                    install(APP_CACAHE_DIRNAME+"/rewardsbay.apk");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing preferences give empty strings, which are then used as-is to build request URLs.
        versionUrl = preferences.getString("versionUrl", "");
        downloadUrl = preferences.getString("downloadUrl", "");
        failUrl = preferences.getString("failUrl", "");
        //设置状态栏沉浸模式
        AndroidBarKit.setTranslucent(this);
        mainActivity = this;
        // Must be set before initWebsetCacheMode, which uses it as the database and app-cache
        // path, and before any download or install uses it.
        APP_CACAHE_DIRNAME = getApplicationContext().getCacheDir().getAbsolutePath();
        Log.e(TAG, APP_CACAHE_DIRNAME);
        // init() creates appView; every later line that reaches the engine or its view depends on
        // it.
        init();
        VSystemWebViewClient = new VSystemWebViewClient((SystemWebViewEngine) appView.getEngine(), new SpinnerDialog(this));
        getWebView().setWebViewClient(VSystemWebViewClient);
        initJsObject();
        initWebsetCacheMode();
        // Built after init so appView and launchUrl exist; the handler reads the WebView through
        // this static model.
        appViewModel = new AppViewModel(appView, launchUrl);

        // The network check runs off the main thread; only its result code crosses back, through
        // handler.
        new Thread() {
            @Override
            public void run() {
                int option = checkVersion();
                handler.sendEmptyMessage(option);
            }

        }.start();
    }

    /**
     * 由Activity调用(用于安卓直接跳转首页)
     *
     * @param page
     */
    public void goTo(String page) {
        // page must not be null: "home" maps to the launch URL, and any other value is loaded as a
        // URL.
        if (page.equals("home")) {
            loadUrl(launchUrl);
        } else {
            loadUrl(page);
        }
    }

    /**
     * 恢复时检查服务器状态，并回调微信支付结果
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        //判断服务器是否关闭
        new Thread() {
            @Override
            public void run() {
                // FAIL is sent only when the server reports serverStatus 0; other outcomes of
                // checkServerStatus count as running.
                if (!checkServerStatus())
                    handler.sendEmptyMessage(FAIL);
            }
        }.start();
        // With WXPayBackurl "/order" this loads javascript:routerListening("/order"), then clears
        // the field so the route is delivered once.
        if (!WXPayBackurl.equals("")) {
            loadUrl("javascript:routerListening(\"" + WXPayBackurl + "\")");
            WXPayBackurl = "";
        }
        super.onResume();
    }

    //初始化WebView
    private void initWebsetCacheMode() {
        SystemWebView w = (SystemWebView) appView.getEngine().getView();
        WebSettings s = w.getSettings();
        //设置是否支持JavaScript
        s.setJavaScriptEnabled(true);
        //设置网页是否支持DOM Storage
        s.setDomStorageEnabled(true);
        //设置是否允许通过file url加载的Javascript可以访问其他的源(包括http、https等源)
        s.setAllowUniversalAccessFromFileURLs(true);
        //设置是否支持在数据库中存储一些东西
        s.setDatabaseEnabled(true);
        //设置是否允许JavaScript内容自动在新的窗口打开
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否允许文件系统访问
        s.setAllowFileAccess(true);
        //设置应用缓存已启用
        s.setAppCacheEnabled(true);
        //设置应用缓存模式（默认）
        s.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        //设置数据库路径
        s.setDatabasePath(APP_CACAHE_DIRNAME);
        //设置应用缓存路径
        s.setAppCachePath(APP_CACAHE_DIRNAME);
    }


    //检查服务器状态
    private Boolean checkServerStatus() {
        // Returns false only when the response parses and serverStatus is 0; a JSON parse failure
        // or a missing serverStatus key falls through to true.
        String content = "";
        try {
            content = HttpRequest.sendGet(versionUrl);
            Log.e(TAG, content);
            JSONObject obj = new JSONObject(content);
            int serverStatus = obj.getInt("serverStatus");
            if (serverStatus == 0) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    //检查版本
    private int checkVersion() {
        String versionName = AppKit.getVersionName(mainActivity.getApplicationContext());
        int appVersion = versionNumber(versionName);
        Log.e(TAG, "appVersion:" + appVersion);
        // The defaults keep a failed fetch from triggering updates: the server app version starts
        // one below the installed one, and the web version starts at -1, below any computed
        // number.
        int serverAppVersion = appVersion - 1, serverWebVersion = -1;
        String webVersion = "";
        String content = "";
        try {
            content = HttpRequest.sendGet(versionUrl);
            Log.e(TAG, content);
            //判断服务器是否关闭
            JSONObject obj;
            obj = new JSONObject(content);
            int serverStatus = obj.getInt("serverStatus");
            if (serverStatus == 0) {
                // -1 matches no handler case, so neither the launch URL nor the fail page is
                // loaded from here; the splash screen is also left up because removal comes later.
                return -1;
            }
            serverAppVersionName = obj.getString("androidVersion");
            serverAppVersion = versionNumber(serverAppVersionName);
            Log.e(TAG, "serverAppVersion:" + serverAppVersion);
            serverWebVersionName = obj.getString("webVersion");
            serverWebVersion = versionNumber(serverWebVersionName);
            Log.e(TAG, "serverWebVersion:" + serverWebVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a successful fetch or any caught exception, so the splash is removed
        // whether or not the server answered.
        SplashScreen.removeSplashScreen(false);
        if (serverAppVersion > appVersion) {
            // The change-log text is fetched before UPDATE_APP is returned, so it is set before
            // the handler starts the download.
            serverAppText = HttpRequest.sendGet(downloadUrl + "rewardsbay_" + serverAppVersionName + ".android.log.txt");
            Log.e(TAG, "serverAppText:" + serverAppText);
            return MainActivity.UPDATE_APP;
        } else {
            //读取配置文件
            SharedPreferences sharedPreferences = getSharedPreferences("phone", MODE_PRIVATE);
            Log.e(TAG, "webVersion:" + sharedPreferences.getString("web_version", ""));
            // With nothing stored the local web version is "1.0.0", which versionNumber turns into
            // 1000000.
            webVersion = sharedPreferences.getString("web_version", "1.0.0");
            int webVersionNow = versionNumber(webVersion);
            Log.e(TAG, "webVersion:" + webVersionNow);
            if (serverWebVersion > webVersionNow) {
                // The new web version is saved before the cache clear is signalled, so the next
                // launch compares against it and does not clear again.
                sharedPreferences.edit().putString("web_version", serverWebVersionName).apply();
                return MainActivity.UPDATE_CACHE;
            } else {
                return MainActivity.NORMAL;
            }
        }
    }


    //版本号转为可比较的数字, 每段占三位
    private static int versionNumber(String versionName) {
        // Each of the first three dot-separated parts takes three decimal digits: "2.3.15" gives
        // ((2)*1000+3)*1000+15 = 2003015 and "2.3" gives 2003000. Parts after the third are
        // ignored, parts must be below 1000 for comparisons to hold, and a non-numeric part throws
        // NumberFormatException.
        String[] parts = versionName.split("\\.");
        int number = 0;
        for (int i = 0; i < 3; i++) {
            number = number * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
        }
        return number;
    }

    public SystemWebView getWebView() {
        return (SystemWebView) appView.getEngine().getView();
    }

    /**
     * Sets up the Cordova WebView's download handling and JavaScript bridges; pages reach each
     * bridge by its class's simple name, with AppShowKit registered only on API 17 and above and
     * AndroidKit on every version.
     */
    public void initJsObject() {
        final SystemWebView mWebView = (SystemWebView) appView.getEngine().getView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        mWebView.setDownloadListener(new DownloadListenerImpl(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new AppShowKit(this), AppShowKit.class.getSimpleName());
            //有些代码要在android4.2以上运行时
        }
        mWebView.addJavascriptInterface(new AndroidKit(this), AndroidKit.class.getSimpleName());
        //设置WebView允许定位
        mWebView.getSettings().setGeolocationEnabled(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Either code matching 2001 qualifies; a backUrl starting with "http" is loaded as a page,
        // while any other value such as "/cart" becomes javascript:routerListening("/cart"). The
        // extra is then emptied on this intent.
        if (resultCode == ANDROIDKIT_BACKPAGE || requestCode == ANDROIDKIT_BACKPAGE) {
            if (data != null) {
                if (data.getStringExtra("backUrl") != null && data.getStringExtra("backUrl").length() > 0) {
                    String back = data.getStringExtra("backUrl");
                    if (back.startsWith("http")) {
                        loadUrl(back);
                    } else {
                        final String code = "javascript:routerListening(\"" + back + "\")";
                        loadUrl(code);
                    }
                    data.putExtra("backUrl", "");
                }
            }
        }

        if (requestCode == WXPAY_URl) {
            final String code = "javascript:routerListening(\"" + WXPayBackurl + "\")";
            loadUrl(code);
        }

        // Reuses the UPDATE_CACHE path, clearing the cache and reloading the launch URL, and shows
        // the spinner meanwhile.
        if (requestCode == ANDROIDKIT_REFLUSH) {
            handler.sendEmptyMessage(UPDATE_CACHE);
            VSystemWebViewClient.getSpinnerDialog().spinnerStart();
        }
        if (requestCode == SPINNER_SHOW) {
            VSystemWebViewClient.getSpinnerDialog().spinnerStart();
        }
        if (requestCode == SPINNER_CLOSE) {
            VSystemWebViewClient.getSpinnerDialog().spinnerStop();
        }

        if (data != null) {
            // pay_result is compared ignoring case; only "success" reaches the page, by routing to
            // UnionPayBackurl, while "fail" and "cancel" are just logged.
            if (null != data.getStringExtra("pay_result") && data.getStringExtra("pay_result").length() > 0) {
                String str = data.getStringExtra("pay_result");
                if (str.equalsIgnoreCase("success")) {

                    final String code = "javascript:routerListening(\"" + UnionPayBackurl + "\")";
                    loadUrl(code);

                } else if (str.equalsIgnoreCase("fail")) {
                    Log.e("111", "fail");
                } else if (str.equalsIgnoreCase("cancel")) {
                    Log.e("111", "cancel");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void install(String path) {
        // 修改apk权限
        try {
            // Makes the cached APK readable by the package installer; if the command fails the
            // error is printed and installation still goes ahead.
            String command = "chmod 755 " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "开始执行安装: " + path);
        File apkFile = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 7.0 安装权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // On Android N and above the installer gets a content URI from the
            // "com.mall.shxhome.fileprovider" authority with read permission granted; older
            // versions receive a plain file URI.
            Uri contentUri = FileProvider.getUriForFile(
                    getApplicationContext()
                    , "com.mall.shxhome.fileprovider"
                    , apkFile);

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Log.w(TAG, "正常进行安装");
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
