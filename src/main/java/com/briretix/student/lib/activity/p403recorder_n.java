/*
 * Hosts a full-screen WebView recording page that captures MP3 audio while the page draws, and
 * exposes this activity to the page's JavaScript under two bridge names. Page calls that touch the
 * UI or the recorder are posted to the handler so they run on the main thread. Message 0 waits for
 * the page to finish loading, then starts it with the work folder. A finished recording flows
 * through zzip, createQA and uploadP403, which chooses one of several DataService uploads. The
 * recorder, its file path, the work path and the pause and picture flags are shared between the
 * page callbacks and the lifecycle methods.
 */
package com.briretix.student.lib.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CompressImageUtil;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.Http;
import com.briretix.util.IOStream;
import com.briretix.util.Permission;
import com.briretix.util.BriretixProp;
import com.briretix.util.ZIP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class p403recorder_n extends BaseActivity {
    /**
     * Intent extra keys: EXTRA_QA and EXTRA_THUMNBAIL are read in initReply, while EXTRA_MYID,
     * EXTRA_TOPIC and EXTRA_GROUP are read only by createQA when it builds a new question thread.
     */
    public static final String EXTRA_QA = "extra_qa";
    public static final String EXTRA_THUMNBAIL = "extra_thumbnail";
    public static final String EXTRA_MYID = "extra_myid";
    public static final String EXTRA_TOPIC = "extra_topic";
    public static final String EXTRA_GROUP = "extra_group";

    public static final int SQUESTION = 107;
    public static final int TANSWER = 108;
    public static final int TEACHER_TYPE = 0;
    public static final int STUDENT_TYPE = 1;

    Logger logger = Logger.getLogger(p403recorder_n.class);

    // message type
    static final int A_PREPAREIMG = 100;
    /**
     * Message codes from 100 upward share the handler with the small codes 0 to 5; A_PREPAREIMG
     * carries a string of comma-separated quoted image paths in msg.obj.
     */
    static final int A_RECORD_ERR = 101;
    static final int IMAGE_PICKER = 102;

    /**
     * Set only by onPageFinished; messages 0 and A_PREPAREIMG keep reposting themselves until it
     * is true, so page scripts are never evaluated before the page exists.
     */
    boolean web_ready = false;

    WebViewWrapper mXWalkView;
    /**
     * Created by prepareRecord; left null if the page never calls it with a path inside the work
     * folder, which is why the lifecycle methods check it for null.
     */
    MP3Recorder mRecorder;
    /**
     * Read back by getUpimeDuration to measure the finished MP3, so prepareRecord must run before
     * zzip.
     */
    String recorderPath;
    Context context;
    PictureProcess mPictureProcess;

    /**
     * Created on the main thread during activity construction, so every message runs there even
     * when it is posted from a JavaScript bridge thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Polls every 100 ms until the page is ready; begin makes sure recorderInit runs
                // only once per activity.
                case 0:
                    if (!web_ready) {
                        handler.sendEmptyMessageDelayed(0, 100);
                        return;
                    }
                    if (!begin) {
                        begin = true;
                        if (fileId != null) {
                            // fileId is an empty string when the intent has none, because onCreate
                            // sets that default before the page is loaded.
                            mXWalkView.evaluateJavascript("javascript:window.recorderInit('" + workPath + "','" + fileId
                                    + "')", null);
                        } else {
                            mXWalkView.evaluateJavascript("javascript:window.recorderInit('" + workPath + "')", null);
                        }

                    }
                    break;
                // Asks the page for the current record time, using the callback type that matches
                // the WebView core in use.
                case 1:
                    if(mXWalkView.isSystemCore){
                        mXWalkView.evaluateJavascript("javascript:player.getRecordTime()",
                                new ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object value) {
                                       getRecordTime(value);
                                    }
                                });
                    }else{
                        mXWalkView.evaluateJavascript("javascript:player.getRecordTime()",
                                new com.tencent.smtt.sdk.ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        getRecordTime(value);
                                    }
                                });
                    }
                    // Reschedules itself every second while recording; once message 4 pauses the
                    // recorder, the loop stops after its next run.
                    if (!mRecorder.isPausing()) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                // Network error: closes the sending dialog if it is shown and tells the user.
                case 2:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    new alertDialog(p403recorder_n.this, R.string.dialog_default_title,
                            R.string.dialog_content_network_err, R.string.ok).show();
                    break;
                // Sent by startRecord to begin the one-second record-time loop.
                case 3:
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                // Sent by stopRecord so the recorder is paused on the main thread.
                case 4:
                    mRecorder.pause();
                    break;
                // Sent by readyUploadP403 with the upload path in msg.obj.
                case 5:
                    String path = (String) msg.obj;
                    uploadP403(path);
                    break;
                // Reposts the same code and path one second later until the page has loaded.
                case A_PREPAREIMG:
                    if (!web_ready) {
                        handler.sendMessageDelayed(handler.obtainMessage(msg.what, msg.obj), 1000);
                    } else {
                        prepareImage((String) msg.obj);
                    }
                    break;
                case A_RECORD_ERR:
                    MyToast.makeText(mContext, R.string.err_open_mic, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Spaces are stripped and the result is wrapped in brackets, so the input "\"a.png\",
     * \"b.png\"" becomes player.prepareImage(["a.png","b.png"], ...); an empty result sends
     * nothing.
     */
    private void prepareImage(String id) {
        id = id.replace(" ", "");
        if (!id.equals("")) {
            String script = "javascript:player.prepareImage([" + id + "], {" + "autoResize: true,"
                    + "autoLayout: true});";
            mXWalkView.evaluateJavascript(script, null);
        }
    }

    /**
     * Builds one draw command, [0, 1, timestamp, path, [0,0], [968, height], false], and wraps it
     * as {"c":[command]} for player.addCmds, placing the image at the top left with a width of
     * 968.
     */
    private void insertImage(String path, float height) {

        JSONArray paper = new JSONArray();
        paper.put(0);
        paper.put(1);
        paper.put(System.currentTimeMillis());
        paper.put(path);

        JSONArray position = new JSONArray();
        position.put(0);
        position.put(0);
        paper.put(position);

        JSONArray size = new JSONArray();
        size.put(968);
        size.put((int) height);
        paper.put(size);
        paper.put(false);
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(paper);
            json.put("c", array);
            mXWalkView.evaluateJavascript("javascript:player.addCmds(" + json.toString() + ");",null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

     /**
      * Runs only when the intent carried zyImagePath. The height is scaled so that the width
      * becomes 968: a 1936x1000 bitmap gives a ratio of 2 and a height of 500. The copy gets a
      * timestamp name inside dir, and the page receives only that relative name.
      */
     public void copyZyImage(String dir){

       if(isRecordZyUpime){
           String newPath = System.currentTimeMillis()+".png";
           Bitmap bitmap = BitmapFactory.decodeFile(zyImagePath);
           float ratio = (float) bitmap.getWidth()/968;
           float height = (float) bitmap.getHeight()/ratio;
           ImageUtil.copyFile(zyImagePath,dir+"/"+newPath);
           insertImage(newPath,height);
       }

     }

    /**
     * Set in onCreate to the QA folder plus the current milliseconds, then passed to the page in
     * recorderInit.
     */
    String workPath;
    boolean begin = false;

    @Override
    public String getName() {
        return "微课录制";
    }

    /**
     * Confirming calls finish(), so onDestroy then stops the recorder; cancelling keeps recording.
     */
    private void showExitConfirmDialog() {
        confirmDialog alertDialog = new confirmDialog(context, R.string.dialog_default_title,
                R.string.dialog_content_not_save, R.string.ok, R.string.cancel);
        alertDialog.setOnClickListener(new confirmDialog.OnClickListener() {

            @Override
            public void onOk(confirmDialog mDialog) {
                mDialog.dismiss();
                finish();
            }

            @Override
            public void onCancel(confirmDialog mDialog) {
                mDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitConfirmDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @JavascriptInterface
    public boolean fileExist(String paths) {
        File file = new File(paths);
        return file.exists();
    }

    /**
     * Paths outside the work folder are ignored, which leaves the earlier recorder, or null, in
     * place. Each accepted call replaces mRecorder with a new recorder for that file.
     */
    @JavascriptInterface
    public void prepareRecord(String path) {
        if (!inWorkFolder(path)) {
            return;
        }
        recorderPath = path;
        logger.debug("prepare record: " + path);
        mRecorder = new MP3Recorder(new File(path));
    }

    /**
     * Returns false and shows the microphone toast through the handler on any failure, including a
     * null mRecorder when prepareRecord was not called first.
     */
    @JavascriptInterface
    public boolean startRecord() {
        try {
            mRecorder.start();
            handler.sendEmptyMessage(3);
            return true;
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            handler.sendEmptyMessage(A_RECORD_ERR);
        }
        return false;
    }

    @JavascriptInterface
    public void contentChange() {
        hasContent = true;
    }

    /**
     * Turns the page's scroll value into its complement from 100, so "30" becomes 70; text that is
     * not a number is dropped silently.
     */
    @JavascriptInterface
    public void scrollPosition(String toY) {
        try {
            Integer y = Integer.parseInt(toY);
            y = 100 - y;
            Message msg = new Message();
            msg.what = 7;
            msg.obj = y;
            handler.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void setScrollBar(String index) {
    }

    /**
     * Only posts message 4; the actual pause happens later on the main thread.
     */
    @JavascriptInterface
    public void stopRecord() {
        handler.sendEmptyMessage(4);
    }

    /**
     * Writes the string with the platform default charset and replaces any existing file; paths
     * outside the work folder and I/O errors are both ignored without a return value.
     */
    @JavascriptInterface
    public void writeFileSync(String filename, String data) {
        logger.debug(filename);
        if (!inWorkFolder(filename)) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filename);
            outputStream.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(outputStream);
        }
    }

    /**
     * The order matters: the thumbnail must be written before createQA starts the uploads that
     * read it, and the zip must exist before it is uploaded.
     */
    @JavascriptInterface
    public void zzip(String dirPath, String zipPath, String img) {
        logger.debug("zzip:" + zipPath);
        if (!inWorkFolder(dirPath) || !inWorkFolder(zipPath)) {
            return;
        }
        try {
            saveThumbnail(img);
			ZIP.ZipFolder(dirPath, zipPath);
			createQA(zipPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through writeFileSyncBase64, so it is written only if that fixed path passes the
     * work-folder check; all upload methods read this same path.
     */
    private void saveThumbnail(String img) {
        String thumnail = appLike.getPathQA() + "thumbnail.jpg";
        writeFileSyncBase64(thumnail, img);
    }

    /**
     * The file is opened before decoding, so invalid Base64 throws inside the try and leaves an
     * empty file behind.
     */
    @JavascriptInterface
    public void writeFileSyncBase64(String filename, String data) {
        logger.debug(filename);
        if (!inWorkFolder(filename)) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filename);
            outputStream.write(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(outputStream);
        }
    }

    @JavascriptInterface
    public int getSize(String ud) {
        File file = new File(Uri.parse(ud).getPath());
        if (!file.exists()) {
            return -1;
        }
        int i = -1;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            i = inputStream.available();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(inputStream);
        }
        return i;
    }

    /**
     * For an http source, true is returned once Http.download returns. Local copies use a 2 KB
     * buffer and return false on any exception.
     */
    @JavascriptInterface
    public boolean copyFile(String src, String dest) {
        if (!inWorkFolder(dest)) {
            return false;
        }
        if (src.startsWith("http")) {
            Http.download(src, dest);
            return true;
        } else {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(Uri.parse(src).getPath());
                fos = new FileOutputStream(dest);
                int len;
                byte[] buffer = new byte[2048];
                while ((len = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                IOStream.closeStream(fis);
                IOStream.closeStream(fos);
            }
            return true;
        }

    }


    /**
     * Hands off to message 5 so the upload starts on the main thread.
     */
    @JavascriptInterface
    public void readyUploadP403(String path){
        handler.sendMessage(handler.obtainMessage(5, path));
    }



    @JavascriptInterface
    public void checkPen(){
        handler.sendEmptyMessage(6);
    }

    @JavascriptInterface
    public boolean existsSync(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * mkdirs returns false when the folder already exists, but copyZyImage is posted on every
     * accepted call, so each call inserts the homework image again when isRecordZyUpime is set.
     */
    @JavascriptInterface
    public boolean mkdirSync(String name) {
        if (!inWorkFolder(name)) {
            return false;
        }
        boolean b=new File(name).mkdirs();

         runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       copyZyImage(name);
                   }
               });

         return b;
    }

    /**
     * Each line is prefixed with "\n" and the first one is dropped, so "a\r\nb\n" comes back as
     * "a\nb". An error partway through returns the lines read so far.
     */
    @JavascriptInterface
    public String readFile(String path) {
        StringBuffer line = new StringBuffer();
        if (!inWorkFolder(path)) {
            return "";
        }
        FileReader reader = null;
        BufferedReader re = null;
        try {
            reader = new FileReader(path);
            re = new BufferedReader(reader);
            String str = null;
            while ((str = re.readLine()) != null) {
                line.append("\n").append(str);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOStream.closeStream(reader);
            IOStream.closeStream(re);
        }
        if(line.length()>0){
            return line.substring(1);
        }
        return line.toString();
    }

    /**
     * 页面写入或用 readFile 读取的文件只能在录制的工作目录（appLike.getPathQA()）之内
     */
    private boolean inWorkFolder(String path) {
        // Canonical paths resolve ".." and symlinks. The appended separator means a sibling such
        // as QA2 does not match QA, and the folder itself is rejected. Any exception counts as
        // outside.
        try {
            String folder = new File(appLike.getPathQA()).getCanonicalPath();
            return new File(path).getCanonicalPath().startsWith(folder + File.separator);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null qaEntity later selects the new-question branch in create_qa_http and triggers thread
     * building in createQA.
     */
    private void initReply() {
        qaEntity = (QAListEntity) getIntent().getSerializableExtra(EXTRA_QA);
        thumbnail = getIntent().getStringExtra(EXTRA_THUMNBAIL);
    }

    /**
     * Asks the page to stop recording, which comes back through stopRecord, unless a picture
     * picker is open. The pause flag records that this stop came from the lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mRecorder != null && !mRecorder.isPausing() && !getpic) {
            pause = true;
            mXWalkView.evaluateJavascript("javascript:player.stopRecord();",null);

        }

    }

    /**
     * Restarts only a recording that onPause stopped, not one the user paused in the page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mRecorder != null && pause && mRecorder.isPausing()) {
            pause = false;
            mXWalkView.evaluateJavascript("javascript:player.startRecord();",null);

        }
    }

    /**
     * Unregisters the receiver registered in onCreate and stops any recorder so the MP3 file is
     * closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (mRecorder != null) {
            mRecorder.stop();
        }
    }

    boolean hasContent;
    QAListEntity qaEntity;

    /**
     * Opens the gallery for up to three unclipped pictures; getpic keeps onPause from stopping the
     * recording while the picker is in front.
     */
    @JavascriptInterface
    public void onSelectPic() {
        mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
        // 是否剪切
        mPictureProcess.setClip(false);
        // 最大选择数量
        mPictureProcess.setMaxPictureCount(3);
        // 执行操作
        mPictureProcess.execute(mPicturePickListener);
        getpic = true;
    }
    /**
     * Camera capture of a single picture, with clipping enabled.
     */
    @JavascriptInterface
    public void onTakePhoto() {
        mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
        // 是否剪切
        mPictureProcess.setClip(true);
        mPictureProcess.setMaxPictureCount(1);
        // 执行操作
        mPictureProcess.execute(mPicturePickListener);
        getpic = true;
    }

    @JavascriptInterface
    public void close() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title and fullscreen flags are set before super.onCreate and setContentView, because
        // window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        context = this;
        mPictureProcess = new PictureProcess(context);
        setContentView(R.layout.activity_p403recorder_n);
        // The receiver handles the outcome of the QA upload path, which leaves the sending dialog
        // up; both broadcasts close the dialog and finish the activity, and the error broadcast
        // shows a toast first.
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action=intent.getAction();
                if(action.equals("get_qa_success")){//获取qa列表成功
                    dialog.dismiss();
                    p403recorder_n.this.finish();
                }else if(action.equals("get_qa_error")){//获取qa列表失败
                    ToastUtil.showShort(p403recorder_n.this, R.string.dialog_content_network_err);
                    dialog.dismiss();
                    p403recorder_n.this.finish();
                }
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("get_qa_error");
        filter.addAction("get_qa_success");
        this.registerReceiver(receiver,filter);

        // A non-empty zyImagePath switches on homework mode, which inserts the image in
        // copyZyImage and selects newZyInsertUpime in uploadP403.
        zyImagePath = getIntent().getStringExtra("zyImagePath");
        if(!TextUtils.isEmpty(zyImagePath)){
            isRecordZyUpime=true;
        }
        newZyId = getIntent().getStringExtra("zyId");
        answered = getIntent().getBooleanExtra("answered",false);
        replied = getIntent().getBooleanExtra("replied",false);
        fileId = getIntent().getStringExtra("fileId");
        isAssignUpime = getIntent().getBooleanExtra("assignUpime",false);
        isPunchClock=getIntent().getBooleanExtra("punch_clock",false);
        if(fileId==null){
            fileId="";
        }

        mXWalkView = new WebViewWrapper();
        mXWalkView.setWebContentsDebuggingEnabled(true);
        // onCompleted attaches the WebView, registers this activity under both bridge names, and
        // loads the bundled page with the user's token, id, role, server hosts and app version in
        // the query; it then starts the message 0 poll.
        mXWalkView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                LinearLayout activityMain = (LinearLayout) findViewById(R.id.activity_main);
                activityMain.addView(mXWalkView.getWebView(),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                mXWalkView.setJavaScriptEnabled(true);
                mXWalkView.setAllowUniversalAccessFromFileURLs(true);
                hasContent = false;
                mXWalkView.addJavascriptInterface(p403recorder_n.this, "p403");
                mXWalkView.addJavascriptInterface(p403recorder_n.this, "upimeBridge");
                String userType = appLike.isTeacher() ? "t" : "s";
                String rooturl = BriretixProp.getThrift_server() + "static/yxt/";
                String url = "file:///android_asset/new_zy.html?" + "appType=nativeRecorder";
                url += "&token=" + appLike.getEncodeToken() + "&userid=" + appLike.getBriretixUserId() + "&userType=" + userType
                        + "&dhost=" + BriretixProp.getThrift_server() + "&rhost=" + rooturl + "&androidVersion=" + BriretixProp.getApp_ver();
                mXWalkView.loadUrl(url);
                handler.sendEmptyMessageDelayed(0, 100);
            }

            @Override
            public void onPageFinished() {
                web_ready = true;
            }
        });
        // Called after setListener so that onCompleted and onPageFinished reach the listener
        // above.
        mXWalkView.init(this);
        initReply();
        long time = new Date().getTime();
        // The timestamp name gives each recording session its own folder under the QA path.
        workPath = appLike.getPathQA() + time;
        File file = new File(workPath);
        if (file.exists()) {
            file.delete();
        }
        file.mkdirs();
        // Two permission requests run at startup: the camera one through Permission and the
        // storage one through request().
        Permission.permissionCA(this);
        request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PictureProcess needs the activity result to deliver picked or captured pictures to
        // mPicturePickListener.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    /**
     * pause is set by onPause and cleared by onResume; getpic is set by the picture actions and
     * cleared in onSuccess.
     */
    boolean pause = false;
    boolean getpic = false;
    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(List<String> pictures) {
            getpic = false;
            logger.debug(pictures);
            process(pictures);
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            logger.debug(e);
            // Picker callbacks may arrive off the main thread, so the camera toast is posted with
            // runOnUiThread.
            if (e instanceof CameraOpenException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        MyToast.makeText(mContext, R.string.err_open_camera, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }

    };
    /**
     * answered chooses between teacherReply and questionAgain when a qaEntity was passed.
     */
    boolean answered, replied;
    String fileId;
    boolean isRecordZyUpime;//选开始作业时上传微课的flag
    String zyImagePath;
    String newZyId;
    String thumbnail;
    boolean isAssignUpime;
    boolean isPunchClock;//是否是打卡上传音频
    /**
     * Three cases: without qaEntity, askQuestion uses the thread that createQA built from the
     * intent. With qaEntity and not answered, teacherReply is sent with type 1. Otherwise
     * questionAgain is sent with type 0. Each case passes the duration in seconds and the shared
     * thumbnail path.
     */
    public void create_qa_http(String path) {
        String thumbnail = appLike.getPathQA() + "thumbnail.jpg";
        int dura = upimeDuration;
        if (null == qaEntity) {
            int studentId = thread.getStudentId();
            int groupId = thread.getGroupId();
            String tlname = thread.getTopic();
            String token = appLike.getToken();
            String userName = appLike.getLoginName();
            int teacherId = thread.getTeacherId();
            DataService.getService().askQuestion(token, 0, groupId, dura, tlname, teacherId, userName, studentId, groupId, path, thumbnail);

        } else if (!answered) {// old thread
            int theThreadId = qaEntity.getThread().getId();
            String dirid = qaEntity.getThread().getDirid();
            int studentId = qaEntity.getThread().getStudentId();
            int status = qaEntity.getThread().getStatus();
            String theThreadName = qaEntity.getThread().getTopic();
            String tlname = qaEntity.getThread().getSlname();
            DataService.getService().teacherReply(appLike.getToken(), 1, dirid, dura, studentId, status, theThreadId,
                    tlname, theThreadName, path, thumbnail);
        } else {
            String dirid = qaEntity.getThread().getDirid();
            int studentId = qaEntity.getThread().getStudentId();
            int threadId = qaEntity.getThread().getId();
            int teacherId = qaEntity.getThread().getId();
            String theThreadName = qaEntity.getThread().getTopic();
            String tlname = qaEntity.getThread().getTlname();
            int teacherId2 = qaEntity.getThread().getTeacherId();
            DataService.getService().questionAgain(appLike.getToken(), 0, dirid, dura, studentId, threadId, teacherId,
                    tlname, teacherId2, theThreadName, path, thumbnail);
        }

    }

    /**
     * Used when the intent carried zyId; it sends the path, the thumbnail and the duration in
     * seconds.
     */
    public void newZyPublishAnswer(String newInserPath, int upimeDuration){
        String thumbnail = appLike.getPathQA() + "thumbnail.jpg";
        DataService.getService().publishAnswer(appLike.getToken(),newInserPath,thumbnail,newZyId,upimeDuration);
    }

    public void newZyInsertUpime(String path, int upimeDuration, boolean isAssignUpime){
        // The size comes from getSize, so it is -1 when the file is missing.
        int fileSize=getSize(path);
        DataService.getService().uploadZyUpime(appLike.getToken(),upimeDuration,fileSize,"",
                System.currentTimeMillis(),false,path,"",isAssignUpime);
    }

    private void punchClockUpime(String path, int upimeDuration, boolean isAssignUpime) {
        DataService.getService().punchClockUploadUpime(appLike.getToken(),upimeDuration,false,path,"",appLike.getPathQA() + "thumbnail.jpg");
    }

    /**
     * newZyId takes priority, then homework or assignment mode, where the punch-clock flag picks
     * the endpoint. Both of these close the dialog and the activity at once. The QA case instead
     * waits for the receiver's broadcasts.
     */
    private void uploadP403(String path){
        logger.debug("uploadP403");
        if(newZyId != null) {
            newZyPublishAnswer(path, upimeDuration);
            dialog.dismiss();
            p403recorder_n.this.finish();
            return;
        }else if(isRecordZyUpime || isAssignUpime){
            if (isPunchClock){
                punchClockUpime(path, upimeDuration, isAssignUpime);
            }else{
                newZyInsertUpime(path, upimeDuration, isAssignUpime);
            }

            dialog.dismiss();
            p403recorder_n.this.finish();
            return;
        }

        if(newZyId == null) {
            create_qa_http(path);
        }
    }

    private void getRecordTime(Object value) {
    }

    /**
     * Whole seconds, filled by getUpimeDuration; it stays 0 if the file cannot be read.
     */
    int upimeDuration = 0;

    /**
     * The recorder is stopped before the duration is read so the MP3 is complete. A new-question
     * thread is built only when no other mode applies, and that case needs EXTRA_GROUP in the
     * intent.
     */
    private void createQA(String path) {
        dialog = progressDialog.getMyDialog(this, R.string.sending, true);
        dialog.show();
        if (mRecorder != null) {
            mRecorder.stop();
        }
        if (qaEntity == null && newZyId == null && !isRecordZyUpime && !isAssignUpime) {
            TeacherGroupEntity t = (TeacherGroupEntity) getIntent().getExtras().get(EXTRA_GROUP);
            thread = new QAListEntity.ThreadBean();
            thread.setStudentId(getIntent().getIntExtra(EXTRA_MYID, -1));
            thread.setTeacherId(t.getTeacherId());
            thread.setTlname(t.getTeacherName());
            thread.setTopic(getIntent().getStringExtra(EXTRA_TOPIC));
            thread.setGroupId(t.getId());
        }
        getUpimeDuration();
        uploadP403(path);
    }

    QAListEntity.ThreadBean thread;

    /**
     * Integer division truncates, so 65400 ms becomes 65 seconds.
     */
    void getUpimeDuration() {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(recorderPath);
            mp.prepare();
            upimeDuration = mp.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in createQA and dismissed by handler message 2, by uploadP403 or by the receiver.
     */
    LoadingDialog dialog;
    BroadcastReceiver receiver;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 666 matches the storage request in request(); neither outcome changes any state.
            case 666:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                    }
                }
                break;
        }
    }

    private void request() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                666);
    }

    /**
     * Comma-separated quoted GIF paths collected by process; they skip compression and are put
     * before the compressed results.
     */
    StringBuilder gifPath;

    /**
     * 处理图片
     *
     * @param pathList
     */
    private void process(List<String> pathList) {

        // A single ".temp" result is quoted and sent as it is, without compression.
        if (pathList.size() == 1 && pathList.get(0).endsWith(".temp")) {
            handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, "\"" + pathList.get(0) + "\""));
        } else {
            gifPath = null;
            //获取pngCache
            String cachePath = mContext.getFilesDir().getAbsolutePath();
            final List<String> gifList = new ArrayList<>();
            final List<String> imagePathList = new ArrayList<>();
            for (String path : pathList) {
                // GIFs are matched by extension, only in all lowercase or all uppercase, and kept
                // unchanged; every other file goes to compression in the app's files folder.
                if (path.endsWith(".gif") || path.endsWith(".GIF")) {
                    gifList.add(path);
                } else {
                    imagePathList.add(path);
                }
            }
            if (gifList.size() != 0) {
                gifPath = new StringBuilder();
                int size = gifList.size();
                for (int i = 0; i < size; i++) {
                    if (i != size - 1) {
                        gifPath.append("\"" + gifList.get(i) + "\",");
                    } else {
                        gifPath.append("\"" + gifList.get(i) + "\"");
                    }
                }
            }
            final int count = imagePathList.size();
            if (count != 0) {
                CompressImageUtil util = new CompressImageUtil();
                util.compressImage(mContext,cachePath, imagePathList, true, new CompressImageUtil.CompressCallBack() {

                    @Override
                    public void success(String dest) {
                        // With one image, dest follows the GIF list, for example "\"a.gif\"," +
                        // dest. With several, dest is split on commas and joined again, and
                        // gifPath plus dest is sent when GIFs exist.
                        if (count == 1) {
                            String images = gifPath != null ? gifPath.toString() + "," + dest : dest;
                            handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, images));
                        } else {
                            StringBuilder builder = new StringBuilder();
                            String[] temp = dest.split(",");
                            for (int i = 0; i < temp.length; i++) {
                                if (i != temp.length - 1) {
                                    builder.append(temp[i] + ",");
                                } else {
                                    builder.append(temp[i]);
                                }
                            }
                            if (gifPath != null) {
                                handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, gifPath.toString() + "," + dest));
                            } else {
                                handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, builder.toString()));
                            }
                        }
                    }
                });

            } else {
                // Only GIFs were picked, so their list is sent as it is.
                handler.sendMessage(handler.obtainMessage(A_PREPAREIMG, gifPath.toString()));
            }
        }
    }

}
