/*
 * Main screen of the app, with separate paths for teachers and students. On creation it shows
 * account-expiry and phone-binding prompts, registers push handling, attaches a navigation
 * fragment and registers one broadcast receiver. Most server work is asynchronous: methods here
 * ask DataService for data, and the replies come back as broadcasts to that receiver. The receiver
 * then either updates the tip bar, sets the "show news" red-dot flags on the AppLike object, or
 * opens a coupon pop-up. Several steps depend on order: dialogType and the tip-bar views must be
 * set up before the code that reads them.
 */
package com.briretix.student.lib.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.CouponAdapter;
import com.briretix.student.lib.fragment.Navigation2;
import com.briretix.student.lib.fragment.SinglePageFragment;
import com.briretix.student.lib.fragment.navigation;
import com.briretix.student.lib.fragment.navigationT;
import com.briretix.student.lib.model.CouponsEntity;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.StudentInfoEntity;
import com.briretix.student.lib.model.TStudent;
import com.briretix.student.lib.model.TTeacher;
import com.briretix.student.lib.model.TeacherInfoEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.ConfirmDialogRound;
import com.briretix.student.lib.view.RoundCornerDialog;
import com.briretix.util.BriretixProp;
import com.briretix.util.TimeUtil;
import com.tencent.tauth.Tencent;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */

public class Main extends BaseActivity implements View.OnClickListener, CouponAdapter.Listener {

    //点击跳商页
    public static final String JUMP_SHOP = "jump_shop";

    /**
     * Broadcast action that makes the receiver call finish() on this activity.
     */
    public static final String DESTROY_MAIN = "destroy_main";

    /**
     * Fragment manager used once in onCreate to put the role's navigation fragment into
     * R.id.fl_navigation.
     */
    FragmentManager fragmentManager;
    /**
     * Receiver registered in initBroadCast and unregistered in onDestroy, so it lives exactly as
     * long as this activity.
     */
    BroadcastReceiver recv;
    Logger logger = Logger.getLogger(Main.class);
    /**
     * Static hook a fragment can set to handle the back key first; onBackPressed reads it.
     */
    public static MyListener myListener;
    /**
     * Read from the "showDialogTip" extra only for students. For teachers it keeps the int default
     * 0, so the checks against 10 and 12 fail.
     */
    int dialogType;
    /**
     * Shared tip bar used for account expiry, phone binding and teacher expiring-class notices;
     * whichever writer runs last sets its text.
     */
    RelativeLayout rlAccountTip;
    TextView checkTv, accountTipText;
    Context mContext;

    /**
     * The navigation fragment in use: navigationT for teachers, Navigation2 for students. The
     * receiver and click handlers check or cast its type.
     */
    Fragment fragment;
    /**
     * Unregisters before super.onDestroy so the receiver cannot be called on a finished activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(recv);
        super.onDestroy();

    }

    /**
     * Returns a Chinese label for the current role, teacher or student.
     */
    @Override
    public String getName() {
        return appLike.isTeacher() ? "老师" : "学生";
    }

    /**
     * Lets the fragment that is showing claim the back key. Returning true stops Main from sending
     * the task to the background.
     */
    public interface MyListener {
        boolean onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mContext = Main.this;

        //全局窗体设置为128
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // OEM id from build properties. showPhoneDialog compares it with JSSR to choose which
        // phone dialog to show.
        String oem = BriretixProp.getOem();
        // Must run before initAccountTip and showCountTip, because it sets dialogType, which both
        // of them read.
        if (!appLike.isTeacher())
            initAccountDialogTip();

        // Finds rlAccountTip and checkTv. showPhoneDialog writes to them right after, so this call
        // has to come first.
        initAccountTip();
        showPhoneDialog(oem);

        //注册消息推送
        umeng_push();
        //通过启动页标志位，来决定是否进行版本检查
        if (!getIntent().getBooleanExtra("checkUpgraded", false)) {
            // Runs the upgrade check only when the launcher did not already run it and pass
            // "checkUpgraded" as true.
            AppLike.checkUpgrade();
        }
        if (appLike.isTeacher()) {
            fragment = new navigationT();
            //是否是老师,导航栏上方阴影
            findViewById(R.id.shadow).setVisibility(View.GONE);
        } else {
            //判断是在第一次登录 并且的确没有填写邮箱 就显示小红点
            check_userInfo();
            // Students get Navigation2. The JUMP_SHOP branch, the coupon pop-up and
            // couponAdapterItemClicked cast fragment to this type.
            fragment = new Navigation2();
        }
        fragmentManager = getFragmentManager();
        // Uses replace rather than add, so only one navigation fragment sits in the container.
        fragmentManager.beginTransaction().replace(R.id.fl_navigation, fragment).commit();

