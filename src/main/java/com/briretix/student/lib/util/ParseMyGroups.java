/*
 * Converts a group-list JSON reply into entities with Gson and reports failures by toast.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.model.TeacherGroupEntity;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ParseMyGroups {

    /**
     * 解析 getMyGroups 的返回：班级列表；noDataView 按有无班级显示，teacherIds 收集各班老师 id
     */
    public static List<TeacherGroupEntity> parseJson(String json, TextView noDataView, Set<Integer> teacherIds, Context context) {
        List<TeacherGroupEntity> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing code counts as -1, so only an explicit 0 is success; anything else shows
            // the network error toast and returns an empty list.
            if (jsonObject.optInt("code", -1) == 0) {
                JSONArray array = jsonObject.getJSONArray("obj");
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    // Each element is turned back into a string and parsed by Gson on its own.
                    TeacherGroupEntity entity = gson.fromJson(array.get(i).toString(), TeacherGroupEntity.class);
                    list.add(entity);
                    // The set keeps each teacher id once when several groups share a teacher.
                    if (teacherIds != null) {
                        teacherIds.add(entity.getTeacherId());
                    }
                }
            } else {
                ToastUtil.showNetErrorShort(context);
            }
        } catch (Exception e) {
            // If parsing fails midway, the groups read before the failure stay in the list.
            e.printStackTrace();
            ToastUtil.showNetErrorShort(context);
        }
        if (noDataView != null) {
            // The empty view shows whenever the list ended empty, errors included.
            noDataView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        }
        return list;
    }
}
