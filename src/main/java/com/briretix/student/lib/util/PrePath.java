/*
 * Fetches the storage path prefix for an lpId from the server and caches it in memory for each
 * lpId, so later calls for the same id skip the request.
 */
package com.briretix.student.lib.util;

import com.briretix.student.lib.AppLike;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件地址工具类
 */
public class PrePath {
    public static final PrePath instance = new PrePath();
    // 按 lpId 缓存 pre路径信息
    Map<String, String> preMap = new HashMap<>();

    public static PrePath getInstance() {
        return instance;
    }

    private PrePath() {

    }

    /**
     * On a cache miss this performs the HTTP request synchronously on the calling thread.
     */
    public String getPrePath(String lpId) {
        if (preMap.containsKey(lpId)) {
            return preMap.get(lpId);
        }
        String token = AppLike.getAppLike().getToken();
        String url = BriretixProp.getThrift_server()
                + "yxt/servlet/file/getlocationpath?token=" + token + "&lpId=" + lpId;
        String jsonData = Http.getDataFromUrl(url);
        // 这个只需要 prePath
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray obj = jsonObject.getJSONArray("obj");
            // Only the first element of obj is used; an empty array throws JSONException and falls
            // to the error branch.
            jsonObject = obj.getJSONObject(0);
            String prePath = jsonObject.getString("prePath");
            // Ensures a trailing slash so callers can append a file name; for example, a/b becomes
            // a/b/.
            if (!prePath.endsWith("/")) {
                prePath+="/";
            }
            preMap.put(lpId, prePath);
            return prePath;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return "error get locationPath prePath";
        }

    }
}
