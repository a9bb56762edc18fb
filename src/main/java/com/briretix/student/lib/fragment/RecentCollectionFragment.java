/*
 * Shows the user's saved collection items from a per-user JSON file in a three-column grid. The
 * file is read once per fragment instance on first resume. Two location-path requests are then
 * sent, and their reply broadcasts, success or failure, are the signal to put the loaded list into
 * the adapter or show the empty view. Selecting an item tells the host activity whether sending is
 * allowed, and the search button hands the whole list to a search screen.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.QuoteZyAdapter;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class RecentCollectionFragment extends BaseFragment implements View.OnClickListener {
    Context mContext;
    public QuoteZyAdapter quoteAdapter;
    BroadcastReceiver receiver;
    public ArrayList<CommonFileEntity> localDataList;
    Map<String, String> coverUrlMap = new HashMap<>();
    RelativeLayout noDataRl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_collection_layout, container, false);
        mContext = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        noDataRl = (RelativeLayout) view.findViewById(R.id.no_data_rl);
        view.findViewById(R.id.search).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        quoteAdapter = new QuoteZyAdapter(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(quoteAdapter);
        quoteAdapter.setListener(new QuoteZyAdapter.ClickListener() {
            @Override
            public void click(int index) {
                // A checkedPosition of 0 or more means an item is selected. The host is cast to
                // QuoteCollectionAcvity, so this fragment expects to live in that activity.
                if (quoteAdapter.checkedPosition >= 0) {
                    ((QuoteCollectionAcvity) mContext).setCanSend(true);
                } else {
                    ((QuoteCollectionAcvity) mContext).setCanSend(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and removed in onPause, so replies that
        // arrive while paused are not handled.
        initBroadCast();
        // The file is read only when no list has been loaded yet; later resumes reuse the list
        // already built.
        if(localDataList == null){
            getLocalData();
        }
    }


    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_locationpath".equals(action)
                        || "get_locationpath_fail".equals(action)) {
                    // The broadcast's extras are not read. The reply only triggers showing the
                    // list loaded from the file, or the empty view when it has no items.
                    if(localDataList.size()>0){
                        quoteAdapter.setData(localDataList);
                    }
                    else{
                        noDataRl.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_locationpath");
        intentFilter.addAction("get_locationpath_fail");
        mContext.registerReceiver(receiver, intentFilter);
    }

    public void getLocalData() {
        File filesDir = mContext.getFilesDir();
        // The file path is filesDir/collection/<briretix user id>.txt, so each user has their own
        // file.
        File filesDir1 = new File(filesDir.getAbsolutePath() + "/collection/" + appLike.getBriretixUserId() + ".txt");
        if (filesDir1.exists()) {
            localDataList = new ArrayList<>();
            String fileAbsolutePath = filesDir1.getAbsolutePath();
            String fileStr = FileUtil.readFile(fileAbsolutePath, "UTF-8");
            try {
                // Each array element is converted to a CommonFileEntity through Gson. On a parse
                // error the list keeps the entries read before it.
                JSONArray jsonArray = new JSONArray(fileStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    CommonFileEntity entity = new Gson().fromJson(jsonArray.get(i).toString(), CommonFileEntity.class);
                    localDataList.add(entity);
                }
                // Reversed so the entry stored last in the file appears first in the grid.
                Collections.reverse(localDataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            localDataList = new ArrayList<>();
            noDataRl.setVisibility(View.VISIBLE);
        }

        // Both requests are sent whether or not the file exists. Each reply broadcast reaches the
        // receiver, so the adapter may get the same list twice.
        DataService.getService().getLocationPath(appLike.getToken(), "qa");
        DataService.getService().getLocationPath(appLike.getToken(), "nmini");
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search) {
            // Search is refused with a toast when there is nothing to search.
            if (localDataList == null || localDataList.size() == 0) {
                ToastUtil.showShort(getActivity(), R.string.collect_folder_empty);
                return;
            }
            Intent intent = new Intent(getActivity(), fragmentContainer.class);
            // Passes the full list under "dataBean"; the "fragment_content" extra names the screen
            // the container should show.
            intent.putExtra("dataBean", localDataList);
            intent.putExtra("fragment_content", "search_collection");
            intent.putExtra("no_title_bar", true);
            startActivity(intent);
        }
    }


}
