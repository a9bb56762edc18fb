/*
 * Shows a list of detail items passed in the fragment arguments, and opens the player for a tapped
 * item, adding the last watched position when one is known. When the items are not from the shop,
 * onCreateView asks DataService for viewing progress of the group ids and registers a receiver.
 * The answer arrives as a "get_progress" broadcast whose JSON array replaces progressArray and is
 * handed to the adapter. Later "refresh_progr" broadcasts add single entries through
 * upDataProgress, which uses checkProgress to drop entries lower than what is held. The receiver
 * is unregistered in onDestroyView under the same condition it was registered.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.adapter.detaillistAdapter;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class detailListFragment extends BaseFragment {

    public List<detailFragment.detailItem> data;
    ListView list;
    Context context;
    public detaillistAdapter adapter;
    View view;
    String url;
    /**
     * Static, so the last progress JSON string received is shared by every instance of this
     * fragment.
     */
    public static String progress;
    String[] idList;
    BroadcastReceiver receiver;
    JSONArray jsonArray;
    /**
     * Progress entries in the order the adapter receives them; the click handler reads this array
     * by the index it finds in adapter.progressPosition.
     */
    JSONArray progressArray = new JSONArray();

    public static final String ARGS_GROUPID_LIST = "list_group_id";
    public static final String ARGS_DATALIST = "datalist";
    public static final String REFRESH_PROGRESS = "refresh_progr";
    public static final String ARGS_LIST_DISABLE = "list_sisable";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_detail_list, container, false);
        list = (ListView) view.findViewById(R.id.list);
        adapter = new detaillistAdapter(context);
        list.setAdapter(adapter);
        this.data = (List<detailFragment.detailItem>) getArguments().getSerializable(ARGS_DATALIST);
        String idStr = getArguments().getString(ARGS_GROUPID_LIST);
        adapter.setData(this.data);

        if(idStr != null) {
            // Ids are joined with ";" in the argument, so "a;b" becomes the JSON array ["a","b"]
            // sent in the progress request.
            idList = idStr.split(";");
            jsonArray = new JSONArray();
            for(int i = 0; i < idList.length; i ++) {
               jsonArray.put(idList[i]);
            }
            // Only the first item's shop flag is checked; a shop list gets no progress request
            // and, by the check further down, no receiver.
            if(this.data.size() > 0 && !this.data.get(0).isFromShop()) {
                getProgress(jsonArray);
            }
        }

        boolean listDisable = getArguments().getBoolean(ARGS_LIST_DISABLE, false);
        if(listDisable) {
            list.setSelector(android.R.color.transparent);
            adapter.setShowPlayImg(false);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                url = data.get(position).getUrl();

                /* 不可预览 */
                if(!data.get(position).getPreview()) {
                    return;
                }

                if(TextUtils.isEmpty(url)) {
                    return;
                }

                // Type 2 items carry a file id in their url field, so it is sent under the file id
                // extra together with an optional directory id.
                if(data.get(position).getType() == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("P403_COMMON_FILE_ID", url);
                    if( !TextUtils.isEmpty(data.get(position).getDirId())) {
                        intent.putExtra("P403_COMMON_FILE_DIRID", data.get(position).getDirId());
                    }
                    intent.putExtra("p403title", data.get(position).getTitle());
                    if(adapter.progressPosition.contains(position)) {
                        // The adapter's progressPosition list ties progress entries to list
                        // positions. The entry for this position is taken from progressArray at
                        // the same index, and a missing "lastProgress" yields 0.
                        int progressIndex = adapter.progressPosition.lastIndexOf(position);

                        try {
                            intent.putExtra("P403_last_progress",progressArray.getJSONObject(progressIndex).optInt("lastProgress", 0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    WebWrapper.startP403Player(context, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("p403url", url);
                    intent.putExtra("p403title", data.get(position).getTitle());
                    WebWrapper.startP403Player(context, intent);
                }
            }
        });

        // This condition must match the one in onDestroyView, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if(data != null && data.size() > 0 && !data.get(0).fromShop) {
            initReceiver();
        }
        return view;
    }



    private void initReceiver(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (action.equals("get_progress")) {

                    progress = intent.getStringExtra("progress");
                    // Cleared before parsing. If the string is not a valid JSON array, the adapter
                    // is left with no progress while progressArray here keeps its previous value.
                    adapter.progressArray= null;

                    try {
                        progressArray=new JSONArray(progress);
                        adapter.setProgress(progressArray);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("get_progress_fail")) {
                    ToastUtil.showShort(context, R.string.get_progress_fail);
                } else if(action.equals(REFRESH_PROGRESS)) {
                    String infos = intent.getStringExtra("progress");

                    upDataProgress(infos);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("get_progress");
        filter.addAction("get_progress_fail");
        filter.addAction(REFRESH_PROGRESS);
        // From API 33 the flag limits the receiver to broadcasts from this app; older releases
        // only have the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void upDataProgress(String infos) {
        try {
            JSONObject bean = new JSONObject(infos);

            // When nothing is held yet, the first entry is taken without comparison.
            if(progressArray.length() > 0) {
                boolean result = checkProgress(progressArray, bean);

                Log.d("zh", "isRefresh__" + result);
                if(result) {
                    // Entries are appended, not replaced, so one fileId can appear more than once.
                    // checkProgress then compares against the last of them, because later map.put
                    // calls overwrite earlier ones.
                    progressArray.put(bean);
                    adapter.setProgress(progressArray);
                }


            } else {
                progressArray.put(bean);
                adapter.setProgress(progressArray);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns false only when the array already holds the bean's fileId with a higher "progress"
     * than the bean's "lastProgress", or when a read fails. Example: with {fileId:"a",
     * progress:50} held, a bean {fileId:"a", lastProgress:30} gives false and is dropped;
     * lastProgress 50 or 60 gives true; a bean for fileId "b" gives true.
     */
    public boolean checkProgress(JSONArray array, JSONObject bean) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        try {
            for (int i = 0; i < array.length(); i ++) {
                map.put(((JSONObject)array.get(i)).optString("fileId") , ((JSONObject)array.get(i)).optInt("progress"));
            }

            String fileID = bean.optString("fileId");

            if(map.containsKey(fileID)) {
                int currProgress = map.get(fileID).intValue();
                // getInt throws when "lastProgress" is missing or not numeric, and the catch turns
                // that into false.
                int getProgress = bean.getInt("lastProgress");

                Log.d("zh", "currProgress:" + currProgress + "   getProgress:" + getProgress);
                if(currProgress > getProgress) {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }


        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(data != null && data.size() > 0 && !data.get(0).isFromShop()) {
            context.unregisterReceiver(receiver);
        }

    }

    public void getProgress(JSONArray array) {
        // Only the token and the id array vary; the result comes back through the broadcasts
        // handled in initReceiver.
        DataService.getService().getVedioProgress(appLike.getToken(), array, "");
    }
}
