/*
 * Shows a student's lessons on a month/week calendar and adds the teacher's name to each lesson.
 * Data arrives through three chained broadcasts handled by one receiver. First comes the month's
 * schedule (parseData), then live class details for its meeting ids (parseLiveClassInfo), then
 * names for the teacher ids found there (parseTeacherInfo). Only this last step draws the calendar
 * dots and fills the list for currentDay. Moving the calendar to another month starts the chain
 * again, a year-month picker makes the calendar jump, and list items open StudyCenterActivity.
 */
package com.briretix.student.lib.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.necer.calendar.BaseCalendar;
import com.necer.calendar.Miui9Calendar;
import com.necer.enumeration.CalendarState;
import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarMultipleChangedListener;
import com.necer.listener.OnCalendarScrollingListener;
import com.necer.painter.InnerPainter;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.adapter.ScheduleAdapter;
import com.briretix.student.lib.model.ScheduleEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment2 extends BaseFragment implements View.OnClickListener {
    LinearLayout ll_month;
    Context mContext;
    RelativeLayout noDataRl;
    TextView noDataTv;
    ScheduleAdapter scheduleAdapter;
    final List<ScheduleFragment.DayFinish> list = new ArrayList();
    public ArrayList<String> dateList = new ArrayList();
    BroadcastReceiver receiver;
    public List<ScheduleEntity.ObjBean> todayData = new ArrayList();
    List<ScheduleEntity.ObjBean> monthData = new ArrayList();
    TextView tv_month;
    ImageView image_month;
    ImageView image_select_month;
    Miui9Calendar calendar;
    /**
     * Date in yyyy-MM-dd form whose lessons are listed once teacher names arrive; it is set to
     * today at creation and to the selected date when the calendar moves to another month.
     */
    private String currentDay = "";
    /**
     * Month and year last seen by the change listener; they stay -1 until its first event and are
     * used to tell a month change from a day change.
     */
    int currentMonth = -1;
    int currentYear = -1;
    /**
     * True only until the calendar's first change event, which records the month and sends no
     * request.
     */
    boolean isFirst = true;
    RecyclerView recyclerView;
    TextView tv_date_show;
    /**
     * Teacher ids from the latest live-info reply, kept in reply order with no deduplication; this
     * array is sent as the teacher-name request.
     */
    JSONArray jsonArray_teacherId;
    private List<Integer> list_meetingIds;
    private TimePickerBuilder pvTime;
    private TimePickerView timePickerView;

    @android.support.annotation.Nullable
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_myschedule, container, false);
        this.mContext = getActivity();
        this.currentDay = getToday();
        initView(view);
        initAdapter();
        initBroadCast();
        // Starts the chain for the current month; Calendar.MONTH is zero-based, hence the +1.
        getClassData(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1);
        return view;
    }

    private void initBroadCast() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each action reads a different extra key: "scheduleData", "get_liveinfo" or
                // "getTeacherName".
                if ("get_stu_schedule".equals(action)) {
                    String scheduleData = intent.getStringExtra("scheduleData");
                    parseData(scheduleData);
                } else if ("get_stu_schedule_fail".equals(action)) {
                    ToastUtil.showNetErrorShort(mContext);
                } else if ("get_liveinfo".equals(action)) {
                    String liveInfo = intent.getStringExtra("get_liveinfo");
                    parseLiveClassInfo(liveInfo);
                } else if ("get_teacher_name".equals(action)) {
                    String teacherNames = intent.getStringExtra("getTeacherName");
                    parseTeacherInfo(teacherNames);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_stu_schedule");
        intentFilter.addAction("get_stu_schedule_fail");
        intentFilter.addAction("get_liveinfo");
        intentFilter.addAction("get_teacher_name");
        // From Android 13 the receiver is not exported; older versions require senders to hold
        // DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.mContext.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.mContext.registerReceiver(this.receiver, intentFilter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    private void initView(View view) {
        this.tv_date_show = view.findViewById(R.id.tv_date_show);
        this.ll_month = view.findViewById(R.id.ll_month);
        this.tv_month = view.findViewById(R.id.tv_month);
        this.image_month = view.findViewById(R.id.image_month);
        this.image_select_month = view.findViewById(R.id.select_month);
        this.calendar = view.findViewById(R.id.miui9Calendar);
        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.noDataRl = view.findViewById(R.id.no_data_rll);
        this.noDataTv = view.findViewById(R.id.no_data_tv1);
        // Single selection, so each change event carries exactly one selected date.
        this.calendar.setSelectedMode(SelectedModel.SINGLE_SELECTED);
        this.calendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarChange(BaseCalendar calendarView, int year, int month, LocalDate currDate) {
                // LocalDate's text is yyyy-MM-dd, so the split parts are year, month and day; for
                // the 7th of March the label is "03.07" followed by the R.string.nb_less text.
                String cuntet = currDate + "";
                String[] day = cuntet.split("-");
                String selectDate = day[1] + "." + day[2] + getResources().getString(R.string.nb_less);
                tv_date_show.setText(selectDate);
                // Pads the month to two digits: month 7 gives "Y.07" and month 11 gives "Y.11".
                if (month < 10) {
                    tv_month.setText(year + ".0" + month);
                } else {
                    tv_month.setText(year + "." + month);
                }
                // The first event comes from the calendar's initial selection, and it only records
                // the month because onCreateView has already requested the data.
                if (isFirst) {
                    currentMonth = month;
                    currentYear = year;
                    isFirst = false;
                    return;
                } else if (currentMonth != month || currentYear != year) {
                    currentMonth = month;
                    currentYear = year;
                    getClassData(year, month);
                    currentDay = currDate + "";
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataRl.setVisibility(View.GONE);
                }
                // A change within the same month filters the lessons already held; after a month
                // change this runs on the data held before the new reply arrives.
                setAdapterData(currDate + "");
            }
        });
        this.calendar.setOnCalendarMultipleChangedListener(new OnCalendarMultipleChangedListener() {
            @Override
            public void onCalendarChange(BaseCalendar baseCalendarView, int year, int month, List<LocalDate> currDate, List<LocalDate> allSelectDateList) {
            }
        });
        this.calendar.setOnCalendarScrollingListener(new OnCalendarScrollingListener() {
            @Override
            public void onCalendarScrolling(float offset) {
            }
        });
        ll_month.setOnClickListener(this);
        image_select_month.setOnClickListener(this);
    }

    public void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.scheduleAdapter = new ScheduleAdapter(this.mContext);
        this.recyclerView.setAdapter(this.scheduleAdapter);
        // listPotion selects the action: 1 opens StudyCenterActivity's live class page with
        // class_label 2, 2 opens it with class_label 1, and 0 only logs.
        this.scheduleAdapter.setListener(new ScheduleAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int listPotion, View v) {
                switch (listPotion) {
                    case 0:
                        Log.e("日历", "整体点击");
                        break;
                    case 1:
                        Log.e("日历", "历史课堂");
                        Intent intent = new Intent(getActivity(), StudyCenterActivity.class);
                        intent.putExtra("fragment_content", "fragment_my_liveclass");
                        intent.putExtra("class_label", 2);
                        startActivity(intent);
                        break;
                    case 2:
                        Log.e("日历", "实时课堂");
                        Intent intent1 = new Intent(getActivity(), StudyCenterActivity.class);
                        intent1.putExtra("fragment_content", "fragment_my_liveclass");
                        intent1.putExtra("class_label", 1);
                        startActivity(intent1);
                        break;
                }
            }
        });
    }

    /**
     * Requests the 1-based month from its first day at 00:00:00 to its last day at 23:59:00; the
     * reply arrives as the "get_stu_schedule" broadcast.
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
        Log.e("日历", scheduleData);
        ScheduleEntity scheduleEntity = new Gson().fromJson(scheduleData, ScheduleEntity.class);
        // A nonzero code is ignored here without a toast, and a month with no lessons ends the
        // chain, so neither case redraws dots or the list.
        if (scheduleEntity.getCode() == 0) {
            this.monthData = scheduleEntity.getObj();
            this.dateList.clear();
            // One meeting id per lesson, in monthData order; these ids form the live-info request.
            list_meetingIds=new ArrayList<>();
            if (monthData.size()>0) {
                for (int i = 0; i < this.monthData.size(); i++) {
                    String timeData = TimeUtil.format(this.monthData.get(i).getStartTime(), TimeUtil.formatStringYMD);
                    this.dateList.add(timeData);
                    list_meetingIds.add(monthData.get(i).getMeetingId());
                }
                getMessage(list_meetingIds);
            }
        }
    }

    public void setAdapterData(String date) {
        this.todayData.clear();
        for (int i = 0; i < this.monthData.size(); i++) {
            String timeData = TimeUtil.format(this.monthData.get(i).getStartTime(), TimeUtil.formatStringYMD);
            if (date.equals(timeData)) {
                this.todayData.add(this.monthData.get(i));
            }
        }
        // The list and the no-data panel are switched together, so only one of them is visible.
        if (todayData.size() == 0) {
            setClassInfo(date);
            noDataRl.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.scheduleAdapter.setData(this.todayData);
            noDataRl.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }
    }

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
        this.mContext.unregisterReceiver(this.receiver);
    }

    private void show(List<String> mList) {
        // The painter draws the day dots; the cast requires an InnerPainter, and any other painter
        // makes it throw a ClassCastException.
        InnerPainter innerPainter = (InnerPainter) calendar.getCalendarPainter();
        innerPainter.setPointList(mList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_month:
                // Folds the calendar between week and month view and swaps the arrow icon to match
                // the new state.
                if (calendar.getCalendarState() == CalendarState.WEEK) {
                    calendar.toMonth();
                    image_month.setImageResource(R.drawable.month_up);
                } else {
                    calendar.toWeek();
                    image_month.setImageResource(R.drawable.month_down);
                }
                break;
            case R.id.select_month:
                setMonth();
                break;
        }
    }

    private void setMonth() {

        //时间选择器
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 and 11 are January and December, and the picker
        // spans the whole of the first and last year.
        startDate.set(2016, 0, 1);
        endDate.set(2030, 11, 31);
        //时间选择器
        pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                // Only the year and month wheels are shown, so the day comes from the picker's
                // date; the calendar then jumps to that date.
                String dates = new SimpleDateFormat("yyyy-MM-dd").format(date);
                calendar.jumpDate(dates);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})// 只显示年、月
                .setCancelText(setString(R.string.cancel))//取消按钮文字
                .setSubmitText(setString(R.string.ok))//确认按钮文字
                .setTitleSize(15)//标题文字大小
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setSubmitColor(Color.rgb(0, 122, 255))//确定按钮文字颜色
                .setCancelColor(Color.rgb(136, 136, 136))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(selectedDate)// 初始选中当前时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel(setString(R.string.year), setString(R.string.month), setString(R.string.day), "时", "分", "秒")//年月日时分秒的标签文字
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(true);//是否显示为对话框样式
        timePickerView = pvTime.build();
        Dialog mDialog = timePickerView.getDialog();
        // When the picker is a dialog, it is pinned full width to the bottom of the screen with a
        // slide animation and a light dim.
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            timePickerView.getDialogContainerLayout().setLayoutParams(params);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                window.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                window.setDimAmount(0.1f);//设置灰色背景
            }
        }
        timePickerView.show();
    }

    private String setString(int id) {
        return getResources().getString(id);
    }

    private String getToday() {
        Date nowTime = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String time = df.format(nowTime);
        return time;
    }

    /**
     * Second step of the chain; the reply comes back as the "get_liveinfo" broadcast.
     */
    private void getMessage(List<Integer> list_id) {
        DataService.getService().getLiveInfo(appLike.getToken(), list_id);
    }

    private void parseLiveClassInfo(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A reply without "code" counts as -1 and shows the network error toast.
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                jsonArray_teacherId = new JSONArray();
                JSONArray list_meet = jsonObject.getJSONArray("obj");
                for (int i = 0; i < list_meet.length(); i++) {
                    // Each entry's "teacher" is copied onto every lesson whose meeting id equals
                    // the entry's "id"; an entry still adds its teacher id even when no lesson
                    // matches, and optLong gives 0 when the field is absent.
                    JSONObject message = (JSONObject) list_meet.get(i);
                    jsonArray_teacherId.put(message.optLong("teacher"));
                    for (ScheduleEntity.ObjBean objBean : monthData) {
                        if (objBean.getMeetingId() == message.optInt("id")) {
                            objBean.setTeacherId(message.optLong("teacher"));
                        }
                    }
                }
                // Third step; the reply comes back as the "get_teacher_name" broadcast.
                getTeacherName(jsonArray_teacherId);
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getTeacherName(JSONArray teacherId) {
        DataService.getService().getTeacherName(appLike.getToken(), teacherId);
    }

    private void parseTeacherInfo(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                JSONArray jsonArray_data = jsonObject.getJSONArray("obj");
                for (int i = 0; i < jsonArray_data.length(); i++) {
                    JSONObject message = (JSONObject) jsonArray_data.get(i);
                    long id = message.optLong("id");
                    String name = message.optString("name");
                    // Every lesson whose teacherId equals this entry's id receives the name;
                    // lessons that match no entry keep the name they already had.
                    for (ScheduleEntity.ObjBean objBean : monthData) {
                        if (objBean.getTeacherId() == id) {
                            objBean.setTeacherName(name);
                        }
                    }
                }
                // Dots and the list are refreshed only after names are set, so the rows can show
                // them; the dots come from dateList and the list from currentDay.
                show(dateList);
                setAdapterData(currentDay);
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
