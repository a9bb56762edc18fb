/*
 * Writes a bitmap to the shared public Pictures directory at full quality. On success it asks the
 * media scanner to index the file so gallery apps can find it. If the write fails or is partial,
 * the file is deleted and the method returns false.
 */
package com.briretix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Image {

    /**
     * 把图片存到系统相册 (Pictures 目录) 并通知媒体库; 文件名以 .png 结尾时存 PNG, 否则存 JPEG
     */
    public static boolean saveToGallery(Context context, Bitmap bitmap, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // An existing file with that name is overwritten.
        File file = new File(dir, fileName);
        // The check ignores case: photo.PNG is saved as PNG, while photo.jpg or any other name is
        // saved as JPEG.
        boolean png = fileName.toLowerCase().endsWith(".png");
        FileOutputStream out = null;
        boolean ok = false;
        try {
            out = new FileOutputStream(file);
            // Quality 100; PNG is lossless and ignores this value.
            ok = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(out);
        }
        if (!ok) {
            file.delete();
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{png ? "image/png" : "image/jpeg"}, null);
        return true;
    }
}