        // The receiver is registered only after fragment is set, because its show and hide
        // branches inspect fragment.
        initBroadCast();

        // Skips the short-expiry dialog when dialogType is 10 or 12; in those cases initAccountTip
        // has already shown the full-account tip.
        if (!(dialogType == 10 || dialogType == 12))
            showCountTip();

        //老师有即将过期小课
        if (appLike.isTeacher()) {

            // Time the teacher last closed the tip bar, in milliseconds, with 0 when never saved.
            // If that time falls today, the expiring-class request is skipped until the next day.
            long timeLong = AppLike.getAppLike().getShared().getLong(FileUtil.VariableSharedPrefences.lastShowExpireClassBarTimekey, 0);
            boolean isShow = TimeUtil.isToday(timeLong);
            if (!isShow) {
                getExpireClass();
            }

        }
        //客户端请求红点的接口
        appLike.getUpdateNums();
    }

    /**
     * Starts true and nothing in this file changes it, so the Navigation2 calls guarded by it
     * always run.
     */
    boolean isFullNavig = true;
    @Override
    protected void onStart() {
        super.onStart();
        // Students only, and once per activity instance. The flag is set even when the mall or
        // coupons are turned off, so returning to this screen never asks again.
        if (!appLike.isTeacher()&&!isHasRequestMyNewCoupon) {
            if (!AppLike.getAppLike().isDisableMall() && AppLike.getAppLike().getEnableCoupon())
                getNewMyCoupons();
            isHasRequestMyNewCoupon = true;
        }
    }

    /**
     * Boxed Boolean, read with auto-unboxing in onStart; it starts as false, so it is never null.
     */
    Boolean isHasRequestMyNewCoupon = false;

