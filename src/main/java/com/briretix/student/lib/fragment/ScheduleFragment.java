/*
 * Shows a student's lessons for one month on a custom calendar and lists the lessons of a chosen
 * day. Loading is asynchronous. getClassData asks DataService for the month's time range. The
 * reply comes back as a broadcast that the receiver passes to parseData, which stores monthData,
 * marks the days that have lessons and, for the month shown at start, lists today's lessons. Arrow
 * clicks change the month and send a new request, while day clicks filter monthData through
 * setAdapterData. The receiver registered in onCreateView is released in onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.ScheduleAdapter;
import com.briretix.student.lib.model.ScheduleEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.CustomCalendar;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleFragment extends BaseFragment {
    CustomCalendar myCalendar;
    Context mContext;
    RelativeLayout noDataRl;
    TextView noDataTv;
    /**
     * Month number returned by the calendar's arrow handlers; it stays 0 until the first arrow
     * click, and parseData treats 0 as the month shown at start.
     */
    int selectMonth;
    ScheduleAdapter scheduleAdapter;
    final List<DayFinish> list = new ArrayList();
    /**
     * Start days of monthData, formatted with TimeUtil.formatStringYMD, one entry per lesson, so a
     * day with two lessons appears twice; the calendar marks these days.
     */
    public ArrayList<String> dateList = new ArrayList();
    BroadcastReceiver receiver;
    public List<ScheduleEntity.ObjBean> todayData = new ArrayList();
    /**
     * Lessons of the month last received; parseData replaces the whole list on each successful
     * reply.
     */
    List<ScheduleEntity.ObjBean> monthData = new ArrayList();

    @android.support.annotation.Nullable
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_fragment_layout, container, false);
        this.mContext = getActivity();
        initView(view);
        initAdapter(view);
        initBroadCast();
        // Calendar.MONTH is zero-based, so adding 1 gives the 1-based month that getClassData
        // expects.
        getClassData(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1);
        return view;
    }

    private void initBroadCast() {
        // Both actions come from DataService: a success carries the JSON in the "scheduleData"
        // extra, and a failure only shows a network error toast.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_stu_schedule".equals(action)) {
                    parseData(intent.getStringExtra("scheduleData"));
                } else if ("get_stu_schedule_fail".equals(action)) {
                    ToastUtil.showNetErrorShort(mContext);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_stu_schedule");
        intentFilter.addAction("get_stu_schedule_fail");
        // From Android 13 the receiver is registered as not exported; on older versions senders
        // must instead hold DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.mContext.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.mContext.registerReceiver(this.receiver, intentFilter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    private void initView(View mView) {
        this.myCalendar = mView.findViewById(R.id.my_calendar);
        this.noDataRl = mView.findViewById(R.id.no_data_rl);
        this.noDataTv = mView.findViewById(R.id.no_data_tv);
        this.myCalendar.setOnClickListener(new CustomCalendar.onClickListener() {
            @Override
            public void onTitleClick(String span, Date date) {
            }

            @Override
            public void onLeftRowClick() {
                // monthChange moves the calendar by one month and returns the new month number,
                // which is used with the calendar's year to request that month.
                selectMonth = myCalendar.monthChange(-1);
                getClassData(myCalendar.getCurrentYear(), selectMonth);
            }

            @Override
            public void onRightRowClick() {
                selectMonth = myCalendar.monthChange(1);
                getClassData(myCalendar.getCurrentYear(), selectMonth);
            }

            @Override
            public void onDayClick(int day, String week, ScheduleFragment.DayFinish dayFinish) {
                myCalendar.setClickDay(day);
                // When no lessons are loaded for the month, the day is shown as empty without
                // filtering, and setClassInfo picks the text according to whether the clicked day
                // is today.
                if (monthData.size() > 0) {
                    setAdapterData(myCalendar.getCurrrentTime());
                } else {
                    noDataRl.setVisibility(View.VISIBLE);
                    setClassInfo(myCalendar.getCurrrentTime());
                }
            }

            @Override
            public void onWeekClick(int weekNum, String newspan) {
            }
        });
    }

    public void initAdapter(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        this.scheduleAdapter = new ScheduleAdapter(this.mContext);
        recyclerView.setAdapter(this.scheduleAdapter);
    }

    /**
     * Builds the range from the first day at 00:00:00 to the last day at 23:59:00 for a 1-based
     * month, then requests it; the result arrives later through the receiver. For month 3 of year
     * Y with 31 days, the strings are "Y-3-1 00:00:00" and "Y-3-31 23:59:00".
     */
    public void getClassData(int year, int month) {
        int dayOfMonth = TimeUtil.getDayOfMonth(year, month);
        String firtstDay = year + "-" + month + "-1";
        String lastDay = year + "-" + month + "-" + dayOfMonth;
        long startTime = TimeUtil.dateToStamp(firtstDay + " 00:00:00");
        long endTime = TimeUtil.dateToStamp(lastDay + " 23:59:00");
        DataService.getService().getScheduleInfo(appLike.getToken(), startTime, endTime);
    }

    private void parseData(String scheduleData) {
        ScheduleEntity scheduleEntity = new Gson().fromJson(scheduleData, ScheduleEntity.class);
        // Any code other than 0 falls through to the network error toast, and monthData and the
        // calendar marks stay as they were.
        if (scheduleEntity.getCode() == 0) {
            this.monthData = scheduleEntity.getObj();
            this.dateList.clear();
            for (int i = 0; i < this.monthData.size(); i++) {
                String timeData = TimeUtil.format(this.monthData.get(i).getStartTime(), TimeUtil.formatStringYMD);
                this.dateList.add(timeData);
            }
            this.myCalendar.setSelectedDay(this.dateList);
            this.myCalendar.invalidate();
            // && binds tighter than ||, so today is selected when the shown year and selectMonth
            // equal the current ones, or when no arrow has been clicked yet (selectMonth is 0).
            if (this.myCalendar.getCurrentYear() == Calendar.getInstance().get(Calendar.YEAR) && this.selectMonth == Calendar.getInstance().get(Calendar.MONTH) + 1 || this.selectMonth == 0) {
                this.myCalendar.setClickDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                String date1 = TimeUtil.format(System.currentTimeMillis(), TimeUtil.formatStringYMD);
                setAdapterData(date1);
            }
            return;
        }
        ToastUtil.showNetErrorShort(this.mContext);
    }

    /**
     * Keeps the lessons whose formatted start day equals date, using the same
     * TimeUtil.formatStringYMD pattern as the callers. The no-data panel shows when nothing
     * matches; otherwise the adapter gets todayData, which is cleared and refilled on every call.
     */
    public void setAdapterData(String date) {
        this.todayData.clear();
        for (int i = 0; i < this.monthData.size(); i++) {
            String timeData = TimeUtil.format(this.monthData.get(i).getStartTime(), TimeUtil.formatStringYMD);
            if (date.equals(timeData)) {
                this.todayData.add(this.monthData.get(i));
            }
        }
        this.noDataRl.setVisibility(this.todayData.size() == 0 ? View.VISIBLE : View.GONE);
        if (this.todayData.size() == 0) {
            setClassInfo(this.myCalendar.getCurrrentTime());
        } else {
            this.scheduleAdapter.setData(this.todayData);
        }
    }

    /**
     * Picks the empty-day text: one message for today and another for every other day.
     */
    private void setClassInfo(String dateTime) {
        String today = TimeUtil.format(System.currentTimeMillis(), TimeUtil.formatStringYMD);
        if (today.equals(dateTime)) {
            this.noDataTv.setText(R.string.no_class_tip);
        } else {
            this.noDataTv.setText(R.string.day_class_tip);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new receiver, so each destroyed view unregisters the one
        // it registered.
        this.mContext.unregisterReceiver(this.receiver);
    }

    /**
     * A calendar day with two counts; the constructor takes (day, finish, all) in that order.
     */
    public class DayFinish {
        public int all;
        public int day;
        public int finish;

        public DayFinish(int d, int f, int a) {
            this.day = d;
            this.all = a;
            this.finish = f;
        }
    }
}
