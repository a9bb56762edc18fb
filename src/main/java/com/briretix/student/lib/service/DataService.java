/*
 * Wraps the app's back-end HTTP calls behind one shared OkHttp client and turns each result into
 * an Android broadcast, a listener call or shared list state. A caller gets the instance from
 * getService() and must call init(context) before any response arrives, because almost every
 * callback reports through mContext.sendBroadcast. Most methods build a JSON or multipart body,
 * post it to a path under getThrift_server(), and then, on an OkHttp callback thread, either
 * forward the raw response text as an Intent extra or pass server codes TOKEN_ERROR and
 * OLD_INTERFACE to dealError. The question-and-answer listing also fills dataNew, dataNewQ and
 * dataNewA. Group membership checks cache parsed student lists in groupMap.
 */
package com.briretix.student.lib.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.model.TErrorCode;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.util.CoverUtil;
import com.briretix.util.BriretixProp;
import com.briretix.util.SSL;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton request hub. Every public request method returns at once; results come back later on
 * OkHttp worker threads, or on a plain Thread for the synchronous group check. Receivers therefore
 * must not assume they run on the main thread unless the platform's broadcast delivery puts them
 * there.
 */
public class DataService {

    /**
     * Context that every callback broadcasts through. It stays null until init runs, so a response
     * that arrives before init throws a NullPointerException inside its callback.
     */
    Context mContext;
    /**
     * Client built once in the constructor and shared by every request. It owns the cookie jar,
     * the connection pool and the TLS settings that all calls reuse.
     */
    OkHttpClient httpClient;
    /**
     * Content type for every JSON request body. The JSON objects built below are serialized with
     * toString() and sent under this type.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * log4j logger. Most callbacks pass it the raw Response object or body string at debug level.
     */
    Logger logger = Logger.getLogger(DataService.class);

    /**
     * Cookies keyed by host name. The map is concurrent because the cookie jar is read and written
     * from OkHttp threads that can run at the same time.
     */
    private ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

    /**
     * Gson used to map response bodies onto HttpResp, TeacherGroupEntity and the class given to
     * MyCallback.
     */
    Gson gson = new Gson();

    /**
     * Intent action strings that receivers register for. Each request method chooses one of them,
     * sometimes by a flag as in deleteOrder, and some reuse the action string itself as the extra
     * key. Renaming a value silently disconnects every receiver that filters on the old string.
     */
    public static final String ACTION_DELETE_ORDER = "delete_stu_order";
    public static final String ACTION_DELETE_ORDER_FAIL = "delete_stu_order_fail";
    public static final String ACTION_DELETE_ORDER_DETAIL = "delete_stu_order_detail";
    public static final String ACTION_DELETE_ORDER_DETAIL_FAIL = "delete_stu_order_detail_fail";

    public static final String ACTION_CANCLE_ORDER = "cancle_stu_order";
    public static final String ACTION_CANCLE_ORDER_FAIL = "cancle_stu_order_fail";
    public static final String ACTION_CANCLE_ORDER_DETAIL = "cancle_stu_order_detail";
    public static final String ACTION_CANCLE_ORDER_DETAIL_FAIL = "cancle_stu_order_detail_fail";

    public static final String ACTION_GET_MY_ORDER = "get_my_order";
    public static final String ACTION_GET_MY_ORDER_FAIL = "get_my_order_fail";

    public static final String ACTION_GET_SCHEDULE = "get_stu_schedule";
    public static final String ACTION_GET_SCHEDULE_FAIL = "get_stu_schedule_fail";

    /**
     * The two upload actions are chosen by uploadZyUpime's isAssignUpime flag, so assignment
     * uploads and new-homework uploads reach different receivers.
     */
    public static final String ACTION_UPLOAD_ASSIGN_UPIME = "assign_newzy_upime";
    public static final String ACTION_UPLOAD_NEWZY_UPIME = "upload_newzy_upime";
    public static final String ACTION_JOIN_GROUP = "join group";

    public static final String ACTION_GET_TESTADDR = "get test addr";

    public static final String ACTION_GET_MOBILE = "get mobile";

    public static final String ACTION_RESETPWD_STUDENT = "reset pwd student";
    public static final String ACTION_GROUP_IS_STUDENT_IN = "group is student in";
    public static final String ACTION_GROUP_GET_STUDENT = "group get student";
    public static final String ACTION_GROUP_UPDATE = "group update";
    public static final String ACTION_REMOVE_STUDENT = "remove student";
    public static final String ACTION_SET_STUDENT_BZ = "set student bz";


    public static final String ACTION_GROUP_DEL = "group del";
    public static final String ACTION_GROUP_CODE = "group code";
    public static final String ACTION_DETAIL = "detail";

    public static final String ACTION_FILE_INFO = "file get info";
    public static final String ACTION_GROUP_ADD = "group add";

    public static final String ACTION_GET_RECORD_ERROR = "get_record_error";
    public static final String ACTION_GET_RECORD = "get record";
    public static final String ACTION_GET_GROUP_BY_CODE = "get group by code";
    public static final String ACTION_BIND_PHONE = "bind_phone";

    public static final String COLLECTION_SUCCESS = "collection_success";
    public static final String COLLECTION_FAILED = "collection_failed";
    public static final String OBTAIN_COLLECTION_SUCCESS = "obtain_collection_success";
    public static final String OBTAIN_COLLECTION_FAILED = "obtain_collection_failed";
    public static final String CANCEL_COLLECTION_FAILED = "cancel_collection_failed";
    public static final String CANCEL_COLLECTION_SUCCESS = "cancel_collection_success";
    public static final String GET_MY_COLLECTION_SUCCESS22 = "get_my_collection_success22";
    public static final String GET_MY_COLLECTION_FAILED = "get_my_collection_failed";
    public static final String GET_MY_COLLECTION_DETAIL_FAILED = "get_my_collection_detail_failed";
    public static final String GET_MY_COLLECTION_DETAIL_SUCCESS = "get_my_collection_detail_success";
    public static final String SC_CANCEL_COLLECTION_FAILED = "sc_cancel_collection_failed";
    public static final String SC_CANCEL_COLLECTION_SUCCESS = "sc_cancel_collection_success";
    public static final String SC_GET_MY_COLLECTION_SUCCESS22 = "sc_get_my_collection_success22";
    public static final String SC_GET_MY_COLLECTION_FAILED = "sc_get_my_collection_failed";
    public static final String SC_GET_MY_COLLECTION_DETAIL_FAILED = "sc_get_my_collection_detail_failed";
    public static final String SC_GET_MY_COLLECTION_DETAIL_SUCCESS = "sc_get_my_collection_detail_success";
    public static final String RECENT_BROWSE_SUCCESS = "recent_browse_success";
    public static final String RECENT_BROWSE_FAILED = "recent_browse_failed";
    public static final String SC_RECENT_BROWSE_SUCCESS = "sc_recent_browse_success";
    public static final String SC_RECENT_BROWSE_FAILED = "sc_recent_browse_failed";

    public static final String SELECT_TIME_HISTORYLESSON = "select_time_historylesson";
    public static final String PUNCH_CLOCK_REQUEST_SUCCESS = "punch_clock_request_success";
    public static final String PUNCH_CLOCK_REQUEST_FAIL = "punch_clock_request_fail";
    public static final String PUNCH_CLOCK_UPIME = "punch_clock_upime";
    public static final String ACTION_GET_BIR_CONTENT = "get_bir_content";

    public static final String ACTION_RESET_PWD_BY_EMAIL = "reset_pwd_by_email";

    public static final String ACTION_GET_LOCATIONPATH_FAIL = "get_locationpath_fail";
    public static final String ACTION_GET_LOCATIONPATH = "get_locationpath";

    public static final String ACTION_GET_ORG_GRADE = "get_org_grade";
    public static final String ACTION_GET_ORG_GRADE_FAIL = "get_org_grade_fail";
    public static final String ACTION_UPDATA_STU_GRADE = "updata_stu_grade";
    public static final String ACTION_UPDATA_STU_GRADE_FAIL = "updata_stu_grade_fail";
    public static final String ACTION_UPDATA_USER_INFO = "updata_user_info";
    public static final String ACTION_UPDATA_USER_INFO_FAIL = "updata_user_info_fail";

    public static final String ACTION_PUBLISH_ANSWER_SUCC = "publish_answer_succ";

    /**
     * Homework-checking results are all broadcast under this action: server errors, the
     * network-failure message and the special "2207" marker. Receivers must inspect the "pigai"
     * extra to tell them apart.
     */
    public static final String ACTION_CHECK_SUCC = "zy_pigai_succ";
    public static final String ACTION_SUBMIT_SUCC = "zy_submit_succ";
    public static final String ACTION_SUBMIT_FAIL = "zy_submit_fail";
    public static final String JOIN_EXP_CLASS_SUCCESS = "join_exp_class_success";//体验课加入成功
    public static final String JOIN_EXP_CLASS_FAILED = "join_exp_class_failed";//体验课加入失败

    public static final String ACTION_GET_GROUP_BY_TEACHER = "get_group_by_teacher";
    public static final String ACTION_GET_TEACHER_NAME = "get_teacher_name";
    public static final String ACTION_GET_EXPIRE_CLASS = "get_expire_class";

    public static final String ACTION_GET_RANDOM_CODE = "get_random_code";
    public static final String ACTION_GET_LIVECLASS_COVER = "get_liveclass_cover";//获取直播课图片
    public static final String ACTION_GET_LIVECLASS_COVER_FAIL = "get_liveclass_cover_fail";//获取直播课图片失败

    public static final String ACTION_GET_LIVECLASS = "get_liveclass";
    public static final String ACTION_GET_LIVEINFO = "get_liveinfo";
    public static final String ACTION_GET_USERINFO = "get_user_info";

    public static final String ACTION_GET_SCORE = "get_score";
    public static final String ACTION_GET_MYCOUPONS = "get_mycoupons";
    public static final String ACTION_GET_MYCOUPON_NEWS = "get_mycoupon_news";
    public static final String ACTION_GET_TEACHERGROUPNUM = "get_teachergroupnum";

    public static final String ACTION_GET_XFILE_GROUP = "get_xfile_group";
    public static final String ACTION_GET_XFILE_GROUP_INFO = "get_xfile_group_info";

    public static final String ACTION_QA_ERROR = "get_qa_error";
    public static final String ACTION_QA_DETAIL_ERROR = "get_qa_detail_error";
    public static final String ACTION_QA_SUCCESS = "get_qa_success";
    public static final String ACTION_GET_QALIST = "get_qa_list";
    public static final String ACTION_GET_QALIST_SEARCH = "get_qa_search_list";

    public static final String ACTION_QA_LIST_ERROR = "deal_qa_error_stu_list";
    public static final String ACTION_QA_LIST_ERROR_SEARCH = "deal_qa_error_stu_list_search";
    public static final String ACTION_QA_SEARCH_NULL = "qa_search_null";
    public static final String ACTION_GET_QUSETION = "get_question";
    public static final String ACTION_GET_QADETAIL = "get_qa_detail";
    public static final String ACTION_GET_FIRET_QASTATUS = "get_first_qa_status";
    public static final String ACTION_QA_QUOTE_ERROR = "qa_quote_error";
    public static final String ACTION_QA_QUOTE_SUCCESS = "qa_quote_success";
    public static final String ACTION_GET_PROGRESS = "get_progress";
    public static final String ACTION_GET_PROGRESS_FAIL = "get_progress_fail";
    public static final String ACTION_SEND_MSG = "send_msg";
    public static final String ACTION_GET_SEND_MSG = "get_send_msg";
    public static final String ACTION_GET_RECEIVE_MSG = "get_receive_msg";
    public static final String ACTION_DEL_MSG = "del_msg";
    public static final String ACTION_GET_UPDATENUMS = "get_updatenums";

    public static final String ACTION_GET_ORGSETTING = "get_orgsetting";

    public static final String ACTION_GET_WEEKPAPER = "get_weekpaper";
    public static final String ACTION_GET_WEEKPAPER_ERROR = "get_weekpaper_error";

    public static final String ACTION_UPLOAD_HEADER_SUCC = "upload_header_succ";
    public static final String ACTION_UPLOAD_HEADER_FAIL = "upload_header_fail";

    public static final String HIDE_QA = "hide_qa";

    /** 应用内广播的签名级权限：Android 13 以前注册的接收器只收本应用（同签名）发出的广播 */
    public static final String BROADCAST_PERMISSION = "com.briretix.student.lib.permission.BROADCAST";

    /**
     * Server result code that callers treat as "client interface too old". Together with
     * TOKEN_ERROR it gates the calls to dealError.
     */
    public static final int OLD_INTERFACE = 9;

    /**
     * Lazily created instance returned by getService(); it is null until the first call.
     */
    static DataService service;