    /**
     * 广播
     */
    private void initBroadCast() {
        // Central handler for the async replies and UI toggles. Each action string is matched with
        // equals and handled in its own branch.
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("main na show".equals(action)) {
                    findViewById(R.id.fl_navigation).setVisibility(View.VISIBLE);
                        // Shows the navigation container and the fragment's consumerPhoneView. The
                        // view is checked for null in case the fragment has not created it yet.
                        if (fragment instanceof navigation) {
                            navigation navigation = (navigation) fragment;
                            if(navigation.consumerPhoneView!=null)
                                navigation.consumerPhoneView.setVisibility(View.VISIBLE);
                        }else if(fragment instanceof Navigation2) {
                            Navigation2 navigation = (Navigation2) fragment;
                            if(navigation.consumerPhoneView!=null)
                                navigation.consumerPhoneView.setVisibility(View.VISIBLE);
                        }
                } else if ("main na hide".equals(action)) {
                    findViewById(R.id.fl_navigation).setVisibility(View.GONE);
                    if (fragment instanceof navigation) {
                        navigation navigation = (navigation) fragment;
                        if(navigation.consumerPhoneView!=null)
                            navigation.consumerPhoneView.setVisibility(View.GONE);
                    }else if(fragment instanceof Navigation2) {
                        Navigation2 navigation = (Navigation2) fragment;
                        if(navigation.consumerPhoneView!=null)
                            navigation.consumerPhoneView.setVisibility(View.GONE);
                    }

                } else if (action.equals("get_first_qa_status")) {
                    QAListEntity q = (QAListEntity) intent.getSerializableExtra("data");
                    if (q != null) {
                        int s = q.getThread().getStatus();
                        // Sets the tutor red dot only when bit 0 of the status is set and bit 2 is
                        // clear. For example, s = 1 sets it, while s = 5 and s = 4 do not.
                        if ((s & 1) != 0 && (s & 4) == 0) {
                            appLike.setShowNews("action show news tutor", true);
                        }
                    }

                } else if (DESTROY_MAIN.equals(action)) {
                    finish();
                } else if ("get_expire_class".equals(action)) {
                    String clsssdata = intent.getStringExtra("expireClass");
                    showClassExpirTip(clsssdata);
                } else if ("updata_user_info".equals(action)) {//更改手机号成功广播
                    // isCanReceive becomes true only when the JSSR dialog submits a valid number,
                    // and is cleared here. Later update broadcasts are ignored until another
                    // submit.
                    if (isCanReceive) {
                        int modifyType = intent.getIntExtra("modifyType", -1);
                        String modifyInfo = intent.getStringExtra("modifyInfo");
                        ToastUtil.showShort(mContext, getString(R.string.update_succ));
                        isCanReceive = false;
                        // Writes the new value into the cached login info so the rest of the app
                        // sees the changed mobile number.
                        saveInfo(modifyType, modifyInfo);
                    }
                } else if ("updata_user_info_fail".equals(action)) {
                    if (isCanReceive) {
                        isCanReceive = false;
                        ToastUtil.showShort(mContext, getString(R.string.update_err));
                    }
                } else if ("get_updatenums".equals(action)) {
                    String data = intent.getStringExtra("updateNums");
                    dealUpdateResp(data);
                } else if ("get_mycoupon_news".equals(action)) {
                    String data = intent.getStringExtra("get_mycoupon_news");
                    responseMyCouponNews(data);
                } else if (JUMP_SHOP.equals(action)) {
                    String productId = intent.getStringExtra("productId");
                    // The productId goes to the student Navigation2, which opens the shop screen
                    // for it.
                    if (isFullNavig) {
                        ((Navigation2) fragment).checkShop(productId);
                    }
                } else if ("modify_phone_succ".equals(action)) {
                    // After a phone change succeeds elsewhere, the bind prompt bar is hidden.
                    rlAccountTip.setVisibility(View.GONE);
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    //按下HOME键
                    Log.e("测试", "HOME");
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("main na show");
        filter.addAction("main na hide");
        filter.addAction("get_first_qa_status");
        filter.addAction(DESTROY_MAIN);
        filter.addAction("get_expire_class");
        filter.addAction("updata_user_info");
        filter.addAction("updata_user_info_fail");
        filter.addAction("get_updatenums");
        filter.addAction("get_mycoupon_news");
        filter.addAction(JUMP_SHOP);
        filter.addAction("modify_phone_succ");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From Android 13 the receiver is registered as not exported. Earlier versions instead
        // require senders to hold DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(recv, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(recv, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    //对登录相关的提示进行初始化
    public void initAccountTip() {
        // The views found here are kept in fields so later tips, the receiver and onClick can
        // reuse them.
        rlAccountTip = (RelativeLayout) findViewById(R.id.account_tip_bar);
        rlAccountTip.setOnClickListener(Main.this);
        findViewById(R.id.close_bar).setOnClickListener(Main.this);
        RelativeLayout rlCheck = (RelativeLayout) findViewById(R.id.rl_check);
        checkTv = (TextView) findViewById(R.id.check_tv);
        rlCheck.setOnClickListener(Main.this);
        accountTipText = (TextView) findViewById(R.id.account_tip_text);
        // Remaining days counted by getValidDay, with 0 when there is no limit or the date has
        // passed.
        int validDay = getValidDay();
        // Because && binds tighter than ||, the first branch runs for a student with 1 to 30 days
        // and dialogType 10, or whenever dialogType is 12.
        if (!appLike.isTeacher() && validDay <= 30 && validDay > 0 && dialogType == 10 || dialogType == 12) {
            rlCheck.setVisibility(View.GONE);
            rlAccountTip.setVisibility(View.VISIBLE);
            String phone = "";
            // The org service phone is added only when non-empty; otherwise the format argument is
            // an empty string.
            if (!TextUtils.isEmpty(appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone())) {
                phone = appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone();
            }

            String txt = getString(R.string.account_full_tip, validDay, phone);
            String str = String.valueOf(validDay);
            // Only the first place the day count appears in the text is colored red.
            accountTipText.setText(setTextRed(txt, str));

        } else if (!appLike.isTeacher() && validDay <= 30 &&
                validDay > 0) {
            rlCheck.setVisibility(View.GONE);
            rlAccountTip.setVisibility(View.VISIBLE);
            int limit = appLike.getStuLoginInfo().getObj().getMyOrg().getFormal_limitaccount();
            // With no positive formal limit the tip leaves out the price. Otherwise the limit is
            // treated as cents: 1999 is shown as "19.99", rounded half up.
            if (limit <= 0) {
                accountTipText.setText(setTextRed(getString(R.string.account_tip_no_consume, validDay), String.valueOf(validDay)));
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                String price = decimalFormat.format(limit / 100f);
                String txt = getString(R.string.account_tip_nophone, validDay, price);
                String str = String.valueOf(validDay);
                accountTipText.setText(setTextRed(txt, str));
            }
        }
    }

    /**
     * Asks the user to add a mobile number when the role's "show phone" setting is on and the
     * stored number is not exactly 11 characters.
     */
    private void showPhoneDialog(String oem) {
        //登录后填写手机号弹窗
        boolean isYes;
        boolean phone;
        if (appLike.isTeacher()) {
            //老师弹窗逻辑
            isYes = appLike.getShowPhoneT();

            String mobile = ((TTeacher) appLike.getUserInfo()).getMobile();
            // A null mobile, or one of any length other than 11, counts as missing. For example,
            // "1380000" has 7 characters and triggers the prompt.
            phone = mobile == null || mobile.length() != 11;
        } else {
            //学生弹窗逻辑
            isYes = appLike.getShowPhone();
            String mobile = ((TStudent) appLike.getUserInfo()).getMobile();
            phone = mobile == null || mobile.length() != 11;
        }

        if (isYes && phone) {
            // The JSSR build forces the input dialog for both roles. Other builds prompt only
            // students; teachers get nothing.
            if (oem.equals(JSSR)) {
                showJSSRDialog();
            } else {
                if (!appLike.isTeacher()) {
                    // The "bindPhone" preference makes the round dialog show only on the first
                    // launch that needs it. After that, the tip bar carries the prompt.
                    boolean bindPhone = appLike.getShared().getBoolean("bindPhone", false);
                    if (!bindPhone) {
                        inputPhoneDialog();
                        appLike.getShared().edit().putBoolean("bindPhone", true).apply();
                    } else {
                        // Sets this.bindPhone so that tapping R.id.rl_check opens the bind screen
                        // instead of the default action.
                        this.bindPhone = true;
                        rlAccountTip.setVisibility(View.VISIBLE);
                        checkTv.setText(R.string.to_bind);
                        accountTipText.setText(R.string.bind_phone_tip);
                    }
                }

            }
        }
    }

    Button btn_comfirm;
    EditText editNum;
    ImageView imageClose;
    /**
     * Non-cancelable input dialog with its close icon hidden. It can only leave through a confirm
     * with 11 digits, which onClick checks.
     */
    private void showJSSRDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogNoBg);
        View view = View.inflate(this, R.layout.alertdialog_input_layout, null);
        builder.setView(view);
        editNum = (EditText) view.findViewById(R.id.edit_phone_num);
        btn_comfirm = (Button) view.findViewById(R.id.button_confirm);
        imageClose = (ImageView) view.findViewById(R.id.iamge_close_dialog);
        builder.setCancelable(false);
        imageClose.setVisibility(View.GONE);
        // Stored in the dialog field so onClick can dismiss it after confirm or close.
        dialog = builder.create();
        imageClose.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);

