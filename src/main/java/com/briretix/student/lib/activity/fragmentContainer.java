/*
 * Hosts a single fragment chosen by intent extras and also builds the intents that launch it. The
 * static build method returns an instance that only holds a caller context and an intent; the
 * putExtra methods chain onto it, and start or startForResult launch the real activity. When
 * launched, onCreate sets the title from EXTRA_TITLE and can hide the title bar. If
 * EXTRA_CONTENT_CLASS is present, that class is instantiated and given all the extras. Otherwise
 * the EXTRA_CONTENT key is mapped by createFragmentContent. It also carries the same
 * keyboard-hiding touch handling as the question screen, and here it additionally clears focus.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.ChooseClassFragment;
import com.briretix.student.lib.fragment.CollectSearchFragment;
import com.briretix.student.lib.fragment.CollectionFolerFragment;
import com.briretix.student.lib.fragment.CouponFragment;
import com.briretix.student.lib.fragment.CreateGroupDateFragment;
import com.briretix.student.lib.fragment.CreateMsgFragnent;
import com.briretix.student.lib.fragment.EyeProtectFragment;
import com.briretix.student.lib.fragment.FileBrowseFragment;
import com.briretix.student.lib.fragment.ModifyPwdStuFragment;
import com.briretix.student.lib.fragment.ModifyUserInfoFragment;
import com.briretix.student.lib.fragment.MsgDetailFragment;
import com.briretix.student.lib.fragment.MyClassFragmentT;
import com.briretix.student.lib.fragment.MyCollectionFragment;
import com.briretix.student.lib.fragment.MyOrderFragment;
import com.briretix.student.lib.fragment.OrderDetailFragment;
import com.briretix.student.lib.fragment.RecentBrowseFragment;
import com.briretix.student.lib.fragment.ScheduleFragment2;
import com.briretix.student.lib.fragment.ScoreRecordFragment;
import com.briretix.student.lib.fragment.SettingStuFragment;
import com.briretix.student.lib.fragment.TeacherMsgFragment;
import com.briretix.student.lib.fragment.TestReproterFragment;
import com.briretix.student.lib.fragment.UserInfoFragment;
import com.briretix.student.lib.fragment.WeekPaperFragment;
import com.briretix.student.lib.fragment.aboutFragment;
import com.briretix.student.lib.fragment.forgetPwdFragment;
import com.briretix.student.lib.fragment.modifyEmailFragment;
import com.briretix.student.lib.fragment.modifyPhoneFragment;
import com.briretix.student.lib.fragment.modifyPwdFragment;
import com.briretix.student.lib.fragment.modifySchoolFragment;
import com.briretix.student.lib.fragment.msgFragment;
import com.briretix.student.lib.fragment.payFragment;
import com.briretix.student.lib.fragment.privacyFragment;
import com.briretix.student.lib.fragment.qaSearchFragment;
import com.briretix.student.lib.fragment.regFragment;
import com.briretix.student.lib.fragment.studentListFragment;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class fragmentContainer extends BaseActivity implements View.OnClickListener {
    Logger logger = Logger.getLogger(fragmentContainer.class);
    /**
     * Set only on instances made by build, where this and intent carry the launch request; the
     * running activity does not use them.
     */
    Context intentContext;
    Intent intent;
    /**
     * The EXTRA_* names are intent extra keys read in onCreate, and the FRAGMENT_* values further
     * down are what callers put under EXTRA_CONTENT to pick a screen.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NO_TITLE_BAR = "no_title_bar";
    public static final String EXTRA_CONTENT = "fragment_content";
    /**
     * The value under this key is read back with getSerializableExtra and cast to Class. It must
     * name a Fragment subclass that newInstance can create without arguments.
     */
    public static final String EXTRA_CONTENT_CLASS = "fragment_content_class";
    /**
     * Read into paramsInfo in onCreate.
     */
    public static final String EXTRA_PARAM_INFO = "fragment_param_info";
    public static final String FRAGMENT_INFO = "fragment_info";
    public static final String FRAGMENT_MODIFY_PWD = "modify_pwd"; // 修改密码
    public static final String FRAGMENT_MODIFY_EMAIL = "modify_email"; // 修改邮箱
    public static final String FRAGMENT_MODIFY_PHONE = "modify_phone"; // 修改手机号
    public static final String FRAGMENT_MODIFY_SCHOOL = "modify_school"; // 修改学校
    public static final String FRAGMENT_PRIVACY = "privacy"; // 隐私政策
    public static final String FRAGMENT_EYE_PROTECT = "eye_protect"; // 护眼
    public static final String FRAGMENT_COUPON = "coupon";
    public static final String FRAGMENT_CREATE_GROUP_DATE = "create_group_date";
    public static final String FRAGMENT_FORGET = "forget"; // 忘记密码
    /**
     * Each FRAGMENT_* value is matched against EXTRA_CONTENT in createFragmentContent. A value not
     * matched there yields no fragment from that method.
     */
    public static final String FRAGMENT_REG = "reg";
    public static final String FRAGMENT_ABOUT = "about";
    public static final String FRAGMENT_PAY = "pay";

    public static final String FRAGMENT_USER_INFO = "user_info"; // 我的页面
    public static final String FRAGMENT_MSG = "msg"; // 消息页面
    public static final String FRAGMENT_MSG_TEACHER = "teacher_msg"; // 老师消息列表

    public static final String FRAGMENT_QA_SEARCH = "qa_search"; // 课后答疑搜索页面
    public static final String FRAGMENT_CREATE_MSG = "create_msg"; // 发送消息
    public static final String FRAGMENT_CHOOSE_CLASS = "choose_class"; // 选择班级
    public static final String FRAGMENT_MY_WEEK = "my_week_paper"; // 周测
    public static final String FRAGMENT_MODIFY_USER_INFO = "modify_user_info"; // 修改个人中心信息

    public static final String FRAGMENT_MODIFY_PWD_STU = "modify_pwd_student"; // 修改密码
    public static final String FRAGMENT_SETTING_STU = "setting_student"; // 设置

    public static final String FRAGMENT_MY_SCHEDULE = "my_schedule"; // 课表

    public static final String FRAGMENT_STUDENT_LIST = "student_list"; // 学生列表
    public static final String FRAGMENT_MY_ORDER = "my_order"; // 个人订单
    public static final String FRAGMENT_MY_COLLECTION = "my_collection"; // 个人收藏
    public static final String FRAGMENT_RECENT_BROWSE = "recent_browse"; // 个人最近浏览
    public static final String FRAGMENT_ORDER_DETAIL = "order_detail"; // 订单详情
    public static final String FRAGMENT_COLLECTION_FOLDER = "collection_folder"; // 收藏目录
    public static final String FRAGMENT_SEARCH_COLLECTION = "search_collection";  // 搜索收藏

    public static final String FRAGMENT_WECHAT_PAY = "wechat_pay";                // 微信支付
    public static final String FRAGMENT_USER_SCORERECORD = "user_score_record";   // 打分记录
    public static final String FRAGMENT_MSG_DETAIL = "message_detail";            // 消息详情
    public static final String FRAGMENT_TEST_REPORTER = "test_reporter"; // 上课评测报告
    public static final String FRAGMENT_FILE_BROWSE = "file_browse"; // 文件浏览
    public static final String FRAGMENT_MY_CLASS = "my_class"; // 我的班级


    /**
     * The fragment created for this launch; it is added to the container only on a fresh start.
     */
    Fragment fragment = null;
    String paramsInfo;
    /**
     * All of the launching intent's extras. Several branches of createFragmentContent hand this
     * bundle to their fragment as arguments.
     */
    Bundle bundleParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.bt_back).setOnClickListener(this);
        if (getIntent().getBooleanExtra(EXTRA_NO_TITLE_BAR, false)) {
            findViewById(R.id.ll_title).setVisibility(View.GONE);
        }
        paramsInfo = getIntent().getStringExtra(EXTRA_PARAM_INFO);
        bundleParams = getIntent().getExtras();
        // The class path takes priority: when this extra is present, EXTRA_CONTENT is not
        // consulted.
        Class fragmentClass = (Class) getIntent().getSerializableExtra(EXTRA_CONTENT_CLASS);
        if (fragmentClass != null) {
            try {
                // Any exception from the reflective creation or the cast is only printed.
                fragment = (Fragment) fragmentClass.newInstance();
                fragment.setArguments(getIntent().getExtras());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // createFragmentContent is also called before initStyle, and for the student list it
            // changes the title bar's styling before the fragment is added.
            fragment = createFragmentContent(getIntent().getStringExtra(EXTRA_CONTENT));
        }
        initStyle();
        // After recreation the FragmentManager restores the fragment it already holds, so adding
        // again would put a second copy in fl_container. A new fragment object is still built on
        // every onCreate, but it is added only on a fresh start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    /**
     * The returned instance is never attached as a running activity here; it just holds the
     * caller's context and an intent aimed at this class, for the chained putExtra calls below.
     */
    public static fragmentContainer build(Context context) {
        fragmentContainer intentBuilder = new fragmentContainer();
        intentBuilder.intentContext = context;
        intentBuilder.intent = new Intent(context, fragmentContainer.class);
        return intentBuilder;
    }


    /**
     * The putExtra overloads each write into the held intent and return this, so calls can be
     * chained before start.
     */
    public fragmentContainer putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public fragmentContainer putExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public fragmentContainer putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public void start() {
        intentContext.startActivity(intent);
    }

    /**
     * intentContext is cast to Activity, so build must have been given an Activity before this
     * method is used.
     */
    public void startForResult(int requestCode) {
        ((Activity)intentContext).startActivityForResult(intent, requestCode);
    }

    /**
     * Compares the key against each constant in order and returns on the first match; a null or
     * unknown key falls through to return null. Screens differ in their arguments: some get none,
     * choose_class gets a new bundle, and most others get every launch extra.
     */
    private Fragment createFragmentContent(String fragmentContent) {

        // Besides creating the fragment, this branch restyles the title bar with fixed colors for
        // the background and title text and hides the divider.
        if (FRAGMENT_STUDENT_LIST.equals(fragmentContent)) {
            findViewById(R.id.ll_title).setBackgroundColor(Color.parseColor("#ffffff"));
            findViewById(R.id.divider).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title)).setTextColor(Color.parseColor("#2B343B"));
            Fragment fragment = new studentListFragment();
            fragment.setArguments(getIntent().getExtras());
            return fragment;
        }else if(FRAGMENT_STUDENT_LIST.equals(fragmentContent)){

        } else if (FRAGMENT_MODIFY_PWD.equals(fragmentContent)) {
            return new modifyPwdFragment();
        } else if (FRAGMENT_MODIFY_EMAIL.equals(fragmentContent)) {
            return new modifyEmailFragment();
        } else if (FRAGMENT_MODIFY_PHONE.equals(fragmentContent)) {
            return new modifyPhoneFragment();
        } else if (FRAGMENT_MODIFY_SCHOOL.equals(fragmentContent)) {
            return new modifySchoolFragment();
        } else if (FRAGMENT_PRIVACY.equals(fragmentContent)) {
            return new privacyFragment();
        } else if (FRAGMENT_REG.equals(fragmentContent)) {
            return new regFragment();
        } else if (FRAGMENT_ABOUT.equals(fragmentContent)) {
            return new aboutFragment();
        } else if (FRAGMENT_PAY.equals(fragmentContent)) {
            Fragment fragment = new payFragment();
            fragment.setArguments(getIntent().getExtras());
            return fragment;
        } else if (FRAGMENT_USER_INFO.equals(fragmentContent)) {   // 我的页面
            return new UserInfoFragment();
        } else if (FRAGMENT_MSG.equals(fragmentContent)) {        // 消息列表
            return new msgFragment();
        } else if (FRAGMENT_FORGET.equals(fragmentContent)) {
            Fragment fragment = new forgetPwdFragment();
            fragment.setArguments(getIntent().getExtras());
            return fragment;
        } else if (FRAGMENT_QA_SEARCH.equals(fragmentContent)) {   // 课后答疑搜索页面
            return new qaSearchFragment();
        } else if (FRAGMENT_MSG_TEACHER.equals(fragmentContent)) {
            return new TeacherMsgFragment();
        } else if (FRAGMENT_CREATE_MSG.equals(fragmentContent)) {  // 无参数
            return new CreateMsgFragnent();
        } else if (FRAGMENT_CHOOSE_CLASS.equals(fragmentContent)) {// 选择班级需要参数
            Fragment fragment = new ChooseClassFragment();
            // Only one value is passed on: the "choose_class_id" extra, renamed to "classId". No
            // other extras reach this fragment.
            Bundle bundle = new Bundle();
            bundle.putString("classId", getIntent().getStringExtra("choose_class_id"));
            fragment.setArguments(bundle);
            return fragment;
        } else if (FRAGMENT_MY_WEEK.equals(fragmentContent)) {      // 我的周测
            return new WeekPaperFragment();
        } else if (FRAGMENT_MODIFY_USER_INFO.equals(fragmentContent)) {      // 修改个人信息
            Fragment fragment = new ModifyUserInfoFragment();
            // From here on, each matched screen receives bundleParams, meaning every extra of the
            // launching intent.
            fragment.setArguments(bundleParams);
            return fragment;
        } else if (FRAGMENT_MODIFY_PWD_STU.equals(fragmentContent)) {      // 修改密码
            return new ModifyPwdStuFragment();
        } else if (FRAGMENT_SETTING_STU.equals(fragmentContent)) {      // 设置
            return new SettingStuFragment();
        } else if (FRAGMENT_MY_SCHEDULE.equals(fragmentContent)) {      // 课表
            return new ScheduleFragment2();
        } else if (FRAGMENT_MY_ORDER.equals(fragmentContent)) {      // 个人订单
            return new MyOrderFragment();
        } else if (FRAGMENT_MY_COLLECTION.equals(fragmentContent)){
            return new MyCollectionFragment();
        }else if (FRAGMENT_RECENT_BROWSE.equals(fragmentContent)){
            return new RecentBrowseFragment();
        }else if (FRAGMENT_ORDER_DETAIL.equals(fragmentContent)){
            Fragment fragment = new OrderDetailFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_COLLECTION_FOLDER.equals(fragmentContent)){
            Fragment fragment = new CollectionFolerFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_SEARCH_COLLECTION.equals(fragmentContent)){
            Fragment fragment = new CollectSearchFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_MSG_DETAIL.equals(fragmentContent)){
            Fragment fragment = new MsgDetailFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_TEST_REPORTER.equals(fragmentContent)){
            Fragment fragment = new TestReproterFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_USER_SCORERECORD.equals(fragmentContent)){
            Fragment fragment = new ScoreRecordFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_FILE_BROWSE.equals(fragmentContent)) {
            Fragment fragment = new FileBrowseFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_COUPON.equals(fragmentContent)) {
            Fragment fragment = new CouponFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_MY_CLASS.equals(fragmentContent)) {
            Fragment fragment = new MyClassFragmentT();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_CREATE_GROUP_DATE.equals(fragmentContent)) {
            Fragment fragment = new CreateGroupDateFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }else if (FRAGMENT_EYE_PROTECT.equals(fragmentContent)) {
            Fragment fragment = new EyeProtectFragment();
            fragment.setArguments(bundleParams);
            return fragment;
        }

        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * Called in onCreate after the fragment is chosen and before it is added; it does nothing
     * here.
     */
    public void initStyle() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            finish();
        }
    }

    /**
     * On each finger-down the keyboard is hidden if the touch falls outside the focused EditText,
     * and then normal dispatch runs. Other actions go to the window and fall back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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
     * Uses the same strict bounds test as the question screen. Example: an EditText at left 0, top
     * 100, 200 wide and 40 high gives right 200 and bottom 140, so a touch at (50, 150) is
     * outside. Unlike that screen, a touch outside also clears the EditText's focus before
     * returning true.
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
                v.clearFocus();
                return true;
            }
        }
        return false;
    }
}
