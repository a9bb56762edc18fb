/*
 * Second step of creating a class group: the user picks a validity period and submits it with the
 * name and remarks passed in from the first step. Both dates default to today and one year later,
 * and each can be changed through a date picker seeded from its current text. On done the period
 * is checked and DataService.addGroup is called with fixed question limits; the reply arrives
 * later as a "group add" broadcast to the receiver registered in onCreate and unregistered in
 * onDestroy.
 */
package com.briretix.student.lib.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;

import java.util.Calendar;

// 创建班级 第二步: 有效期, 完成后创建班级
public class CreateGroupDateFragment extends BaseFragment implements View.OnClickListener {
    public static final int QUESTION_PER_DAY = 3;   // 默认每日提问上限
    public static final int QUESTION_TOTAL = 100;   // 默认总提问上限

    View view;
    TextView groupActiveBegin;
    TextView groupActiveEnd;
    String groupName;
    String groupRemarks;
    BroadcastReceiver recv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("group add".equals(intent.getAction())) {
                    HttpResp resp = (HttpResp) intent.getSerializableExtra("data");
                    // A missing response is treated like any other failure and falls through to
                    // the generic failure toast.
                    if (resp != null && resp.getCode() == 0) {
                        // This closes only this step's activity; CreateGroupNameFragment listens
                        // for the same broadcast and closes the first step on code 0.
                        getActivity().finish();
                    } else if (resp != null && resp.getCode() == 1004) { //同名
                        MyToast.makeText(getActivity(), R.string.group_name_equal, Toast.LENGTH_LONG).show();
                    } else {
                        MyToast.makeText(getActivity(), R.string.create_group_fail, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        // From API 33 the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering this action; older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(recv, new IntentFilter("group add"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(recv, new IntentFilter("group add"));
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(recv);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_create_group_date, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.done).setOnClickListener(this);
        groupActiveBegin = (TextView) view.findViewById(R.id.group_active_begin);
        groupActiveEnd = (TextView) view.findViewById(R.id.group_active_end);
        groupActiveBegin.setOnClickListener(this);
        groupActiveEnd.setOnClickListener(this);
        // These keys match the extras the name step starts this screen with.
        groupName = getArguments().getString("group_name");
        groupRemarks = getArguments().getString("group_remarks");

        // 默认从今天起一年
        Calendar c = Calendar.getInstance();
        groupActiveBegin.setText(format(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        // Calendar clamps the day when the same day does not exist a year later, as on a leap day.
        c.add(Calendar.YEAR, 1);
        groupActiveEnd.setText(format(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        return view;
    }

    private String format(int year, int month, int dayOfMonth) {
        // Month arrives 0-based from Calendar and DatePicker, hence the +1; zero-padding month and
        // day keeps every string the same shape, e.g. month 0 and day 5 give "-01-05", which the
        // string comparison in onClick relies on.
        return String.format("%4d-%02d-%02d", year, month + 1, dayOfMonth);
    }

    private void pickDate(final TextView target) {
        // Reads the date back from the field's text, so the text must still be in format's
        // yyyy-MM-dd shape; the month is turned back to 0-based for the dialog.
        String[] temp = target.getText().toString().split("-");
        new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                target.setText(format(year, month, dayOfMonth));
            }
        }, Integer.parseInt(temp[0]), Integer.parseInt(temp[1]) - 1, Integer.parseInt(temp[2])).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.group_active_begin:
                pickDate(groupActiveBegin);
                break;
            case R.id.group_active_end:
                pickDate(groupActiveEnd);
                break;
            case R.id.done:
                String begin = groupActiveBegin.getText().toString();
                String end = groupActiveEnd.getText().toString();
                // A plain string comparison orders these dates because the fields are fixed width
                // and run from year to day; equal begin and end are accepted.
                if (begin.compareTo(end) > 0) {
                    MyToast.makeText(getActivity(), R.string.group_err_begin_g_end, Toast.LENGTH_LONG).show();
                    return;
                }
                // Nothing comes back here; success or failure is known only when the "group add"
                // broadcast reaches recv.
                DataService.getService().addGroup(appLike.getToken(), groupName, groupRemarks, begin, end,
                        QUESTION_PER_DAY, QUESTION_TOTAL);
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "创建班级有效期";
    }
}