        dialog.show();
    }

    private void inputPhoneDialog() {
        // Local dialog: its listener uses this variable, not the dialog field set by
        // showJSSRDialog.
        ConfirmDialogRound dialog = new ConfirmDialogRound(this, R.style.MyDialogStyle);
        dialog.setContent(R.string.bind_phone_tip_first, R.string.bind_phone_tip_second, 0);
        dialog.okTv.setText(R.string.binding_now);
        dialog.okTv.setTextColor(getResources().getColor(R.color.qa_unanswer));

        dialog.setListener(new ConfirmDialogRound.ClickListener() {
            @Override
            public void sure() {
                dialog.dismiss();
                navigateToBindPhone();
            }

            @Override
            public void cancle() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens fragmentContainer on the modify_user_info content with no title bar. It is used from
     * both the first-time dialog and the tip bar.
     */
    private void navigateToBindPhone() {
        Intent intent = new Intent(Main.this, fragmentContainer.class);
        intent.putExtra("fragment_param_info", getString(R.string.modify_phone));
        intent.putExtra("fragment_content", "modify_user_info");
        intent.putExtra("no_title_bar", true);
        startActivity(intent);
    }

    boolean isCanReceive = false;
    boolean bindPhone = false;

    /**
     * Reads static state left by SinglePageFragment. For type 0 or 1 with non-empty image data, it
     * broadcasts "share_picture_success" each time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SinglePageFragment.type == 0 || SinglePageFragment.type == 1) {
            if (!SinglePageFragment.imageData.equals(""))
                sendBroadcast(new Intent("share_picture_success"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.debug("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The reply comes back as the "get_expire_class" broadcast and is handled by
     * showClassExpirTip.
     */
    private void getExpireClass() {
        DataService.getService().getWillExpireNumClass(appLike.getToken());
    }

    /**
     * 显示老师即将过期小课数量
     */
    private void showClassExpirTip(String data) {
        // Expects {"code":0,"obj":n}. The bar shows only when n > 0, for example "obj":3 gives a
        // tip with 3 in red. Bad JSON is logged and ignored.
        try {
            JSONObject obj = new JSONObject(data);
            int code = obj.optInt("code", -1);
            if (code == 0) {
                int result = obj.optInt("obj");
                if (result > 0) {
                    rlAccountTip.setVisibility(View.VISIBLE);
                    checkTv.setText(R.string.check);
                    accountTipText.setText(setTextRed(getString(R.string.expire_class_tip, result), String.valueOf(result)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors the first occurrence of str inside allStr red. For example, allStr "还剩 5 天" with str
     * "5" colors only "5".
     */
    private SpannableStringBuilder setTextRed(String allStr, String str) {
        int index = allStr.indexOf(str);
        int len = str.length();
        SpannableStringBuilder style = new SpannableStringBuilder(allStr);
        style.setSpan(new ForegroundColorSpan(Color.RED), index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Shows a one-button dialog for dialogType 11 or 10, a value passed by the launching intent.
     * Value 10 also adds the org service phone when one is set.
     */
    public void initAccountDialogTip() {
        dialogType = getIntent().getIntExtra("showDialogTip", -1);
        if (dialogType == 11) {
            RoundCornerDialog dialog = new RoundCornerDialog(this, R.style.MyDialogStyle);
            dialog.setCanceledOnTouchOutside(true);
            dialog.dismissCnacleBt();
            dialog.setFirstLine(getString(R.string.account_turn_formal_first));
            dialog.setSecondLine(getString(R.string.account_turn_formal_second));
            dialog.show();
        } else if (dialogType == 10) {
            RoundCornerDialog dialog = new RoundCornerDialog(this, R.style.MyDialogStyle);
            dialog.setCanceledOnTouchOutside(true);
            dialog.dismissCnacleBt();
            dialog.setFirstLine(getString(R.string.account_full_tip_first));
            dialog.setSecondLine(getString(R.string.account_full_tip_second));
            if (!TextUtils.isEmpty(appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone())) {
                dialog.setThirdLine(appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone());
            }
            dialog.show();
        }
    }

    /**
     * Only type 3 is handled, the same type upDataUserInfo sends. It sets the mobile on the role's
     * cached login entity and saves it back as Gson JSON.
     */
    public void saveInfo(int type, String info) {
        if (type == 3) {
            if (!appLike.isTeacher()) {
                StudentInfoEntity s = appLike.getStuLoginInfo();
                s.getObj().setMobile(info);
                appLike.saveLoginInfo(new Gson().toJson(s));
                isCanReceive = false;
            } else {
                TeacherInfoEntity t = appLike.getTeaLoginInfo();
                t.getObj().setMobile(info);
                appLike.saveLoginInfo(new Gson().toJson(t));
                isCanReceive = false;
            }
        }
    }

    /**
     * Sends the push registration id to the server, then installs a handler that turns push
     * messages into red-dot flags and, for most types, a system notification.
     */
    private void umeng_push() {
        final PushAgent mPushAgent = PushAgent.getInstance(mContext);
        String string = mPushAgent.getRegistrationId();
        bind_device(string);

        mPushAgent.setMessageHandler(new UHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                // Tapping the notification opens the build's launch activity as a launcher start.
                Class<?> cls = BriretixProp.getLaunchClass();
                Intent intent = new Intent(Main.this, cls).setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER);
                //点击通知打开启动页
                PendingIntent p = PendingIntent.getActivity(Main.this, 0, intent, 0);
                Notification.Builder notification = null;
                int sdkVersion = Build.VERSION.SDK_INT;
                // Builds on API 26 and above use the constructor that takes the "msg" channel id.
                if(sdkVersion >= 26) {
                    // When sdk version >= 26, must set the channel id
                    notification = new Notification.Builder(Main.this, "msg");
                }
                else {
                    notification = new Notification.Builder(Main.this);
                }
                notification.setContentIntent(p)
                        .setSmallIcon(R.mipmap.notify_yzyst)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_yzyst))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle("通知");
                Notification n = null;
                // The "type" extra is compared with the push constants below. A type that matches
                // no branch leaves n null, so no notification is posted.
                String type = msg.extra.get("type");
                Log.e("类型", String.valueOf(type));
                // Types "2" and "1" only refresh the Q&A lists and set the tutor red dot; they
                // build no notification.
                if (STU_TUTOR.equals(type) || TEA_QA.equals(type)) {
                    if (appLike.isTeacher()) {
                        sendBroadcast(new Intent("refresh_teacher_qa"));
                    } else {
                        sendBroadcast(new Intent("refresh"));
                    }

                    appLike.setShowNews("action show news tutor", true);
                } else if (STU_AND_TEA_USER.equals(type)) {
                    if (appLike.isTeacher()) {
                        appLike.setShowNews("teacher_user", true);
                        appLike.setShowNews("teacher_msg", true);
                    } else {
                        appLike.setShowNews("action_show_news_msg", true);
                        appLike.setShowNews("action show news user", true);
                    }
                    notification.setContentText(msg.text);
                    n = notification.build();
                } else if (STU_ZY.equals(type) || TEA_ZY.equals(type)) {
                    if (STU_ZY.equals(type)) {
                        appLike.setShowNews("action show news ZY", true);

                    } else {
                        appLike.setShowNews("teacher_new_zy", true);
                    }
                    notification.setContentText(msg.text);
                    n = notification.build();
                } else if (STU_REPLAY_OR_TEA_ANSWER.equals(type)) {
                    if (appLike.isTeacher()) {
                        appLike.setShowNews("teacher_new_zy", true);
                    } else {
                        appLike.setShowNews("action show news ZY", true);
                    }
                    notification.setContentText(msg.text);
                    n = notification.build();
                } else if (STU_LIVECLSS.equals(type) || STU_LIVECLASS_BEGIN.equals(type) || STU_LIVECLASS_FIFTY_MINUTIES.equals(type)) {
                    if (STU_LIVECLSS.equals(type))
                        appLike.setShowNews("action show news liveclass", true);
                    notification.setContentText(msg.text);
                    n = notification.build();
                } else if (TEA_ZYJ.equals(type)) {
                    appLike.setShowNews("action show news zyj", true);
                    notification.setContentText(msg.text);
                    n = notification.build();
                } else if (TEA_SHARE.equals(type)) {
                    appLike.setShowNews("action show news less", true);
                    notification.setContentText(msg.text);
                    n = notification.build();
                } else if (TEA_SHARE.equals(type)) {
                    appLike.setShowNews("action show news zyj", true);
                    notification.setContentText(msg.text);
                    n = notification.build();
                }
                if (n != null) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // One fixed notification id, so each new push replaces the previous
                    // notification instead of adding another.
                    notificationManager.notify(6666666, n);
                }
            }
        });
    }

    /**
     * 学生和老师消息推送
     */
    public static final String STU_TUTOR = "2";
    /**
     * Values of the push "type" extra that umeng_push tests. JSSR is the OEM id tested in
     * showPhoneDialog.
     */
    public static final String STU_LIVECLSS = "3";
    public static final String STU_ZY = "9";
    public static final String STU_REPLAY_OR_TEA_ANSWER = "6";
    public static final String TEA_ZY = "5";
    public static final String TEA_QA = "1";
    public static final String STU_AND_TEA_USER = "4";
    public static final String STU_LIVECLASS_BEGIN = "7";//小课
    public static final String STU_LIVECLASS_FIFTY_MINUTIES = "8";//小课
    public static final String TEA_ZYJ = "10";
    public static final String TEA_SHARE = "11";
    public static final String JSSR = "jssr";

    /**
     * On a student's first login with no email stored, the user tab's red dot is turned on.
     */
    private void check_userInfo() {
        //判断是否有email
        if (appLike.isFirstLogin()) {
            String email = ((TStudent) appLike.getUserInfo()).getEmail();
            if (TextUtils.isEmpty(email)) {
                appLike.setShowNews("action show news user", true);
            }
        }
    }

    /**
     * 获取客户端红点的返回
     *
     * @param data
     */
    private void dealUpdateResp(String data) {
        // Reads the NewZY, NewInBox and NewQa counts from "obj". Each count above 0 turns on the
        // matching role's red dots.
        try {
            JSONObject obj = new JSONObject(data);
            int code = obj.optInt("code", -1);
            if (code == 0) {
                JSONObject r = obj.getJSONObject("obj");
                // getInt throws when a key is missing. Flags already set stay set, and the rest
                // are skipped.
                int NewZY = r.getInt("NewZY");
                int NewInBox = r.getInt("NewInBox");
                int NewQa = r.getInt("NewQa");
                if (NewZY > 0) {
                    if (appLike.isTeacher()) {
                        appLike.setShowNews("teacher_new_zy", true);
                    } else {
                        appLike.setShowNews("action show news ZY", true);
                    }
                }
                // The Q&A dot is the only one turned off when its count is 0. The other dots are
                // only ever turned on here.
                if (NewQa > 0) {
                    appLike.setShowNews("action show news tutor", true);

                } else {
                    appLike.setShowNews("action show news tutor", false);
                }
                if (NewInBox > 0) {
                    if (appLike.isTeacher()) {
                        appLike.setShowNews("teacher_user", true);
                        appLike.setShowNews("teacher_msg", true);
                    } else {
                        appLike.setShowNews("action show news user", true);
                        appLike.setShowNews("action_show_news_msg", true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"code":0,"obj":[...]}, and Gson converts each element into a CouponsEntity. An
     * empty array shows nothing; any other code shows a network error toast.
     */
    private void responseMyCouponNews(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            int code = obj.optInt("code", -1);
            if (code == 0) {
                ArrayList<CouponsEntity> datas = new ArrayList<>();
                JSONArray array = obj.getJSONArray("obj");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject couponObj = (JSONObject) array.get(i);
                    Gson gson = new Gson();
                    CouponsEntity e = gson.fromJson(couponObj.toString(), CouponsEntity.class);
                    datas.add(e);
                }
                if (datas.size() > 0) {
                    showMyNewCouponAccount(datas);
                }
            } else
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A fragment registered in myListener can handle back first. Otherwise the task moves to the
     * background and this activity is kept, not finished.
     */
    @Override
    public void onBackPressed() {

        //这里判断当前的fragment是否需要监听返回键
        if (myListener != null) {
            boolean b = myListener.onBackPressed();
            if (b) return;
        }
        moveTaskToBack(true);
    }

    /**
     * Adds up getPrice over all coupons for the header total, formatted by
     * ConstDef.converMoneyToString. The list goes into a full-screen pop-up.
     */
    private void showMyNewCouponAccount(List<CouponsEntity> data) {
        int total = 0;
        for (int i = 0; i < data.size(); i++) {
            total += data.get(i).getPrice();
        }
        View popUpWindowView = LayoutInflater.from(mContext).inflate(R.layout.popup_mynewcoupon_layout, null);
        TextView tvTotal = (TextView) popUpWindowView.findViewById(R.id.tv_total_money);
        tvTotal.setText(mContext.getString(R.string.coupon_receive_total_moneynum, ConstDef.converMoneyToString(total)));
        RecyclerView couponList = (RecyclerView) popUpWindowView.findViewById(R.id.rv_my_coupon);
        couponList.setLayoutManager(new LinearLayoutManager(mContext));
        CouponAdapter couponAdapter = new CouponAdapter(mContext, this);
        couponList.setAdapter(couponAdapter);
        couponAdapter.setData(data, 0);
        final PopupWindow pupuwindow = new PopupWindow();
        pupuwindow.setContentView(popUpWindowView);
        pupuwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pupuwindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A semi-transparent black background, with alpha 0x50, that dims the screen behind the
        // pop-up.
        pupuwindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
        pupuwindow.setFocusable(true);
        pupuwindow.setOutsideTouchable(true);
        pupuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        pupuwindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER | Gravity.TOP, 0, 0);
        // Kept so that couponAdapterItemClicked can close the pop-up when a coupon is chosen.
        couponPopWindow = pupuwindow;
        popUpWindowView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pupuwindow.dismiss();
            }
        });
        popUpWindowView.findViewById(R.id.tv_see_my_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the pop-up, then has the student Navigation2 switch to its user page.
                pupuwindow.dismiss();
                if (isFullNavig)
                    ((Navigation2) fragment).checkUser();
            }
        });
    }


    /**
     * 绑定device token
     *
     * @param deviceToken
     */
    private void bind_device(String deviceToken) {
        // A null registration id makes the method return before anything is sent to the server.
        if (deviceToken == null)
            return;
        logger.debug("bind device " + deviceToken);

        DataService.getService().bindDevice(appLike.getToken(), deviceToken);
    }

    /**
     * Holds the JSSR phone dialog for onClick. couponPopWindow holds the open coupon pop-up, or
     * null.
     */
    AlertDialog dialog;
    PopupWindow couponPopWindow;

    /**
     * Closes the pop-up and clears the field, then opens the market. Only coupons with product
     * type 1 send JSON such as {"couponProType":1,"couponId":...}; others send "".
     */
    @Override
    public void couponAdapterItemClicked(CouponsEntity item) {
        if (couponPopWindow != null) {
            couponPopWindow.dismiss();
            couponPopWindow = null;
        }
        JSONObject markJson;
        String markParam = "";
        if (item.getApplyProductType() == 1) {//可使用 如果是课才需要传参数 否则可以传空字符串
            markJson = new JSONObject();
            try {
                markJson.put("couponProType", item.getApplyProductType());
                markJson.put("couponId", item.getCouponId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            markParam = markJson.toString();
        }
        if (isFullNavig)
            ((Navigation2) fragment).checkShopWithGotoMarketProducts(markParam);
    }

    /**
     * Shared click handler for the JSSR dialog buttons and the tip bar views attached in
     * initAccountTip and showJSSRDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm:
                String phoneNum = editNum.getText().toString().trim();
                // Accepts exactly 11 characters after trimming. It arms isCanReceive before the
                // request so the result broadcast is handled.
                if (phoneNum.length() == 11) {
                    isCanReceive = true;
                    upDataUserInfo(phoneNum);
                    dialog.dismiss();
                } else {
                    ToastUtil.showShort(this, R.string.alert_dialog_tip);
                }
                break;
            case R.id.close_bar:
                // Saves the close time. onCreate compares it with today to skip the teacher
                // expiring-class request.
                AppLike.getAppLike().getShared().edit().putLong(FileUtil.VariableSharedPrefences.lastShowExpireClassBarTimekey, System.currentTimeMillis()).commit();
                rlAccountTip.setVisibility(View.GONE);
                break;
            case R.id.iamge_close_dialog:
                dialog.dismiss();
                break;
            case R.id.rl_check:
                // When the bar is showing the bind-phone prompt, the tap opens the bind screen and
                // the bar stays visible.
                if (bindPhone) {
                    navigateToBindPhone();
                    return;
                }

                rlAccountTip.setVisibility(View.GONE);
                if (fragment instanceof navigationT) {
                    final navigationT navig = (navigationT) fragment;
                    navig.showUser(navig.nb_user);

                    // Waits 300 ms on a background thread, then calls showMyClass on the UI
                    // thread, so it runs after showUser with a short gap.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    navig.showMyClass();
                                }
                            });
                        }
                    }).start();

                }
                break;

        }
    }

    /**
     * The type argument 3 matches the only case saveInfo handles after the "updata_user_info"
     * broadcast.
     */
    private void upDataUserInfo(String newPhone) {
        DataService.getService().updataUserInfo(appLike.getToken(),
                newPhone, 3);
    }

    /**
     * The reply arrives as the "get_mycoupon_news" broadcast and is handled by
     * responseMyCouponNews.
     */
    private void getNewMyCoupons() {
        DataService.getService().getMyCouponNews(appLike.getToken());
    }

    /**
     * Shows the expiry dialog only with 1 to 5 days left. The limit is shown in yuan; for example,
     * 500 becomes "5.00".
     */
    public void showCountTip() {
        int days = getValidDay();
        if (days > 0 && days <= 5) {
            int limit = appLike.getStuLoginInfo().getObj().getMyOrg().getFormal_limitaccount();
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            String price = decimalFormat.format(limit / 100f);
            RoundCornerDialog dialog = new RoundCornerDialog(this, R.style.MyDialogStyle);
            dialog.dismissCnacleBt();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setFirstLineNum(days);
            dialog.setSecondLine(getString(R.string.account_tip_second, price));
            dialog.setThirdLine(getString(R.string.account_tip_third));
            dialog.show();
        }
    }

    /**
     * Returns 0 unless the student has an expire date and formal flag 0 or 2. Otherwise it returns
     * the whole days left, plus one.
     */
    public int getValidDay() {
        //取出学生信息
        int result = 0;
        StudentInfoEntity user = appLike.getStuLoginInfo();
        if (user.getObj() != null && user.getObj().getExpire_date() != 0 && (user.getObj().getFormalFlag() == 0 || user.getObj().getFormalFlag() == 2)) {
            long endline = user.getObj().getExpire_date();
            long now = System.currentTimeMillis();
            long offset = endline - now;
            if (offset < 0)
                result = 0;
            else
                result = (int) (offset / 1000 / 60 / 60 / 24) + 1;
        }
        return result;
    }

    /**
     * Broadcasts "share_picture_success" after any activity result, then passes every result to
     * the Tencent SDK. One set of request and result codes also goes to Tencent.handleResultData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sendBroadcast(new Intent("share_picture_success"));
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, null);
            }
        }
    }
}
