/*
 * Blocking HTTP GET helpers built on HttpURLConnection. open gives every request the same connect
 * and read timeout. getDataFromUrl reads the body into a UTF-8 string, and save streams the body
 * to a file with optional percentage callbacks. Streams are closed and the connection is
 * disconnected in finally; an IOException is logged and turned into an empty string or false
 * rather than thrown.
 */
package com.briretix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

    /**
     * 15000 ms, applied separately to connecting and to each read, so a slow but steady download
     * can run longer than 15 seconds.
     */
    private static final int TIME_OUT = 15000;

    public interface DownloadProgress {
        // 已下载的百分比 0-100
        void progress(int progress);

        void success();

        void error();
    }

    public static String getDataFromUrl(String url) {
        return getDataFromUrl(url, TIME_OUT);
    }

    /**
     * GET 请求, 返回响应正文; 出错或非 2xx 时返回空字符串
     */
    public static String getDataFromUrl(String url, int timeout) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = open(url, timeout);
            // Integer division keeps only the status class: 204 gives 2 and passes, while 304
            // gives 3 and returns the same empty string as a network error.
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            IOStream.closeStream(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean download(String url, String path) {
        return save(url, path, null);
    }

    // 同步下载, 调用方需在子线程中调用
    public static void downloadWithProgress2(String url, String path, DownloadProgress progress) {
        // Runs on the calling thread. success or error is called exactly once, after every
        // progress call, so progress must not be null here.
        if (save(url, path, progress)) {
            progress.success();
        } else {
            progress.error();
        }
    }

    private static boolean save(String url, String path, DownloadProgress progress) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        File file = new File(path);
        boolean ok = false;
        try {
            conn = open(url, TIME_OUT);
            // This return comes before the output file is opened, so the delete below is not
            // needed on this path.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            // getContentLength gives -1 when the server sends no length; then no progress is
            // reported, but the download still completes.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (progress != null && total > 0) {
                    // Multiplying in long before dividing avoids both truncation and int overflow:
                    // 5,000,000 of 20,000,000 bytes gives 25. last suppresses repeats, so each
                    // percentage is reported only once.
                    int pg = (int) (done * 100 / total);
                    if (pg != last) {
                        last = pg;
                        progress.progress(pg);
                    }
                }
            }
            out.flush();
            // Set only after the whole body has been written and flushed; any exception leaves it
            // false.
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(in);
            IOStream.closeStream(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // 下载失败时不留下残缺的文件
        if (!ok) {
            file.delete();
        }
        return ok;
    }

    private static HttpURLConnection open(String url, int timeout) throws IOException {
        // openConnection does not send anything yet; the request goes out when the caller first
        // asks for the response code.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod("GET");
        return conn;
    }
}
