/*
 * Lets a student pick one of their class groups and type a question title, then passes both to a
 * recording screen. onCreate asks DataService for the student's groups. A broadcast receiver takes
 * the groups reply and parses it, which also gathers teacher ids. It then asks for those teachers'
 * names, or goes straight to setData when there are none. The names reply fills mapTeacherInfo,
 * and then the groups are sorted and shown. The next button works only while the title is
 * non-empty and groups are loaded, and the receiver registered in onCreate is removed in
 * onDestroy.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.askClassAdapter;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ParseMyGroups;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ask extends BaseActivity implements View.OnClickListener {
    Logger logger = Logger.getLogger(ask.class);
    Context context;
    ListView lv_class;
    askClassAdapter adapter;
    /**
     * Passed to ParseMyGroups.parseJson and then read by getTeacherName to build the id array; as
     * a set, it sends each teacher id at most once per request.
     */
    HashSet<Integer> teacherIdSet = new HashSet<Integer>();
    /**
     * Teacher id to name, created on the first names reply that has an "obj" array; it stays null
     * if no such reply arrives.
     */
    public HashMap<Integer, String> mapTeacherInfo;
    /**
     * The list the adapter shows. It is null until setData runs, and row positions from item
     * clicks index into it.
     */
    List<TeacherGroupEntity> data;
    List<TeacherGroupEntity> groupList;
    Button next;
    EditText title;
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ask);

        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(this);
        // It stays disabled until afterTextChanged or setData finds both a title and at least one
        // loaded group.
        next.setClickable(false);
        title = (EditText) findViewById(R.id.et_title);
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as in setData. Typing a title before the groups arrive keeps next
                // disabled, and setData checks again when they land.
                if (TextUtils.isEmpty(title.getText()) || data == null|| data.size() == 0) {
                    next.setClickable(false);
                    next.setBackgroundResource(R.color.ask_button_disable);
                }else {
                    next.setClickable(true);
                    next.setBackgroundResource(R.color.ask_button);
                }
            }
        });
        findViewById(R.id.bt_back).setOnClickListener(this);
        lv_class = (ListView) findViewById(R.id.lv_class);
        adapter = new askClassAdapter(context);
        lv_class.setAdapter(adapter);
        lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // data is the same list given to the adapter, so the tapped position maps to the
                // entity shown in that row.
                TeacherGroupEntity entity = data.get(position);
                // The checks run in order: class total, then today's count, then start time. For
                // example, 5 asked of a total of 5 shows the class quota dialog even if today's
                // count is fine. Only a row that passes all three becomes checked.
                if (entity.getQuestionAskedTotal() >= entity.getQuestionTotal()) { // 超出班级限额 alter
                    new alertDialog(context, R.string.dialog_default_title, R.string.dialog_content_exceed_quota_class, R.string.ok).show();
                    return;
                } else if (entity.getQuestionAskedToday() >= entity.getQuestionPerDay()) { // 超出问题限额
                    new alertDialog(context, R.string.dialog_default_title, R.string.dialog_content_exceed_quota_today, R.string.ok).show();
                    return;
                } else if (new Date(entity.getActiveStartMs()).after(new Date())) { // 班级未开始
                    new alertDialog(context, R.string.dialog_default_title, getString(R.string.dialog_content_class_not_start, TimeUtil.format(entity.getActiveStartMs(), TimeUtil.formatStringYMDd)), R.string.ok).show();
                    return;
                }
                adapter.setChecked(position);
            }
        });

        initBroadcast();
        getData();
    }

    public void getData() {
        DataService.getService().getMyGroupsById(appLike.getToken(), appLike.getBriretixUserId());
    }

    public void initBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The list is shown only after the names step, so mapTeacherInfo is filled before
                // setData runs whenever teacher ids were found.
                if ("get_group_by_teacher".equals(action)) {
                    String groupByTeacher = intent.getStringExtra("groupByTeacher");
                    groupList = ParseMyGroups.parseJson(groupByTeacher,null,teacherIdSet,ask.this);
                    getTeacherName();
                } else if("get_teacher_name".equals(action)){
                    String msg = intent.getStringExtra("getTeacherName");
                    parseTeacherInfo(msg);
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_group_by_teacher");
        intentFilter.addAction("get_teacher_name");
        // On API 33 and above, the receiver is registered as not exported, so other apps'
        // broadcasts are not delivered. Older versions instead require senders to hold
        // DataService.BROADCAST_PERMISSION. It is registered on mContext, which is the context
        // onDestroy unregisters from.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, intentFilter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Reads an "obj" array of {id, name} items. A missing id becomes 0 and a missing name becomes
     * an empty string. A JSON error is only printed, and setData still runs, so the groups appear
     * even without names.
     */
    private void parseTeacherInfo(String msg){
        JSONObject msgObj = null;
        try {
            msgObj = new JSONObject(msg);
            JSONArray array = msgObj.optJSONArray("obj");
            if(array != null){
                if(mapTeacherInfo == null){
                    mapTeacherInfo = new HashMap<>();
                }
                for(int i = 0 ; i < array.length(); i++){
                    JSONObject item = array.getJSONObject(i);
                    int teacherId = item.optInt("id");
                    String name = item.optString("name");
                    mapTeacherInfo.put(teacherId,name);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setData(groupList);
    }

    /**
     * Sorts newest createAt first, because rhs is compared to lhs. The sort is in place, so
     * groupList itself is reordered and shared as data.
     */
    private void setData(List<TeacherGroupEntity> list){
        Collections.sort(list, new Comparator<TeacherGroupEntity>() {
            @Override
            public int compare(TeacherGroupEntity lhs, TeacherGroupEntity rhs) {
                return rhs.getCreateAt().compareTo(lhs.getCreateAt());
            }
        });
        data = list;
        adapter.setData(list);
        if (TextUtils.isEmpty(title.getText()) || data == null|| data.size() == 0) {
            next.setClickable(false);
            next.setBackgroundResource(R.color.ask_button_disable);
        }else {
            next.setClickable(true);
            next.setBackgroundResource(R.color.ask_button);
        }
    }

    /**
     * With no teacher ids, no names request is sent and no names broadcast will come, so the
     * groups are shown here directly.
     */
    private void getTeacherName(){
        JSONArray jsonArray = new JSONArray();
        for (int id : teacherIdSet
                ) {
            jsonArray.put(id);
        }
        if(jsonArray.length() > 0){
            DataService.getService().getTeacherName(appLike.getToken(),jsonArray);
        }else{
            setData(groupList);
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_back) {
            finish();
        } else if (id == R.id.next) {
            // With nothing selected, next does nothing. Only the two quota checks are repeated
            // here; the start-time check happens only when a row is selected.
            TeacherGroupEntity checked = adapter.getChecked();
            if (checked == null) return;

            if (checked.getQuestionAskedTotal() >= checked.getQuestionTotal()) { // 超出班级限额 alter
                new alertDialog(context, R.string.dialog_default_title, R.string.dialog_content_exceed_quota_class, R.string.ok).show();
                return;
            } else if (checked.getQuestionAskedToday() >= checked.getQuestionPerDay()) { // 超出问题限额
                new alertDialog(context, R.string.dialog_default_title, R.string.dialog_content_exceed_quota_today, R.string.ok).show();
                return;
            }
            // Sends the selected group, the user id and the title text as extras. The activity
            // then finishes, so going back does not return here.
            Intent intent = new Intent();
            intent.putExtra("extra_group", checked);
            intent.putExtra("extra_myid", appLike.getBriretixUserId());
            intent.putExtra("extra_topic", title.getText().toString());
            WebWrapper.startP403Record(context, intent);
            finish();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused EditText, the keyboard is hidden first, and then
        // the event is dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its window bounds. For example, with left 20 and width 300, x of 10 or 320 returns true, x
     * of 100 returns false, and x of exactly 20 counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Setting receiver to null after unregistering means a later pass through here skips
        // unregisterReceiver.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public String getName() {
        return "提问";
    }
}
