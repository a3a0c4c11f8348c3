/*
 * Shows a non-cancellable horizontal progress dialog with MainActivity.serverAppText as its
 * message, then copies the HTTP body at url into dir/fileName on a background thread. On success
 * it dismisses the dialog and sends DOWNLOAD_APP_FINISN to the activity's handler, which takes the
 * next step. On any exception it dismisses the dialog and shows a short toast on the UI thread,
 * and sends no message.
 */
package com.mall.shxhome.download;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.mall.shxhome.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//显示更新内容并下载新版本
public class PRDownload {

    public void showDownload(final MainActivity activity, final String url, final String dir, final String fileName) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("发现新版本");
        dialog.setMessage(MainActivity.serverAppText);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // total is -1 when the server sends no length; then progress stays at zero and
                    // the completeness check below is skipped.
                    long total = conn.getContentLengthLong(), done = 0;
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // The percentage is computed in long before the cast: 4096 of 8192
                            // bytes gives 50.
                            if (total > 0) dialog.setProgress((int) (done * 100 / total));
                        }
                    }
                    // A body shorter than the announced length counts as a failure, so a truncated
                    // file never reaches the finish message.
                    if (total >= 0 && done != total) throw new IOException("incomplete: " + done + "/" + total);
                    dialog.dismiss();
                    activity.handler.sendEmptyMessage(MainActivity.DOWNLOAD_APP_FINISN);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }
}