    /**
     * Deduplicated question-and-answer threads from the last successful getQaList. Receivers of
     * ACTION_GET_QALIST read this list directly, since the broadcast carries no data.
     */
    public ArrayList<QAListEntity> dataNew = new ArrayList<QAListEntity>();
    /**
     * Subset of dataNew whose thread status has the TEACHER_REPLIED bit clear. setDataNew rebuilds
     * it after every successful list load.
     */
    public ArrayList<QAListEntity> dataNewQ = new ArrayList<QAListEntity>();
    /**
     * Subset of dataNew whose thread status has the TEACHER_REPLIED bit set. setDataNew rebuilds
     * it together with dataNewQ, so the two lists together hold every entry of dataNew.
     */
    public ArrayList<QAListEntity> dataNewA = new ArrayList<QAListEntity>();
    /**
     * Bit mask tested against a thread's status. A status of 3 gives 3 & 1 = 1, so the thread
     * counts as answered; a status of 2 gives 0, so it counts as a question.
     */
    final static int TEACHER_REPLIED = 1;
    public final static int TOKEN_ERROR = 2;

    /**
     * Integer-keyed map that clear() empties. Within this class only clear() touches it.
     */
    HashMap<Integer, Object> dataD = new HashMap<Integer, Object>();
    HashMap<Integer, Object> dataNewD = new HashMap<Integer, Object>();
    /**
     * Cache from group id to the parsed response of the group-student endpoint. getGroupStudent
     * and the isStudentInGroup overloads fill it; removeStudnet and clear() evict from it. It is a
     * plain HashMap, and callbacks write to it from OkHttp threads.
     */
    HashMap<Integer, HttpResp> groupMap = new HashMap<Integer, HttpResp>();

