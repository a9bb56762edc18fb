/*
 * Parses a JSON reply into a result code and a list of QADetailEntity objects, converting each
 * element of the obj array with Gson; the constructor parses at once.
 */
package com.briretix.student.lib.service;

import com.google.gson.Gson;
import com.briretix.student.lib.model.QADetailEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QADetailResponse implements Serializable {


    public int resultCode;

    public List<QADetailEntity> qaDetailList = new ArrayList<>();

    public QADetailResponse(String jsonString){

        parseResponse(jsonString);

    }

    public void parseResponse(String jsonResp){

        try {
            JSONObject jsonObject = new JSONObject(jsonResp);
            resultCode = jsonObject.optInt("code");
            // A missing or non-array obj throws here and is caught below, so resultCode is kept
            // but the list stays empty.
            JSONArray qalist = jsonObject.getJSONArray("obj");

            if (resultCode == 0){

                for (int i = 0; i < qalist.length(); i++) {

                    QADetailEntity entity = new Gson().fromJson(qalist.get(i).toString(), QADetailEntity.class);

                    qaDetailList.add(entity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
