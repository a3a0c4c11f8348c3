/*
 * Fetches a URL with a blocking GET and returns the body decoded as UTF-8 text.
 */
package com.mall.shxhome.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    /**
     * GET请求，失败时返回空字符串
     */
    public static String sendGet(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 5 s, so a dead server ends in the empty result
            // instead of a hang.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // getInputStream throws for an HTTP error status such as 404, so error replies also
            // end in the empty result.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
