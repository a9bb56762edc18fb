/*
 * Acts as the application object that the Tinker patching shell forwards lifecycle calls to, and
 * serves as a process-wide hub reached through the static getAppLike(). In the main process,
 * onCreate sets up logging, the data service, server endpoints, storage paths and the X5 web view;
 * Umeng push and analytics are set up in every process. The signed-in user is kept in the user
 * field and stored as a Base64 Java-serialized object in one private preferences file, which also
 * holds the many feature flags exposed through getters and setters. checkUpgrade fetches a remote
 * JSON config on a worker thread, saves its values, broadcasts refresh intents, may download a
 * Tinker patch, and posts update prompts to the handler. The nested helpers schedule a 21:00
 * reminder and an eye-rest alert with sleeping threads that send broadcasts.
 */
package com.briretix.student.lib;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.UpdateActivity;
import com.briretix.student.lib.model.StudentInfoEntity;
import com.briretix.student.lib.model.TInfoFile;
import com.briretix.student.lib.model.TStudent;
import com.briretix.student.lib.model.TTeacher;
import com.briretix.student.lib.model.TUserType;
import com.briretix.student.lib.model.TUserTypeReturn;
import com.briretix.student.lib.model.TeacherInfoEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.tinker.TinkerManager;
import com.briretix.student.lib.util.AppListener;
import com.briretix.student.lib.util.AppUtil;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.LocationPathDownloader;
import com.briretix.student.lib.util.Version;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also installed as the default uncaught exception handler in onCreate, so crashes on any thread
 * reach uncaughtException below.
 */
