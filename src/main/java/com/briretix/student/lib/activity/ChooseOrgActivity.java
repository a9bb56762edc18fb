/*
 * Lets the user pick one organisation from a two-column grid and returns its id to the caller. The
 * list arrives as a JSON array string in the "orgInfo" extra. Each element becomes an OrgBean
 * through Gson and goes to ChooseOrgAdapter, which tracks the selection. Pressing sure returns the
 * selected id under SELECT_ROG with result code 1002. Back closes the screen without setting a
 * result.
 */
package com.briretix.student.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.ChooseOrgAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseOrgActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    ChooseOrgAdapter adapter;
    TextView sureText;

    public static final String SELECT_ROG="select_org";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_orgs_activity);
        initView();
        dealOrgInfo(getIntent().getStringExtra("orgInfo"));
    }

    private void initView() {
        recyclerView=(RecyclerView) findViewById(R.id.recycler);
        findViewById(R.id.sure).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        adapter=new ChooseOrgAdapter(this);
        // Two spans in vertical orientation give rows of two items that scroll downwards.
        GridLayoutManager manager=new GridLayoutManager(this,2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void dealOrgInfo(String orgs){
        try {
            // If orgs is not a valid JSON array, the exception is caught and setData is never
            // called.
            JSONArray array=new JSONArray(orgs);
            List<OrgBean> data=new ArrayList<OrgBean>();
            for (int i = 0; i < array.length(); i++) {
                Gson gson=new Gson();
                // Each element is turned back into text and parsed on its own. For example,
                // {"myid":3,"name":"A"} gives an OrgBean with myid 3, name "A" and oemName null.
                data.add(gson.fromJson(String .valueOf(array.get(i)),OrgBean.class));
            }
            adapter.setData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class OrgBean{
        private int myid;
        private String name;
        private String  oemName;

        public int getMyid() {
            return myid;
        }

        public void setMyid(int myid) {
            this.myid = myid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOemName() {
            return oemName;
        }

        public void setOemName(String oemName) {
            this.oemName = oemName;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure:
                //跳转
                Intent intent =new Intent();
                // The caller's onActivityResult sees result code 1002 with the selected myid as an
                // int extra.
                intent.putExtra(SELECT_ROG,adapter.getSelect().getMyid());
                setResult(1002,intent);
                finish();
                break;
        }
    }
}
