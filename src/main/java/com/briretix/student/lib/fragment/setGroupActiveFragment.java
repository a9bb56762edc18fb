/*
 * Edits a group's validity end date. onCreateView fills both date fields from the arguments and
 * seeds the date picker from the end date. The picker writes the chosen date back into the end
 * field, and the done button sends that text to DataService.updateGroup. The reply comes as a
 * "group update" broadcast, which closes the activity on code 0 and otherwise shows an error
 * toast.
 */
package com.briretix.student.lib.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;
import com.briretix.util.TimeUtil;

import org.apache.log4j.Logger;

public class setGroupActiveFragment extends BaseFragment implements View.OnClickListener{
    Logger logger = Logger.getLogger(setGroupActiveFragment.class);
    Context context;
    View view;
    TextView groupActiveEnd;
    TextView groupActiveBegin;
    /**
     * Year, zero-based month and day last shown in the picker, so reopening it starts on the
     * current end date.
     */
    int mYeare, mMonthe, mDaye;
    Dialog dialog;
    int groupId;
    BroadcastReceiver recv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                if ("group update".equals(act)){
                    HttpResp resp = (HttpResp) intent.getSerializableExtra("data");
                    if (resp.getCode() == 0){

                        getActivity().finish();
                    }else {

                        MyToast.makeText(getActivity(),R.string.update_err,1).show();
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("group update");
        // From API 33 on, the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(recv,filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(recv,filter);
        }

    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(recv);
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        logger.debug(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_set_group_active,container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.done).setOnClickListener(this);
        view.findViewById(R.id.group_active_end).setOnClickListener(this);
        view.findViewById(R.id.group_active_begin).setOnClickListener(this);
        groupActiveEnd = (TextView) view.findViewById(R.id.group_active_end);
        groupActiveBegin = (TextView) view.findViewById(R.id.group_active_begin);
        // Expects arguments with group_id and the begin and end times as longs; a missing long
        // reads as 0.
        groupId = getArguments().getInt("group_id");
        long begin = getArguments().getLong("group_active_begin");
        long end = getArguments().getLong("group_active_end");
        groupActiveBegin.setText(TimeUtil.format(begin, TimeUtil.formatStringYMD));
        groupActiveEnd.setText(TimeUtil.format(end, TimeUtil.formatStringYMD));

        // The end text is split on "-" into year, month and day, so the formatted date must have
        // exactly three parts in that order.
        String[] temp = groupActiveEnd.getText().toString().split("-");

        mYeare = Integer.parseInt(temp[0]);
        // The picker counts months from 0: month 1 gives (1 + 11) % 12 = 0, and month 12 gives 23
        // % 12 = 11.
        mMonthe = (Integer.parseInt(temp[1]) + 12 - 1) % 12;
        mDaye = Integer.parseInt(temp[2]);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets context as soon as the fragment is attached; onCreate later sets it again from
        // getActivity.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.done:

                // Compares the two date strings as text. With zero-padded year-month-day text that
                // order matches date order, so month 09 sorts before 10. A begin after the end
                // stops the update with a toast.
                if (groupActiveBegin.getText().toString().compareTo(groupActiveEnd.getText().toString()) > 0){
                    MyToast.makeText(getActivity(),R.string.group_err_begin_g_end,1).show();
                    return;
                }

                // Only the end date text is sent; the begin date serves just the check above.
                DataService.getService().updateGroup(appLike.getToken(),groupId,groupActiveEnd.getText().toString());

                break;
            case R.id.group_active_end:
                dialog = new DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, mdateListener, mYeare, mMonthe, mDaye);

                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the picked date for the next opening and shows it as year-month-day with a one-based,
     * zero-padded month; month 0 and day 5 give the suffix "-01-05".
     */
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            mYeare = year;
            mMonthe = month;
            mDaye = dayOfMonth;
            groupActiveEnd.setText(String.format("%4d-%02d-%02d",mYeare,mMonthe + 1,mDaye));
            dialog.dismiss();
        }
    };


    @Override
    public String getName() {
        return "班级有效期编辑";
    }
}