    /**
     * Builds the single OkHttp client: a per-host cookie jar, a pool of up to 5 idle connections
     * kept for 30 seconds, 600-second connect, read and write timeouts, and a TLS socket factory
     * tied to the platform's default trust manager.
     */
    private DataService() {
        X509TrustManager trustManager = defaultTrustManager();

        // The jar keeps only the cookie list from the latest response per host. A response that
        // sets cookie B for a host drops an earlier cookie A for that host, because the list is
        // replaced rather than merged.
        CookieJar cookieJar = new CookieJar() {
            // Stores the list under the bare host name. Cookies for a.example and b.example are
            // kept apart even when path and port differ.
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                String domain = httpUrl.host();
                cookieStore.put(domain, list);
            }

            // Returns the cookies saved for the request's host. Paths, expiry and secure flags are
            // not filtered here.
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                String domain = httpUrl.host();

                List<Cookie> targetList = cookieStore.get(domain);

                // Unknown hosts get a fresh empty list, because OkHttp expects a non-null result
                // from loadForRequest.
                if (targetList == null) {
                    targetList = new ArrayList<>();
                }
                return targetList;
            }
        };

        // Five idle connections kept alive for 30 seconds; after that an idle socket is evicted
        // and the next call reconnects.
        ConnectionPool pool = new ConnectionPool(5, 30, TimeUnit.SECONDS);
        // The same X509TrustManager is given both to the SSL socket factory and to OkHttp, so that
        // OkHttp's certificate chain cleaning uses the trust roots the factory uses.
        httpClient = new OkHttpClient.Builder().
                readTimeout(600, TimeUnit.SECONDS).writeTimeout(600, TimeUnit.SECONDS).
                connectTimeout(600, TimeUnit.SECONDS).cookieJar(cookieJar).connectionPool(pool).
                sslSocketFactory(new SSL(trustManager), trustManager).build();
        // Caps the dispatcher at 15 concurrent asynchronous calls in total. Further enqueue calls
        // wait in the dispatcher's queue until a running call finishes.
        httpClient.dispatcher().setMaxRequests(15);
    }

    /**
     * 系统默认的证书校验
     */
    private static X509TrustManager defaultTrustManager() {
        // Asks the platform for its default trust algorithm and initializes it with a null
        // KeyStore, which selects the system's installed CA certificates.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Returns the first manager that handles X.509 certificates. Any other trust managers
            // the factory provides are skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Algorithm or key store errors are rethrown unchecked, so the constructor, and
            // therefore getService(), fails rather than building a client without TLS verification
            // settings.
            throw new IllegalStateException(e);
        }
        // Reached only when the factory returned no X.509 manager at all.
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * Exposes the shared client so that other code can issue requests with the same cookies, pool
     * and TLS settings.
     */
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards. Creation is
     * not synchronized, so callers should make the first call from one thread.
     */
    public static DataService getService() {
        if (service == null) {
            service = new DataService();
        }
        return service;
    }

    /**
     * Forgets the cached group student lists, so the next isStudentInGroup call fetches fresh
     * data. The question-and-answer lists are left untouched.
     */
    public void clear() {
        this.dataD.clear();
        this.groupMap.clear();
    }

    /**
     * Wraps the given context so that every broadcast this class sends is pinned to the app's own
     * package name. Other apps' receivers therefore never get these intents. Call it once before
     * issuing requests.
     */
    public void init(Context context) {
        mContext = new ContextWrapper(context) {
            @Override
            public void sendBroadcast(Intent intent) {
                // setPackage limits delivery to receivers inside this package. This also lets
                // manifest-declared receivers in the app accept the otherwise implicit intent.
                intent.setPackage(getPackageName());
                super.sendBroadcast(intent);
            }
        };
    }

    /**
     * 重置学生密码
     *
     * @param token
     * @param sid
     */
    public void resetStudentPwd(String token, int sid) {
        // JSONObject.put declares a checked JSONException even though string and int values cannot
        // trigger it here; the empty catch only satisfies the compiler.
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("studentId", sid);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/resetstudentpwd").post(body).build();
        // The result is parsed as HttpResp by MyCallback and broadcast under
        // ACTION_RESETPWD_STUDENT in the "data" extra. A network failure produces an HttpResp
        // built with -1 instead.
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_RESETPWD_STUDENT));
    }

    /**
     * 获取手机号码
     *
     * @param loginName 用户帐号
     */
    public void getMobile(String loginName) {
        JSONObject p = new JSONObject();
        try {
            p.put("loginName", loginName);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/nc/getMobile").post(body).build();
        // Uses a plain Callback rather than MyCallback, so receivers get the raw response text, or
        // the exception message on failure, in the same "mobileInfo" extra. They must parse it to
        // tell the two apart.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_MOBILE).putExtra("mobileInfo", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is forwarded whatever the HTTP status, so a 500 page also arrives as
                // "mobileInfo" text.
                String jsonData = response.body().string();
                mContext.sendBroadcast(new Intent(ACTION_GET_MOBILE).putExtra("mobileInfo", jsonData));
            }
        });
    }

    /**
     * 获取体验课(加入录播课也调的这个接口)
     *
     * @param code 加入码
     */
    public void getExpClass(String code) {
        JSONObject p = new JSONObject();
        try {
            p.put("code", code);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/nc/joinWithCode").post(body).build();
        // Failure and success use different actions here; only the success intent carries the
        // "joinExpClass" extra with the server's raw reply.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(JOIN_EXP_CLASS_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The server's own result code is not checked: a rejected join code still produces
                // JOIN_EXP_CLASS_SUCCESS, and receivers must read the code from the JSON text.
                String joinResult = response.body().string();
                mContext.sendBroadcast(new Intent(JOIN_EXP_CLASS_SUCCESS).putExtra("joinExpClass", joinResult));
            }
        });
    }

    /**
     * 直播服务器动态获取地址
     *
     * @param token
     * @param eid
     */
    public void getTestAddr(String token, int eid) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("externalUserId", eid);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/external/g10/testAddr").post(body).build();
        // Passing TestAddr.class makes MyCallback deserialize into that type. MyCallback then
        // casts the result to HttpResp, so TestAddr has to be assignable to HttpResp or the
        // callback throws ClassCastException.
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_GET_TESTADDR, TestAddr.class));
    }

    /**
     * 删除学生
     *
     * @param token
     * @param groupId
     * @param studentId
     */
    public void removeStudnet(String token, int groupId, int studentId) {
        // Evicts the cached student list for this group before the removal is even sent. The next
        // isStudentInGroup call for it then refetches instead of answering from stale data.
        groupMap.remove(groupId);

        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("groupId", groupId);
            p.put("studentId", studentId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/removestudent").post(body).build();
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_REMOVE_STUDENT));
    }

    /**
     * 删除组群
     *
     * @param token
     * @param groupid
     */
    public void delGroup(String token, int groupid) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("groupId", groupid);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/delgroup").post(body).build();
        // The cached groupMap entry for this group is kept; callers that delete a group and then
        // query membership should call clear() to drop it.
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_GROUP_DEL));
    }

    /**
     * 设置学生备注
     *
     * @param token
     * @param studentid
     * @param bz
     */
    public void setStudentBz(String token, int studentid, String bz) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("studentId", studentid);
            p.put("bz", bz);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/updatestudentbz").post(body).build();
        // The note is sent as given; a null bz makes JSONObject.put remove the key, so the server
        // receives no "bz" field at all.
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_SET_STUDENT_BZ));
    }

    /**
     * 当群组是有效并该学生在群组中
     *
     * @param token
     * @param sId
     * @param groupId
     * @param callback
     */
    public void isStudentInGroupWhenGroupIsValid(final String token, final int sId, final int groupId,
                                                 final StudentInGroupWhenGroupIsValidCallback callback) {
        // Runs on a new Thread because it uses the blocking getGroupInfoByGroupId and
        // getStudentsByGroupId calls. The callback is invoked on that background thread, not the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // First request: group info. If the HTTP status is not successful or the code
                    // is not 0, isGroupValid stays false and the student lookup is skipped.
                    Response resp = getGroupInfoByGroupId(token, groupId);
                    boolean isGroupValid = false;//保存是否过期了
                    if (resp.isSuccessful()) {
                        String bodStr = resp.body().string();
                        JSONObject obj = new JSONObject(bodStr);
                        // getInt throws if "code" is missing or not numeric; the outer catch then
                        // reports (false, false).
                        if (obj.getInt("code") == 0) {
                            JSONArray objArray = obj.getJSONArray("obj");
                            // A single valid entry is enough: the loop does not break, and later
                            // expired entries cannot reset the flag to false. With entries ending
                            // at now-1000 and now+5000 ms, the group counts as valid.
                            for (int i = 0; i < objArray.length(); i++) {
                                JSONObject objItem = objArray.getJSONObject(i);
                                TeacherGroupEntity tgEntity = gson.fromJson(objItem.toString(), TeacherGroupEntity.class);
                                long currentTime = System.currentTimeMillis();
                                long expireTime = tgEntity.getActiveEndMs();
                                //如果当前时间小于等于过期时间则标记是有效的
                                if (currentTime <= expireTime) {
                                    // Equality counts as valid: an activeEndMs exactly equal to
                                    // the current millisecond still passes.
                                    isGroupValid = true;
                                }
                            }
                        }
                    }
                    // Stays false when the group is expired, when the student request fails, or
                    // when the id is not found.
                    Boolean b = false;
                    //如果群组是有效的则说明该群组没有过期
                    if (isGroupValid) {
                        // Only for a valid group is the member list fetched. It is not stored in
                        // groupMap, so this path neither reads nor fills the cache.
                        Response studentsResp = getStudentsByGroupId(token, groupId);
                        if (studentsResp.isSuccessful()) {
                            String jsonData = studentsResp.body().string();

                            HttpResp jsonResp = gson.fromJson(jsonData, HttpResp.class);

                            // The cast to Student assumes HttpResp.getStudents() yields Student
                            // objects. Linear scan, stopping at the first matching id.
                            for (int i = 0; i < jsonResp.getStudents().size(); i++) {
                                Student s = (Student) jsonResp.getStudents().get(i);
                                if (s.getId() == sId) {
                                    b = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Reports both flags together: (true, true) means a live group containing the
                    // student, and (false, true) means a live group without the student.
                    callback.inGroupOrGroupExits(b,isGroupValid);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including network errors, JSON parsing errors or a null
                    // student list, collapses to (false, false), which looks like an expired group
                    // to the caller.
                    callback.inGroupOrGroupExits(false,false);
                }
            }
        }.start();
    }

    /**
     * 通过群组ID获取群组中所有的学生
     * @param token
     * @param groupId
     * @return
     * @throws Exception
     */
    public Response getStudentsByGroupId(String token, int groupId) throws Exception {
        // Unlike most builders in this class, JSON errors propagate through the declared throws
        // clause instead of being swallowed.
        JSONObject p = new JSONObject();
        p.put("token", token);
        p.put("groupId", groupId);

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/getgroupstudent").post(body).build();
        // execute() blocks until the response arrives, so this must not run on Android's main
        // thread. The caller owns the returned Response and must read or close its body.
        Response resp = httpClient.newCall(request).execute();
        return resp;
    }

    /**
     * 通过群组ID获取群组信息
     * @param token
     * @param groupId
     * @return
     * @throws Exception
     */
    public Response getGroupInfoByGroupId(String token, int groupId) throws Exception {
        JSONObject p = new JSONObject();
        p.put("token", token);
        // The group id is sent under "ids" as a single number; the response parsed above holds an
        // "obj" array of group entries.
        p.put("ids", groupId);

        RequestBody body = RequestBody.create(JSON, p.toString());
        // Unlike the other group endpoints, the path starts with "/" under a different prefix, so
        // the configured server base decides whether a double slash appears.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "/gt/servlet/group/groupInfo").post(body).build();
        // Blocking call; the same threading and ownership rules as getStudentsByGroupId apply.
        Response resp = httpClient.newCall(request).execute();
        return resp;
    }

    /**
     * 是否为该组群的学生
     *
     * @param token    token
     * @param sId     学生Id
     * @param groupId 组群Id
     */
    public void isStudentInGroup(final String token, final int sId, final int groupId,
                                 final DataCallback callbcak) {
        // Cache miss: fetch asynchronously, store, then answer. Cache hit: answer synchronously on
        // the caller's thread. The callback can therefore run on either the caller's thread or an
        // OkHttp thread.
        if (groupMap.get(groupId) == null) {
            // MyCallback("") keeps the inherited onFailure, so a network failure broadcasts an
            // intent with an empty action and the DataCallback is never called.
            getGroupStudent(token, groupId, new MyCallback("") {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String jsonData = response.body().string();

                    HttpResp jsonResp = gson.fromJson(jsonData, HttpResp.class);

                    // The parsed response is cached before the lookup, so a second query for
                    // another student in the same group costs no request.
                    groupMap.put(groupId, jsonResp);

                    boolean b = isStudentInGroup(sId, groupMap.get(groupId));

                    // callbcak may be null; the fetch still fills the cache, which makes a
                    // null-callback call work as a prefetch.
                    if (callbcak != null) {
                        callbcak.isStudentInGroup(b);
                    }
                }
            });
        } else {
            // Answers straight from the cache, so membership changes made elsewhere are not seen
            // until the entry is removed.
            boolean b = isStudentInGroup(sId, groupMap.get(groupId));

            if (callbcak != null) {
                callbcak.isStudentInGroup(b);
            }
        }

    }

    /**
     * 是否为该组群的学生
     *
     * @param token
     * @param sId
     * @param groupId
     */
    public void isStudentInGroup(final String token, final int sId, final int groupId) {
        // Same cache-then-fetch flow as the callback overload above, but the answer goes out as an
        // ACTION_GROUP_IS_STUDENT_IN broadcast with a boolean "data" extra.
        if (groupMap.get(groupId) == null) {
            getGroupStudent(token, groupId, new MyCallback("") {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String jsonData = response.body().string();

                    HttpResp jsonResp = gson.fromJson(jsonData, HttpResp.class);

                    groupMap.put(groupId, jsonResp);

                    boolean b = isStudentInGroup(sId, groupMap.get(groupId));

                    // A failed request broadcasts only the inherited empty-action intent, so
                    // receivers of ACTION_GROUP_IS_STUDENT_IN get nothing in that case.
                    mContext.sendBroadcast(new Intent(ACTION_GROUP_IS_STUDENT_IN).putExtra("data", b));
                }
            });
        } else {
            boolean b = isStudentInGroup(sId, groupMap.get(groupId));

            // Cache hit: the broadcast is sent synchronously from the caller's thread.
            mContext.sendBroadcast(new Intent(ACTION_GROUP_IS_STUDENT_IN).putExtra("data", b));
        }
    }

    /**
     * Returns true on the first student whose id equals sId. An empty list, a null list or a null
     * response all yield false: the last two through the caught exception.
     */
    private boolean isStudentInGroup(int sId, HttpResp jsonResp) {
        try {
            List<Student> students = jsonResp.getStudents();

            for (int i = 0; i < students.size(); i++) {
                Student s = students.get(i);
                if (s.getId() == sId) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Catches the NullPointerException from a null jsonResp or null student list, so a
            // failed parse reads as "not in group".
            return false;
        }

        return false;
    }

    /**
     * 获取群组的学生
     *
     * @param token
     * @param groupId
     * @param callback
     */
    public void getGroupStudent(String token, int groupId, MyCallback callback) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("groupId", groupId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/getgroupstudent").post(body).build();
        // The caller's MyCallback decides both the broadcast action and any extra handling; this
        // overload only builds and enqueues the request.
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * 获取群组的学生
     *
     * @param token
     * @param groupId
     */
    public void getGroupStudent(final String token, final int groupId) {
        // Overrides MyCallback.onResponse to broadcast the parsed list and cache it, while keeping
        // MyCallback.onFailure, which broadcasts an HttpResp built with -1 under
        // ACTION_GROUP_GET_STUDENT.
        getGroupStudent(token, groupId, new MyCallback(ACTION_GROUP_GET_STUDENT) {
            public void onResponse(Call call, final Response response) throws IOException {
                String jsonData = response.body().string();
                logger.debug(jsonData);
                HttpResp r = gson.fromJson(jsonData, HttpResp.class);

                // action is the field inherited from MyCallback, here ACTION_GROUP_GET_STUDENT.
                mContext.sendBroadcast(new Intent(action).putExtra("data", r));
                // The cache is filled after the broadcast, so a receiver that immediately calls
                // isStudentInGroup can still miss the cache and trigger a second fetch.
                groupMap.put(groupId, r);
            }
        });
    }

    /**
     * 修改组群
     *
     * @param token
     * @param groupId
     * @param questionPerDay
     * @param questionTotal
     */
    public void updateGroup(String token, int groupId, int questionPerDay, int questionTotal) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("groupId", groupId);

            // Sends only the two quota fields. The other updateGroup overloads send name and
            // remarks, or activeEnd, to the same endpoint, and all three report under
            // ACTION_GROUP_UPDATE.
            p.put("questionPerDay", questionPerDay);
            p.put("questionTotal", questionTotal);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/updategroup").post(body).build();
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_GROUP_UPDATE));
    }


    /**
     * 修改组群
     *
     * @param token
     * @param groupId
     * @param groupName
     * @param groupRemarks
     */
    public void updateGroup(String token, int groupId, String groupName, String groupRemarks) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("groupId", groupId);

            p.put("groupName", groupName);
            p.put("groupRemarks", groupRemarks);

            // addGroup sends the same isCheckRepeat flag of 1 with its name fields; the quota-only
            // and date-only updates omit it.
            p.put("isCheckRepeat", 1);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/updategroup").post(body).build();
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_GROUP_UPDATE));
    }

    /**
     * 修改组群
     *
     * @param activeEnd 有效期结束时间
     */
    public void updateGroup(String token,int groupId,String activeEnd){
        JSONObject p=new JSONObject();
        try {
            p.put("token",token);
            p.put("groupId",groupId);
            // activeEnd is passed through as a string in whatever format the caller uses; no
            // parsing or validation happens here.
            p.put("activeEnd",activeEnd);
        }catch (Exception e){

        }
        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/updategroup").post(body).build();
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_GROUP_UPDATE));
    }

    /**
     * 通过加入码获取组群
     *
     * @param token
     * @param groupCode
     */
    public void getGroupByCode(String token, String groupCode) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("groupCode", groupCode);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/getgroupbycode").post(body).build();
        // The group found by code arrives as an HttpResp in the "data" extra of
        // ACTION_GET_GROUP_BY_CODE, or an HttpResp built with -1 on network failure.
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_GET_GROUP_BY_CODE));
    }

    /**
     * 增加组群
     *
     * @param token
     * @param groupName
     * @param groupRemarks
     * @param activeBegin
     * @param activeEnd
     * @param questionPerDay 每日提问上限
     * @param questionTotal  总提问上限
     */
    public void addGroup(String token, String groupName, String groupRemarks, String activeBegin, String activeEnd, int questionPerDay, int questionTotal) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);

            p.put("groupName", groupName);
            p.put("groupRemarks", groupRemarks);
            p.put("activeBegin", activeBegin);
            p.put("activeEnd", activeEnd);
            // Sent on creation as well, together with the date range and both question quotas.
            p.put("isCheckRepeat", 1);
            p.put("questionPerDay", questionPerDay);
            p.put("questionTotal", questionTotal);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/creategroup").post(body).build();
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_GROUP_ADD));
    }

    /**
     * 加入组群
     *
     * @param token
     * @param groupCode
     */
    public void joinGroup(String token, String groupCode) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);

            p.put("groupCode", groupCode);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/joingroup").post(body).build();
        // Joining does not touch groupMap, so a cached student list for the joined group stays
        // stale until clear() or removeStudnet evicts it.
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_JOIN_GROUP));
    }

    /**
     * 获取文件信息
     *
     * @param token
     * @param fileId
     */
    public void getFileInfo(String token, String fileId) {
        JSONObject p = new JSONObject();
        try {
            p.put("fileId", fileId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        // Unlike the token-in-body endpoints above, the token travels in the access-token header
        // and the body holds only fileId.
        Request request = new Request.Builder().addHeader("access-token", token).url(BriretixProp.getThrift_server() + "yxt/servlet/file/getfileinfo").post(body).build();
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_FILE_INFO));
    }

    /**
     * 获取加入码
     *
     * @param token
     */
    public void getGroupCode(String token, int groupId) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("groupId", groupId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/getgroupcode").post(body).build();
        // The join code arrives inside the HttpResp "data" extra of ACTION_GROUP_CODE.
        httpClient.newCall(request).enqueue(new MyCallback(ACTION_GROUP_CODE));
    }

    /**
     * 获取课堂记录
     *
     * @param dateFrom 开始时间
     * @param dateTo   结束时间
     */
    public void getRecord(String token, int psize, int pstart, long dateFrom, long dateTo) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("pageSize", psize);
            p.put("pageStart", pstart);
            p.put("dateFrom", dateFrom);
            p.put("dateTo", dateTo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/record/getRecord").post(body).build();
        // A plain Callback: success forwards the raw body under ACTION_GET_RECORD in "data", and
        // failure sends ACTION_GET_RECORD_ERROR with no extras.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.error(e);
                mContext.sendBroadcast(new Intent(ACTION_GET_RECORD_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                logger.debug(jsonData);

                // The server's result code is not inspected, so token errors reach
                // ACTION_GET_RECORD receivers as ordinary JSON text.
                mContext.sendBroadcast(new Intent(ACTION_GET_RECORD).putExtra("data", jsonData));
            }
        });
    }

    /**
     * 绑定手机
     *
     * @param token
     * @param mobile
     * @param randomcode
     */
    public void bindPhone(String token, String mobile, String randomcode) {
        JSONObject p = new JSONObject();
        try {
            p.put("phone", mobile);
            p.put("smsCode", randomcode);
            p.put("type", "bind");
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        // The token goes in the access-token header, and the fixed type "bind" matches the type
        // getRandomCode sends when requesting the SMS code.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "briretix/servlet/json/bindPhone").addHeader("access-token", token).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_BIND_PHONE).putExtra("bindPhone", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                mContext.sendBroadcast(new Intent(ACTION_BIND_PHONE).putExtra("bindPhone", jsonData));
            }
        });
    }

    //匹配原始数据
    private void setDataNew(List<QAListEntity> list) {
        // Copies the new page over the old contents; earlier pages are not kept, so dataNew always
        // reflects only the last successful load.
        dataNew.clear();
        dataNew.addAll(list);
        //item去重
        if (dataNew.size() >= 2) {
            int tid = dataNew.get(0).getThread().getId();
            // The loop re-reads size() on every pass, so shrinking the list during iteration is
            // handled.
            for (int i = 1; i < dataNew.size(); i++) {
                QAListEntity item = dataNew.get(i);
                int id = item.getThread().getId();
                if (tid == id) {
                    // Stepping i back after a removal makes the loop re-examine the element that
                    // slid into this index.
                    dataNew.remove(i);
                    i--;
                } else {
                    tid = id;
                }
            }
        }

        // Both partitions are rebuilt from scratch after deduplication, so together they always
        // hold exactly the entries of dataNew.
        dataNewQ.clear();
        dataNewA.clear();
        for (int i = 0; i < dataNew.size(); i++) {
            // The mask leaves 0 or 1, so comparing with 1 tests the TEACHER_REPLIED bit alone;
            // other status bits do not affect the split.
            if ((dataNew.get(i).getThread().getStatus() & TEACHER_REPLIED) == 1) {
                dataNewA.add(dataNew.get(i));
            } else {
                dataNewQ.add(dataNew.get(i));
            }
        }
    }

    /**
     * 获取问答列表
     *
     * @param token
     * @param start
     * @param len
     */
    public void getQaList(String token, int start, int len) {
        // -1 is the status sent when the caller does not filter. Its meaning to the server is not
        // visible here.
        getQaList(token, start, len, -1);
    }

    /**
     * 获取问答列表
     *
     * @param token
     * @param start
     * @param len
     * @param status
     */
    public void getQaList(String token, int start, int len, int status) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("start", start);
            p.put("len", len);
            // The status is always sent, including the -1 default from the three-argument
            // overload.
            p.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/qa/getQAthreadForM").post(body).build();
        // On success this callback replaces the shared lists and then sends two data-less
        // broadcasts. Receivers must read dataNew, dataNewQ or dataNewA themselves, which are
        // written on the OkHttp thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_LIST_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                QAListResponse qaResp = new QAListResponse(jsonData);
                // QAListResponse parses the body; its code decides between updating the lists,
                // dealError, or ACTION_QA_LIST_ERROR.
                if (qaResp.code == 0) {
                    if (qaResp.qaListEntityList.size() > 0) {
                        // Lists are updated before the broadcasts go out, so receivers see the new
                        // data when they handle ACTION_GET_QALIST.
                        setDataNew(qaResp.qaListEntityList);
                        mContext.sendBroadcast(new Intent(ACTION_GET_QALIST));
                        mContext.sendBroadcast(new Intent(ACTION_GET_QUSETION));
                    } else {
                        // An empty result clears all three lists and still sends both broadcasts,
                        // so screens can show an empty state instead of old threads.
                        dataNew.clear();
                        dataNewQ.clear();
                        dataNewA.clear();
                        mContext.sendBroadcast(new Intent(ACTION_GET_QALIST));
                        mContext.sendBroadcast(new Intent(ACTION_GET_QUSETION));
                    }
                } else if (qaResp.code == TOKEN_ERROR || qaResp.code == OLD_INTERFACE) {
                    // Token and version codes skip both list broadcasts. Screens waiting for
                    // ACTION_GET_QALIST get only the global "token error" or "old_interface"
                    // intent.
                    dealError(qaResp.code);
                } else {
                    // Any other non-zero code leaves the previous lists in place.
                    mContext.sendBroadcast(new Intent(ACTION_QA_LIST_ERROR));
                }
            }
        });
    }

    /**
     * 搜索问答列表
     *
     * @param token
     * @param name
     * @param start
     * @param len
     */
    public void getQaListSearch(String token, String name, int start, int len) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("name", name);
            p.put("start", start);
            p.put("len", len);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        // Same endpoint as getQaList, with a "name" filter and no status. The results are never
        // written to the shared lists.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/qa/getQAthreadForM").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_LIST_ERROR_SEARCH));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                QAListResponse qaResp = new QAListResponse(jsonData);
                // Three outcomes: results as a Serializable extra, ACTION_QA_SEARCH_NULL for an
                // empty match, or ACTION_QA_LIST_ERROR_SEARCH for other errors.
                if (qaResp.code == 0) {
                    if (qaResp.qaListEntityList.size() > 0) {
                        // The cast assumes QAListResponse holds a serializable List implementation
                        // such as ArrayList; otherwise the cast throws and nothing is broadcast.
                        mContext.sendBroadcast(new Intent(ACTION_GET_QALIST_SEARCH).putExtra("data", (Serializable) qaResp.qaListEntityList));
                    } else {
                        // An empty search gets its own action, separate from errors, so the screen
                        // can say "no results" rather than "failed".
                        mContext.sendBroadcast(new Intent(ACTION_QA_SEARCH_NULL));
                    }
                } else if (qaResp.code == TOKEN_ERROR || qaResp.code == OLD_INTERFACE) {
                    dealError(qaResp.code);
                } else {
                    mContext.sendBroadcast(new Intent(ACTION_QA_LIST_ERROR_SEARCH));
                }
            }
        });
    }

    /**
     * 获取第一条问答的状态
     *
     * @param token
     * @param start
     * @param len
     */
    public void getQaFirst(String token, int start, int len) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("start", start);
            p.put("len", len);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/qa/getQAthreadForM").post(body).build();
        // Silent on every failure path: network errors are only logged, and an error code or empty
        // list sends nothing.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                QAListResponse qaResp = new QAListResponse(response.body().string());
                // Only entry 0 is broadcast. A caller passing start 0 and len 1 gets the newest
                // thread's status without downloading a full page.
                if (qaResp.code == 0 && qaResp.qaListEntityList.size() > 0) {
                    mContext.sendBroadcast(new Intent(ACTION_GET_FIRET_QASTATUS).putExtra("data", qaResp.qaListEntityList.get(0)));
                }
            }
        });
    }

    /**
     * 提问
     *
     * @param token
     * @param qaType
     * @param groupId
     * @param duration
     * @param topic
     * @param teacherId
     * @param teacherName
     * @param studentId
     * @param gId
     * @param zipPath   压缩包路径
     * @param thumbPath 缩略图路径
     */
    public void askQuestion(String token, int qaType, int groupId, float duration, String topic, int teacherId, String teacherName, int studentId, int gId, String zipPath,
                            String thumbPath) {
        // File-backed bodies stream from disk while the request is written, so the thumbnail and
        // zip must still exist until the upload finishes, not just when this method returns.
        RequestBody thumbBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(thumbPath));
        RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));
        // Numeric fields are turned into strings with "" +, so the float duration 12.5 is sent as
        // "12.5" and 12.0 as "12.0".
        MultipartBody mbody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("qaType", "" + qaType)
                .addFormDataPart("groupId", "" + groupId)
                .addFormDataPart("duration", "" + duration)
                .addFormDataPart("topic", topic)
                .addFormDataPart("teacherId", "" + teacherId)
                .addFormDataPart("teacherName", teacherName)
                .addFormDataPart("studentId", "" + studentId)
                .addFormDataPart("gId", "" + gId)
                .addFormDataPart("file", "thumbnail.jpg", thumbBody)
                .addFormDataPart("zip", "p403.zip", zipBody)
                .build();

        // Question uploads use multipart with the token in the access-token header. askQuestion,
        // teacherReply and questionAgain all post to this same path and differ only in their form
        // fields.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/uploadqa").addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                try {
                    // optInt returns 0 when "code" is missing, so a JSON body without a code
                    // counts as success.
                    int code = new JSONObject(response.body().string()).optInt("code");
                    if (code == 0) {
                        mContext.sendBroadcast(new Intent(ACTION_QA_SUCCESS));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
                    }
                } catch (JSONException e) {
                    // A non-JSON body ends here with no broadcast, so the screen hears neither
                    // ACTION_QA_SUCCESS nor ACTION_QA_ERROR.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 老师回复
     *
     * @param token
     * @param qaType
     * @param groupId
     * @param duration
     * @param studentId
     * @param status
     * @param qaId
     * @param studentName
     * @param fileName
     * @param zipPath   压缩包路径
     * @param thumbPath 缩略图路径
     */
    public void teacherReply(String token, int qaType, String groupId, float duration, int studentId, int status, int qaId, String studentName, String fileName,
                             String zipPath, String thumbPath) {
        // Same streaming rule as askQuestion: both files are read while the request is being sent.
        RequestBody thumbBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(thumbPath));
        RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));
        // groupId is a String in this overload and is still prefixed with "", so a null value is
        // sent as the text "null".
        MultipartBody mbody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("qaType", "" + qaType)
                .addFormDataPart("groupId", "" + groupId)
                .addFormDataPart("duration", "" + duration)
                .addFormDataPart("studentId", "" + studentId)
                .addFormDataPart("status", "" + status)
                .addFormDataPart("qaId", "" + qaId)
                .addFormDataPart("studentName", studentName)
                .addFormDataPart("fileName", fileName)
                .addFormDataPart("file", "thumbnail.jpg", thumbBody)
                .addFormDataPart("zip", "p403.zip", zipBody)
                .build();

        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/uploadqa").addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                try {
                    int code = new JSONObject(response.body().string()).optInt("code");
                    Log.d("zh", "teacherReply:" + code);
                    if (code == 0) {
                        mContext.sendBroadcast(new Intent(ACTION_QA_SUCCESS));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取问答详情
     *
     * @param token
     * @param dirId
     */
    public void getQADetail(String token, String dirId) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("dirid", dirId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/qa/getFileCommonByQA").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_DETAIL_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                // QADetailResponse parses the body; the whole parsed object is put into the "data"
                // extra, so it must be Serializable or Parcelable for putExtra to accept it.
                QADetailResponse detailResp = new QADetailResponse(response.body().string());
                // resultCode, not the "code" field that other methods read, decides success here.
                if (detailResp.resultCode == 0) {
                    mContext.sendBroadcast(new Intent(ACTION_GET_QADETAIL).putExtra("data", detailResp));
                } else {
                    mContext.sendBroadcast(new Intent(ACTION_QA_DETAIL_ERROR));
                }
            }
        });
    }

    /**
     * 再次提问
     *
     * @param token
     * @param qaType
     * @param groupId
     * @param duration
     * @param studentId
     * @param qaId
     * @param qaThread
     * @param teacherName
     * @param teacherId
     * @param fileName
     * @param zipPath   压缩包路径
     * @param thumbPath 缩略图路径
     */
    public void questionAgain(String token, int qaType, String groupId, float duration, int studentId, int qaId, int qaThread, String teacherName, int teacherId, String fileName,
                              String zipPath, String thumbPath) {
        RequestBody thumbBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(thumbPath));
        RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));
        // Like teacherReply, the thread being continued is named by qaId and qaThread, and both
        // files stream during the upload.
        MultipartBody mbody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("qaType", "" + qaType)
                .addFormDataPart("groupId", "" + groupId)
                .addFormDataPart("duration", "" + duration)
                .addFormDataPart("studentId", "" + studentId)
                .addFormDataPart("qaId", "" + qaId)
                .addFormDataPart("qaThread", "" + qaThread)
                .addFormDataPart("teacherName", teacherName)
                .addFormDataPart("teacherId", "" + teacherId)
                .addFormDataPart("fileName", fileName)
                .addFormDataPart("file", "thumbnail.jpg", thumbBody)
                .addFormDataPart("zip", "p403.zip", zipBody)
                .build();

        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/uploadqa").addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                try {
                    int code = new JSONObject(response.body().string()).optInt("code");
                    Log.d("zh", "askQuestionAgain:" + code);
                    if (code == 0) {
                        mContext.sendBroadcast(new Intent(ACTION_QA_SUCCESS));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_QA_ERROR));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 引用回复
     *
     * @param token
     * @param threadId
     * @param duration
     * @param fileId
     */
    public void replyQuote(String token, int threadId, float duration, String fileId) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            // threadId and duration are sent as JSON strings here, for example "42" and "3.5",
            // whereas replyQuoteFile sends threadId as a number.
            p.put("threadId", "" + threadId);
            p.put("duration", "" + duration);
            p.put("fileId", fileId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        // Quote replies report under ACTION_QA_QUOTE_SUCCESS or ACTION_QA_QUOTE_ERROR, which
        // replyQuoteFile shares; receivers cannot tell which of the two sent them.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/bigDir/refQaF").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                try {
                    if (new JSONObject(response.body().string()).optInt("code") == 0) {
                        mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_SUCCESS));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_ERROR));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 引用文件回复
     *
     * @param token
     * @param threadId
     * @param fileId
     */
    public void replyQuoteFile(String token, int threadId, String fileId) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            // The numeric threadId becomes a JSON number, unlike replyQuote.
            p.put("threadId", threadId);
            p.put("fileId", fileId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        // The leading "/" in this path depends on how getThrift_server() ends; the other endpoints
        // here omit it.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "/yxt/servlet/refQaf").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                try {
                    if (new JSONObject(response.body().string()).optInt("code") == 0) {
                        mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_SUCCESS));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_QA_QUOTE_ERROR));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报补丁结果
     *
     * @param token
     * @param device
     * @param oVersion
     * @param patchVersion
     * @param patchCode
     */
    public void patchResult(String token, String device, String oVersion, String patchVersion, int patchCode) {
        Log.d("zh", "patchCode_" + patchCode);
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("device", device);
            p.put("oVersion", oVersion);
            p.put("patchVersion", patchVersion);
            p.put("patchCode", patchCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/androidPatchLog").post(body).build();
        // Fire-and-forget report: both outcomes are only logged, and nothing is broadcast.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
            }
        });
    }

    /**
     * 上传头像
     *
     * @param token
     * @param imagePath
     */
    public void upLoadHeader(String token, String imagePath) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(imagePath));
        // A single part named "file", also with filename "file". The file streams from imagePath
        // during the upload.
        MultipartBody mbody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "file", fileBody)
                .build();

        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "/yxt/servlet/user/updateHeadIcon").addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e.getMessage());
                mContext.sendBroadcast(new Intent(ACTION_UPLOAD_HEADER_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // On code 0 the new avatar address is read from the string "obj" and
                        // passed along. An absent obj yields "", which is still sent as success.
                        String headUrl = jsonObject.optString("obj", "");
                        mContext.sendBroadcast(new Intent(ACTION_UPLOAD_HEADER_SUCC).putExtra("data", headUrl));
                    } else if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        // Token and version errors send no ACTION_UPLOAD_HEADER_FAIL, so a screen
                        // waiting for the upload result only gets the global error intent.
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_UPLOAD_HEADER_FAIL));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交作业
     *
     * @param token
     * @param zipPath 压缩包路径
     * @param params  表单参数(json)
     */
    public void submitHomeWork(String token, String zipPath, String params) throws JSONException {
        // params is a JSON string holding both the form values and the target path. new
        // JSONObject(params) throws JSONException to the caller before anything is enqueued if the
        // text is not valid JSON.
        RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("zip", "zip", zipBody);
        // optString returns "" for a missing key, so each TextUtils.isEmpty check below leaves out
        // fields that are absent or blank. For example, {"title":"A","grade":""} adds only
        // "title".
        JSONObject p = new JSONObject(params);
        // Each optional field is copied under the same name; every value is sent as text, so a
        // numeric grade of 5 becomes "5".
        if (!TextUtils.isEmpty(p.optString("file"))) {
            builder.addFormDataPart("file", p.optString("file"));
        }
        if (!TextUtils.isEmpty(p.optString("groupId"))) {
            builder.addFormDataPart("groupId", p.optString("groupId"));
        }
        if (!TextUtils.isEmpty(p.optString("studentIds"))) {
            builder.addFormDataPart("studentIds", p.optString("studentIds"));
        }
        if (!TextUtils.isEmpty(p.optString("endTime"))) {
            builder.addFormDataPart("endTime", p.optString("endTime"));
        }
        if (!TextUtils.isEmpty(p.optString("duration"))) {
            builder.addFormDataPart("duration", p.optString("duration"));
        }
        if (!TextUtils.isEmpty(p.optString("nextTime"))) {
            builder.addFormDataPart("nextTime", p.optString("nextTime"));
        }
        if (!TextUtils.isEmpty(p.optString("submitOnline"))) {
            builder.addFormDataPart("submitOnline", p.optString("submitOnline"));
        }
        if (!TextUtils.isEmpty(p.optString("tag"))) {
            builder.addFormDataPart("tag", p.optString("tag"));
        }
        if (!TextUtils.isEmpty(p.optString("title"))) {
            builder.addFormDataPart("title", p.optString("title"));
        }
        if (!TextUtils.isEmpty(p.optString("zuoyesId"))) {
            builder.addFormDataPart("zuoyesId", p.optString("zuoyesId"));
        }
        if (!TextUtils.isEmpty(p.optString("type"))) {
            builder.addFormDataPart("type", p.optString("type"));
        }
        if (!TextUtils.isEmpty(p.optString("grade"))) {
            builder.addFormDataPart("grade", p.optString("grade"));
        }
        if (!TextUtils.isEmpty(p.optString("errNum"))) {
            builder.addFormDataPart("errNum", p.optString("errNum"));
        }
        if (!TextUtils.isEmpty(p.optString("correctNum"))) {
            builder.addFormDataPart("correctNum", p.optString("correctNum"));
        }
        if (!TextUtils.isEmpty(p.optString("noTimeOut"))) {
            builder.addFormDataPart("noTimeOut", p.optString("noTimeOut"));
        }
        if (!TextUtils.isEmpty(p.optString("bitStatus"))) {
            builder.addFormDataPart("bitStatus", p.optString("bitStatus"));
        }
        if (!TextUtils.isEmpty(p.optString("fileId"))) {
            builder.addFormDataPart("fileId", p.optString("fileId"));
        }
        if (!TextUtils.isEmpty(p.optString("refFiles"))) {
            builder.addFormDataPart("refFiles", p.optString("refFiles"));
        }
        MultipartBody mbody = builder.build();

        // The target path comes from params' "requireUrl"; when it is missing, the request goes to
        // the bare server base.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + p.optString("requireUrl")).addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_SUBMIT_FAIL).putExtra("finish_editor", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                Log.d("zh", "submitData_" + jsonData);
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    // Only TOKEN_ERROR is diverted here; OLD_INTERFACE and any other error code
                    // still go out as ACTION_SUBMIT_SUCC with the body, which receivers must
                    // check.
                    if (code == TOKEN_ERROR) {
                        dealError(code);
                    } else {
                        // Success and server-reported errors share this action and the
                        // "finish_editor" extra; network failure uses ACTION_SUBMIT_FAIL with the
                        // exception message under the same key.
                        mContext.sendBroadcast(new Intent(ACTION_SUBMIT_SUCC).putExtra("finish_editor", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打卡提交
     *
     * @param token
     * @param dirPath   音频和图片所在目录
     * @param plistFile info.plist文件,可为空
     * @param params    表单参数(json)
     */
    public void punch_clock_request(String token, String dirPath, File plistFile, String params) throws JSONException {
        // Reads the form values from params; optInt and optString return 0 or "" for missing keys,
        // so a params string without productId still sends "0".
        JSONObject p = new JSONObject(params);
        // Parsing errors in params propagate to the caller through the declared JSONException.
        int productId = p.optInt("productId");
        String xfgId = p.optString("xfgId");
        int isPublic = p.optInt("isPublic");
        String upimeId = p.optString("upimeId");
        String requireUrl = p.optString("requireUrl");
        String taskId = p.optString("taskId");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("productId", "" + productId);
        builder.addFormDataPart("xfgId", "" + xfgId);
        builder.addFormDataPart("isPublic", "" + isPublic);
        builder.addFormDataPart("taskId", "" + taskId);
        builder.addFormDataPart("upimeId", upimeId);
        // The plist part is optional; every other part comes from the directory scan below.
        if (plistFile != null) {
            builder.addFormDataPart("file", "info.plist", RequestBody.create(MediaType.parse("multipart/form-data"), plistFile));
        }
        // dirPath must name an existing directory: listFiles() returns null otherwise and the loop
        // throws NullPointerException before any request is made.
        for (File file : new File(dirPath).listFiles()) {
            String name = file.getName();
            // Files are sorted by extension: ".mp3" goes to repeated "audio" parts, while ".jpg"
            // and ".gif" or ".GIF" go to repeated "image" parts. The match is case-sensitive, so
            // "photo.JPG" and "a.MP3" are not uploaded.
            if (name.endsWith(".mp3")) {
                builder.addFormDataPart("audio", name, RequestBody.create(MediaType.parse("multipart/form-data"), file));
            } else if (name.endsWith(".jpg")) {
                builder.addFormDataPart("image", name, RequestBody.create(MediaType.parse("multipart/form-data"), file));
            } else if (name.endsWith(".gif") || name.endsWith(".GIF")) {
                // Any other file in the directory, such as a ".png" or ".txt", is left out of the
                // form.
                builder.addFormDataPart("image", name, RequestBody.create(MediaType.parse("multipart/form-data"), file));
            }
        }
        MultipartBody mbody = builder.build();

        // The access token goes in the header; the target path is taken from params' "requireUrl",
        // as in submitHomeWork.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + requireUrl).addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(PUNCH_CLOCK_REQUEST_FAIL).putExtra("punch_clock_request", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    // Any non-zero code, including token errors, becomes PUNCH_CLOCK_REQUEST_FAIL
                    // with the body; dealError is not consulted here.
                    if (new JSONObject(jsonData).optInt("code") != 0) {
                        mContext.sendBroadcast(new Intent(PUNCH_CLOCK_REQUEST_FAIL).putExtra("punch_clock_request", jsonData));
                    } else {
                        mContext.sendBroadcast(new Intent(PUNCH_CLOCK_REQUEST_SUCCESS).putExtra("punch_clock_request", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 批改作业
     *
     * @param token
     * @param zipPath       压缩包路径
     * @param zuoyesId
     * @param grade
     * @param errNum
     * @param correctNum
     * @param fileId
     * @param urlSuffix     旧接口路径后缀
     * @param bitStatus
     * @param refFiles
     * @param useZyj        是否使用zyj批改接口
     * @param coverPath
     * @param pgDuration
     * @param voiceDuration
     */
    public void checkHomeWork(String token, String zipPath, String zuoyesId, int grade, int errNum, int correctNum, String fileId, String urlSuffix, int bitStatus,
                              String refFiles, Boolean useZyj, String coverPath, long pgDuration, int voiceDuration) {
        Log.d("zh", "coverPath_" + coverPath);
        RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));
        // Fixed values "0" for duration and "5" for type are sent with every check. The cover is
        // sent as the path string itself, not as an uploaded file.
        MultipartBody mbody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("zip", "zip", zipBody)
                .addFormDataPart("duration", "0")
                .addFormDataPart("zuoyesId", zuoyesId)
                .addFormDataPart("type", "5")
                .addFormDataPart("grade", "" + grade)
                .addFormDataPart("errNum", "" + errNum)
                .addFormDataPart("correctNum", "" + correctNum)
                .addFormDataPart("fileId", fileId)
                .addFormDataPart("bitStatus", "" + bitStatus)
                .addFormDataPart("refFiles", refFiles)
                .addFormDataPart("cover", coverPath)
                .addFormDataPart("pgDuration", "" + pgDuration)
                .addFormDataPart("voiceDuration", "" + voiceDuration)
                .build();

        // useZyj picks between the two targets. It is a Boolean object, so passing null throws
        // NullPointerException while unboxing, before the request is built.
        String url = !useZyj.booleanValue() ? BriretixProp.getThrift_server() + "yxt/servlet/zuoye/" + urlSuffix
                : BriretixProp.getThrift_server() + "zyj/zy/pigai";
        Request request = new Request.Builder().url(url).addHeader("access-token", token).post(mbody).build();
        Log.d("zh", "pigaiUrl_" + request.url().toString());
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is also reported under ACTION_CHECK_SUCC; the "pigai" extra
                // then holds the exception message instead of JSON text.
                mContext.sendBroadcast(new Intent(ACTION_CHECK_SUCC).putExtra("pigai", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR) {
                        dealError(code);
                    } else if (code == 2207) {
                        // Code 2207 is sent as the bare text "2207" instead of the body, so
                        // receivers can match the string without parsing JSON.
                        mContext.sendBroadcast(new Intent(ACTION_CHECK_SUCC).putExtra("pigai", "2207"));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_CHECK_SUCC).putExtra("pigai", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发布答案
     *
     * @param token
     * @param zipPath   压缩包路径
     * @param imagePath 图片路径
     * @param zuoyeId
     * @param duration
     */
    public void publishAnswer(String token, String zipPath, String imagePath, String zuoyeId, int duration) {
        RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(imagePath));
        // A zip part, an image part under "file", the duration, the homework id and a fixed type
        // "4". Both files stream from disk during the upload.
        MultipartBody mbody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("zip", "zip", zipBody)
                .addFormDataPart("file", "image", imageBody)
                .addFormDataPart("duration", "" + duration)
                .addFormDataPart("zuoyeId", zuoyeId)
                .addFormDataPart("type", "4")
                .build();

        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "/yxt/servlet/zuoye/luzhianswer").addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure and success share ACTION_PUBLISH_ANSWER_SUCC; receivers distinguish them
                // by whether the "answer" extra parses as JSON.
                mContext.sendBroadcast(new Intent(ACTION_PUBLISH_ANSWER_SUCC).putExtra("answer", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    // Only TOKEN_ERROR goes to dealError; every other code, error or not, is
                    // forwarded as the "answer" body.
                    if (code == TOKEN_ERROR) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_PUBLISH_ANSWER_SUCC).putExtra("answer", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取微课观看进度
     *
     * @param token
     * @param dirIds
     * @param fileId
     */
    public void getVedioProgress(String token, JSONArray dirIds, String fileId) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            // dirIds is put as a JSONArray, so the body holds a "dirId" array, for example [3,8],
            // not a single value.
            p.put("dirId", dirIds);
            p.put("fileId", fileId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/getWKProgress").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e.getMessage());
                // A network failure sends ACTION_GET_PROGRESS with no "progress" extra, so
                // receivers see null under that key.
                mContext.sendBroadcast(new Intent(ACTION_GET_PROGRESS));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // A code of 0 with an empty obj array broadcasts nothing; only a non-empty
                        // array is forwarded as text.
                        if (jsonObject.getJSONArray("obj").length() > 0) {
                            mContext.sendBroadcast(new Intent(ACTION_GET_PROGRESS).putExtra("progress", jsonObject.getJSONArray("obj").toString()));
                        }
                    } else if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_PROGRESS_FAIL));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解绑设备
     *
     * @param token
     */
    public void unBindDevice(String token) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/unBindDevice").post(body).build();
        // Unbinding is fire-and-forget: callers get no broadcast for either outcome.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
            }
        });
    }

    /**
     * 绑定设备
     *
     * @param token
     * @param deviceToken
     */
    public void bindDevice(String token, String deviceToken) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("deviceToken", deviceToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/bindDevice").post(body).build();
        // Same fire-and-forget pattern as unBindDevice; failures are logged at error level.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.error(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
            }
        });
    }

    /**
     * 获取我的组群
     *
     * @param token
     * @param myId
     */
    public void getMyGroupsById(String token, int myId) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("myid", myId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/getMyGroups").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception message and the success body share one extra, "groupByTeacher",
                // under one action; receivers must check whether it parses.
                mContext.sendBroadcast(new Intent(ACTION_GET_GROUP_BY_TEACHER).putExtra("groupByTeacher", e.getMessage()));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                mContext.sendBroadcast(new Intent(ACTION_GET_GROUP_BY_TEACHER).putExtra("groupByTeacher", jsonData));
            }
        });
    }

    /**
     * 获取老师信息
     *
     * @param token
     * @param userIds
     */
    public void getTeacherName(String token, JSONArray userIds) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            // userIds is sent as a JSON array under the singular key "userId".
            p.put("userId", userIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/nc/getTeacherInfo").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same single-action convention: the "getTeacherName" extra holds either the
                // message or the raw JSON reply.
                mContext.sendBroadcast(new Intent(ACTION_GET_TEACHER_NAME).putExtra("getTeacherName", e.getMessage()));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                mContext.sendBroadcast(new Intent(ACTION_GET_TEACHER_NAME).putExtra("getTeacherName", jsonData));
            }
        });
    }

    /**
     * 获取即将过期的课程数
     *
     * @param token
     */
    public void getWillExpireNumClass(String token) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/group/getWillExpireNum ").post(body).build();
        // Raw forward in both cases, with no code check and no dealError.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e);
                mContext.sendBroadcast(new Intent(ACTION_GET_EXPIRE_CLASS).putExtra("expireClass", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                mContext.sendBroadcast(new Intent(ACTION_GET_EXPIRE_CLASS).putExtra("expireClass", jsonData));
            }
        });
    }

    /**
     * 上传作业录制文件
     *
     * @param token
     * @param duration
     * @param size
     * @param fileName
     * @param createAt
     * @param hasMedia
     * @param zipPath       压缩包路径
     * @param refFiles
     * @param isAssignUpime 是否为布置作业
     */
    public void uploadZyUpime(String token, int duration, int size, String fileName, long createAt, boolean hasMedia, String zipPath, String refFiles,
                              final boolean isAssignUpime) {
        RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));
        // Every value is stringified with "" +, so hasMedia becomes "true" or "false", and a null
        // fileName or refFiles becomes the text "null".
        MultipartBody mbody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("zip", "zip", zipBody)
                .addFormDataPart("duration", "" + duration)
                .addFormDataPart("size", "" + size)
                .addFormDataPart("fileName", "" + fileName)
                .addFormDataPart("createAt", "" + createAt)
                .addFormDataPart("hasMedia", "" + hasMedia)
                .addFormDataPart("refFiles", "" + refFiles)
                .build();

        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/bigDir/uploadZuoyeUpime").addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("zh", "zyError_" + e.getMessage());
                // On network failure a synthetic {"code":-1} body is sent, so receivers can parse
                // success and failure the same way and read code -1.
                mContext.sendBroadcast(new Intent(isAssignUpime ? ACTION_UPLOAD_ASSIGN_UPIME : ACTION_UPLOAD_NEWZY_UPIME).putExtra("zyUpime", "{\"code\":-1}"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    // After filtering token and version codes, isAssignUpime picks the action and
                    // the body is forwarded whatever its code.
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else if (isAssignUpime) {
                        mContext.sendBroadcast(new Intent(ACTION_UPLOAD_ASSIGN_UPIME).putExtra("zyUpime", jsonData));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_UPLOAD_NEWZY_UPIME).putExtra("zyUpime", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打卡上传录制文件
     *
     * @param token
     * @param duration
     * @param typeFlag  为true时type为4,否则为3
     * @param zipPath   压缩包路径
     * @param refFiles
     * @param thumbPath 缩略图路径
     */
    public void punchClockUploadUpime(String token, int duration, boolean typeFlag, String zipPath, String refFiles, String thumbPath) {
        // The flag maps to the form's type field: true sends "4", false sends "3".
        int type = typeFlag ? 4 : 3;
        RequestBody zipBody = RequestBody.create(MediaType.parse("application/zip"), new File(zipPath));
        MultipartBody mbody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("zip", "zip", zipBody)
                .addFormDataPart("duration", "" + duration)
                .addFormDataPart("refFiles", "" + refFiles)
                .addFormDataPart("file", "thumbnail.jpg", RequestBody.create(MediaType.parse("multipart/form-data"), new File(thumbPath)))
                .addFormDataPart("type", "" + type)
                .build();

        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "/yxt/servlet/daka/upime").addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("zh", "zyError_" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    // Every non-zero code goes to dealError, which broadcasts only for the token
                    // and old-client codes; any other error code produces no intent at all.
                    if (code != 0) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(PUNCH_CLOCK_UPIME).putExtra("punch_clock_data", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取课表
     *
     * @param token
     * @param startTime
     * @param endTime
     */
    public void getScheduleInfo(String token, long startTime, long endTime) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("startTime", startTime);
            p.put("endTime", endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/timeTable").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_SCHEDULE_FAIL));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    // As in most remaining methods, codes TOKEN_ERROR and OLD_INTERFACE go to
                    // dealError and everything else is forwarded raw; a non-JSON body is only
                    // printed.
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_SCHEDULE).putExtra("scheduleData", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取我的订单
     *
     * @param token
     * @param pageStart
     * @param pageSize
     */
    public void getMyOrder(String token, int pageStart, int pageSize) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("pageStart", pageStart);
            p.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/mall/order/student/list").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_MY_ORDER_FAIL));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    // Other error codes still go out as ACTION_GET_MY_ORDER, so the receiver must
                    // read the code inside "myOrderData".
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_MY_ORDER).putExtra("myOrderData", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除订单
     *
     * @param token
     * @param orderSn
     * @param isDetailPage 是否在订单详情页
     */
    public void deleteOrder(String token, String orderSn, final boolean isDetailPage) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("orderSn", orderSn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/mall/order/student/delete").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // isDetailPage picks one of two action pairs, so the list screen and the detail
                // screen each hear only their own results.
                mContext.sendBroadcast(isDetailPage ? new Intent(ACTION_DELETE_ORDER_DETAIL_FAIL) : new Intent(ACTION_DELETE_ORDER_FAIL));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        // The same flag also selects the success action below; token errors skip
                        // both.
                        dealError(code);
                    } else if (isDetailPage) {
                        mContext.sendBroadcast(new Intent(ACTION_DELETE_ORDER_DETAIL).putExtra("deleteOrder", jsonData));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_DELETE_ORDER).putExtra("deleteOrder", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取消订单
     *
     * @param token
     * @param orderSn
     * @param isDetailPage 是否在订单详情页
     */
    public void cancleOrder(String token, String orderSn, final boolean isDetailPage) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("orderSn", orderSn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/mall/order/student/cancel").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug(e);
                // Mirrors deleteOrder: the order list and order detail each get their own cancel
                // action pair, with the body under "cancleOrder".
                mContext.sendBroadcast(isDetailPage ? new Intent(ACTION_CANCLE_ORDER_DETAIL_FAIL) : new Intent(ACTION_CANCLE_ORDER_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else if (isDetailPage) {
                        mContext.sendBroadcast(new Intent(ACTION_CANCLE_ORDER_DETAIL).putExtra("cancleOrder", jsonData));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_CANCLE_ORDER).putExtra("cancleOrder", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取机构年级
     *
     * @param token
     */
    public void getOrgGrade(String token) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/grade/getOrgGrade").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_ORG_GRADE_FAIL));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        // Forwards the grade list text under "orgGrade".
                        mContext.sendBroadcast(new Intent(ACTION_GET_ORG_GRADE).putExtra("orgGrade", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 修改用户信息
     *
     * @param token
     * @param modifyInfo 修改后的内容
     * @param modifyType 0姓名 1邮箱 2学校 3手机 4年级 5密码 6城市
     */
    public void updataUserInfo(String token, final String modifyInfo, final int modifyType) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            // modifyType picks the single field to send. 0 name, 1 email, 2 school, 3 mobile, 5
            // password, 4 grade, 6 city; any other value sends only the token.
            if (modifyType == 0) {
                p.put("name", modifyInfo);
            }
            if (modifyType == 1) {
                p.put("email", modifyInfo);
            }
            if (modifyType == 2) {
                p.put("school", modifyInfo);
            }
            if (modifyType == 3) {
                p.put("mobile", modifyInfo);
            }
            if (modifyType == 5) {
                p.put("password", modifyInfo);
            }
            if (modifyType == 4) {
                // Grade is parsed to a number. A non-numeric modifyInfo throws inside the try, so
                // the request is still sent, but carries only the token.
                p.put("grade", Integer.parseInt(modifyInfo));
            }
            if (modifyType == 6) {
                p.put("city", modifyInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/updateInfo").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Grade changes use their own fail action; all other types share
                // ACTION_UPDATA_USER_INFO_FAIL.
                if (modifyType == 4) {
                    mContext.sendBroadcast(new Intent(ACTION_UPDATA_STU_GRADE_FAIL));
                } else {
                    mContext.sendBroadcast(new Intent(ACTION_UPDATA_USER_INFO_FAIL));
                }
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else if (modifyType == 4) {
                        // The grade result echoes the value the caller sent, not data from the
                        // server reply.
                        mContext.sendBroadcast(new Intent(ACTION_UPDATA_STU_GRADE).putExtra("modifyInfo", modifyInfo));
                    } else {
                        // Other types echo both modifyType and modifyInfo, so one receiver can
                        // update whichever field changed.
                        mContext.sendBroadcast(new Intent(ACTION_UPDATA_USER_INFO).putExtra("modifyType", modifyType).putExtra("modifyInfo", modifyInfo));
                    }
                } catch (JSONException e) {
                    // A non-JSON reply counts as failure here, unlike most methods, which only
                    // print the exception.
                    if (modifyType == 4) {
                        mContext.sendBroadcast(new Intent(ACTION_UPDATA_STU_GRADE_FAIL));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_UPDATA_USER_INFO_FAIL));
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 通过邮箱重置密码
     *
     * @param loginName
     * @param userType
     * @param email
     */
    public void resetPwdByEmail(String loginName, int userType, String email) {
        JSONObject p = new JSONObject();
        try {
            p.put("loginName", loginName);
            p.put("userType", userType);
            p.put("email", email);
            // The language code is fixed to "zh" for every reset request.
            p.put("languageCode", "zh");
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "/briretix/servlet/json/public/resetPwdByEmail").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_RESET_PWD_BY_EMAIL).putExtra("resetResult", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                // The reply is forwarded without a code check.
                mContext.sendBroadcast(new Intent(ACTION_RESET_PWD_BY_EMAIL).putExtra("resetResult", jsonData));
            }
        });
    }

    /**
     * 获取目录内容
     *
     * @param token
     * @param id
     */
    public void getBirContent(String token, String id) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/bigDir/getContent").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_BIR_CONTENT));
                logger.debug(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.debug(response);
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        // The action string doubles as the extra key, so receivers read
                        // getStringExtra(ACTION_GET_BIR_CONTENT); on network failure the intent
                        // arrives without it.
                        mContext.sendBroadcast(new Intent(ACTION_GET_BIR_CONTENT).putExtra(ACTION_GET_BIR_CONTENT, jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取封面存储路径
     *
     * @param token
     * @param locationPath "qa" 或 "nmini"
     */
    public void getLocationPath(String token, final String locationPath) {
        JSONObject p = new JSONObject();
        try {
            // The path type goes under "lpId"; getCover posts to the same endpoint with the same
            // key but broadcasts the raw reply instead of storing it.
            p.put("lpId", locationPath);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().addHeader("access-token", token).url(BriretixProp.getThrift_server() + "yxt/servlet/file/getlocationpath").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_LOCATIONPATH_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getInt("code") == 0) {
                        // Takes "pre" from the first element of the "obj" array; an empty array
                        // throws and is swallowed below, so nothing is stored or broadcast.
                        String pre = ((JSONObject) jsonObject.getJSONArray("obj").get(0)).getString("pre");
                        // Builds the cover folder from the OSS base, the prefix and a trailing
                        // slash. A prefix "abc" gives getOssPath() + "abc/".
                        String coverPath = BriretixProp.getOssPath() + pre + "/";
                        // "qa" stores the path silently; "nmini" stores it and announces
                        // ACTION_GET_LOCATIONPATH; any other value does neither.
                        if (locationPath.equals("qa")) {
                            CoverUtil.getInstance().setQaCover(coverPath);
                        } else if (locationPath.equals("nmini")) {
                            // CoverUtil is written on the OkHttp thread before the broadcast, so
                            // receivers can read the mini cover path as soon as they get the
                            // intent.
                            CoverUtil.getInstance().setMiniCover(coverPath);
                            mContext.sendBroadcast(new Intent(ACTION_GET_LOCATIONPATH));
                        }
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_LOCATIONPATH_FAIL));
                    }
                } catch (Exception e) {
                    // Parse and lookup errors land here with no broadcast, so a receiver waiting
                    // for ACTION_GET_LOCATIONPATH or its fail action may never hear back.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求签名信息,结果不做处理
     *
     * @param token
     * @param id
     * @param extra1 未使用
     * @param extra2 未使用
     * @param flag   未使用
     */
    public void signInfo(String token, String id, String extra1, String extra2, boolean flag) {
        JSONObject p = new JSONObject();
        try {
            p.put("id", id);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().addHeader("access-token", token).url(BriretixProp.getThrift_server() + "yxt/servlet/stsInfo").post(body).build();
        // Both callbacks are empty: the response is neither read nor closed, and the caller gets
        // no signal.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    /**
     * 获取收件箱消息
     *
     * @param token
     * @param maxId
     * @param maxReturn
     */
    public void getInBoxMessageIncByMaxId(String token, int maxId, int maxReturn) {
        JSONObject p = new JSONObject();
        try {
            // Paging keys use snake_case ("max_id", "max_return"), unlike the camelCase bodies
            // elsewhere.
            p.put("max_id", maxId);
            p.put("max_return", maxReturn);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().addHeader("access-token", token).url(BriretixProp.getThrift_server() + "/briretix/servlet/json/boxMessage/getInBoxMessageIncByMaxId").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_RECEIVE_MSG).putExtra("receivedMsg", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_RECEIVE_MSG).putExtra("receivedMsg", jsonData));
                    }
                } catch (JSONException e) {
                    // This inbox call is the one message method that also reports a non-JSON reply
                    // under "receivedMsg", with the parse error's message.
                    mContext.sendBroadcast(new Intent(ACTION_GET_RECEIVE_MSG).putExtra("receivedMsg", e.getMessage()));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取发件箱消息
     *
     * @param token
     * @param maxId
     * @param maxReturn
     */
    public void getOutBoxMessageIncByMaxId(String token, int maxId, int maxReturn) {
        JSONObject p = new JSONObject();
        try {
            p.put("max_id", maxId);
            p.put("max_return", maxReturn);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().addHeader("access-token", token).url(BriretixProp.getThrift_server() + "/briretix/servlet/json/boxMessage/getOutBoxMessageIncByMaxId").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_SEND_MSG).putExtra("sendMsg", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        // Outbox text is forwarded under "sendMsg"; a non-JSON reply is only
                        // printed.
                        mContext.sendBroadcast(new Intent(ACTION_GET_SEND_MSG).putExtra("sendMsg", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除收件箱消息
     *
     * @param token
     * @param myId
     */
    public void delInBoxMessage(String token, long myId) {
        JSONObject p = new JSONObject();
        try {
            // The message id is sent as a long under "my_id".
            p.put("my_id", myId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().addHeader("access-token", token).url(BriretixProp.getThrift_server() + "/briretix/servlet/json/boxMessage/delInBoxMessage").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_DEL_MSG).putExtra("delMsg", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_DEL_MSG).putExtra("delMsg", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送消息
     *
     * @param token
     * @param msgType
     * @param targetIds
     * @param content
     * @param fromName
     */
    public void sendMessage(String token, int msgType, JSONArray targetIds, String content, String fromName) {
        JSONObject p = new JSONObject();
        try {
            p.put("msgType", msgType);
            // targetIds goes in as a JSON array; the token travels in the header, not the body.
            p.put("targetIds", targetIds);
            p.put("content", content);
            p.put("fromName", fromName);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().addHeader("access-token", token).url(BriretixProp.getThrift_server() + "/briretix/servlet/json/boxMessage/sendMessage").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_SEND_MSG).putExtra("send_msg", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_SEND_MSG).putExtra("send_msg", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 通过Id获取分数
     *
     * @param my_id
     */
    public void getScoreByids(String token, int my_id) {
        JSONObject p = new JSONObject();
        try {
            // A single id is sent under the plural key "ids".
            p.put("ids", my_id);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/score/getScoreByIds").addHeader("access-token", token).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_SCORE).putExtra(ACTION_GET_SCORE, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        // The action string again doubles as the extra key.
                        mContext.sendBroadcast(new Intent(ACTION_GET_SCORE).putExtra(ACTION_GET_SCORE, jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param token
     * @param userId
     */
    public void getUserInfo(String token, int userId, String roleName) {
        JSONObject p = new JSONObject();
        try {
            // The role name travels next to the user id; the token is in the header.
            p.put("role", roleName);
            p.put("userId", userId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/getUserInfo").addHeader("access-token", token).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_USERINFO).putExtra(ACTION_GET_USERINFO, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                try {
                    int code = new JSONObject(jsonData).optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_USERINFO).putExtra(ACTION_GET_USERINFO, jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取资料包列表
     *
     * @param token
     */
    public void getXFileGroup(String token) {
        JSONObject p = new JSONObject();
        try {
            p.put("searchName", "");
            p.put("pageStart", 0);
            // An empty search name, start 0 and a page size of 999999 request the whole list in
            // one page.
            p.put("pageSize", 999999);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "briretix/servlet/json/xfilegroup/getTeacherGroupXFiles").addHeader("access-token", token).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_XFILE_GROUP).putExtra(ACTION_GET_XFILE_GROUP, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();

                try {
                    int code = new JSONObject(jsonData).optInt("code");

                    // The literals 9 and 2 equal OLD_INTERFACE and TOKEN_ERROR, so this matches
                    // the check the other methods use.
                    if (code == 9 || code == 2) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_XFILE_GROUP).putExtra(ACTION_GET_XFILE_GROUP, jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取组群下的文件列表
     *
     * @param token
     * @param xfileGroupId
     */
    public void getXFileList(String token, String xfileGroupId) {
        JSONObject p = new JSONObject();
        try {
            // The file group is named by "fileGroupId"; the result arrives under the action-named
            // extra.
            p.put("fileGroupId", xfileGroupId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "briretix/servlet/json/xfilegroup/getXFileGroupInfo").addHeader("access-token", token).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_XFILE_GROUP_INFO).putExtra(ACTION_GET_XFILE_GROUP_INFO, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();

                try {
                    int code = new JSONObject(jsonData).optInt("code");

                    if (code == 9 || code == 2) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_XFILE_GROUP_INFO).putExtra(ACTION_GET_XFILE_GROUP_INFO, jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取优惠卷
     *
     * @param token
     * @param status 类型
     */
    public void getMyCoupons(String token, int status) {
        JSONObject p = new JSONObject();
        try {
            // The status argument is sent under the key "type".
            p.put("type", status);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "coupon/servlet/user/myCoupons").addHeader("access-token", token).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_MYCOUPONS).putExtra(ACTION_GET_MYCOUPONS, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();

                try {
                    int code = new JSONObject(jsonData).optInt("code");

                    if (code == 9 || code == 2) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_MYCOUPONS).putExtra(ACTION_GET_MYCOUPONS, jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取学生新优惠卷信息
     *
     * @param token
     */
    public void getMyCouponNews(String token) {
        // Sends an empty JSON object "{}"; the token in the header identifies the user.
        JSONObject p = new JSONObject();

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "coupon/servlet/user/myCouponNews").addHeader("access-token", token).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_MYCOUPON_NEWS).putExtra(ACTION_GET_MYCOUPON_NEWS, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();

                try {
                    int code = new JSONObject(jsonData).optInt("code");

                    if (code == 9 || code == 2) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_MYCOUPON_NEWS).putExtra(ACTION_GET_MYCOUPON_NEWS, jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取学生加入了多少组群
     *
     * @param token
     */
    public void getTeahcerGroupNum(String token) {
        // Same empty body as getMyCouponNews; the count comes back as raw JSON under the
        // action-named extra.
        JSONObject p = new JSONObject();

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/getTeacherGroupNum").addHeader("access-token", token).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_TEACHERGROUPNUM).putExtra(ACTION_GET_TEACHERGROUPNUM, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();

                try {
                    int code = new JSONObject(jsonData).optInt("code");

                    if (code == 9 || code == 2) {//刷新token或老接口
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_TEACHERGROUPNUM).putExtra(ACTION_GET_TEACHERGROUPNUM, jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Listener for login results. It must be set through setiLoginSuccess before login is called,
     * because both callbacks dereference it.
     */
    public ILoginSuccess iLoginSuccess;

    /**
     * 登录oem
     *
     * @param object 请求参数
     */
    public void login(JSONObject object) {
        // Posts the caller's JSON object as is; the server base comes from getOem_server(), not
        // getThrift_server().
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder().url(BriretixProp.getOem_server() + "custom/usr/doLogin").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures give fail() with no detail; the exception is dropped.
                iLoginSuccess.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Hands over the unread Response on an OkHttp thread; the listener owns the body
                // and must read or close it.
                iLoginSuccess.success(response);
            }
        });

    }

    /**
     * Replaces any earlier listener; a pending login reports to whichever listener is set when its
     * response arrives.
     */
    public void setiLoginSuccess(ILoginSuccess ils) {
        iLoginSuccess = ils;
    }

    /**
     * Login outcome listener. success gets the raw HTTP response whatever its status, and fail
     * covers transport errors only.
     */
    public interface ILoginSuccess {
        void success(Response response);

        void fail();
    }

    /**
     * 直播课收藏
     *
     * @param token
     * @param fileId
     */
    public void collection(String token, String fileId, String meetingId) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("fileId", fileId);
            // Favorites created here always carry sourceWay 3 and the meeting id, next to the file
            // id.
            param.put("sourceWay", 3);
            param.put("meetingId", meetingId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/fav/saveInfo").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.optInt("code") == 0) {
                        // On code 0 the new favorite's id comes from obj._id. A reply without obj
                        // throws JSONException, so neither COLLECTION_SUCCESS nor
                        // COLLECTION_FAILED is sent.
                        String collectionId = jsonObject.getJSONObject("obj").getString("_id");

                        Intent intent = new Intent(COLLECTION_SUCCESS);
                        intent.putExtra("collectionId", collectionId);
                        mContext.sendBroadcast(intent);
                    } else {
                        mContext.sendBroadcast(new Intent(COLLECTION_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param token
     * @param favId
     */
    public void cancelCollection(String token, String favId) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("favId", favId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        // cancelCollection and cancelCollection2 send the same request and differ only in their
        // broadcast actions, so two screens can listen without hearing each other's results.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/fav/remove").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(CANCEL_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.optInt("code") == 0) {
                        mContext.sendBroadcast(new Intent(CANCEL_COLLECTION_SUCCESS));
                    } else {
                        mContext.sendBroadcast(new Intent(CANCEL_COLLECTION_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param token
     * @param favId
     */
    public void cancelCollection2(String token, String favId) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("favId", favId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        // SC_-prefixed actions keep this caller's results apart from cancelCollection's.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/fav/remove").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SC_CANCEL_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.optInt("code") == 0) {
                        mContext.sendBroadcast(new Intent(SC_CANCEL_COLLECTION_SUCCESS));
                    } else {
                        mContext.sendBroadcast(new Intent(SC_CANCEL_COLLECTION_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 是否已经被收藏
     *
     * @param token
     * @param fileIds
     */
    public void hasCollection(String token, JSONArray fileIds) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("fileIds", fileIds);
            // Looks up favorite state for several files at once, with the same fixed sourceWay 3
            // that collection uses.
            param.put("sourceWay", 3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/fav/filesFav").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(OBTAIN_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String dataReceived = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(dataReceived);
                    if (jsonObject.getInt("code") == 0) {
                        // Forwards only the "obj" array as text; getInt and getJSONArray throw on
                        // a missing field, and that case broadcasts nothing.
                        mContext.sendBroadcast(new Intent(OBTAIN_COLLECTION_SUCCESS).putExtra("hasCollection", jsonObject.getJSONArray("obj").toString()));
                    } else {
                        mContext.sendBroadcast(new Intent(OBTAIN_COLLECTION_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取我的收藏列表
     *
     * @param token
     * @param pageSize
     * @param pageStart
     */
    public void getMyCollection(String token, int pageSize, int pageStart) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("pageSize", pageSize);
            param.put("pageStart", pageStart);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/fav/list").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(GET_MY_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The list is forwarded raw in "data" whatever the code or HTTP status; only a
                // network error produces GET_MY_COLLECTION_FAILED.
                String result = response.body().string();
                Intent intent = new Intent(GET_MY_COLLECTION_SUCCESS22);
                intent.putExtra("data", result);
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * 获取我的收藏列表
     *
     * @param token
     * @param pageSize
     * @param pageStart
     */
    public void getMyCollection2(String token, int pageSize, int pageStart) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("pageSize", pageSize);
            param.put("pageStart", pageStart);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        // Same request as getMyCollection; the SC_ actions let a second screen page through
        // favorites independently.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/fav/list").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SC_GET_MY_COLLECTION_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Intent intent = new Intent(SC_GET_MY_COLLECTION_SUCCESS22);
                intent.putExtra("data", result);
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * 查询收藏详情
     *
     * @param token
     * @param ids
     */
    public void hasCollectionDetail(String token, JSONArray ids) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("ids", ids);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        // Fetches content details for favorite ids and forwards only the "obj" array under
        // "detail".
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/bigDir/getContentInfo").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(GET_MY_COLLECTION_DETAIL_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Intent intent = new Intent(GET_MY_COLLECTION_DETAIL_SUCCESS);
                        // Forwarded as JSON array text, so receivers parse it with new
                        // JSONArray(...).
                        intent.putExtra("detail", jsonObject.getJSONArray("obj").toString());
                        mContext.sendBroadcast(intent);
                    } else {
                        mContext.sendBroadcast(new Intent(GET_MY_COLLECTION_DETAIL_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询收藏详情
     *
     * @param token
     * @param ids
     */
    public void hasCollectionDetail2(String token, JSONArray ids) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("ids", ids);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        // Same request as hasCollectionDetail with SC_ actions; the same missing-field behaviour
        // applies.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/bigDir/getContentInfo").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SC_GET_MY_COLLECTION_DETAIL_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Intent intent = new Intent(SC_GET_MY_COLLECTION_DETAIL_SUCCESS);
                        intent.putExtra("detail", jsonObject.getJSONArray("obj").toString());
                        mContext.sendBroadcast(intent);
                    } else {
                        mContext.sendBroadcast(new Intent(SC_GET_MY_COLLECTION_DETAIL_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 增加浏览记录
     *
     * @param fileId
     * @param sourceWay
     * @param meetingId
     */
    public void addBrowse(String fileId, int sourceWay, String meetingId, String token) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("fileId", fileId);
            param.put("sourceWay", sourceWay);
            param.put("meetingId", meetingId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        // Fire-and-forget browse record; a failure is ignored.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/watch/saveInfo").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only to consume and close the response, which returns the
                // connection to the pool.
                response.body().string();
            }
        });
    }

    /**
     * 获取浏览记录
     *
     * @param token
     * @param pageSize
     * @param pageStart
     */
    public void getRecentBrowse(String token, int pageSize, int pageStart) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("pageSize", pageSize);
            param.put("pageStart", pageStart);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/watch/list").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(RECENT_BROWSE_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // Forwarded raw in "data" with no code check, like getMyCollection.
                Intent intent = new Intent(RECENT_BROWSE_SUCCESS);
                intent.putExtra("data", result);
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * 获取浏览记录
     *
     * @param token
     * @param pageSize
     * @param pageStart
     */
    public void getRecentBrowse2(String token, int pageSize, int pageStart) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("pageSize", pageSize);
            param.put("pageStart", pageStart);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, param.toString());
        // Same request as getRecentBrowse, reported under the SC_ actions for the second listener.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/watch/list").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(SC_RECENT_BROWSE_FAILED));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Intent intent = new Intent(SC_RECENT_BROWSE_SUCCESS);
                intent.putExtra("data", result);
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * 图片验证码
     */
    public interface CallBack {
        /**
         * Receives the decoded Bitmap as an Object, so implementations must cast it.
         */
        void onSuccess(Object response);

        void onFail(String str);
    }

    /**
     * Fetches an image from a full URL supplied by the caller. The server base is not prefixed,
     * and the shared cookie jar still applies.
     */
    public void getImageCode(String url, final CallBack callBack) {
        // A GET request, unlike every other call here. Host cookies from earlier responses are
        // sent with it, and new ones are stored from its reply.
        Request request = new Request.Builder().url(url).get().build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] bytes = response.body().bytes();
                    // decodeByteArray returns null for bytes that are not an image, so onSuccess
                    // can get null, for example for an HTML error page.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Both callbacks run on an OkHttp thread. Exceptions while reading the body
                    // are swallowed, so neither onSuccess nor onFail is called in that case.
                    callBack.onSuccess(bitmap);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 获取短信验证码
     *
     * @param token
     * @param mobile
     * @param orgcode
     * @param random
     */
    public void getRandomCode(String token, String mobile, String orgcode, String random) {
        // Multipart form, not JSON: mobile, orgCode, the random value and a fixed type "bind",
        // matching bindPhone's type.
        MultipartBody mbody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mobile", mobile)
                .addFormDataPart("orgCode", orgcode)
                .addFormDataPart("random", random)
                .addFormDataPart("type", "bind")
                .build();

        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "briretix/servlet/randomCode").addHeader("access-token", token).post(mbody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_RANDOM_CODE).putExtra("randomCode", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    Log.d("zh", "smsResp_" + jsonData);
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int code = jsonObject.optInt("code");
                    // The reply is forwarded only after the token and version codes are filtered
                    // out; receivers get it under "randomCode".
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_RANDOM_CODE).putExtra("randomCode", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns two server error codes into global broadcasts that any screen can react to. Any other
     * code sends nothing.
     */
    public void dealError(int code) {
        // The comparison values come from TErrorCode; callers decide when to call by comparing
        // with TOKEN_ERROR and OLD_INTERFACE, so both sets of numbers have to agree.
        if (code == TErrorCode.COMMON_ACCESS_TOKEN_ERROR.getValue()) {
            mContext.sendBroadcast(new Intent("token error"));
        } else if (code == TErrorCode.COMMON_CLIENT_VERSION_OLD.getValue()) {
            mContext.sendBroadcast(new Intent("old_interface"));
        }
    }

    /**
     * 获取直播课封面
     *
     * @param accessToken access-token
     * @param lpId        路径类型
     */
    public void getCover(final String accessToken, String lpId) {
        JSONObject object = new JSONObject();
        try {
            object.put("lpId", lpId);
        } catch (Exception e) {

        }
        // Same endpoint and body as getLocationPath, but the raw reply is broadcast and nothing is
        // stored in CoverUtil.
        RequestBody body = RequestBody.create(JSON, object.toString());
        // Tokens here travel only in the access-token header.
        Request request = new Request.Builder().addHeader("access-token", accessToken)
                .url(BriretixProp.getThrift_server() + "yxt/servlet/file/getlocationpath").post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_LIVECLASS_COVER_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String data = response.body().string();
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    // Token and version errors produce both the global intent and
                    // ACTION_GET_LIVECLASS_COVER_FAIL, so the cover screen can stop waiting.
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                        // Sent after dealError, so a receiver of the global "token error" intent
                        // hears about it before the fail intent arrives.
                        mContext.sendBroadcast(new Intent(ACTION_GET_LIVECLASS_COVER_FAIL));
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_LIVECLASS_COVER).putExtra("data", data));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取直播课列表
     *
     * @param time 时间戳
     */
    public void getLiveClass(String accessToken, long time) {
        // The body always asks for task types 1 and 2 together, with startTime taken from the
        // caller.
        JSONArray taskType = new JSONArray();
        taskType.put(1);
        taskType.put(2);
        JSONObject object = new JSONObject();
        try {
            object.put("taskType", taskType);
            object.put("startTime", time);
        } catch (Exception e) {

        }
        RequestBody body = RequestBody.create(JSON, object.toString());
        // Posted under the "/gt" prefix, like getGroupInfoByGroupId, not the prefix most calls
        // here use.
        Request request = new Request.Builder().addHeader("access-token", accessToken)
                .url(BriretixProp.getThrift_server() + "/gt/servlet/timeTable/getTimeTable").post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_LIVECLASS).putExtra("liveclass", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_LIVECLASS).putExtra("liveclass", result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取直播课详情
     *
     * @param list 直播课id的集合
     */
    public void getLiveInfo(String accessToken, List list) {
        // Copies each id into a JSON array in list order; an empty list sends "ids": [].
        JSONArray ids = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            ids.put(list.get(i));
        }
        JSONObject object = new JSONObject();
        try {
            object.put("ids", ids);
        } catch (Exception e) {

        }
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder().addHeader("access-token", accessToken)
                .url(BriretixProp.getThrift_server() + "/gt/servlet/liveClass/liveInfo").post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_LIVEINFO).putExtra(ACTION_GET_LIVEINFO, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_LIVEINFO).putExtra(ACTION_GET_LIVEINFO, result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * @param qaId      最大问答ID
     * @param inboxId   最大收件箱id
     * @param outboxId  最大发件箱id
     * @param timeStamp 时间戳
     */
    public void getUpdateNums(String accessToken, int qaId, long inboxId, long outboxId, long timeStamp) {
        // Parameter names differ from the JSON keys: qaId goes to "qaNum", inboxId to
        // "inBoxMessageId", outboxId to "outBoxMessageId".
        JSONObject object = new JSONObject();
        try {
            object.put("qaNum", qaId);
            object.put("inBoxMessageId", inboxId);
            object.put("outBoxMessageId", outboxId);
            object.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder().addHeader("access-token", accessToken).
                url(BriretixProp.getThrift_server() + "/briretix/servlet/json/getUpdateNums")
                .post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_UPDATENUMS).putExtra("updateNums", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_UPDATENUMS).putExtra("updateNums", result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取设置项
     *
     * @param token
     * @param orgId 机构ID
     */
    public void getOrgSetting(String token, int orgId) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("orgId", orgId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/org/getOrgSetting").post(body).build();
        // Failure and success share ACTION_GET_ORGSETTING, with the exception message or the JSON
        // under "orgSetting".
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_ORGSETTING).putExtra("orgSetting", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int code = jsonObject.optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_ORGSETTING).putExtra("orgSetting", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取周报
     *
     * @param token     token
     * @param weektime  周次
     * @param studentId studentId
     */
    public void getStudentWeekReport(String token, long weektime, int studentId) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            // The week is sent as a long under "weekTime", next to the student id.
            p.put("weekTime", weektime);
            p.put("studentId", studentId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/user/getStudentWeekReport").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(ACTION_GET_WEEKPAPER_ERROR).putExtra("weekPaper", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int code = jsonObject.optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(ACTION_GET_WEEKPAPER).putExtra("weekPaper", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 隐藏问答
     *
     * @param token
     * @param qaId
     */
    public void hideQa(String token, int qaId) {
        JSONObject p = new JSONObject();
        try {
            p.put("token", token);
            p.put("qaId", qaId);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(JSON, p.toString());
        // Hiding a thread does not update dataNew and its partitions; callers reload with
        // getQaList to drop it.
        Request request = new Request.Builder().url(BriretixProp.getThrift_server() + "yxt/servlet/qa/HideQAThread").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.sendBroadcast(new Intent(HIDE_QA).putExtra("hideQa", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int code = jsonObject.optInt("code");
                    if (code == TOKEN_ERROR || code == OLD_INTERFACE) {
                        dealError(code);
                    } else {
                        mContext.sendBroadcast(new Intent(HIDE_QA).putExtra("hideQa", jsonData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 通用回调:解析返回数据后以action广播
     */
    class MyCallback implements Callback {
        /**
         * Intent action used for both outcomes. The failure and success intents differ only in the
         * HttpResp they carry under "data".
         */
        String action;
        /**
         * Target type for Gson. The result is cast to HttpResp, so this must be HttpResp or a type
         * assignable to it.
         */
        Class c;

        /**
         * Defaults the target type to HttpResp, the usual reply shape for the group endpoints.
         */
        MyCallback(String action) {
            this.action = action;
            c = HttpResp.class;
        }

        /**
         * Lets a caller pick a more specific reply type, as getTestAddr does with TestAddr.
         */
        MyCallback(String action, Class c) {
            this.action = action;
            this.c = c;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
            // On a network error, receivers get an HttpResp built with -1 instead of a missing
            // extra; they can tell failure from a reply by inspecting it.
            HttpResp r = new HttpResp(-1);
            mContext.sendBroadcast(new Intent(action).putExtra("data", r));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String jsonData = response.body().string();
            logger.debug(jsonData);
            // Parses the body into the configured class, whatever the HTTP status. A non-JSON body
            // makes Gson throw, so no intent is sent for it.
            HttpResp r = gson != null && c != null ? (HttpResp) gson.fromJson(jsonData, c) : null;
            mContext.sendBroadcast(new Intent(action).putExtra("data", r));
        }
    }

    /**
     * Synchronous or asynchronous answer from isStudentInGroup; see the threading note there.
     */
    public interface DataCallback {
        void isStudentInGroup(boolean inGroup);
    }

    /**
     * Receives the student-membership flag and the group-validity flag together. It is called once
     * per query on the worker thread that isStudentInGroupWhenGroupIsValid starts.
     */
    public interface StudentInGroupWhenGroupIsValidCallback {
        void inGroupOrGroupExits(boolean inGroup, boolean groupValid);
    }
}
