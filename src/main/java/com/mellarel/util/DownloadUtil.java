/*
 * Fetches a URL over HTTP into a local file on a new background thread, so callers are not blocked
 * and learn of failures only through the log.
 */
package com.mellarel.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件
 */
public class DownloadUtil {

    /**
     * 把url的内容下载到path这个文件，在自己的线程上进行，调用立即返回；失败只记日志
     */
    public static void download(final String url, final String path) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transfer(url, path);
                } catch (IOException e) {
                    LogUtil.d("DownloadUtil", "download " + url + " failed: " + e.getMessage());
                }
            }
        }, "DownloadUtil").start();
    }

    private static void transfer(String url, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 15 s and each read may wait up to 30 s; a timeout surfaces as
        // an IOException that run() logs.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = connection.getResponseCode();
            // The status is checked before the file is opened, so a non-200 response creates no
            // file.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed, http " + code);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // The streams are closed and the connection released whether the copy succeeded or
            // threw.
            connection.disconnect();
        }
    }
}
