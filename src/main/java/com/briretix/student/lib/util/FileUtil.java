/*
 * Small JSON-in-text-file stores under the app's files directory. readFile and writeFile move a
 * whole file as one string. Each store reads the full JSON array, changes it in memory and
 * rewrites the file, so nothing is kept between calls. One store holds collected files per user,
 * the other past login accounts.
 */
package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.util.IOStream;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtil {
    private static FileUtil instance;

    /**
     * Lazily created singleton; only saveLocalFile needs an instance, and the rest is static.
     */
    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    private FileUtil() {
    }

    /**
     * Reads the whole file into memory and decodes it with the named charset; any I/O error,
     * including a missing file or an unknown charset name, yields an empty string.
     */
    public static String readFile(String path, String charset) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString(charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            IOStream.closeStream(is);
        }
    }

    /**
     * Replaces the file's contents, creating missing parent directories first, and reports success
     * as a boolean.
     */
    private static boolean writeFile(String path, String content, String charset) {
        OutputStream os = null;
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            os.write(content.getBytes(charset));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOStream.closeStream(os);
        }
    }

    /**
     * 最近使用的收藏文件：追加到 files/collection/<userId>.txt（JSON 数组，旧的在前），同一文件只留最新一条
     */
    public void saveLocalFile(Context context, CommonFileEntity entity, AppLike appLike) {
        String path = context.getFilesDir().getAbsolutePath() + "/collection/" + appLike.getBriretixUserId() + ".txt";
        JSONArray newArray = new JSONArray();
        try {
            if (new File(path).exists()) {
                // Entries with the same myId are dropped so the new one, appended at the end, is
                // the only copy: [A, B] saved with A again becomes [B, A].
                JSONArray oldArray = new JSONArray(readFile(path, "UTF-8"));
                for (int i = 0; i < oldArray.length(); i++) {
                    JSONObject item = oldArray.getJSONObject(i);
                    if (!item.optString("myId").equals(entity.getMyId())) {
                        newArray.put(item);
                    }
                }
            }
            // The entity goes through Gson to a JSON string and back into a JSONObject so it can
            // sit in the org.json array.
            newArray.put(new JSONObject(new Gson().toJson(entity)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeFile(path, newArray.toString(), "UTF-8");
    }

    public static class VariableSharedPrefences {
        public static String lastShowExpireClassBarTimekey = "lastShowExpireClassBarTime";
    }

    /**
     * 登录过的账号，最近登录的在前
     */
    public static class LoginAccountRecord {
        private static String getPath(Context context) {
            return context.getFilesDir().getAbsolutePath() + "/login_account_record.txt";
        }

        /**
         * Returns an empty list when the file is absent or its JSON cannot be parsed.
         */
        public static ArrayList<String> readLoginAccountRecord(Context context) {
            ArrayList<String> list = new ArrayList<>();
            String path = getPath(context);
            if (!new File(path).exists()) {
                return list;
            }
            try {
                JSONArray array = new JSONArray(readFile(path, "UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        public static void saveLoginAccountRecord(Context context, String account) {
            ArrayList<String> list = readLoginAccountRecord(context);
            // Removing before inserting at index 0 moves an existing account to the front instead
            // of duplicating it: [b, a, c] saving a gives [a, b, c].
            list.remove(account);
            list.add(0, account);
            writeFile(getPath(context), new JSONArray(list).toString(), "UTF-8");
        }

        public static void deleteLoginAccountRecord(Context context, String account) {
            ArrayList<String> list = readLoginAccountRecord(context);
            // Removes the first match only; lists written by save hold each account once.
            list.remove(account);
            writeFile(getPath(context), new JSONArray(list).toString(), "UTF-8");
        }
    }
}
