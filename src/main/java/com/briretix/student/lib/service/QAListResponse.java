/*
 * Parses a JSON reply into a code and a list of QAListEntity objects using one Gson instance;
 * parsing happens in the constructor.
 */
package com.briretix.student.lib.service;

import com.google.gson.Gson;
import com.briretix.student.lib.model.QAListEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QAListResponse implements Serializable {

    public int code;

    public List<QAListEntity> qaListEntityList = new ArrayList<>();

    public QAListResponse(String jsonResp){
        parseResp(jsonResp);
    }

    public void parseResp(String jsonResp){

        try {
            JSONObject jsonObject = new JSONObject(jsonResp);

            code = jsonObject.optInt("code");

            // obj is read only when code is 0, otherwise the list stays empty; any exception,
            // including from Gson, is caught and logged, keeping entities already added.
            if (code == 0){

                JSONArray qalist = jsonObject.getJSONArray("obj");

                Gson gson = new Gson();
                for (int i = 0; i < qalist.length(); i++) {

                    QAListEntity qaListEntity = gson.fromJson(qalist.get(i).toString(), QAListEntity.class);

                    qaListEntityList.add(qaListEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
