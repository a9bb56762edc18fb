/*
 * Hosts a full-screen WebView page for a live class and connects it to a video live-class manager,
 * a photo picker and the system. onCreate prepares the WebView wrapper; when the wrapper reports
 * completion, the view is added to the layout, this activity is exposed to page scripts and the
 * URL from the intent is loaded. Page scripts call onTakePhoto, onSelectPic and onClose, and a
 * picked image is encoded off the UI thread and returned to the page as a Base64 data URI. The
 * manager's video is disabled while the camera is open and re-enabled when the pick succeeds or
 * fails. Teardown goes through releaseOnce, which a flag guards so that onPause while finishing
 * and onDestroy release resources only once.
 */
package com.briretix.student.lib.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.student.lib.R;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.Permission;
import com.briretix.util.BriretixProp;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

/**
 * desc: 视频直播webView页面；
 */
public class upimeActivity extends BaseActivity implements View.OnClickListener, BriretixVideoLiveClassManager.WebViewInterface{

    /**
     * Created with this activity as both the context and the WebViewInterface, so the manager
     * reaches the page through the four webView* callbacks below. It is closed in releaseOnce.
     */
    BriretixVideoLiveClassManager mManager;

    WebViewWrapper webView;

    View contentView;
    public static final String TYPE = "listener";
    /**
     * Shared by the permission exit dialog and the leave dialog. Each show replaces the reference,
     * onPause dismisses whichever one is showing, and the cancel button in onClick dismisses it.
     */
    AlertDialog dialog;

    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    BroadcastReceiver receiver;//监听home键广播

    /**
     * Reused for both camera and gallery picks. Each entry point sets the source, clipping and a
     * count of one before calling execute.
     */
    PictureProcess mPictureProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 应用运行时, 保持屏幕高亮, 不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to run before setContentView below, or Android throws when the
        // feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_upime);

        mPictureProcess = new PictureProcess(upimeActivity.this);

        String liveclassUrl = getIntent().getStringExtra("liveclassUrl");
        // When join is false, the app version is appended with "&", so the URL must already carry
        // a query. For example, "room?id=5" becomes "room?id=5&androidVersion=" followed by the
        // version.
        boolean join = getIntent().getBooleanExtra("join", false);

        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();

