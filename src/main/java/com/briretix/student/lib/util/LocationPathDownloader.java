package com.briretix.student.lib.util;

import android.content.Context;
import android.os.AsyncTask;

import com.koushikdutta.urlimageviewhelper.UrlDownloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images addressed as "lp://<lpId>/<location>": the file prefix of the
 * location path lpId comes from PrePath, the image itself over HTTP.
 */
public class LocationPathDownloader implements UrlDownloader {
    public static final String SCHEME = "lp://";

    public static String getUrl(String lpId, String location) {
        return SCHEME + lpId + "/" + location;
    }

    @Override
    public void download(Context context, final String url, String filename, final UrlDownloaderCallback callback, final Runnable completion) {
        // The thread pool executor lets several downloads run at once instead of queuing on
        // AsyncTask's serial default.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String path = url.substring(SCHEME.length());
                    int index = path.indexOf('/');
                    String lpId = path.substring(0, index);
                    String location = path.substring(index + 1);
                    String realUrl = PrePath.getInstance().getPrePath(lpId) + location;
                    HttpURLConnection conn = (HttpURLConnection) new URL(realUrl).openConnection();
                    conn.setInstanceFollowRedirects(true);
                    // Any status other than 200 ends without calling the callback, but completion
                    // still runs.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    InputStream is = conn.getInputStream();
                    callback.onDownloadComplete(LocationPathDownloader.this, is, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after every attempt, whether it succeeded or not.
                completion.run();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean allowCache() {
        return true;
    }

    @Override
    public boolean canDownloadUrl(String url) {
        return url.startsWith(SCHEME);
    }
}