public class AppLike extends DefaultApplicationLike implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "com.briretix.student";

    Logger logger = Logger.getLogger(AppLike.class);

    /**
     * Set in onCreate; static helpers and nested classes read it directly, so they must not run
     * before onCreate has assigned it.
     */
    static AppLike appLike;

    /**
     * Cached signed-in user; null until setUserInfo runs or getUser lazily restores it from
     * preferences.
     */
    public TUserTypeReturn user;
    /**
     * App-specific external files directory path, set by initPath in the main process only;
     * getPathQA appends to it.
     */
    String path_pre;
    Context context;

    /**
     * Lazily opened by getShared; every flag accessor in this class goes through that method, not
     * this field.
     */
    SharedPreferences mShared;


    public final static String ACTION_REFRESH_REMOTE_LOGIN = "action refresh remote login";
    public final static String ACTION_REFRESH_REGISTERABLE = "action refresh registerAble";
    public final static String UPDATA_APP = "updata_app";
    public final static String UPDATA_PATCH = "updata_patch";
    public final static String ACT_IMG_URL_UPDATE = "img_url_update";
    public final static String SHOW_PRE_NAME = "show_pre_name";
    public static String expericent_code = "";
    public static final String DIR_NAME = "briretixPatch";
    public static final String NEW_ZY_FOLDER_NAME = "12138";
    static final String PATH_QA = "/briretix/qatmp/";
    /**
     * Patch version from the last checkUpgrade response; set on the upgrade worker thread.
     */
    public static String patchVersion;

    Application application;

    public AppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        this.application = application;
    }

    /**
     * MultiDex.install must run here, before any class from a secondary dex is loaded, and Tinker
     * is installed right after so patched code is in place before onCreate.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        MultiDex.install(base);

        TinkerManager.installTinker(this);
        Tinker.with(getApplication());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered first so a crash in any later setup step is still logged by
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
        appLike = this;
        context = this.application;

        // Only the main process, whose name equals the package name, runs the setup below; other
        // processes of the app skip it. An empty or unknown process name also skips it.
        String processName = AppUtil.getProcessName(getApplication(), android.os.Process.myPid());
        if (!TextUtils.isEmpty(processName) && processName.equals(getApplication().getPackageName())) {
            // init runs before initxx, so the logger and data service are set up before the server
            // URLs and OEM value are written into BriretixProp.
            init();
            initPath();
            initxx();
            initX5Webview();
            deleteZyFile();
            registerActivityLifecycleCallbacks(new AppListener());
        }
        // This block runs in every process. The Umeng app key and message secret come from
        // manifest meta-data; any failure, such as missing meta-data, is logged and startup goes
        // on.
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String UM_Appkey = applicationInfo.metaData.getString("UMENG_APPKEY");
            String UM_MessageSrcret = applicationInfo.metaData.getString("UMENG_MESSAGE_SECRET");
            UMConfigure.init(context, UM_Appkey, "UMeng", UMConfigure.DEVICE_TYPE_PHONE, UM_MessageSrcret);
            PushAgent pushAgent = PushAgent.getInstance(context);


            // Both callbacks are empty: enabling and registering push only trigger the SDK, and
            // their results are not used here, so bind_device is not reached from this path.
            pushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
            pushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
            // Manual mode means page views are recorded only where screens report them to the
            // analytics agent themselves.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        } catch (Exception e) {
            logger.error(e);
        }

        // Adds a downloader to the image helper's list so that image URLs it recognises are served
        // through LocationPathDownloader.
        UrlImageViewHelper.getDownloaders().add(new LocationPathDownloader());
    }

    /***
     * 删除旧的12138作业文件夹
     */
    public void deleteZyFile() {
        // Builds the folder from the internal files directory and the fixed folder name;
        // deleteFile is only called when it exists, so repeated launches do nothing once it is
        // gone.
        File file = new File(getFilesDir() + "/" + NEW_ZY_FOLDER_NAME);
        if (file.exists())
            CmdsUtils.deleteFile(file);
    }


    /**
     * Written later from the X5 callback, so it reads false until the SDK reports the view init
     * result.
     */
    public boolean isInitX5Succ = false;

    private void initX5Webview() {
        final QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("zh", "initFinish");
            }

            @Override
            public void onViewInitFinished(boolean isInitX5Succ) {
                Log.d("zh", "isInitX5Succ_" + isInitX5Succ);
                AppLike.this.isInitX5Succ = isInitX5Succ;

            }

        };
        // Starts X5 setup; the result arrives asynchronously in onViewInitFinished, which copies
        // it into isInitX5Succ.
        QbSdk.initX5Environment(getAppLike().context, callback);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        application.registerActivityLifecycleCallbacks(callback);
    }

    public PackageManager getPackageManager() {
        return application.getPackageManager();
    }

    public String getPackageName() {
        return application.getPackageName();
    }

    public Context getApplicationContext() {
        return application.getApplicationContext();
    }

    public File getFilesDir() {
        return application.getFilesDir();
    }

    public void startActivity(Intent intent) {
        application.startActivity(intent);
    }

    public void sendBroadcast(Intent intent) {
        application.sendBroadcast(intent);
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return application.getSharedPreferences(name, mode);
    }


    /**
     * Picks server endpoints from the environment name. The OEM value from manifest meta-data is
     * stored first; a missing OEM entry throws a NullPointerException, which this catch does not
     * handle.
     */
    private void initxx() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            BriretixProp.setOem(ai.metaData.get("OEM").toString());
            // A saved login_switch_env preference wins over the manifest SERVER_ENV value; only an
            // empty saved value falls back to the manifest.
            String env = getShared().getString("login_switch_env", "");
            if (env.equals("")) {
                env = ai.metaData.getString("SERVER_ENV", "");
            }
            // Each known environment name sets all five endpoints together, so BriretixProp never
            // mixes endpoints from two environments.
            if (env.equals("briretix_dev_env")) {
                BriretixProp.setFile_server("https://dev.eduapp.example/nc/");
                BriretixProp.setThrift_server("https://dev.eduapp.example/");
                BriretixProp.setOem_server("https://dev.eduapp.example/");
                BriretixProp.setSs_path("https://dev.eduapp.example:8801/smalltool/susuan/index.html?token=");

                BriretixProp.setOssPath("https://files.eduapp.example/");
            } else if (env.equals("briretix_test_env")) {
                BriretixProp.setFile_server("https://test.eduapp.example/nc/");
                BriretixProp.setThrift_server("https://test.eduapp.example/");
                BriretixProp.setOem_server("https://test.eduapp.example/");
                BriretixProp.setSs_path("https://test.eduapp.example/smalltool/susuan/index.html?token=");

                BriretixProp.setOssPath("https://files.eduapp.example/");
            } else if (env.equals("briretix_usa_env")) {
                BriretixProp.setFile_server("https://usa.eduapp.example/nc/");
                BriretixProp.setThrift_server("https://usa.eduapp.example/");
                BriretixProp.setOem_server("https://usa.eduapp.example/");
                BriretixProp.setSs_path("https://usa.eduapp.example/smalltool/susuan/index.html?token=");

                BriretixProp.setOssPath("https://usa-files.eduapp.example/");
            } else {
                BriretixProp.setFile_server("https://www.eduapp.example/nc/");
                BriretixProp.setThrift_server("https://www.eduapp.example/");
                BriretixProp.setOem_server("https://www.eduapp.example/");
                BriretixProp.setSs_path("https://www.eduapp.example/smalltool/susuan/index.html?token=");

                BriretixProp.setOssPath("https://files.eduapp.example/");
            }

            // The chosen name is stored even when it matched no branch, so BriretixProp reports
            // the raw value, not which set was used.
            BriretixProp.setServer_env(env);
            BriretixProp.setLaunchClass(Login.class);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs external storage to be available; getExternalFilesDir may return null when it is not.
     */
    private void initPath() {
        path_pre = context.getExternalFilesDir(null).getAbsolutePath();
    }


    public static AppLike getAppLike() {
        return appLike;
    }


    /**
     * Does nothing without a device id or without a saved token, so binding is only attempted for
     * a signed-in user.
     */
    private void bind_device(String id) {
        if (id == null)
            return;
        if (TextUtils.isEmpty(appLike.getToken()))
            return;
        DataService.getService().bindDevice(getToken(), id);
    }


    /**
     * Only valid after initPath; before that path_pre is null and the result begins with the text
     * null.
     */
    public String getPathQA() {
        return path_pre + PATH_QA;
    }

    /**
     * Notification channels exist only from Android O on; callers must check the SDK level, as
     * init does. Recreating a channel with the same id updates it rather than adding another.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }


    /**
     * getUserLoginName here may restore the saved user from preferences, and returns null when
     * none is stored.
     */
    private void init() {
        Logger.setDEBUG(false, getUserLoginName(), Build.MODEL, com.briretix.util.Version.getVersion(application), DataService.getService().getHttpClient());
        // This version string is what checkPatchVersion and the upgrade check compare against.
        BriretixProp.setApp_ver("4.66.012");
        DataService.getService().init(application);


        // The channel with id msg and high importance is created once per process start on Android
        // O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("msg", "消息", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Updates the profile while keeping the current access token: the token is read before the new
     * object replaces the old one in user. Requires user to be non-null; objects of any other type
     * change nothing but are still saved.
     */
    public void setUserInfoWithOutToken(Object object) {
        if (object instanceof TStudent) {
            TStudent students = (TStudent) object;
            students.setAccess_token(getToken());
            user.setStudent(students);
        } else if (object instanceof TTeacher) {
            TTeacher teachers = (TTeacher) object;
            teachers.setAccess_token(getToken());
            user.setTeacher(teachers);
        }
        saveUserInfo();
    }

    /**
     * Parses the login response into a TUserTypeReturn and persists it. A null argument blanks the
     * stored record but leaves the in-memory user as it is.
     */
    public void setUserInfo(JSONObject obj) {
        // An empty stored string later makes restoreUserInfo fail inside the ObjectInputStream
        // constructor, so the user stays null after restart.
        if (obj == null) {
            SharedPreferences.Editor edit = getShared().edit();
            edit.putString("userInfo_object", "");
            edit.commit();
            return;
        }
        // If parsing throws partway, the exception is printed and tr is still stored with whatever
        // fields were set before the failure.
        TUserTypeReturn tr = new TUserTypeReturn();
        try {
            // Any mytype other than STUDENT, including a value findByValue cannot map, takes the
            // teacher branch.
            tr.setMytype(TUserType.findByValue(obj.getInt("mytype")));

            JSONObject object = obj.getJSONObject("obj");

            // myid and loginName use getInt and getString, so their absence throws; every other
            // field falls back to an empty string or zero.
            if (tr.getMytype() == TUserType.STUDENT) {
                TStudent students = new TStudent();
                students.setMyid(object.getInt("myid"));
                students.setLoginName(object.getString("loginName"));
                students.setEmail(object.optString("email", ""));
                students.setMobile(object.optString("mobile", ""));
                students.setName(object.optString("name", ""));
                students.setCountry(object.optString("country", ""));
                students.setState(object.optString("state", ""));
                students.setCity(object.optString("city", ""));
                students.setSchool(object.optString("school", ""));
                students.setProfile(object.optString("profile", ""));
                students.setAvatarUrl(object.optString("avatarUrl", ""));
                students.setOrg_id(object.optInt("org_id", 0));
                students.setAccess_token(object.optString("access_token", ""));
                students.setSex((byte) object.optInt("sex", 0));
                // The external user id goes to its own preference key, not into the user object.
                setExternalUserId(object.optInt("externalUserId", 0));
                tr.setStudent(students);
            } else {
                TTeacher teachers = new TTeacher();
                teachers.setMyid(object.getInt("myid"));
                teachers.setLoginName(object.getString("loginName"));
                teachers.setEmail(object.optString("email", ""));
                teachers.setMobile(object.optString("mobile", ""));
                teachers.setName(object.optString("name", ""));
                teachers.setCountry(object.optString("country", ""));
                teachers.setState(object.optString("state", ""));
                teachers.setCity(object.optString("city", ""));
                teachers.setSchool(object.optString("school", ""));
                teachers.setProfile(object.optString("profile", ""));
                teachers.setAvatarUrl(object.optString("avatarUrl", ""));
                teachers.setOrg_id(object.optInt("org_id", 0));
                teachers.setAccess_token(object.optString("access_token", ""));
                teachers.setSex((byte) object.optInt("sex", 0));

                // This TInfoFile is filled from the response but not attached to the teacher or to
                // tr.
                TInfoFile file = new TInfoFile();
                file.setMyFav(object.optString("myFav"));
                file.setMyFile(object.optString("myFile"));
                file.setMyMini(object.optString("myMini"));

                setExternalUserId(object.optInt("externalUserId", 0));

                tr.setTeacher(teachers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the cached user before saving, so saveUserInfo writes the new value.
        user = tr;
        saveUserInfo();
    }

    /**
     * Lazy accessor every user-based getter uses; it can still return null when nothing is stored
     * or restoring fails.
     */
    private TUserTypeReturn getUser() {
        if (user == null)
            restoreUserInfo();
        return user;
    }

    /**
     * Reverses saveUserInfo: Base64 text from userInfo_object is decoded and read back with Java
     * serialization. A missing key leaves user unchanged; any read error is printed and user stays
     * as it was.
     */
    private void restoreUserInfo() {
        String object = getShared().getString("userInfo_object", null);
        if (object == null)
            return;
        // Uses DEFAULT flags, matching the 0 flag saveUserInfo encodes with.
        byte[] bytes = Base64.decode(object, Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            user = (TUserTypeReturn) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayInputStream.close();
                if (objectInputStream != null)
                    objectInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes the whole user object, null included, into the userInfo_object preference; the
     * class and its fields must stay Serializable and compatible or restoreUserInfo will fail.
     */
    private void saveUserInfo() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(user);
            // Flag 0 is Base64 DEFAULT, which adds line breaks; decoding with DEFAULT accepts
            // them.
            String s = new String(Base64.encode(byteArrayOutputStream.toByteArray(), 0));
            SharedPreferences.Editor edit = getShared().edit();
            edit.putString("userInfo_object", s);
            edit.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
                if (objectOutputStream != null)
                    objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keys are per login name and differ for teachers and students, so each account keeps its own
     * stamps.
     */
    public void getUpdateNums() {
        long zyUpdateId = isTeacher() ? getShared().getLong("zyStampTeacher" + getLoginName(), 0) : getShared().getLong("zyStamp" + getLoginName(), 0);
        long msgUpdateId = isTeacher() ? getShared().getLong("teacherMsgId" + getLoginName(), 0) : getShared().getLong("msgId" + getLoginName(), 0);
        // A missing work stamp becomes the current time and a missing message id becomes
        // Integer.MAX_VALUE before the request is sent.
        zyUpdateId = zyUpdateId == 0 ? System.currentTimeMillis() : zyUpdateId;
        msgUpdateId = msgUpdateId == 0 ? Integer.MAX_VALUE : msgUpdateId;
        /**获取的是动态是否更新的盖戳数**/
        DataService.getService().getUpdateNums(getToken(), 0, msgUpdateId, 0, zyUpdateId);
    }

    public void setOrderSign(String key, boolean val) {
        getShared().edit().putBoolean(key, val).commit();
    }

    /**
     * Unset keys read as true, so an order sign is on until it is explicitly stored as false.
     */
    public boolean getOrderSign(String key) {
        return getShared().getBoolean(key, true);
    }

    public void saveLoginInfo(String login_json) {
        getShared().edit().putString("userLogin_info", login_json).commit();
    }

    /**
     * Parses the raw login JSON saved by saveLoginInfo; Gson returns null for the default empty
     * string. getTeaLoginInfo reads the same text as the teacher type.
     */
    public StudentInfoEntity getStuLoginInfo() {
        String loginInfo = getShared().getString("userLogin_info", "");
        Gson gson = new Gson();
        StudentInfoEntity stuLogin = gson.fromJson(loginInfo, StudentInfoEntity.class);
        return stuLogin;
    }

    public TeacherInfoEntity getTeaLoginInfo() {
        String loginInfo = getShared().getString("userLogin_info", "");
        Gson gson = new Gson();
        TeacherInfoEntity TeaLogin = gson.fromJson(loginInfo, TeacherInfoEntity.class);
        return TeaLogin;
    }

    /**
     * Same lookup pattern as the other user getters: restore the user if needed, use the teacher
     * when present, otherwise the student, and return null when there is neither.
     */
    public String getToken() {
        if (getUser() == null)
            return null;
        if (isTeacher())
            return user.getTeacher().getAccess_token();
        if (user.getStudent() == null)
            return null;
        return user.getStudent().getAccess_token();
    }

    /**
     * URL-encodes the token as UTF-8; the un-encoded value is only returned if that encoding
     * throws.
     */
    public String getEncodeToken() {
        String encodeToken = getToken();
        try {
            encodeToken = URLEncoder.encode(getToken(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return encodeToken;
    }


    /**
     * All accessors share this one private preferences file, opened on first use and reused.
     */
    public SharedPreferences getShared() {
        if (mShared == null)
            mShared = getSharedPreferences("briretix", Context.MODE_PRIVATE);
        return mShared;
    }


    public String getLoginName() {
        return getShared().getString("login_name", "");
    }


    public boolean getShowNews(String news) {

        return getShared().getBoolean(news, false);
    }

    /**
     * Written with apply, so the disk write is asynchronous. Only a true value sends a broadcast,
     * whose action is the key itself; false is stored silently.
     */
    public void setShowNews(String news, boolean show) {
        SharedPreferences.Editor edit = getShared().edit();
        edit.putBoolean(news, show);
        edit.apply();

        if (show) {
            sendBroadcast(new Intent(news));
        }
    }

    /**
     * Per-account key: login name alice reads alice_last_msg_id, default 0.
     */
    public long getLastMsgId() {
        return getShared().getLong(getLoginName() + "_last_msg_id", 0);
    }

    public void setLastMsgId(long id) {
        getShared().edit().putLong(getLoginName() + "_last_msg_id", id).commit();
    }

    public void setLoginName(String name) {
        getShared().edit().putString("login_name", name).commit();
    }


    /**
     * Storing a new password value also calls clear on the data service.
     */
    public void setPwdMd5(String s) {
        getShared().edit().putString("login_pwd", s).commit();
        DataService.getService().clear();
    }

    public String getPwdMd5() {
        return getShared().getString("login_pwd", null);
    }

    public void setLastLoginOrgid(int orgid) {
        getShared().edit().putInt("lastLoginOrgId", orgid).commit();
    }

    public int getLastLoginOrgid() {
        return getShared().getInt("lastLoginOrgId", 0);
    }

    public void setRole(int role) {
        getShared().edit().putInt("login_role", role).commit();
    }

    public int getRole() {
        return getShared().getInt("login_role", 0);
    }

    /**
     * Read-and-clear: the first call for a login name returns true and writes false, so every
     * later call for that name returns false.
     */
    public boolean isFirstLogin() {
        boolean ret = getShared().getBoolean(getLoginName() + "_first", true);
        getShared().edit().putBoolean(getLoginName() + "_first", false).commit();
        return ret;
    }

    /**
     * Returns -1 when there is no user or student, and also when any lookup throws.
     */
    public int getBriretixUserId() {
        try {
            if (getUser() == null)
                return -1;
            if (isTeacher())
                return user.getTeacher().getMyid();
            if (user.getStudent() == null)
                return -1;
            return user.getStudent().getMyid();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the teacher or student object itself, so callers must check its type.
     */
    public Object getUserInfo() {
        if (getUser() == null)
            return null;
        if (isTeacher())
            return user.getTeacher();
        if (user.getStudent() == null)
            return null;
        return user.getStudent();
    }

    public String getName() {
        if (getUser() == null)
            return null;
        if (isTeacher())
            return user.getTeacher().getName();

        if (user.getStudent() == null)
            return null;

        return user.getStudent().getName();
    }


    public String getAvatarUrl() {
        if (getUser() == null)
            return null;
        if (isTeacher())
            return user.getTeacher().getAvatarUrl();

        if (user.getStudent() == null)
            return null;

        return user.getStudent().getAvatarUrl();
    }

    public String getUserLoginName() {
        if (getUser() == null)
            return null;
        if (isTeacher())
            return user.getTeacher().getLoginName();
        if (user.getStudent() == null)
            return null;

        return user.getStudent().getLoginName();
    }

    public String getEmail() {
        if (getUser() == null)
            return null;
        if (isTeacher())
            return user.getTeacher().getEmail();
        if (user.getStudent() == null)
            return null;

        return user.getStudent().getEmail();
    }

    /**
     * Unlike the text getters, a missing user or student gives org id 0 rather than null.
     */
    public int getUserOrgId() {
        if (getUser() == null)
            return 0;
        if (isTeacher())
            return user.getTeacher().getOrg_id();
        if (user.getStudent() == null)
            return 0;
        return user.getStudent().getOrg_id();
    }

    public String getSchool() {
        if (getUser() == null)
            return null;
        if (isTeacher())
            return user.getTeacher().getSchool();
        if (user.getStudent() == null)
            return null;
        return user.getStudent().getSchool();
    }

    public void setPayProvider(String payProvider){
        getShared().edit().putString("payProvider", payProvider).commit();
    }

    /**
     * The stored value must be a JSON array; the empty default or any malformed text throws
     * JSONException, which is caught, so an empty list comes back. Each element is kept as its
     * toString text.
     */
    public List<String> getPayProvider(){
        String payProvider =  getShared().getString("payProvider","");
        List<String> listPayP = new ArrayList<>();

        try {
            // Example: stored ["alipay","wechat"] yields a two-element list in the same order.
            JSONArray array = new JSONArray(payProvider);
            for (int i = 0; i < array.length(); i++) {
                listPayP.add(array.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listPayP;
    }

    public boolean getShowZW() {
        return getShared().getBoolean("enable_zhuiwen", false);
    }

    public void setShowZW(boolean val) {
        getShared().edit().putBoolean("enable_zhuiwen", val).commit();
    }

    /**
     * For OEM g10 teachers this is always false; everyone else reads the stored flag, default
     * true.
     */
    public boolean getShowZY() {
        if (BriretixProp.getOem().equals("g10") && isTeacher())
            return false;
        return getShared().getBoolean("enable_zuoye_m", true);
    }

    public void setShowZY(boolean val) {
        getShared().edit().putBoolean("enable_zuoye_m", val).commit();
    }

    public boolean isShowAssignment() {
        return false;
    }

    public void setShowZYJ(boolean enable_zyj) {
        getShared().edit().putBoolean("enable_zyj", enable_zyj).apply();
    }

    public boolean getShowZYJ() {
        return getShared().getBoolean("enable_zyj", false);
    }

    public boolean getShowPhone() {
        return getShared().getBoolean("showphone", true);
    }

    public void setShowPhone(boolean val) {
        getShared().edit().putBoolean("showphone", val).commit();
    }

    public void setShowPhoneT(boolean val) {
        getShared().edit().putBoolean("showPhoneT", val).commit();
    }

    public boolean getShowPhoneT() {
        return getShared().getBoolean("showPhoneT", false);
    }

    /**
     * A user counts as a teacher only when a teacher object is set; getUser must not return null
     * here.
     */
    public boolean isTeacher() {
        return getUser().getTeacher() != null;
    }

    public void setShowSS(boolean val) {
        getShared().edit().putBoolean("showss", val).commit();
    }

    public void setDisableQa(boolean val) {
        getShared().edit().putBoolean("disable_qa_m", val).commit();
    }

    public boolean isDisableQa() {
        return getShared().getBoolean("disable_qa_m", false);
    }

    public void setDisableLiveclass(boolean val) {
        getShared().edit().putBoolean("disable_liveclass_m", val).commit();
    }

    public boolean isDisableLiveclass() {
        return getShared().getBoolean("disable_liveclass_m", false);
    }

    public void setExternalUserId(int externalUserId) {
        getShared().edit().putInt("externalUserId", externalUserId).commit();
    }

    public int getExternalUserId() {
        return getShared().getInt("externalUserId", 0);
    }
    public void setDisableRecordS(boolean val) {
        getShared().edit().putBoolean("disable_record_s", val).commit();
    }

    public boolean getDisableRecordS() {
        return getShared().getBoolean("disable_record_s", false);
    }

    public void setDisableRecordT(boolean val) {
        getShared().edit().putBoolean("disable_record_t", val).commit();
    }

    public void setDisableTeacherCreateClass(boolean disableteacher_create_class) {
        getShared().edit().putBoolean("disableteacher_create_class", disableteacher_create_class).commit();
    }

    public boolean isDisableTeacherCreateClass() {
        return getShared().getBoolean("disableteacher_create_class", false);
    }

    public void setDisableWk(boolean val) {
        getShared().edit().putBoolean("disable_weike_student", val).commit();
    }

    //学校设置
    public void setOs(String orgs){
        getShared().edit().putString("orgsettings", orgs).commit();
    }

    public String getOs(){
         return getShared().getString("orgsettings", "{}");
    }

    public boolean isDisableWk() {
        // g10 students never get weike
        if(BriretixProp.getOem().equals("g10") && !isTeacher()){
            return true;
        }
        return getShared().getBoolean("disable_weike_student", false);
    }

    public void setDisableMall(boolean val) {
        getShared().edit().putBoolean("disable_mall_m", val).commit();
    }

    public boolean isDisableMall() {
        return getShared().getBoolean("disable_mall_m", false);
    }

    /**
     * Teachers always get false; students read the stored showss flag, default false.
     */
    public boolean isShowSS() {
        if (isTeacher())
            return false;
        return getShared().getBoolean("showss", false);
    }

    //设置是否开启优惠券
    public void setEnableCoupon(boolean couponSwitch){
        getShared().edit().putBoolean("enableCoupon", couponSwitch).commit();
    }

    public boolean getEnableCoupon(){
        return getShared().getBoolean("enableCoupon", false);
    }

    public void setTeaching(boolean val) {
        getShared().edit().putBoolean("teaching", val).commit();
    }

    public boolean getTeaching() {
        return getShared().getBoolean("teaching", false);
    }


    public Boolean getRegisterAble() {
        return getShared().getBoolean("registerAble", false);
    }

    public void setRegisterAble(Boolean registerAble) {
        getShared().edit().putBoolean("registerAble", registerAble).commit();
    }

    public String getRemoteLogin() {
        return getShared().getString("remoteLogin", "");
    }

    public void setRemoteLogin(String remoteLogin) {
        getShared().edit().putString("remoteLogin", remoteLogin).commit();
    }

    public String getImgUrlPre() {
        return getShared().getString("img_url_pre", null);
    }

    public void setImgUrlPre(String s) {
        getShared().edit().putString("img_url_pre", s).commit();
    }


    public String getOrgId() {
        return getShared().getString("org_id", "");

    }

    public void setOrgId(String s) {
        getShared().edit().putString("org_id", s).commit();
    }

    /**
     * Starts the remote config and version check on its own thread and returns at once.
     */
    public static void checkUpgrade() {
        UpgradeManager upg = new UpgradeManager();
        upg.checkUpgrade();
    }

    /**
     * Receives messages posted from the upgrade thread: what 0 carries a Version and opens
     * UpdateActivity, what 9 shows a toast; other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Version version = (Version) msg.obj;
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    startActivity(new Intent(getApplicationContext(), UpdateActivity.class).putExtra("version", version).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 9:
                    Toast.makeText(context, R.string.version_old, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Logs the full stack trace, waits three seconds, then ends the process with the throwable's
     * hash code as exit status; no other handler is called afterwards.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable tr) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        tr.printStackTrace(printWriter);
        logger.error(stringWriter.toString());
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.exit(tr.hashCode());
    }

    /**
     * Holds the background helpers that checkUpgrade uses; it keeps no state of its own.
     */
    private static class UpgradeManager {
        /**
         * Clears the device log, sets its buffer to 2 MB, then streams each new logcat line into
         * the logger at debug level on a new thread until the stream ends.
         */
        public void getAllLog(final Logger logger) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Runtime.getRuntime().exec("logcat -c");
                        Runtime.getRuntime().exec("logcat -G 2m");
                        Process process = Runtime.getRuntime().exec("logcat");
                        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String str = null;
                        while ((str = br.readLine()) != null) {
                            logger.debug(str);
                        }
                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
            }).start();

        }

        /**
         * Each call starts one thread that does a single request; any network or JSON failure is
         * printed and the stored values stay as they were.
         */
        public void checkUpgrade() {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String data = "";
                        // The config URL is built from the OEM server, the OEM name and the app
                        // version set in init, so initxx and init must have run first.
                        HttpURLConnection conn = (HttpURLConnection) new URL(BriretixProp.getOem_server() + "custom/yxtapk.json?oemName=" + BriretixProp.getOem() + "&v=" + BriretixProp.getApp_ver()).openConnection();

                        InputStream in = conn.getInputStream();
                        byte[] temp = new byte[1024];
                        StringBuilder sb = new StringBuilder();
                        int len;
                        // Reads the response in 1024-byte chunks and appends each chunk as text
                        // with the platform charset.
                        while ((len = in.read(temp)) != -1) {
                            sb.append(new String(temp, 0, len));
                        }
                        data = sb.toString();
                        JSONObject js = new JSONObject(data);

                        // A missing showPrefix is stored as -1.
                        int showPre = js.optInt("showPrefix", -1);
                        getAppLike().getShared().edit().putInt("showPreName", showPre).commit();

                        String upPatch = js.optString("patch");
                        // The patch URL and version go to upDataPatch, which downloads only when
                        // the version is newer than the app version.
                        patchVersion = js.optString("patchVer");
                        upDataPatch(upPatch, patchVersion);

                        String imgUrlPre = js.optString("imagePath");

                        String remoteLogin = (js.optString("remoteLogin", ""));
                        getAppLike().setRemoteLogin(remoteLogin);

                        // registerAble defaults to true when absent. The preferences are written
                        // before each broadcast, so receivers read the new values.
                        getAppLike().setRegisterAble(js.optBoolean("registerAble", true));
                        getAppLike().sendBroadcast(new Intent(ACTION_REFRESH_REMOTE_LOGIN));

                        getAppLike().sendBroadcast(new Intent(ACTION_REFRESH_REGISTERABLE));

                        getAppLike().setImgUrlPre(imgUrlPre);
                        getAppLike().sendBroadcast(new Intent(ACT_IMG_URL_UPDATE));

                        getAppLike().sendBroadcast(new Intent(SHOW_PRE_NAME));

                        // oemId defaults to the text 0 and is saved under the org_id key.
                        String oemId = js.optString("oemId", "0");

                        getAppLike().setOrgId(oemId);

                        // Only a server version greater than the app version posts an update
                        // message; an equal or older version does nothing.
                        if (com.briretix.util.Version.versionCompare(js.optString("ver"), BriretixProp.getApp_ver()) > 0) {
                            Version version = new Version(com.briretix.util.Version.getAppName(appLike.application),
                                    js.optString("updateContent"), js.optString("apkPhone"),
                                    js.optString("minVer"));
                            getAppLike().handler.sendMessage(getAppLike().handler.obtainMessage(0, version));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }

    }

    /**
     * @param url         补丁下载地址
     * @param patchString 补丁版本号
     */
    public static void upDataPatch(String url, String patchString) {
        // Returns early unless the patch version is newer. The patch folder is created under
        // internal files if missing, and the file is always named patch.tk, so a new download
        // writes to the same path.
        if (!checkPatchVersion(patchString))
            return;
        File dir = appLike.application.getFilesDir();
        File patchFile = new File(dir.getAbsolutePath() + "/" + DIR_NAME + "/");
        if (!patchFile.exists()) {
            patchFile.mkdir();
        }
        final File file = new File(patchFile, "patch.tk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Http.downloadWithProgress2(url, file.getAbsolutePath(), new Http.DownloadProgress() {
                    @Override
                    public void progress(int progress) {
                        Log.d("zh", "progress:" + progress);
                    }

                    @Override
                    public void success() {
                        Log.d("zh", "success");
                        TinkerInstaller.onReceiveUpgradePatch(appLike.application, dir.getAbsolutePath() + "/" + DIR_NAME + "/patch.tk");
                    }

                    @Override
                    public void error() {
                    }
                });
            }
        }).start();

    }

    /**
     * 检查版本号
     *
     * @param patchVersion
     * @return patchVersion大的可以更新补丁，反之不更新
     */
    private static boolean checkPatchVersion(String patchVersion) {
        // Both versions are turned into integers by dropping the dots; an empty patch version
        // counts as 0, so it never wins. Example: app 4.66.012 becomes 466012 and patch 4.66.013
        // becomes 466013, so the patch is newer and true is returned.
        int apkVer = convertVerToInt(BriretixProp.getApp_ver());
        int patchVer = 0;
        if (patchVersion.length() > 0) {
            patchVer = convertVerToInt(patchVersion);
        }
        if (patchVer > apkVer) {
            return true;
        }
        return false;
    }

    /**
     * 规格为3.66.000
     */
    private static int convertVerToInt(String version) {
        // Joins the dot-separated parts: 3.66.000 gives 366000. Comparison only works when every
        // version uses the same part widths, and non-digit text makes parseInt throw.
        String parts[] = version.split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            builder.append(parts[i]);
        }
        return Integer.parseInt(builder.toString());
    }

    public static final String PUNCH_CLOCK = "punch_clock";

    /**
     * Sends the NINE_CLOCK_REMIND broadcast once per day at or after 21:00, either at once or from
     * a sleeping thread, and records the date it fired in the remindTime preferences.
     */
    public static class NineClockRemind {
        public static final String NINE_CLOCK_REMIND = "nineClockRemind";
        public static Thread remindThread;
        /**
         * Opened lazily by getRemindTime; the helpers below call that method first so this field
         * is set before they use it.
         */
        public static SharedPreferences remindTime;


        public static SharedPreferences getRemindTime() {
            if (remindTime == null) {
                remindTime = appLike.getSharedPreferences("remindTime", Context.MODE_PRIVATE);
            }
            return remindTime;
        }


        /**
         * Today at 21:00:00 local time, taken from the current calendar.
         */
        static long getNineClockTime() {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.HOUR_OF_DAY, 21);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            return c.getTime().getTime();
        }

        /**
         * Compares the given time with today's 21:00. At or after it, the broadcast is sent only
         * if today's date is not yet saved; before it, a thread sleeps for the gap.
         */
        static void getTimeDifference(long serverTime) {
            long clickTime = getNineClockTime();
            String dateServer = getDate(serverTime);
            SharedPreferences remindTime = getRemindTime();
            String remindTimeStr = remindTime.getString("remindTime", "");

            // Example: at 21:30 on a day whose date is already saved nothing happens; if not
            // saved, the date is stored and the broadcast goes out.
            if (serverTime >= clickTime) {//大于设定时间
                if (dateServer.equals(remindTimeStr)) {//已经提醒过了
                    Log.e("时间", "已经提醒过了");

                } else {//时间已经过了，并且保存日期

                    SharedPreferences.Editor edit = remindTime.edit();
                    edit.putString("remindTime", dateServer);
                    edit.apply();
                    appLike.getApplicationContext().sendBroadcast(new Intent(NINE_CLOCK_REMIND));
                    Log.e("时间", "时间超过并且保存了日期");
                }
            } else {//没有超过时间
                // Example: at 20:30 the gap is 1,800,000 ms. The gap is at most 21 hours,
                // 75,600,000 ms, which fits in an int.
                int time = (int) (clickTime - serverTime);//时间差
                buildthread(time, dateServer);
            }
        }


        /**
         * Uses the device clock, despite the name.
         */
        public static void getServerTime() {
            long time = new Date().getTime();
            getTimeDifference(time);
        }

        static String getDate(long time) {
            String pattern = "yyyy-MM-dd";
            SimpleDateFormat mFormat = new SimpleDateFormat(pattern);
            String date = mFormat.format(new Date(time));
            return date;
        }

        /**
         * Each call replaces remindThread, so only the latest thread can be stopped by killThread.
         * After sleeping, it saves the start date and broadcasts; an interrupt ends it with no
         * broadcast.
         */
        public static void buildthread(int time, String dateStart) {
            remindThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(time);
                        SharedPreferences remindTime = getRemindTime();
                        SharedPreferences.Editor edit = remindTime.edit();
                        edit.putString("remindTime", dateStart);
                        edit.apply();
                        Log.e("时间", "时间到并且保存了日期");
                        Log.e("时间", "线程发送广播");
                        appLike.getApplicationContext().sendBroadcast(new Intent(NINE_CLOCK_REMIND));
                    } catch (InterruptedException e) {
                    }
                }
            };
            remindThread.start();
        }

        /**
         * Interrupting the sleep ends the thread before it saves the date, so the reminder can
         * fire again later that day.
         */
        public static void killThread() {
            if (remindThread != null) {
                remindThread.interrupt();
                remindThread = null;
            }


        }

        public static void saveLoginName(String loginName) {
            // getRemindTime is called for its side effect of setting remindTime before it is used
            // directly.
            getRemindTime();
            SharedPreferences.Editor edit = remindTime.edit();
            edit.putString("loginname", loginName);
            edit.apply();
        }

        public static String getLoginName() {
            getRemindTime();
            return remindTime.getString("loginname", "");
        }

        /**
         * Blanking the saved date lets the reminder fire again today.
         */
        public static void clearData() {
            getRemindTime();
            SharedPreferences.Editor edit = remindTime.edit();
            edit.putString("remindTime", "");
            edit.apply();
        }
    }


    /**
     * Keeps an eye-rest setting per account, in a preferences file named after the login name, and
     * times one alert thread that broadcasts when the configured hours have passed since
     * startDate.
     */
    public static class EyeProtect {
        private static final String EyeProtectOpenSharedPreferences = "EyeProtectOpenSharedPreferences";
        private static final String EyeProtectHourSharedPreferences = "EyeProtectHourSharedPreferences";
        public static final String showAlertBroadcast = "ShowAlertBroadcast";
        /**
         * Set when the class is first loaded; the alert countdown is measured from this moment.
         */
        public static Date startDate = new Date();

        /**
         * The file name is the current login name, so each account keeps its own open flag and
         * hour value.
         */
        public static void setOpen(boolean open) {
            if (appLike.getLoginName() != null) {
                SharedPreferences alphaPreferences = appLike.getSharedPreferences(appLike.getLoginName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = alphaPreferences.edit();
                edit.putBoolean(EyeProtectOpenSharedPreferences, open);
                edit.commit();
            }
        }

        public static boolean getOpen() {
            if (appLike.getLoginName() != null) {
                SharedPreferences alphaPreferences = appLike.getSharedPreferences(appLike.getLoginName(), Context.MODE_PRIVATE);
                boolean isOpen = alphaPreferences.getBoolean(EyeProtectOpenSharedPreferences, false);
                return isOpen;
            }
            return false;
        }

        public static void setHour(float hour) {
            if (appLike.getLoginName() != null) {
                SharedPreferences alphaPreferences = appLike.getSharedPreferences(appLike.getLoginName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = alphaPreferences.edit();
                edit.putFloat(EyeProtectHourSharedPreferences, hour);
                edit.commit();
            }
        }

        /**
         * Defaults to 2.0 hours both when nothing is stored and when there is no login name.
         */
        public static float getHour() {
            if (appLike.getLoginName() != null) {
                SharedPreferences alphaPreferences = appLike.getSharedPreferences(appLike.getLoginName(), Context.MODE_PRIVATE);
                float Hour = alphaPreferences.getFloat(EyeProtectHourSharedPreferences, (float) 2.0);
                return Hour;
            } else return (float) 2.0;
        }

        /**
         * When enabled, cancels any pending alert and starts a fresh timer; when disabled, only
         * cancels, so at most one alert thread from this method is pending.
         */
        public static void updateAlertTime() {
            if (EyeProtect.getOpen()) {
                // Stopping the old thread first keeps a second alert from firing for the same
                // period.
                closeAlertTime();
                alertThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        Date nowDate = new Date();
                        long time = nowDate.getTime();
                        long startTime = EyeProtect.startDate.getTime();

                        float hour = EyeProtect.getHour();
                        float eyeTime = hour * 60 * 60 * 1000;
                        long l = (long) eyeTime;

                        // Example: with 2 hours (7,200,000 ms) and 30 minutes already gone since
                        // startDate, the thread sleeps 5,400,000 ms.
                        long sleepTime = l - (time - startTime);
                        try {
                            if (sleepTime > 0) {
                                Thread.sleep(sleepTime);
                            }
                            // When the period is already over, sleepTime is zero or less, so the
                            // broadcast is sent immediately.
                            appLike.getApplicationContext().sendBroadcast(new Intent(EyeProtect.showAlertBroadcast));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                alertThread.start();
            } else {
                closeAlertTime();
            }
        }

        /**
         * The one pending alert thread, or null once it has been cancelled.
         */
        static Thread alertThread;

        /**
         * Interrupting the sleep lands in the catch block, so a cancelled timer never sends the
         * alert.
         */
        public static void closeAlertTime() {
            if (alertThread != null) {
                alertThread.interrupt();
                alertThread = null;
            }
        }
    }
}
