/*
 * Makes and stores bitmaps: a letter placeholder avatar, a copy of a file, a view's rendering, and
 * images long-pressed in a WebView. The gallery path runs from a long-press listener through a
 * permission check to a worker thread that decodes the image and posts a toast back to the UI
 * thread.
 */
package com.briretix.student.lib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.briretix.student.lib.R;
import com.briretix.util.IOStream;
import com.briretix.util.Image;
import com.briretix.util.Permission;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageUtil {
    private static ImageUtil instance;

    /**
     * Lazily created singleton for the instance methods; the static helpers need no instance.
     */
    public static synchronized ImageUtil getInsatnce() {
        if (instance == null) {
            instance = new ImageUtil();
        }
        return instance;
    }

    private ImageUtil() {
    }

    /**
     * 无头像时的占位图：底色上写名字的第一个字
     */
    public static Bitmap createTextImage(String name) {
        // A 120 px square with text half that size, so one glyph of 60 px.
        int size = 120;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(54, 190, 135));
        // Only the first char is drawn; an empty or null name leaves just the colored square.
        String text = TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centers the glyph vertically: ascent is negative, so with ascent -56 and descent 15 the
        // baseline lands at 60 - (-41)/2 = 80.5.
        canvas.drawText(text, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, paint);
        return bitmap;
    }

    /**
     * Overwrites destPath byte for byte; failures are only printed, and the caller gets no result.
     */
    public static void copyFile(String srcPath, String destPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(srcPath);
            os = new FileOutputStream(destPath);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(is);
            IOStream.closeStream(os);
        }
    }

    /**
     * 把 view 当前的样子存成图片（.png 存 PNG，其余存 JPEG）
     */
    public void viewSaveToImage(View view, String path) {
        // The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            // The extension test ignores case, so .PNG also selects PNG; quality 100 only matters
            // for JPEG.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(os);
        }
    }

    /**
     * 长按网页中的图片时把它存入相册
     */
    public void saveWebviewImageToGallery(final Activity activity, View webView, final boolean isSystemCore) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int type;
                String extra;
                boolean isImage;
                // isSystemCore picks which WebView class v is cast to, so it must match the view
                // passed in.
                if (isSystemCore) {
                    android.webkit.WebView.HitTestResult result = ((android.webkit.WebView) v).getHitTestResult();
                    type = result.getType();
                    extra = result.getExtra();
                    isImage = type == android.webkit.WebView.HitTestResult.IMAGE_TYPE
                            || type == android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
                } else {
                    com.tencent.smtt.sdk.WebView.HitTestResult result = ((com.tencent.smtt.sdk.WebView) v).getHitTestResult();
                    type = result.getType();
                    extra = result.getExtra();
                    isImage = type == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE
                            || type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
                }
                // Returning false leaves non-image presses to the view's default long-press
                // handling.
                if (!isImage || TextUtils.isEmpty(extra)) {
                    return false;
                }
                // The press is consumed either way; the image is saved only when the permission
                // check returns true.
                if (Permission.checkAndRequestExternalStorage(activity)) {
                    saveImage(activity, extra);
                }
                return true;
            }
        });
    }

    private void saveImage(final Activity activity, final String src) {
        // Runs on a new thread because the image may be fetched over the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean succ = false;
                try {
                    Bitmap bitmap;
                    if (src.startsWith("data:")) {
                        // For a data URL, everything after the first comma is read as Base64
                        // bytes.
                        byte[] bytes = Base64.decode(src.substring(src.indexOf(',') + 1), Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } else {
                        InputStream is = new URL(src).openStream();
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    }
                    if (bitmap != null) {
                        // The file name is the current time in milliseconds with .png.
                        succ = Image.saveToGallery(activity, bitmap, System.currentTimeMillis() + ".png");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // succ is reassigned above, so the inner class needs a final copy; the toast goes
                // through runOnUiThread because this is a worker thread.
                final boolean saved = succ;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(activity, saved ? R.string.save_image_succ : R.string.save_image_fail);
                    }
                });
            }
        }).start();
    }
}
