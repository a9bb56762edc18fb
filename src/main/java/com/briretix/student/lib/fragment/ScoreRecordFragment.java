/*
 * Shows the signed-in user's score records in a list. When the view is created, the fragment
 * registers a receiver for the "get_score" broadcast, asks DataService for the scores using the
 * app token and user id, and then inflates a RecyclerView backed by a ScoreRecordAdapter. The
 * reply comes back later as a JSON string inside that broadcast. responseData parses it into
 * entities and replaces the adapter's contents. The receiver stays registered from onCreateView
 * until onDestroy.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BaseActivity;
import com.briretix.student.lib.adapter.ScoreRecordAdapter;
import com.briretix.student.lib.model.ScoreRecordEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreRecordFragment extends BaseFragment {
    RecyclerView recyclerView;
    BroadcastReceiver receiver;
    Context mContext;

    public ScoreRecordFragment() {
        super();
    }

    @Override
    public void onDestroy() {
        ((BaseActivity) getActivity()).setListener(null);
        // Pairs with the registration in initBroadCast, using the same activity context it was
        // registered with.
        mContext.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = this.getActivity();

        // The receiver is registered before the request is sent, so the reply broadcast has a
        // listener when it arrives.
        initBroadCast();
        requestData();

        View rootView = inflater.inflate(R.layout.fragment_score_record, container, false);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.list);

        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(new ScoreRecordAdapter(mContext));

        recyclerView = rv;

        return rootView;
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only "get_score", but the action is checked again. The reply
                // travels in an extra stored under that same key.
                if ("get_score".equals(intent.getAction())) {
                    String res = intent.getStringExtra("get_score");
                    responseData(res);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_score");
        mContext.registerReceiver(receiver, filter);
    }

    void requestData() {
        DataService.getService().getScoreByids(this.appLike.getToken(), this.appLike.getBriretixUserId());
    }

    void responseData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A missing "code" defaults to -1, so a reply without it takes the error path and
            // shows the network-error toast.
            int code = jsonObject.optInt("code", -1);

            if (code == 0) {
                List<ScoreRecordEntity> list = new ArrayList<>();

                // If "obj" is absent, this throws JSONException, which is caught below. The list
                // is then left as it was.
                JSONArray jsonArray = jsonObject.getJSONArray("obj");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                    // Each array element is turned back into text and mapped by Gson onto
                    // ScoreRecordEntity field by field.
                    ScoreRecordEntity record = new Gson().fromJson(jsonObject2.toString(), ScoreRecordEntity.class);

                    list.add(record);
                }

                // The whole list is replaced in one call. An empty "obj" array clears the list.
                setData(list);
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setData(List<ScoreRecordEntity> list) {
        // Relies on the ScoreRecordAdapter that onCreateView installed on the RecyclerView.
        ScoreRecordAdapter adapter = (ScoreRecordAdapter) recyclerView.getAdapter();
        adapter.setData(list);
    }
}
