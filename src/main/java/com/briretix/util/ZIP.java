/*
 * Writes a folder tree, or a single file, into a zip at zipPath. Entry names are relative to the
 * source folder, and every subfolder gets its own entry ending in a slash. Errors are printed
 * rather than thrown. On failure the partial zip is deleted, so the caller can judge success by
 * whether the file exists.
 */
package com.briretix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZIP {

    /**
     * 把文件夹里的内容压缩成 zip, 条目路径相对于该文件夹 (如 info.plist, rcmds/1.png)
     */
    public static void ZipFolder(String srcPath, String zipPath) {
        File zip = new File(zipPath);
        ZipOutputStream out = null;
        boolean ok = false;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            File src = new File(srcPath);
            if (src.isDirectory()) {
                // The zip's absolute path is passed down so that, when zipPath lies inside
                // srcPath, the archive being written is skipped instead of being copied into
                // itself.
                addFolder(out, src, "", zip.getAbsoluteFile());
            } else {
                addFile(out, src, src.getName());
            }
            // finish writes the zip's central directory. ok is set only after it, so a failure
            // there also leads to the file being deleted.
            out.finish();
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(out);
        }
        // 失败时不留下残缺的 zip, 调用方据文件是否存在决定是否上传
        if (!ok) {
            zip.delete();
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String prefix, File zip) throws IOException {
        File[] files = folder.listFiles();
        // listFiles gives null for an unreadable folder or an I/O error. That folder's contents
        // are then left out without any error.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getAbsoluteFile().equals(zip)) {
                continue;
            }
            if (f.isDirectory()) {
                out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                out.closeEntry();
                addFolder(out, f, prefix + f.getName() + "/", zip);
            } else {
                addFile(out, f, prefix + f.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The input is closed even when a read or write throws. closeEntry is then skipped,
            // but the exception still makes the whole zip fail and be deleted.
            in.close();
        }
        out.closeEntry();
    }
}
