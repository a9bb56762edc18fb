/*
 * Runs the login screen: it fills the username from saved account records, hashes the typed
 * password with MD5 and posts the login from a worker thread through DataService, then chains
 * optional organization choice, an org-settings request and, for teachers, a group-count request
 * before opening Main. The replies to those later requests, and to the password-recovery and
 * trial-class requests, come back as broadcasts that the receiver built in initReceiver
 * dispatches. Fields such as savePwd, orgId, dialogType and s_data carry values from a request to
 * its reply. It also accepts trial-class invite codes from a deep link, the clipboard or manual
 * entry, shows a join dialog and caps in preferences how many distinct codes this device may use.
 */
package com.briretix.student.lib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.LoginAccountRecordAdapter;
import com.briretix.student.lib.fragment.regFragment;
import com.briretix.student.lib.fragment.webFragment;
import com.briretix.student.lib.model.TErrorCode;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.RoundCornerDialog;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.MD5;
import com.briretix.util.BriretixProp;
import com.briretix.util.Version;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Response;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and focus listener for the form and as the listener of the saved-account
 * popup adapter, so onClick, onFocusChange, removeItem and clickedItem all receive events from
 * views built in this class.
 */
public class Login extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, LoginAccountRecordAdapter.Listener {
    /**
     * Request code for ChooseOrgActivity; onActivityResult matches it to read the chosen org id
     * and log in again.
     */
    public static final int ORG_INTENT_CODE = 1000;

    /**
     * Compared with the check_old string resource in onCreate; only when they are equal does the
     * screen look for an older installed app.
     */
    public static final String CHECK_OLD = "check";
    // editText,button
    EditText et_username, et_pwd, etPreName;
    Button btLogin;
    Context context;
    private BroadcastReceiver recv;
    /**
     * MD5 of the password from the latest login() call, kept until the org-settings broadcast
     * arrives so setOrgSettingInfo can persist it.
     */
    String savePwd;
    TextView tv_version;
    Logger logger = Logger.getLogger(Login.class);
    /**
     * formalFlag values that judegFormalUser compares between the stored and the freshly returned
     * account state.
     */
    public static final int TEMPORARY_USER = 0;
    public static final int FORMAL_USER = 1;
    public static final int ACCOUNT_FULL = 2;

    /**
     * Codes written into dialogType and passed to Main as "showDialogTip"; dialogType stays -1
     * when no case in judegFormalUser matches.
     */
    public static final int DIALOG_ACCOUNT_FULL = 10;
    public static final int DIALOG_TURN_FORMAL = 11;
    public static final int DIALOG_ACCOUNT_FULL_TOP = 12;
    public int dialogType = -1;
    /**
     * Organization picked in ChooseOrgActivity; -1 means none, so login() leaves "orgId" out of
     * the request. It is reset to -1 when the expired-account dialog is confirmed.
     */
    private int orgId = -1;
    /**
     * Loaded lazily by getShared(); saveExpTimeAndCode reads it right after that call, so the call
     * must come first.
     */
    private SharedPreferences expClass;//体验课堂记录

    /**
     * Static, so it survives recreating this activity within one process; only the first onCreate
     * checks for an invite code before trying auto-login.
     */
    public static boolean isFirst = true;
    /**
     * Set when this screen started the upgrade check itself, and forwarded to Main as
     * "checkUpgraded".
     */
    boolean checkUpgraded = false;
    /**
     * Original top padding of main_view, restored when the keyboard hides.
     */
    int paddingtop = 0;
    /**
     * Starts as 80 dp, is converted to pixels in onCreate, and is then overwritten on each layout
     * pass by the keyboard listener.
     */
    int offset = 80;
    //邀请码
    private String joinCode = "";//获取到的邀请码
    private Dialog joinDialog;
    private Button btn_join;//加入按钮
    private EditText et_code;//弹出的输入框
    private TextView code_tip;
    /**
     * Code-box text captured when Join is pressed, so the success broadcast, which carries only
     * the server reply, can still record which code was used.
     */
    private String s_data = "";//网络获取之前输入的内容

    /**
     * 记录登陆过的用户名
     */
    ArrayList<String> loginRecordList;