                // 初始化WebView
                RelativeLayout relativeLayout = findViewById(R.id.ll_upime);
                relativeLayout.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                webView.setProperty();
                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);

                // The same activity is registered under two names, so scripts using either name
                // reach the @JavascriptInterface methods onTakePhoto, onSelectPic and onClose.
                webView.addJavascriptInterface(upimeActivity.this, "upimeBridge");
                webView.addJavascriptInterface(upimeActivity.this, "upimeNative_");

                if(!join){
                    String finalUrl = liveclassUrl + "&androidVersion=" + BriretixProp.getApp_ver();
                    webView.loadUrl(finalUrl);
                }else{
                    webView.loadUrl(liveclassUrl);
                }
            }
        });
        webView.init(this);

        mManager = new BriretixVideoLiveClassManager(upimeActivity.this, upimeActivity.this);
        Permission.permissionCA(this);
        initBroadcast();
        this.contentView = findViewById(android.R.id.content);
        // On every layout change, such as the soft keyboard opening, the page is told the ratio of
        // the visible frame bottom to the content height. For example, a bottom of 1200 and a
        // height of 1920 gives 0.625. The 1.0 factor forces floating-point division, since integer
        // division would give 0 here. The call is skipped until the page has finished loading.
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                if (webView.isLoadFinish) {
                    webView.evaluateJavascript("javascript:player.viewHeightScale("+ (r.bottom * 1.0) / contentView.getHeight() + ")", null);
                }
            }
        });
        // 获取便于操作声音的AudioManager
        AudioManager am = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
        //判断音乐是否播放
        boolean music = am.isMusicActive();
        //当有其他的音乐正在播放,向其他播放器请求音频焦点
        if (music) {
            // Transient focus is requested only when other music is playing. The null listener
            // means no focus-change callbacks arrive, and releaseOnce abandons the focus.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

    }

    /**
     * Called once from onCreate. The registered receiver is the one stored in the field, which
     * releaseOnce later unregisters.
     */
    public void initBroadcast() {
        //创建对象
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    // The reason extra may be absent. A missing reason, or any reason other than
                    // the home key, leaves the activity running.
                    if (reason != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {//表示按了home键,程序到了后台
                            onClose();
                        }
                    }
                }
            }
        };
        //注册
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver, filter);
    }

    /**
     * 处理请求权限后的回调函数
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored. An empty grantResults array, as after a
        // cancelled request, counts as a denial, and only the first permission's result is
        // checked.
        if (requestCode == 666) {
            if (!(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)) { // 拒绝授权
                showExitDialog();
            }
        }

    }

    /**
     * Both buttons finish the activity. Because the dialog is cancelable, dismissing it from
     * outside keeps the activity open without the permission.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(upimeActivity.this, R.style.dialogNoBg);
        final View outView = View.inflate(this, R.layout.dialog_request_permission, null);

        Button button_confirm_liveclass = (Button) outView.findViewById(R.id.button_confirm_liveclass);
        Button button_cancle_liveclass = (Button) outView.findViewById(R.id.button_cancle_liveclass);
        builder.setView(outView);
        builder.setCancelable(true);
        dialog = builder.create();
        button_confirm_liveclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button_cancle_liveclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Bridge methods run on a non-UI thread, so disableVideo is posted to the UI thread while the
     * picker is configured and launched from the bridge thread. The listener's onSuccess or
     * onError re-enables video.
     */
    @android.webkit.JavascriptInterface
    public void onTakePhoto(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mManager.disableVideo();
            }
        });
        mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
        mPictureProcess.setClip(true);
        mPictureProcess.setMaxPictureCount(1);
        mPictureProcess.execute(mPicturePickListener);
    }

    @android.webkit.JavascriptInterface
    public void onSelectPic(){
        mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
        mPictureProcess.setClip(true);
        mPictureProcess.setMaxPictureCount(1);
        // Orientation 1 is used for the first manufacturer value only on API 27 (O_MR1), and 0 is
        // used otherwise.
        if(Build.MANUFACTURER.equals("HUAWEI") && Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            mPictureProcess.setOrientation(1);
        }else{
            mPictureProcess.setOrientation(0);
        }
        // This check runs after the branch above, so for the second manufacturer value it
        // overrides either choice with 1.
        if(Build.MANUFACTURER.equals("360")){
            mPictureProcess.setOrientation(1);
        }
        mPictureProcess.execute(mPicturePickListener);
    }

    @android.webkit.JavascriptInterface
    public void onClose(){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results reach the picker only through this forwarding, which in turn
        // calls mPicturePickListener.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the page directly. Leaving goes through the
        // dialog's confirm button.
        showOutDialog();
    }
    private void showOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(upimeActivity.this, R.style.dialogNoBg);
        final View outView = View.inflate(upimeActivity.this, R.layout.dialog_liveclass_out_layout, null);

        Button button_confirm_liveclass = (Button) outView.findViewById(R.id.button_confirm_liveclass);
        Button button_cancle_liveclass = (Button) outView.findViewById(R.id.button_cancle_liveclass);
        builder.setView(outView);
        builder.setCancelable(true);
        dialog = builder.create();
        // Both buttons go to this activity's onClick, which tells them apart by view id.
        button_confirm_liveclass.setOnClickListener(this);
        button_cancle_liveclass.setOnClickListener(this);
        dialog.show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Resources are released as soon as the activity is finishing. A pause without finishing,
        // such as while the picker activity is in front, keeps the receiver, manager, WebView and
        // audio focus alive.
        if (isFinishing()) {
            releaseOnce();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseOnce();
    }

    /**
     * Set at the end of releaseOnce, so a second call returns before unregistering the receiver
     * again.
     */
    boolean isDestroyed = false;
    private void releaseOnce(){
        if(isDestroyed){
            return;
        }
        unregisterReceiver(receiver);
        mManager.close();
        if (webView != null) {
            webView.destroy();
        }
        // 获取便于操作声音的AudioManager
        AudioManager am = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
        //释放音频焦点，恢复音频播放
        am.abandonAudioFocus(null);
        isDestroyed = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_confirm_liveclass) {
            onClose();
        } else if (id == R.id.button_cancle_liveclass) {
            // The dialog field here is the leave dialog, since only that dialog routes its buttons
            // to this listener.
            dialog.dismiss();
        }
    }

    @Override
    public void webViewAddView(View view) {
        // Views from the manager are added to whichever engine the wrapper uses, chosen by
        // isSystemCore.
        if(webView.isSystemCore){
            webView.getSystemWebView().addView(view);
        }else{
            webView.getTbsWebView().addView(view);
        }
    }

    @Override
    public void webViewAddJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void webViewEvaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    @Override
    public void webViewDestroy() {
        webView.destroy();
    }


    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {

        @Override
        public void onSuccess(List<String> result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Video is re-enabled before any check, so it resumes even when the picked
                    // file turns out empty.
                    mManager.enableVideo();
                }
            });
            final String path = result.get(0);
            // File.length returns 0 for both empty and missing files, and in either case the page
            // receives nothing.
            if(new File(path).length() == 0){
                return;
            }
            // Compression and encoding run on a background thread. evaluateJavascript is posted
            // back with runOnUiThread because WebView calls belong on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 文件压缩
                        Bitmap bitmap = new Compressor(upimeActivity.this)
                                .setQuality(80)
                                .setMaxWidth(1920)
                                .setMaxHeight(1080)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .compressToBitmap(new File(path));

                        bitmap2String(bitmap);

                        // The page receives the Base64 of the original file's bytes, read by
                        // file2Base64.
                        final String strPath = file2Base64(path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the exact suffixes ".gif" and ".GIF" get the gif MIME type.
                                // A file such as "a.Gif" and every other file is labelled
                                // image/png.
                                if(path.endsWith(".gif") || path.endsWith(".GIF")){
                                    webView.evaluateJavascript("javascript:player.prepareImage(\"data:image/gif;base64," + strPath + "\", {autoResize: true})", null);
                                }else{
                                    webView.evaluateJavascript("javascript:player.prepareImage(\"data:image/png;base64," + strPath + "\", {autoResize: true})", null);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // Re-encodes the bitmap as JPEG at quality 80 and returns it as Base64 with NO_WRAP, so
        // the result has no line breaks.
        public String bitmap2String(Bitmap bitmap) {
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] bitmapByte =  baos.toByteArray();
            String strBitmap =Base64.encodeToString(bitmapByte, Base64.NO_WRAP);
            return strBitmap;
        }

        // Reads the whole file into memory in 1024-byte chunks. NO_WRAP keeps newlines out of the
        // output, which is embedded in a double-quoted JavaScript string.
        private String file2Base64(String picPath){
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(picPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            try {
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        }

        // Video is resumed for every error, but the toast appears only when the camera could not
        // be opened. The toast is posted to the UI thread because this callback may run elsewhere.
        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mManager.enableVideo();
                }
            });
            if(e instanceof CameraOpenException){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(upimeActivity.this, R.string.err_open_camera, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };
}
