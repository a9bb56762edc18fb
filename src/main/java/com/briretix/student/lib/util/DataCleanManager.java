/*
 * Empties the external cache directory recursively while keeping the directory itself.
 */
package com.briretix.student.lib.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    // Deletes everything under the app's external cache directory
    public static void cleanExternalCache(Context context) {
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // getExternalCacheDir is null when shared storage is unavailable, and that case does
        // nothing.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children go first because File.delete fails on a directory that is not empty.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