    /**
     * The screen is built only when this is the task root or the intent is null; otherwise the
     * activity closes at once so a second login screen is not stacked on a running task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot() || getIntent() == null) {
            Log.e("体验课堂", "onCreate");
            setContentView(R.layout.activity_login);
            init();
            initReceiver();
            // Must be set before the layout listener below reads it.
            contentView = findViewById(android.R.id.content);
            getJoinCode();
            // Turns the dp value into pixels for this device; the listener recomputes it anyway.
            offset = Res.dp2px(this, offset);
            paddingtop = main_view.getPaddingTop();
            // Moves the form up while the soft keyboard covers it. Example: main_view 1800 px
            // high, visible frame 1000 px, login button bottom at 1500 gives off = 300 and offset
            // = 1800 - 1000 - 300 = 500, so top padding drops by 500 and the button ends just
            // above the keyboard. If the button rises by that amount, the next pass gets offset 0
            // and stops shifting.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    contentView.getWindowVisibleDisplayFrame(r);
                    //可见区域高度
                    int i = r.bottom - r.top;
                    int off = main_view.getHeight() - findViewById(R.id.bt_login).getBottom();
                    offset = main_view.getHeight() - i - off;
                    // Restores padding only when it differs from the saved value, so a hidden
                    // keyboard does not trigger a new layout on every pass.
                    if (main_view.getHeight() <= i && main_view.getPaddingTop() != paddingtop) {
                        //键盘隐藏
                        main_view.setPadding(main_view.getPaddingLeft(), paddingtop, main_view.getPaddingRight(), main_view.getPaddingBottom());
                    } else if (main_view.getHeight() > i && offset > 0) {
                        main_view.setPadding(main_view.getPaddingLeft(), main_view.getPaddingTop() - offset, main_view.getPaddingRight(), main_view.getPaddingBottom());
                    }
                }
            });
            //刚进入app自动登陆
            if (isFirst) {
                if (joinCode.equals("")) {
                    // Auto-login needs a stored name, password hash and org id. User info is
                    // cleared first so nothing from an earlier session stays set while the new
                    // login runs.
                    if (!TextUtils.isEmpty(appLike.getLoginName()) && !TextUtils.isEmpty(appLike.getPwdMd5()) && !TextUtils.isEmpty(appLike
                            .getOrgId())) {
                        appLike.setUserInfo(null);
                        login(appLike.getLoginName(), appLike.getPwdMd5());
                    } else {
                        // With no stored credentials there is no login, so the upgrade check runs
                        // here and is flagged for Main.
                        checkUpgraded = true;
                        AppLike.checkUpgrade();
                    }
                } else {
                    join_exp_class();
                }
                isFirst = false;
            } else {
                // Later creations skip the invite check and go straight to auto-login or the
                // upgrade check.
                if (!TextUtils.isEmpty(appLike.getLoginName()) && !TextUtils.isEmpty(appLike.getPwdMd5()) && !TextUtils.isEmpty(appLike.getOrgId()))
                {
                    appLike.setUserInfo(null);
                    login(appLike.getLoginName(), appLike.getPwdMd5());
                } else {
                    checkUpgraded = true;
                    AppLike.checkUpgrade();
                }

            }

            // When the older app is found, the removal screen is started and the return skips
            // closing the eye-protection alert.
            if (getResources().getString(R.string.check_old).equals(CHECK_OLD)) {
                if (Version.isOldAppInstalled(this)) {
                    startActivity(new Intent(this, removeOJActivity.class));
                    return;
                }
            }
            // Stops any eye-protection alert timer while the user is logged out; goToMain restarts
            // it for students.
            AppLike.EyeProtect.closeAlertTime();
        } else {
            //不是任务栈根时结束自身
            String action = getIntent().getAction();
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals
                    (action)) {
                finish();
                return;
            }
            // Any other intent, such as a deep link, first stores its invite code in
            // AppLike.expericent_code, which join_exp_class falls back to, and then finishes.
            getJoinCode();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Opens the join dialog when the new intent carries an invite code or the clipboard holds
        // one; otherwise the screen stays as it is.
        super.onNewIntent(intent);
        getJoinCode2(intent);
        if (!joinCode.equals("")) {
            join_exp_class();
        } else if (!clipboardContent().equals("")) {
            join_exp_class();
        }
        Log.e("体验课堂", "onNew");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("体验课堂", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("体验课堂", "onPause");
    }

    /**
     * Maps each broadcast action to a handler. The DataService requests started here return their
     * results through these actions, not through return values.
     */
    private void initReceiver() {
        recv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("show_pre_name".equals(action)) {
                    refreshPreName();
                } else if ("action refresh remote login".equals
                        (action)) {
                    remoteLogin();
                } else if ("action refresh registerAble".equals
                        (action)) {
                    registerAble();
                } else if (iv_logo != null && "img_url_update"
                        .equals(intent.getAction())) {
                    UrlImageViewHelper.setUrlDrawable(iv_logo, appLike.getImgUrlPre() +
                            "/login_logo.png");
                } else if ("get mobile".equals(action)) {
                    String data = intent.getStringExtra("mobileInfo");
                    dealMobileResp(data);

                } else if ("get_orgsetting".equals(action)) {
                    String data = intent.getStringExtra("orgSetting");
                    // The login name is read from the edit box when the reply arrives, while the
                    // password hash is the one saved by login().
                    setOrgSettingInfo(data, getLoginName(), savePwd);

                } else if ("get_teachergroupnum".equals(action)) {
                    String data = intent.getStringExtra("get_teachergroupnum");
                    setTeacherGroupNum(data);
                } else if ("join_exp_class_failed".equals(action)) {
                    //数据获取失败
                    toast(getResources().getString(R.string.fail_exp));
                } else if ("join_exp_class_success".equals(action)) {
                    //数据获取成功
                    //判断是否超次数
                    if (saveExpTimeAndCode(s_data)) {
                        String data = intent.getStringExtra("joinExpClass");
                        joinExpClass(data);
                    } else {
                        code_tip.setVisibility(View.VISIBLE);
                        code_tip.setText(getResources().getString(R.string.no_number));
                        code_tip.setTextColor(Color.rgb(255, 0, 0));
                    }
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    //监听Home键
                    Log.e("HOME", "HOME");
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("img_url_update");
        filter.addAction("show_pre_name");
        filter.addAction("get mobile");
        filter.addAction("action refresh remote login");
        filter.addAction("action refresh registerAble");
        filter.addAction("get_orgsetting");
        filter.addAction("get_teachergroupnum");
        filter.addAction("join_exp_class_failed");
        filter.addAction("join_exp_class_success");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // On Android 13 and later the receiver is registered as not exported. Earlier versions
        // accept only senders holding DataService's broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(recv, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(recv, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * 处理获取手机号的返回结果
     */
    private void dealMobileResp(String respData) {
        // Chooses the password-recovery path from the account's contact data: in the USA
        // environment only email is used. Elsewhere a missing mobile falls back to email, a
        // present mobile opens the web reset page, and having neither shows an account error
        // toast.
        try {
            JSONObject jsonObject = new JSONObject(respData);
            JSONObject obj = jsonObject.optJSONObject("obj");
            String mobile = obj.optString("mobile");
            String email = obj.optString("email");
            if (BriretixProp.getServer_env().equals("briretix_usa_env")) {
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showShort(Login.this, R.string.account_error);
                } else {
                    Intent intent = new Intent(context, fragmentContainer.class);
                    intent.putExtra("fragment_content", "forget");
                    // The raw edit-box text is passed here, while the web reset page below gets
                    // the normalized name from getLoginName().
                    intent.putExtra("username", et_username.getText().toString());
                    intent.putExtra("user_email", email);
                    intent.putExtra("user_type", jsonObject.optInt("userType", -1));
                    startActivity(intent);
                }
            } else {
                if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(email)) {
                    ToastUtil.showShort(Login.this, R.string.account_error);
                } else if (TextUtils.isEmpty(mobile)) {
                    Intent intent = new Intent(context, fragmentContainer.class);
                    intent.putExtra("fragment_content", "forget");
                    intent.putExtra("username", et_username.getText().toString());
                    intent.putExtra("user_email", email);
                    intent.putExtra("user_type", jsonObject.optInt("userType", -1));
                    startActivity(intent);
                } else {
                    // The reset URL carries the OEM name, the normalized login name, the OS and
                    // the mobile number as query parameters.
                    fragmentContainer.build(this).putExtra("no_title_bar", true).putExtra
                            ("fragment_content_class", webFragment.class).putExtra("title", getString(R.string.forget_pwd)).putExtra(webFragment.EXTRA_URL,
                            BriretixProp.getOem_server() + "static/resetpwd/?oemName=" + BriretixProp
                                    .getOem() + "&realLoginName=" + getLoginName() +
                                    "&os=" + "android" + "&username=" + mobile).start();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in initReceiver; recv stays null on the path where
        // onCreate only finishes.
        if (recv != null) {
            unregisterReceiver(recv);
        }
        super.onDestroy();
        Log.e("体验课堂", "onDestory");
    }

    /**
     * Hides the forgot-password link whenever a remote-login value is set.
     */
    private void remoteLogin() {
        if (!TextUtils.isEmpty(appLike.getRemoteLogin())) {
            if (findViewById(R.id.forget) != null) {
                findViewById(R.id.forget).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Can only hide the register button; init already hid it when the show_reg resource is false.
     */
    private void registerAble() {
        if (!appLike.getRegisterAble()) {
            if (findViewById(R.id.bt_regist) != null) {
                findViewById(R.id.bt_regist).setVisibility(View.GONE);
            }
        }
    }

    /**
     * When "showPreName" is 1 the OEM prefix shows in its own field and the username hint is
     * cleared; any other value hides the prefix field. The login button state is then rechecked.
     */
    public void refreshPreName() {
        if (appLike.getShared().getInt("showPreName", -1) == 1) {
            et_username.setHint("");
            etPreName.setVisibility(View.VISIBLE);
            etPreName.setText(BriretixProp.getOem());
        } else {
            etPreName.setVisibility(View.GONE);
        }
        resetLoginBtnStatus();
    }

    /**
     * Finds every view before refreshPreName, remoteLogin and registerAble run, because those
     * methods use the views.
     */
    private void init() {
        context = this;
        et_username = (EditText) findViewById(R.id.et_username);
        tv_version = (TextView) findViewById(R.id.tv_info_version);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        iv_logo = (ImageView) findViewById(R.id.logo);
        main_view = findViewById(R.id.main);
        etPreName = (EditText) findViewById(R.id.pre_name);
        clearNameIv = (ImageView) findViewById(R.id.clear_name_tv);
        clearPwIv = (ImageView) findViewById(R.id.clear_pw_tv);
        showMoreAccountIV = (ImageView) findViewById(R.id.show_more_account);
        et_username.setOnFocusChangeListener(this);
        et_pwd.setOnFocusChangeListener(this);
        clearNameIv.setOnClickListener(this);
        clearPwIv.setOnClickListener(this);
        showMoreAccountIV.setOnClickListener(this);
        // Keeps the default typeface while the transformation method masks the typed characters.
        et_pwd.setTypeface(Typeface.DEFAULT);
        et_pwd.setTransformationMethod(new PasswordTransformationMethod());
        // buttons
        btLogin = (Button) findViewById(R.id.bt_login);
        btLogin.setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        findViewById(R.id.bt_regist).setOnClickListener(this);
        findViewById(R.id.bt_regist).setVisibility(getResources()
                .getBoolean(R.bool.show_reg) ? View.VISIBLE : View.GONE);
        refreshPreName();
        remoteLogin();
        registerAble();

        // The login button label shows the server environment; an empty or production value gives
        // the normal label, and an unknown value keeps the layout text.
        String server_env = BriretixProp.getServer_env();
        if (server_env.equals("briretix_prod_env") || TextUtils.isEmpty(server_env)) {
            btLogin.setText(R.string.login);
        } else if (server_env.equals("briretix_dev_env")) {
            btLogin.setText(R.string.login_dev);
        } else if (server_env.equals("briretix_test_env")) {
            btLogin.setText(R.string.login_test);
        } else if (server_env.equals("briretix_usa_env")) {
            btLogin.setText(R.string.login_usa);
        }

        // Pre-ticks "save login name" when the feature is on and a name was saved;
        // setOrgSettingInfo reads this box to decide whether to keep the name.
        if (getResources().getBoolean(R.bool.show_save_login)
                && !TextUtils.isEmpty(appLike.getLoginName())) {
            CheckBox cb = (CheckBox) findViewById(R.id.save_loginname);
            cb.setChecked(true);
        }

        // The most recent record fills the username; the drop-down arrow appears only when at
        // least one record exists, otherwise the stored login name is used.
        loginRecordList = FileUtil.LoginAccountRecord.readLoginAccountRecord(this);
        if (loginRecordList.size() > 0) {
            showMoreAccountIV.setVisibility(View.VISIBLE);
            et_username.setText(loginRecordList.get(0));
        } else {
            showMoreAccountIV.setVisibility(View.GONE);
            if (appLike.getLoginName() != null) {
                et_username.setText(appLike.getLoginName());
            } else {
                et_username.setText("");
            }
        }
        // Sets the clear icon once, because the text watcher added below does not see the text set
        // above.
        String nameStr = et_username.getText().toString().trim();
        if (!TextUtils.isEmpty(nameStr)) {
            clearNameIv.setVisibility(View.VISIBLE);
        }

        // images
        if (!TextUtils.isEmpty(appLike.getImgUrlPre())) {
            UrlImageViewHelper.setUrlDrawable(iv_logo, appLike.getImgUrlPre() +
                    "/login_logo.png");
        }
        // Keeps the clear icon and the login button state in step with every change to the
        // username.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                String nameStr = et_username.getText().toString();
                if (!TextUtils.isEmpty(nameStr)) {
                    clearNameIv.setVisibility(View.VISIBLE);
                } else {
                    clearNameIv.setVisibility(View.GONE);
                }
                resetLoginBtnStatus();
            }
        });
        // Same for the password field and its clear icon.
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                String pwStr = et_pwd.getText().toString();
                if (!TextUtils.isEmpty(pwStr)) {
                    clearPwIv.setVisibility(View.VISIBLE);
                } else {
                    clearPwIv.setVisibility(View.GONE);
                }
                resetLoginBtnStatus();
            }
        });
        // Enter logs in on key-down only, so one press does not log in twice; false lets the key
        // event carry on. This path applies the same name normalization as getLoginName but never
        // calls switchDev.
        et_pwd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String loginName = et_username.getText().toString()
                                .replaceAll("-", "_").replaceAll(" ", "")
                                .replaceAll("－", "_").replaceAll("＿", "_");
                        login(loginName, MD5.getMD5(et_pwd.getText()
                                .toString()));
                    }
                }
                return false;
            }
        });
        // Appends the app version to the label text from the layout.
        tv_version.setText(tv_version.getText().toString() + Version.getVersion(this));
        findViewById(R.id.tv_visitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                join_exp_class();
            }
        });
    }

    /**
     * 体验课堂
     */
    private void join_exp_class() {
        if (joinDialog != null && joinDialog.isShowing()) {
            joinDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_join_code, null);
        RelativeLayout rl_close = (RelativeLayout) view.findViewById(R.id.rl_close);
        code_tip = (TextView) view.findViewById(R.id.code_tip);
        btn_join = (Button) view.findViewById(R.id.bt_join);
        et_code = (EditText) view.findViewById(R.id.et_code);

        if (joinCode.equals("")) {
            String data = clipboardContent();
            if (!data.equals("")) {
                //粘贴板有数据，自动粘贴到编辑框
                et_code.setText(data);
                et_code.setSelection(et_code.getText().length());
                btn_join.setClickable(true);
                btn_join.setAlpha(1);
            } else {
                //粘贴板无数据
                if (!AppLike.expericent_code.equals("")) {
                    //邀请码不为空
                    et_code.setText(AppLike.expericent_code);
                    et_code.setSelection(et_code.getText().length());
                    btn_join.setClickable(true);
                    btn_join.setAlpha(1);
                }
                //邀请码为空不做处理
            }
        } else {
            et_code.setText(joinCode);
            et_code.setSelection(et_code.getText().length());
            btn_join.setClickable(true);
            btn_join.setAlpha(1);
        }

        // The dialog is shown before its window content is replaced, and the input-method flag is
        // cleared so the code field can open the soft keyboard.
        joinDialog = builder.create();
        joinDialog.setCanceledOnTouchOutside(false);//点击dialog之外不消失
        joinDialog.show();
        Window window = joinDialog.getWindow();
        window.setContentView(view);
        //获取属性
        WindowManager.LayoutParams windowManager = window.getAttributes();
        // Window sits 100 px off center and measures 340 by 296 dp.
        windowManager.y = 100;
        windowManager.width = Res.dp2px(this, 340);
        windowManager.height = Res.dp2px(this, 296);
        window.setAttributes(windowManager);
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        //关闭dialog监听
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinDialog.dismiss();
            }
        });

        //点击加入按钮
        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断邀请码是否正确
                //点击加入先将输入的内容保存
                s_data = et_code.getText().toString();
                DataService.getService().getExpClass(et_code.getText().toString());
                // Clears the clipboard so the same invite is not pasted again the next time the
                // dialog opens.
                clearClipboard();
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //在更改时将提示隐藏
                if (code_tip.getVisibility() == View.VISIBLE) {
                    code_tip.setVisibility(View.INVISIBLE);
                    et_code.setBackgroundResource(R.drawable.join_code_middle_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //判断是否达到6位
                if (s.length() >= 6) {
                    btn_join.setAlpha(1);
                    btn_join.setClickable(true);
                } else {
                    btn_join.setAlpha(0.4f);
                    btn_join.setClickable(false);
                }
            }
        });
    }

    /**
     * 获取粘贴板内的内容
     */
    private String clipboardContent() {
        String result = "";
        //判断粘贴板里是否有体验课堂邀请码
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item.getText() != null) {
                String data = item.getText().toString();
                if (data.startsWith("briretixInvite") && data.length() >= 20) {
                    result = data.substring(14, 20);
                }
            }
        }
        return result;
    }

    /**
     * Reads the "code" query parameter of the launching intent's data URI into joinCode and the
     * static copy; a URI without it sets both to empty.
     */
    private void getJoinCode() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                joinCode = data.getQueryParameter("code") != null ? data.getQueryParameter("code") : "";
                AppLike.expericent_code = joinCode;
                Log.e("体验1", AppLike.expericent_code);
            }
        }
    }

    /**
     * Same as getJoinCode but for the intent passed to onNewIntent.
     */
    private void getJoinCode2(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                joinCode = data.getQueryParameter("code") != null ? data.getQueryParameter("code") : "";
                AppLike.expericent_code = joinCode;
                Log.e("体验", AppLike.expericent_code);
            }
        }
    }

    /**
     * The login button is grey and unclickable while either field is empty after trimming.
     */
    private void resetLoginBtnStatus() {
        if (TextUtils.isEmpty(et_username.getText().toString().trim()) || TextUtils.isEmpty
                (et_pwd.getText().toString().trim())) {
            Drawable drawable = getResources().getDrawable(R.drawable.login_bt_grey);
            btLogin.setBackground(drawable);
            btLogin.setClickable(false);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.login_bt_login);
            btLogin.setBackground(drawable);
            btLogin.setClickable(true);
        }
    }

    /**
     * Views found in init and the popup opened by showMoreAccount, which removeItem and
     * clickedItem use later.
     */
    ImageView iv_logo, clearNameIv, clearPwIv, showMoreAccountIV;
    View main_view;
    View contentView;
    PopupWindow popupWindow;

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Registration is started with request code 0; onActivityResult fills the returned
            // mobile into the username field.
            case R.id.bt_regist://注册
                fragmentContainer.build(this).putExtra("no_title_bar", true).putExtra
                        ("title", getString(R.string.regist)).putExtra("fragment_content_class",
                        regFragment.class).startForResult(0);
                break;
            case R.id.bt_login:
                String loginName = getLoginName();

                // Typing an environment key as the username switches environments and ends the
                // process instead of logging in.
                if (switchDev(loginName))
                    return;
                login(loginName, MD5.getMD5(et_pwd.getText().toString()));
                break;
            case R.id.clear_name_tv:
                et_username.setText("");
                break;
            case R.id.clear_pw_tv:
                et_pwd.setText("");
                break;
            case R.id.forget:
                // With no recovery URL configured the account's contact data is fetched first, and
                // the reply arrives as the "get mobile" broadcast; otherwise the URL is opened
                // with the raw username text appended.
                if (TextUtils.isEmpty(getString(R.string.findpwd_url))) {
                    checkIsEmptyName();
                } else {
                    fragmentContainer.build(this).putExtra("no_title_bar", true).putExtra("fragment_content_class",
                            webFragment.class).putExtra("title", getString(R.string.forget_pwd)).putExtra(webFragment.EXTRA_URL,
                            BriretixProp.getOem_server() + getString(R.string.findpwd_url) +
                                    et_username.getText().toString()).start();
                }
                break;
            case R.id.show_more_account:
                showMoreAccount();
                // The arrow stays flipped while the popup is open; the popup's dismiss listener
                // turns it back.
                showMoreAccountIV.setRotation(180);
                break;
        }
    }

    /**
     * Shows the saved accounts in a focusable popup drawn from the username line's window
     * position. More than three records cap the height at three 64 dp rows: five records get 192
     * dp and scroll.
     */
    private void showMoreAccount() {
        View view = LayoutInflater.from(context).inflate(R.layout.login_account_record_layout,
                null);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(new LoginAccountRecordAdapter(loginRecordList, this));
        View anchor = findViewById(R.id.line_usernmae);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showMoreAccountIV.setRotation(0);
            }
        });
        if (loginRecordList.size() > 3) {
            popupWindow.setHeight(Res.dp2px(context, 64) * 3);
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1])
        ;
    }

    private void checkIsEmptyName() {
        if (TextUtils.isEmpty(getLoginName())) {
            new alertDialog(this, R.string.dialog_default_title, R.string
                    .dialog_content_input_user, R.string.ok).show();
        } else {
            DataService.getService().getMobile(getLoginName());
        }
    }

    /**
     * commit writes synchronously, unlike apply, so the chosen environment is stored before
     * System.exit ends the process.
     */
    @SuppressLint("ApplySharedPref")
    public boolean switchDev(String loginName) {
        if (loginName.equals("briretix_prod_env")) {
            appLike.getShared().edit().putString("login_switch_env", "briretix_prod_env").commit();
            System.exit(0);
            return true;
        } else if (loginName.equals("briretix_dev_env")) {
            appLike.getShared().edit().putString("login_switch_env", "briretix_dev_env").commit();
            System.exit(0);
            return true;
        }
        if (loginName.equals("briretix_test_env")) {
            appLike.getShared().edit().putString("login_switch_env", "briretix_test_env").commit();
            System.exit(0);
            return true;
        }
        if (loginName.equals("briretix_usa_env")) {
            appLike.getShared().edit().putString("login_switch_env", "briretix_usa_env").commit();
            System.exit(0);
            return true;
        }
        return false;
    }

    /**
     * Normalizes the typed name: ASCII and full-width hyphens and full-width underscores become
     * "_", and every ASCII space is removed, so "ab－c d" becomes "ab_cd".
     */
    private String getLoginName() {
        Log.e("登录", et_username.getText().toString() + "--" + et_username.getText().toString().length());
        return et_username.getText().toString().replaceAll("-", "_")
                .replaceAll(" ", "").replaceAll("－", "_").replaceAll
                        ("＿", "_");
    }

    /**
     * After the same normalization, keeps only ASCII letters, digits, "_" and "@"; "a-1!b" gives
     * "a_1b".
     */
    private String getLoginName2() {
        String temLoginName = et_username.getText().toString().replaceAll("-", "_")
                .replaceAll(" ", "").replaceAll("－", "_").replaceAll
                        ("＿", "_");
        StringBuilder sb = new StringBuilder();
        String s = "";
        for (int i = 0; i < temLoginName.length(); i++) {
            char c = temLoginName.charAt(i);
            s = String.valueOf(c);
            boolean isNum = (c <= '9' && c >= '0') ? true : false;//是否是数字
            boolean isLetter = ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A')) ? true : false;//是否是英文字母
            if (s.equals("_") || isNum || isLetter || s.equals("@")) {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Request code 0 is registration, which can return a mobile number to fill in. The org code
     * stores the picked org and logs in again with the trimmed typed password's hash, or with the
     * stored hash when the field is empty, as during auto-login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册页面结束后，返回的手机号
        if (requestCode == 0) {
            String mobile = data != null ? data.getStringExtra("mobile") : null;
            if (!TextUtils.isEmpty(mobile)) {
                et_username.setText(mobile);
            }
        } else if (requestCode == ORG_INTENT_CODE && data != null) {
            orgId = data.getIntExtra("select_org", -1);
            String md5 = !TextUtils.isEmpty(et_pwd.getText().toString().trim()) ? MD5.getMD5(et_pwd.getText().toString().trim()) : appLike.getPwdMd5();
            login(getLoginName(), md5);
        }
    }

    /**
     * Called from network callbacks, so the dialog and message work runs on the UI thread. An
     * unknown user clears the password, an org mismatch has its own message, and every other code
     * gets the network-error message.
     */
    private void loginErr(final int errCode, final String json) {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int res;
                if (errCode == TErrorCode.TUSERSERVICE_NO_SUCH_USER.getValue
                        ()) {
                    res = R.string.dialog_content_no_user;
                    et_pwd.setText("");
                } else if (errCode == TErrorCode.TUSERSERVICE_ORG_MISMATCH
                        .getValue()) {
                    res = R.string.dialog_content_org_mismatch;
                } else {
                    res = R.string.dialog_content_network_err;
                }
                // An expired account gets a dialog instead of a toast. Its third line is the
                // service phone from the error reply, or the cached org's phone when the cached
                // org id equals orgId.
                if (errCode == TErrorCode.TUSERSERVICE_USER_EXPIRED.getValue()) {
                    final RoundCornerDialog dialog = new RoundCornerDialog(Login.this,
                            R.style.MyDialogStyle);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.dismissCnacleBt();
                    dialog.setFirstLine(getString(R.string.account_login_first));
                    dialog.setSecondLine(getString(R.string.account_login_second));
                    String parsePhone = parsePhone(json);
                    if (!TextUtils.isEmpty(parsePhone)) {
                        dialog.setThirdLine(parsePhone);
                    } else if (appLike.getStuLoginInfo() != null && !TextUtils.isEmpty(appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone()) && appLike.getStuLoginInfo().getObj().getOrg_id() == orgId) {
                        dialog.setThirdLine(appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone());
                    }
                    dialog.show();
                    dialog.setListener(new RoundCornerDialog.DialogClickListener() {
                        @Override
                        public void clickOk() {
                            dialog.dismiss();
                            // Confirming also closes the loading dialog and forgets the chosen
                            // org, so the next login asks the server without one.
                            myDialog.dismiss();
                            orgId = -1;
                        }

                        @Override
                        public void clickCancle() {
                        }
                    });
                } else {
                    MyToast.makeText(mContext, mContext.getString(res), MyToast.InfoType.Error)
                            .show();
                }
            }
        });

    }

    /**
     * Reads obj.service_phone from the error reply; empty input, bad JSON or a missing key gives
     * an empty string.
     */
    private String parsePhone(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject objJson = jsonObject.getJSONObject("obj");
            String phone = objJson.getString("service_phone");
            return phone;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    LoadingDialog myDialog;

    /**
     * Sends the login from a new thread, so it must not touch views except through runOnUiThread.
     * The device string has the form "Android,<manufacturer>,<product>,<sdk int>,<release>", and
     * the loading dialog is shown on the calling thread first.
     */
    private void login(final String username, final String pwdmd5) {
        final String device_message = "Android," + Build.MANUFACTURER + "," + Build
                .PRODUCT + "," + android.os.Build.VERSION.SDK_INT + "," + Build.VERSION
                .RELEASE;
        savePwd = pwdmd5;
        myDialog = progressDialog.getMyDialog(this, R
                .string.loading_login, true);
        myDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int lastLoginOrgid = AppLike.getAppLike().getLastLoginOrgid();
                JSONObject jo = new JSONObject();
                try {
                    jo.put("name", username);
                    jo.put("version", BriretixProp.getApp_ver());
                    jo.put("passwd", pwdmd5);
                    jo.put("role", appLike.getRole());
                    jo.put("oemId", appLike.getOrgId());
                    jo.put("ostype", "android");
                    jo.put("osInfo", device_message);
                    // orgId is sent only after a choice, and lastOrgId only when a positive last
                    // org was saved by goToMain.
                    if (orgId != -1) {
                        jo.put("orgId", orgId);
                    }
                    if (lastLoginOrgid > 0) {
                        jo.put("lastOrgId", lastLoginOrgid);
                    }
                } catch (Exception e) {
                }
                DataService service = DataService.getService();
                // The success callback is set on the service before service.login is called, so
                // the callback is in place before the request starts.
                service.setiLoginSuccess(new DataService.ILoginSuccess() {
                    @Override
                    public void success(Response response) {
                        if (response.code() == 200) {
                            String respStr;
                            JSONObject jresp;
                            int ec;
                            try {
                                respStr = response.body().string();
                                jresp = new JSONObject
                                        (respStr);
                                ec = jresp.getInt
                                        ("code");
                                // Code 0 saves the name to the account records at once. A user in
                                // several orgs with no choice yet is sent to the org picker;
                                // anything else stores role and user data and asks for org
                                // settings, whose reply arrives as "get_orgsetting".
                                if (ec == 0) {
                                    FileUtil.LoginAccountRecord.saveLoginAccountRecord(context, username);
                                    if (needChooseOrg(jresp) && orgId == -1) {
                                        //去选择机构
                                        myDialog.dismiss();
                                        chooseOrg(jresp.getJSONObject("obj").getJSONArray("matchedOrgs").toString());

                                    } else {
                                        int myType = jresp
                                                .getInt("mytype");
                                        appLike.setRole(myType);
                                        appLike.setUserInfo(jresp);
                                        appLike.saveLoginInfo(respStr);
                                        // Must run before saveFormalFlag, which overwrites the
                                        // stored flag and name that this comparison reads.
                                        judegFormalUser(jresp);
                                        saveFormalFlag(jresp);
                                        getOrgSetting();
                                    }
                                } else {
                                    loginErr(ec, respStr);
                                }
                            } catch (Exception e) {
                            }

                        } else {
                            // Any HTTP status other than 200 is shown as a network error.
                            loginErr(R.string.dialog_content_network_err, "");
                        }
                    }

                    @Override
                    public void fail() {
                        loginErr(R.string.dialog_content_network_err, "");
                    }
                });
                service.login(jo);

            }
        }).

                start();
    }

    /**
     * 返回的机构多于一个，且上次登录的机构id不等于返回的 org_id 时，
     * 需要用户去选择机构
     *
     * @param jo 登录成功后返回的json对象
     * @return 是否需要用户手动选择机构
     */
    private boolean needChooseOrg(JSONObject jo) {
        try {
            int lastLoginOrgid = AppLike.getAppLike().getLastLoginOrgid();
            JSONObject obj = jo.getJSONObject("obj");
            JSONArray matchedOrgs = obj.getJSONArray("matchedOrgs");
            if (matchedOrgs.length() > 1) {
                return !(lastLoginOrgid > 0 && lastLoginOrgid == obj
                        .getInt("org_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes the matchedOrgs array as a JSON string; the result returns under ORG_INTENT_CODE.
     */
    private void chooseOrg(String jo) {
        Intent chooseIntent = new Intent(this, ChooseOrgActivity.class);
        chooseIntent.putExtra("orgInfo", jo);
        startActivityForResult(chooseIntent, ORG_INTENT_CODE);
    }

    /**
     * 获取机构设置， 如 disableLiveClass 机构未开启直播；disableQa 机构未开启在线答疑。
     */
    public void getOrgSetting() {
        DataService.getService().getOrgSetting(appLike.getToken(), appLike.getUserOrgId());
    }

    /**
     * 获取老师分组数，判断老师是否分组
     */
    public void getTeacherGroupNum() {
        DataService.getService().getTeahcerGroupNum(appLike.getToken());
    }


    /**
     * The raw settings are stored before parsing. Each switch defaults to false when absent, and
     * payProvider is kept as a JSON array string or "". A non-zero code shows the network-error
     * message and stops the chain.
     */
    public void setOrgSettingInfo(String data, String loginName, String pwd) {
        appLike.setOs(data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                JSONObject obj = jsonObject.getJSONObject("obj");
                appLike.setDisableTeacherCreateClass(obj.optBoolean("disableteacher_create_class", false));
                appLike.setDisableQa(obj.optBoolean("disable_qa_m", false));
                appLike.setDisableWk(obj.optBoolean("disable_weike_student", false));
                appLike.setDisableMall(obj.optBoolean("disable_mall_m", false));
                appLike.setShowSS(obj.optBoolean("s_show_susuan", false));
                appLike.setShowPhone(obj.optBoolean("s_show_user_phone", false));
                appLike.setShowPhoneT(obj.optBoolean("t_show_user_phone", false));
                appLike.setShowZY(obj.optBoolean("enable_zuoye_m", false));
                appLike.setShowZYJ(obj.optBoolean("supportzyj", false));
                appLike.setShowZW(obj.optBoolean("enable_zhuiwen", false));
                appLike.setDisableLiveclass(obj.optBoolean("disable_liveclass_m", false));
                appLike.setDisableRecordS(obj.optBoolean("disable_liveclassrecord_m_s", false));
                appLike.setDisableRecordT(obj.optBoolean("disable_liveclassrecord_m_t", false));
                appLike.setEnableCoupon(obj.optBoolean("enableCoupon", false));
                appLike.setTeaching(obj.optBoolean("teaching", false));
                if (obj.optJSONArray("payProvider") != null) {
                    appLike.setPayProvider(obj.optJSONArray("payProvider").toString());
                } else {
                    appLike.setPayProvider("");
                }

                // When the save-name feature is on but the box is unticked, the stored name is set
                // to "", so the next onCreate finds no name and skips auto-login.
                if (getResources().getBoolean(R.bool.show_save_login)
                        && !((CheckBox) findViewById(R.id.save_loginname)).isChecked()) {
                    appLike.setLoginName("");
                } else {
                    appLike.setLoginName(loginName);
                }
                appLike.setPwdMd5(pwd);
                // Teachers wait for the group count before Main; students go straight to Main.
                if (appLike.isTeacher()) {//老师获取老师所在班级分组
                    getTeacherGroupNum();
                } else {
                    goToMain();
                }
            } else {
                loginErr(R.string.dialog_content_network_err, "");
            }
        } catch (JSONException e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * A group count of zero or less turns off split-class teaching. Main opens even when the reply
     * cannot be parsed.
     */
    void setTeacherGroupNum(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                if (jsonObject.getInt("obj") <= 0) {
                    if (appLike.getTeaching()) {//老师端：分班教学 appLike.getTeaching()
                        appLike.setTeaching(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        goToMain();
    }

    /**
     * Code 0 closes the dialog and opens the live class with the server's query string appended to
     * the class URL. Codes 3001 to 3003 show a tip in the dialog, and any other code leaves the
     * dialog as it is.
     */
    void joinExpClass(String resp) {
        try {
            JSONObject respObj = new JSONObject(resp);
            int c = respObj.optInt("code");
            switch (c) {
                case 0:
                    joinDialog.dismiss();
                    String obj = respObj.optJSONObject("obj").optString("query");
                    String liveclassUrl = BriretixProp.getThrift_server() + "static/yxt/?appType=liveclassroom&" + obj;
                    Intent intent = new Intent();
                    intent.putExtra("liveclassUrl", liveclassUrl);
                    intent.putExtra("join", true);
                    intent.setClass(this, upimeActivity.class);
                    startActivity(intent);
                    break;
                case 3003:
                    showTip(getResources().getString(R.string.code_not_exist));
                    break;
                case 3001:
                    showTip(getResources().getString(R.string.class_finish));
                    break;
                case 3002:
                    showTip(getResources().getString(R.string.class_not_start));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The orange background stays until the next edit, when the code field's watcher restores the
     * normal one.
     */
    private void showTip(String msg) {
        code_tip.setVisibility(View.VISIBLE);
        code_tip.setText(msg);
        et_code.setBackgroundResource(R.drawable.join_code_middle_bg_orange);
    }

    /**
     * Teachers get no eye-protection timer; for students it starts now. Students also reset the
     * reminder data when the login name changed and fetch server time. A chosen org is saved so
     * the next login can send it as lastOrgId. The deep-link data is passed on to Main, and this
     * screen finishes.
     */
    void goToMain() {
        if (appLike.isTeacher()) {//如果是老师
            AppLike.EyeProtect.closeAlertTime();
        } else {
            AppLike.EyeProtect.startDate = new Date();
            AppLike.EyeProtect.updateAlertTime();
        }
        if (!appLike.isTeacher()) {//学生才有闹钟提醒的需求
            compareLoginName(appLike.user.student.getLoginName());
            AppLike.NineClockRemind.getServerTime();
        }

        if (orgId > 0) {
            appLike.setLastLoginOrgid(orgId);
        }
        Intent i = new Intent(this, Main.class);
        i.putExtra("checkUpgraded", checkUpgraded);
        i.putExtra("showDialogTip", dialogType);
        i.setData(getIntent().getData());
        startActivity(i);


        finish();
    }

    /**
     * Reminder data saved for another student is cleared and the new name recorded, so reminders
     * are not carried over from the previous user.
     */
    private void compareLoginName(String studentLoginName) {
        String loginName = AppLike.NineClockRemind.getLoginName();
        Log.e("时间", loginName + "--" + studentLoginName);
        if (!loginName.equals(studentLoginName)) {
            AppLike.NineClockRemind.saveLoginName(studentLoginName);
            AppLike.NineClockRemind.clearData();
        }
    }

    /**
     * Only applies when the returned name equals the name stored at the last login. Stored 0 to
     * returned 1 gives TURN_FORMAL, 0 to 2 gives ACCOUNT_FULL, 2 to 1 gives TURN_FORMAL, and any
     * other stored value with 2 returned, such as 2 to 2, gives ACCOUNT_FULL_TOP. A missing
     * returned flag reads as 0.
     */
    public void judegFormalUser(JSONObject jresp) {
        int mFlag = appLike.getShared().getInt("formalFlag", -1);
        int lFlag = jresp.optJSONObject("obj").optInt("formalFlag");
        String loginNameFlagFile = appLike.getShared().getString("loginNameFlag", "");
        String loginNameFlag = jresp.optJSONObject("obj").optString("name");
        if (mFlag == TEMPORARY_USER && lFlag == FORMAL_USER && loginNameFlagFile
                .equals(loginNameFlag)) {
            //体验版用户升级为正式生
            dialogType = DIALOG_TURN_FORMAL;
        } else if (mFlag == TEMPORARY_USER && lFlag == ACCOUNT_FULL &&
                loginNameFlagFile.equals(loginNameFlag)) {
            //体验版用户,体验课堂时长已满
            dialogType = DIALOG_ACCOUNT_FULL;
        } else if (mFlag == ACCOUNT_FULL && lFlag == FORMAL_USER && loginNameFlagFile.equals
                (loginNameFlag)) {
            //之前体课时长满,现在获得权限
            dialogType = DIALOG_TURN_FORMAL;
        } else if (lFlag == ACCOUNT_FULL && loginNameFlagFile.equals(loginNameFlag)) {
            dialogType = DIALOG_ACCOUNT_FULL_TOP;
        }

    }

    //保存formalFlag为了区分是否获取了升级权限
    public void saveFormalFlag(JSONObject jresp) {
        int formalFlag = jresp.optJSONObject("obj").optInt("formalFlag", -1);
        String loginNameFlag = jresp.optJSONObject("obj").optString("name", "");
        appLike.getShared().edit().putInt("formalFlag", formalFlag).apply();
        appLike.getShared().edit().putString("loginNameFlag", loginNameFlag).apply();
    }

    /**
     * Highlights the focused field's underline and hides the clear icon of the other field, so
     * only the field being edited shows one.
     */
    @Override
    public void onFocusChange(View view, boolean isFocus) {
        switch (view.getId()) {
            case R.id.et_pwd:
                //设置密码下方的line改变状态
                findViewById(R.id.line_pwd).setBackgroundColor(isFocus ? ContextCompat.getColor(this, R.color.login_line_focus) : ContextCompat.getColor(this, R.color.login_line));
                String pwStr = et_pwd.getText().toString().trim();
                if (!TextUtils.isEmpty(pwStr)) {
                    clearPwIv.setVisibility(View.VISIBLE);
                }
                clearNameIv.setVisibility(View.INVISIBLE);
                break;
            case R.id.et_username:
                //设置账号下方的状态
                findViewById(R.id.line_usernmae).setBackgroundColor(isFocus ? ContextCompat.getColor(this, R.color.login_line_focus) : ContextCompat.getColor(this, R.color.login_line));
                String nameStr = et_username.getText().toString().trim();
                if (!TextUtils.isEmpty(nameStr)) {
                    clearNameIv.setVisibility(View.VISIBLE);
                }
                clearPwIv.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * After confirmation the record is deleted from storage and from the popup's adapter, and the
     * username is cleared if it showed that account. When the list is empty the popup closes and
     * the arrow is hidden with its width set to 0 so it takes no space.
     */
    @Override
    public void removeItem(final String item) {
        confirmDialog confirmDialog = new confirmDialog(mContext, mContext.getString(R.string.tip), mContext.getString(R.string.warn_confirm_to_delete_account, item), mContext.getString(R.string.warn_clear), mContext.getString(R.string.cancel));
        confirmDialog.setOnClickListener(new confirmDialog.OnClickListener() {
            @Override
            public void onOk(confirmDialog dialog) {
                dialog.dismiss();
                FileUtil.LoginAccountRecord.deleteLoginAccountRecord(mContext, item);
                if (popupWindow != null) {
                    final RecyclerView mRecyclerView = (RecyclerView) popupWindow.getContentView().findViewById(R.id.recycler_view);
                    ((LoginAccountRecordAdapter) mRecyclerView.getAdapter()).removeItem(item);
                    if (item.contentEquals(et_username.getText())) {
                        //内容重合清空
                        et_username.setText("");
                    }
                    if (loginRecordList.size() <= 0) {
                        showMoreAccountIV.setRotation(0);/*箭头复位*/
                        popupWindow.dismiss();
                        popupWindow = null;
                        showMoreAccountIV.setVisibility(View.INVISIBLE);/*不可见*/
                        ViewGroup.LayoutParams layoutParams = showMoreAccountIV.getLayoutParams();
                        if (showMoreAccountIV.getVisibility() == View.VISIBLE) {
                            layoutParams.width = layoutParams.height;
                        } else {
                            layoutParams.width = 0;
                        }
                        showMoreAccountIV.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onCancel(confirmDialog dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Fills the picked account into the username; the text watcher then updates the clear icon and
     * login button.
     */
    @Override
    public void clickedItem(final String s) {
        et_username.setText(s);
        popupWindow.dismiss();
    }

    private void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 清除粘贴板
     */
    private void clearClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context
                .CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            try {
                ClipData clipData = clipboardManager.getPrimaryClip();
                clipboardManager.setPrimaryClip(clipData);
                clipboardManager.setText(null);
            } catch (Exception e) {
                Log.e("体验课堂", "失败");
            }
        }
    }

    private SharedPreferences getShared() {
        if (expClass == null) {
            expClass = getSharedPreferences("expClass", MODE_PRIVATE);
        }
        return expClass;
    }

    /**
     * 保存体验课堂时间，邀请码，判断是否超过次数
     */
    private boolean saveExpTimeAndCode(String data) {
        //判断是否有数据记录
        getShared();
        if (expClass.getString("inviteTime", "").equals("")) {
            //初始时间未保存
            long timebegin = System.currentTimeMillis();
            String time = timebegin + "";
            SharedPreferences.Editor edit = expClass.edit();
            edit.putString("inviteTime", time);
            edit.apply();
        }
        String s = expClass.getString("inviteCode", "");
        if (s.equals("")) {
            //尚未保存过邀请码
            SharedPreferences.Editor edit = expClass.edit();
            edit.putString("inviteCode", data + "-");//保存邀请码
            edit.apply();
            return true;
        } else {
            //判断邀请次数
            if (s.split("-").length == 3) {
                //判断邀请码的保存
                if (s.contains(data)) {
                    //已保存过此邀请码
                    return true;
                } else {
                    return false;
                }
            } else {
                //获取的邀请码进行保存
                if (!s.contains(data)) {
                    String dd = s + data + "-";
                    SharedPreferences.Editor edit = expClass.edit();
                    edit.putString("inviteCode", dd);
                    edit.apply();
                }
            }
            return true;
        }
    }

    /**
     * Name that this screen reports through BaseActivity's getName.
     */
    @Override
    public String getName() {
        return "登录";
    }
}
