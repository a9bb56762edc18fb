/*
 * Shows the page images of an unpacked package one page at a time and lets the user draw on them,
 * place right and wrong marks, one grade seal, audio notes and video items. It then writes
 * everything back into the package's info.plist, zips the folder and passes the result to
 * DataService.checkHomeWork. getIntentData reads info.plist: each PIC_TYPE command becomes a page,
 * and the stored "rcmds" are recreated page by page through initSign, which removes them from
 * rcmdsInfoPlist once they are rebuilt. New and restored items are recorded in the shared
 * CmdsUtils singleton, whose lists onCreate clears first. Overlay views are kept in lists tagged
 * with a page id and re-added by setUnTouchAble whenever the page changes.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AudioImageView;
import com.briretix.student.lib.view.DeleteView;
import com.briretix.student.lib.view.DragView;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.HomeWorkPopWindow;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.ImageViewSign;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.VideoImageView;
import com.briretix.student.lib.view.ZoomLayout;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.ZIP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page-scoped lists are indexed by currentPage - 1, where currentPage starts at 1. Overlay views
 * are matched to a page by comparing their stored page id with pidList.
 */
public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {
    public ImageLayer imageLayer;
    /**
     * Holds the same object that CmdsUtils.getInstance() returns. Its cmdsList gathers every
     * command saved on this screen, and writeCmds reads that list back.
     */
    CmdsUtils mCmdUtilds;
    /**
     * Folder that holds info.plist and an "rcmds" subfolder with the page images and the mp3
     * files. Every file path in this class is built from it.
     */
    String plistPath;
    String pigaiCb;
    public MediaPlayer mediaPlayer;
    BroadcastReceiver receiver;
    HomeWorkPopWindow sealPopWindow;
    HomeWorkPopWindow recordPopWindow;
    Logger logger = Logger.getLogger(CheckHomeWorkActivity.class);
    public ZoomLayout zoomDrawLayout;
    NavigButton rotateBg;
    NavigButton moreBg;
    public NavigButton rightSignBg;
    public NavigButton errorSignBg;
    public NavigButton paintBg;
    NavigButton paintIcon;
    NavigButton rotateIcon;
    NavigButton rightSignIcon;
    NavigButton errorSignIcon;
    MP3Recorder mp3Recorder;
    RelativeLayout bottomLayout;
    RelativeLayout rlGuide;
    LinearLayout llGuide;
    RelativeLayout tipKnow;
    public int signLayoutHeight;
    public int signLayoutWidth;
    ImageView undoBg;
    View view;
    /**
     * setFileInfo turns these values back into a grade by subtracting 2, and initSign adds 2 to a
     * stored seal index. For example, stored index 3 becomes 5 (SEAL_GOOD), which gives grade 3.
     */
    public static final int SEAL_HARD = 2;
    public static final int SEAL_PASS = 3;
    public static final int SEAL_NOT_BAD = 4;
    public static final int SEAL_GOOD = 5;
    public static final int SEAL_PERFERT = 6;
    public static final int AUDIO_IMAGE = 7;
    int rightNum;
    int wrongNum;
    /**
     * Holds one DrawingView per page, kept in the same order as pidList, imagePathList,
     * layoutParamList and isAddSign.
     */
    public ArrayList<DrawingView> drawViewList = new ArrayList<>();
    ArrayList<ImageViewSign> imageSignList = new ArrayList<>();
    public ArrayList<AudioImageView> audioImageList = new ArrayList<>();
    public ArrayList<DeleteView> deleteAudioList = new ArrayList<>();
    ArrayList<VideoImageView> videoImageList = new ArrayList<>();
    ArrayList<DeleteView> videoDeleteImageList = new ArrayList<>();
    /**
     * Page ids in page order, taken from index 2 of each PIC_TYPE command. drawImage and the other
     * draw methods compare overlay page ids against this list.
     */
    public ArrayList<Integer> pidList = new ArrayList<>();
    /**
     * Image file names, one per page, taken from the first parameter of each PIC_TYPE command.
     * Each name is resolved under plistPath/rcmds.
     */
    ArrayList<String> imagePathName = new ArrayList<>();
    /**
     * For each page, the layer size when the page is upright and when it is turned a quarter, as
     * computed by dealWidthRation.
     */
    ArrayList<RotateWH> layoutParamList = new ArrayList<>();
    /**
     * Set to true once a page's stored rcmds have been rebuilt, so that going back to the page
     * does not add its marks a second time.
     */
    ArrayList<Boolean> isAddSign = new ArrayList<>();
    /**
     * Raw PIC_TYPE commands from the "cmds" array. setChangePic copies them and never edits them
     * in place.
     */
    JSONArray cmdPic = new JSONArray();
    /**
     * Copies of PIC_TYPE commands whose type has been changed to 207, one for each page visited.
     * changePidId stops the same pid from being added twice.
     */
    JSONArray changePic = new JSONArray();
    ArrayList<Integer> changePidId = new ArrayList<>();
    ArrayList<String> imagePathList = new ArrayList<>();
    /**
     * Stored rcmds that have not yet been rebuilt as views. deleteSignCmds shrinks this array as
     * pages are visited, and writeCmds writes whatever is left unchanged.
     */
    JSONArray rcmdsInfoPlist;
    TextView errorCountText;
    ImageView nextPage;
    ImageView prePage;
    TextView pageSign;
    public static final int PIC_TYPE = 201;
    /**
     * RIGHT_SIGN and ERROR_SIGN are signType arguments. RIGHT_INDEX and ERROR_INDEX are the index
     * values that setFileInfo stores, which the accuracy methods read back. The two pairs share
     * the numbers 0 and 1.
     */
    public static final int RIGHT_SIGN = 0;
    public static final int ERROR_SIGN = 1;
    public static final int RIGHT_INDEX = 0;
    public static final int ERROR_INDEX = 1;
    /**
     * Keys are zero-based page positions, not pids. initAudioVideoMap fills every page with 0, so
     * get() can be unboxed without a null check.
     */
    public Map<Integer, Integer> eachAudioMap = new HashMap<>(); //每页的音频个数
    public Map<Integer, Integer> eachVideoMap = new HashMap<>();
    TextView sendHomeWork;
    int pageSize;
    /**
     * Counts from 1. Every list lookup subtracts 1 from it.
     */
    public int currentPage = 1;
    LoadingDialog myDialog;
    String zyId;
    /**
     * Updated by every addSign and addSignInit call to the drag offsets divided by the width/500
     * ratio. For example, 60 px at a ratio of 2 gives 30.
     */
    public static float zoom = 1.0f;
    public static float pointOffsetX;
    public static float pointOffsetY;
    int widthOffset;
    int heightOffset;
    Boolean isZyj;
    TextView accuracyText;
    /**
     * A time in epoch milliseconds. writeCmds subtracts it from the current time, and a value of 0
     * means no elapsed time is sent.
     */
    long pgDuration = 0;
    String pizhuFileId;
    String pizhuUrl;
    public static final String CHECKED_COLLECTION = "checked_collection";
    public static final String ZOOM_TO_ORIGIN = "zoom_to_origin";
    /**
     * Set to 1 by isCommented when a stored rcmd is an accessory, text or big-image command. It is
     * sent unchanged to checkHomeWork.
     */
    int bitStatus = 0;

    /**
     * Stays at -1 until setFileInfo handles a seal, which sets it to 0–4. It is not reset when the
     * seal is replaced or removed.
     */
    int grade = -1;
    /**
     * The last tool id passed to setChecked. setUnTouchAble uses it to turn the same tool on again
     * after a page change.
     */
    int currentSelectId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is showing.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.check_homework_layout);
        // The CmdsUtils lists are cleared before initCanvas rebuilds page 1, because rebuilding
        // calls saveCmds. Without this, commands left from an earlier use of the singleton would
        // be uploaded with this package.
        mCmdUtilds = CmdsUtils.getInstance();
        CmdsUtils.getInstance().cmdsList.clear();
        CmdsUtils.getInstance().indexPoint.clear();
        // The order matters. Later steps use views found in initView. getIntentData fills pidList,
        // imagePathName and rcmdsInfoPlist, which initData and initCanvas read. initAudioVideoMap
        // needs drawViewList to know the page count.
        initView();
        initBroadCast();
        getIntentData();
        initData();
        initCanvas();
        initAudioVideoMap();
    }

    public void initBroadCast() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // When the "pigai" extra equals "2207", a toast is shown. Any other value is
                // forwarded as the "data" extra of a "pizhu_succ" broadcast. Both paths close the
                // progress dialog that onClick opened for sending, and then finish the screen.
                if ("zy_pigai_succ".equals(action)) {
                    if (intent.getStringExtra("pigai").equals("2207")) {
                        myDialog.dismiss();
                        Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.check_tips), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        myDialog.dismiss();
                        mContext.sendBroadcast(new Intent("pizhu_succ").putExtra("data", intent.getStringExtra("pigai")));
                        finish();
                    }
                } else if ("upload_newzy_upime".equals(action)) {
                    String zyUpime = intent.getStringExtra("zyUpime");
                    parseZyUpime(zyUpime);
                } else if (ZOOM_TO_ORIGIN.equals(action)) {
                    zoomDrawLayout.zoomTo(1f, true);
                } else if (CHECKED_COLLECTION.equals(action)) {
                    CommonFileEntity audioVideo = (CommonFileEntity) intent.getSerializableExtra("collection");
                    saveLocalFile(audioVideo);
                    addCollectionVideo(audioVideo);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upload_newzy_upime");
        intentFilter.addAction("zy_pigai_succ");
        intentFilter.addAction(ZOOM_TO_ORIGIN);
        intentFilter.addAction(CHECKED_COLLECTION);
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so it does
        // not receive broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    public void saveLocalFile(CommonFileEntity audioVideo) {
        FileUtil.getInstance().saveLocalFile(this, audioVideo, appLike);
    }

    /**
     * Stacks collection items down the page. y = (quarter of the layer height in dp) + 100 per
     * item already counted for this page + 5 per video already on this page. For example, a base
     * of 100 with two counted items and three videos gives 315. If y + 100 would pass the layer
     * height, it falls back to the base.
     */
    public void addCollectionVideo(CommonFileEntity audioVideo) {
        // eachVideoMap is keyed by page position, so this count covers only collection items added
        // on this page, not restored videos.
        int audioNum = eachVideoMap.get(currentPage - 1);
        int initY = Res.px2dp(this, imageLayer.getHeight() / 4) + audioNum * 100 + getPageVideo() * 5;
        initY = initY + 100 > imageLayer.getHeight() ? Res.px2dp(this, imageLayer.getHeight() / 4) : initY;
        int time = (int) audioVideo.getDuration();
        String sign = audioVideo.getMyId();
        String upimePath = audioVideo.getLocation();
        String localPath = audioVideo.getLocationPath();
        // x is two thirds of the layer width. The map counter is increased after the item has been
        // added.
        addVideoImage(imageLayer.getWidth() / 3 * 2, initY, time, sign, upimePath, localPath);
        eachVideoMap.put(currentPage - 1, ++audioNum);
    }

    /**
     * Counts the videos on the current page by matching page ids. Calls made earlier in the same
     * expression see the count from before the new item is added.
     */
    public int getPageVideo() {
        int num = 0;
        for (int i = 0; i < videoImageList.size(); i++) {
            if (videoImageList.get(i).getPageId() == pidList.get(currentPage - 1)) {
                num++;
            }
        }
        return num;
    }

    /**
     * A reply with a nonzero "code" only shows the insert_upime_error toast. A reply with code 0
     * places a video from the "obj" fields.
     */
    public void parseZyUpime(String zyUpime) {
        try {
            JSONObject object = new JSONObject(zyUpime);
            int code = object.optInt("code");
            if (code != 0) {
                ToastUtil.showShort(this, getString(R.string.insert_upime_error));
            } else {
                JSONObject obj = object.optJSONObject("obj");
                String varid = obj.optString("_id");
                int second = obj.optInt("duration");
                String upimePath = obj.optString("location");
                String localPath = obj.optString("locationPath");
                // The start height is a third of the layer height, pushed down 100 per video on
                // any page, and reset to the base when it would pass the bottom.
                int initY = Res.px2dp(this, imageLayer.getHeight() / 3) + videoImageList.size() * 100;
                initY = initY + 100 > imageLayer.getHeight() ? Res.px2dp(this, imageLayer.getHeight() / 3) : initY;
                addVideoImage(imageLayer.getWidth() / 3 * 2, initY, second, varid, upimePath, localPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the launch extras, then loads info.plist from plistPath. pg_duration and is_zyj
     * default to 0 and false when they are missing.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        pigaiCb = intent.getStringExtra("pigai_cb");
        zyId = intent.getStringExtra("zyId");
        plistPath = intent.getStringExtra("plist_path");
        pizhuFileId = intent.getStringExtra("pizhu_file_id");
        pizhuUrl = intent.getStringExtra("pizhu_url");
        isZyj = intent.getBooleanExtra("is_zyj", false);
        pgDuration = intent.getLongExtra("pg_duration", 0);
        String info = readInfoPlist(plistPath + "/" + "info.plist");
        dealInfoPlist(info);
    }

    /**
     * Only "cmds" entries whose index 1 equals PIC_TYPE become pages. Each adds the command, its
     * pid (index 2) and the first parameter of index 4 as the image name, so those lists stay in
     * step. When "rcmds" is missing, it is treated as "[]".
     */
    public void dealInfoPlist(String plistStr) {
        try {
            JSONObject plistJson = new JSONObject(plistStr);
            String cmds = plistJson.optString("cmds");
            rcmdsInfoPlist = new JSONArray(plistJson.optString("rcmds", "[]"));
            // Runs before any rcmd is removed, so bitStatus reflects the whole stored array.
            isCommented(rcmdsInfoPlist);
            JSONArray cmdsJson = new JSONArray(cmds);
            for (int i = 0; i < cmdsJson.length(); i++) {
                JSONArray jsonArray = new JSONArray(cmdsJson.get(i).toString());
                int commandIndex = (int) jsonArray.get(1);
                if (commandIndex == PIC_TYPE) {
                    cmdPic.put(jsonArray);
                    pidList.add((Integer) jsonArray.get(2));
                    JSONArray parma = new JSONArray(jsonArray.get(4).toString());
                    imagePathName.add(parma.get(0).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets bitStatus but never clears it, so one matching entry is enough. An entry that cannot be
     * parsed is logged and skipped.
     */
    public void isCommented(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONArray jsonArray = new JSONArray(array.get(i).toString());
                int type = jsonArray.optInt(1);
                if (type == CmdsUtils.ACCESSORY_CMDS || type == CmdsUtils.TEXT_CMDS || type == CmdsUtils.BIG_IMAGE_CMDS) {
                    bitStatus = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each page name, decodes plistPath/rcmds/name, uses it as a DrawingView background, and
     * adds an entry to every per-page list. The image layer is then sized for page 1 and shifted
     * 100 px right.
     */
    public void initData() {
        for (int i = 0; i < imagePathName.size(); i++) {
            String picPath = plistPath + "/rcmds/" + imagePathName.get(i);
            final DrawingView drawView = new DrawingView(this);
            imagePathList.add(picPath);
            Bitmap bm = BitmapFactory.decodeFile(picPath);
            LinearLayout.LayoutParams layoutParams = dealWidthRation(bm);
            drawView.setLayoutParams(layoutParams);
            drawView.setBackground1(bm);
            drawViewList.add(drawView);
            isAddSign.add(false);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getCurrentWidth(), getCurrentHeight());
        imageLayer.setLayoutParams(params);
        imageLayer.setX(100);
        // pageSize comes from the number of PIC_TYPE commands, not from any count stored in the
        // file.
        pageSize = drawViewList.size();
        initPageSize();
    }

    /**
     * Computes the available area as the display size minus 30 dp in width and 170 dp in height,
     * and records a RotateWH for the page. Both recorded widths equal the available width. Upright
     * height = imageHeight × width / imageWidth; turned height = imageWidth × width / imageHeight.
     * For example, an 800×1200 image at width 1000 gives 1500 and 666. The returned params always
     * fill the parent.
     */
    public LinearLayout.LayoutParams dealWidthRation(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();
        int oWidth = bitmap.getWidth();
        int oHeight = bitmap.getHeight();
        float realWidth = display.getWidth() - CmdsUtils.dip2px(this, 30);
        float realHeight = display.getHeight() - CmdsUtils.dip2px(this, 170);
        float imageWHRatio = oWidth / oHeight;
        float screenWHRatio = realWidth / realHeight;
        if (imageWHRatio >= screenWHRatio) {
            RotateWH rotateWH = new RotateWH((int) realWidth, (int) (oHeight * realWidth / oWidth), (int) realWidth, (int) (oWidth * realWidth / oHeight));
            layoutParamList.add(rotateWH);
        } else {
            RotateWH rotateWH = new RotateWH((int) realWidth, (int) (oHeight * realWidth / oWidth), (int) realWidth, (int) (oWidth * realWidth / oHeight));
            layoutParamList.add(rotateWH);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        return params;
    }

    /**
     * 初始化每页的音频和视频个数
     */
    private void initAudioVideoMap() {
        int audio = 0;
        int video = 0;
        for (int i = 0; i < drawViewList.size(); i++) {
            eachAudioMap.put(i, audio);
            eachVideoMap.put(i, video);
        }
    }

    /**
     * An angle that is a multiple of 180 uses the upright pair; 90 or 270 uses the turned pair.
     * For example, getRotatex() = 270 selects rWidth and rHeight.
     */
    public int[] getCurrentWH() {
        float rotateAngle = drawViewList.get(currentPage - 1).getRotatex();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotateAngle % 180 == 0) {
            return new int[]{rotateWH.oWidth, rotateWH.oHeight};
        } else {
            return new int[]{rotateWH.rWidth, rotateWH.rHeight};
        }
    }

    /**
     * Same rule as getCurrentWH, returning only the width. Many callers divide this by 500 to get
     * the scale between stored positions and pixels.
     */
    public int getCurrentWidth() {
        float rotateAngle = drawViewList.get(currentPage - 1).getRotatex();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotateAngle % 180 == 0) {
            return rotateWH.oWidth;
        } else {
            return rotateWH.rWidth;
        }
    }

    public int getCurrentHeight() {
        float rotateAngle = drawViewList.get(currentPage - 1).getRotatex();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotateAngle % 180 == 0) {
            return rotateWH.oHeight;
        } else {
            return rotateWH.rHeight;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Any audio still playing is stopped when the screen goes to the background.
        super.onPause();
        stopPlayingAudio();
    }

    /**
     * 停止播放语音
     */
    public void stopPlayingAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            stopAllAudio();
        }
    }

    /**
     * Finds the toolbar and page views and routes their clicks to onClick. It also builds the
     * "more" popup, whose two entries go to the same listener.
     */
    public void initView() {
        bottomLayout = findViewById(R.id.bottom_layout_icon);
        ImageView closePage = findViewById(R.id.close_page);
        undoBg = findViewById(R.id.undo_bt);
        paintBg = (NavigButton) findViewById(R.id.paint_bt);
        rotateBg = (NavigButton) findViewById(R.id.rotate_bt);
        moreBg = (NavigButton) findViewById(R.id.more_bt);
        rightSignBg = (NavigButton) findViewById(R.id.right_bt);
        errorSignBg = (NavigButton) findViewById(R.id.error_bt);
        paintIcon = (NavigButton) findViewById(R.id.paint_bt_icon);
        rotateIcon = (NavigButton) findViewById(R.id.rotate_bt_icon);
        rightSignIcon = (NavigButton) findViewById(R.id.right_bt_icon);
        errorSignIcon = (NavigButton) findViewById(R.id.error_bt_icon);
        rlGuide = (RelativeLayout) findViewById(R.id.rl_guide);
        llGuide = (LinearLayout) findViewById(R.id.ll_guide);
        rlGuide.setOnClickListener(this);
        tipKnow = findViewById(R.id.tip_know_rl);
        sendHomeWork = findViewById(R.id.send_homework);
        findViewById(R.id.quote_my_collect).setOnClickListener(this);
        prePage = findViewById(R.id.pre_page);
        nextPage = findViewById(R.id.next_page);
        imageLayer = findViewById(R.id.image_layer);
        errorCountText = findViewById(R.id.error_count);
        accuracyText = findViewById(R.id.accuracy_text);
        zoomDrawLayout = findViewById(R.id.zoom_draw_layout);
        zoomDrawLayout.setMinZoom(1, 0);
        zoomDrawLayout.setMaxZoom(3, 0);
        undoBg.setOnClickListener(this);
        paintBg.setOnClickListener(this);
        rotateBg.setOnClickListener(this);
        moreBg.setOnClickListener(this);
        errorSignBg.setOnClickListener(this);
        rightSignBg.setOnClickListener(this);
        sendHomeWork.setOnClickListener(this);
        prePage.setOnClickListener(this);
        nextPage.setOnClickListener(this);
        closePage.setOnClickListener(this);
        tipKnow.setOnClickListener(this);
        // The guide overlay is shown only on the first launch. The flag is saved as false right
        // away, so it does not appear again even if the user never dismisses it.
        final SharedPreferences shared = appLike.getShared();
        Boolean isShow = shared.getBoolean("isShowZyTip", true);
        if (isShow) {
            shared.edit().putBoolean("isShowZyTip", false).apply();
            rlGuide.setVisibility(View.VISIBLE);
            llGuide.setVisibility(View.VISIBLE);
        }
        pMore = new PopupWindow();
        View moreView = LinearLayout.inflate(this, R.layout.pop_zypigai_more, null);
        pMore.setContentView(moreView);
        pMore.setFocusable(true);
        pMore.setOutsideTouchable(true);
        pMore.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        pMore.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pMore.setAnimationStyle(R.style.popwindow_zypigai_more_style);
        moreView.findViewById(R.id.pigai_mic).setOnClickListener(this);
        moreView.findViewById(R.id.pigai_gaiz).setOnClickListener(this);
    }

    PopupWindow pMore;

    public float getZoom() {
        return zoomDrawLayout.getZoom();
    }

    /**
     * Shows page 1, converts the layout offsets from dp to px, rebuilds page 1's stored marks and
     * counts their accuracy, and starts with the paint tool on. The offsets must be set before
     * initSign, because addSignInit reads them.
     */
    public void initCanvas() {
        imageLayer.addView(drawViewList.get(0));
        widthOffset = CmdsUtils.dip2px(this, 12);
        heightOffset = CmdsUtils.dip2px(this, 30);
        signLayoutHeight = CmdsUtils.dip2px(this, 50);
        signLayoutWidth = CmdsUtils.dip2px(this, 25);
        // Passing true makes initSign also count right and wrong marks across all stored rcmds, so
        // this must happen once, before deleteSignCmds shrinks the array.
        initSign(pidList.get(0), true);
        isAddSign.set(0, true);
        setChecked(R.id.paint_bt);
    }


    /**
     * 初始化标记
     */
    public void initSign(int pid, boolean deleteSign) {
        if (deleteSign) {
            initAccuracy(rcmdsInfoPlist);
        }
        float ratio = getCurrentWidth() / 500f;
        int signWidthOffset = CmdsUtils.dip2px(mContext, 60);
        int signHeightOffset = CmdsUtils.dip2px(mContext, 40);
        for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
            try {
                JSONArray json = new JSONArray(rcmdsInfoPlist.get(i).toString());
                // A stored seal is always placed at the top-right, 60 dp from the right edge and
                // 40 dp down, whatever its stored position. deleteSignCmds then drops SEAL_CMDS
                // entries, so only the first initSign call sees one.
                if (Integer.parseInt(json.get(1).toString()) == CmdsUtils.SEAL_CMDS) {
                    addSign(getCurrentWidth() - signWidthOffset, signHeightOffset, Integer.parseInt(json.get(2).toString()) + 2, false);
                }
                if (json.length() > 4) {
                    if (Integer.parseInt(json.get(3).toString()) == pid) {
                        JSONArray posionJson = new JSONArray(json.get(5).toString());
                        if (Integer.parseInt(json.get(1).toString()) == CmdsUtils.AUDIO_CMDS) {
                            initAudioImage(posionJson, json, ratio);
                        } else if (Integer.parseInt(json.get(1).toString()) == CmdsUtils.NEW_AUDIO_CMDS) {
                            initAudioImage(posionJson, json, ratio);
                        } else if (Integer.parseInt(json.get(1).toString()) == CmdsUtils.VIDEO_CMDS) {
                            initVideoImage(posionJson, json, ratio);
                        } else if (Integer.parseInt(json.get(1).toString()) == CmdsUtils.UPIME_CMDS) {
                            initVideoImage(posionJson, json, ratio);
                        } else {
                            // Any other type with a matching page is treated as a right or wrong
                            // mark.
                            initRigntSign(posionJson, json, ratio);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Drops the entries that were just rebuilt. Their new views already wrote fresh commands
        // through CmdsUtils, so keeping them would make writeCmds output them twice.
        deleteSignCmds(pid);
    }

    /**
     * Index 4 selects a right or wrong mark, and other values add nothing. The stored id in index
     * 2 is reused, so later deletes by id still match.
     */
    public void initRigntSign(JSONArray posionJson, JSONArray json, float ratio) {
        try {
            if (Integer.parseInt(json.get(4).toString()) == RIGHT_SIGN) {
                int signx = (int) (Float.parseFloat(posionJson.get(0).toString()) * ratio);
                int signy = (int) (Float.parseFloat(posionJson.get(1).toString()) * ratio);
                // isUserAdd is false because initAccuracy has already counted stored marks.
                addSignInit(signx, signy, RIGHT_SIGN, false, json.get(2).toString());
            } else if (Integer.parseInt(json.get(4).toString()) == ERROR_SIGN) {
                int signx = (int) (Float.parseFloat(posionJson.get(0).toString()) * ratio);
                int signy = (int) (Float.parseFloat(posionJson.get(1).toString()) * ratio);
                addSignInit(signx, signy, ERROR_SIGN, false, json.get(2).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The mp3 name is the first parameter with everything from the first dot removed. Its length
     * is read from the file in ms and divided by 1000, so 7,850 ms becomes 7 seconds.
     */
    public void initAudioImage(JSONArray posionJson, JSONArray json, float ratio) {
        try {
            int signx = (int) (Float.parseFloat(posionJson.get(0).toString()) * ratio);
            int signy = (int) (Float.parseFloat(posionJson.get(1).toString()) * ratio);
            JSONArray params = new JSONArray(json.get(4).toString());
            String file = params.get(0).toString().split("\\.")[0];
            int second = getMp3Duration(plistPath + "/" + "rcmds/" + file + ".mp3") / 1000;
            addAuidoImage(signx, signy, second, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the video parameters by position: 0 is the path, 2 is the seconds, 3 is the file id
     * and 4 is the local path.
     */
    public void initVideoImage(JSONArray posionJson, JSONArray json, float ratio) {
        try {
            int signx = (int) (Float.parseFloat(posionJson.get(0).toString()) * ratio);
            int signy = (int) (Float.parseFloat(posionJson.get(1).toString()) * ratio);
            JSONArray params = new JSONArray(json.get(4).toString());
            String sign = params.opt(3).toString();
            String upimePath = params.opt(0).toString();
            String localPath = params.opt(4).toString();
            int second = params.optInt(2);
            addVideoImage(signx, signy, second, sign, upimePath, localPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得音频文件的长度
     */
    public int getMp3Duration(String path) {
        int duration = 0;
        File file = new File(path);
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getAbsolutePath());
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        duration = mp.getDuration();
        mp.release();
        return (duration);
    }

    /**
     * 获得正确率
     */
    public void initAccuracy(JSONArray inforplist) {
        for (int i = 0; i < inforplist.length(); i++) {
            try {
                JSONArray jsonObject = new JSONArray(inforplist.get(i).toString());
                if (((int) jsonObject.get(1) == CmdsUtils.RIGHT_CMDS) && ((int) jsonObject.get(4) == 0)) {
                    rightNum++;
                } else if (((int) jsonObject.get(1) == CmdsUtils.RIGHT_CMDS) && ((int) jsonObject.get(4) == 1)) {
                    wrongNum++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ((wrongNum == 0) && (rightNum == 0)) {
            errorCountText.setText("--");
            accuracyText.setText("--");
        } else {
            errorCountText.setText(String.valueOf(wrongNum));
            accuracyText.setText(String.valueOf(rightNum * 100 / (rightNum + wrongNum)) + "%");
        }
    }

    /**
     * 删除标记的cmds
     */
    public void deleteSignCmds(int pid) {
        ArrayList<String> infoArray = new ArrayList<String>();
        for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
            try {
                infoArray.add(rcmdsInfoPlist.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int i = 0;
        while (i < rcmdsInfoPlist.length()) {
            try {
                JSONArray json = new JSONArray(rcmdsInfoPlist.get(i).toString());
                // Three-element entries are always dropped. Longer ones are dropped when they
                // belong to pid, or when they are a RIGHT_ERROR_COUNT or SEAL_CMDS entry on any
                // page.
                if (json.length() == 3) {
                    infoArray.remove(rcmdsInfoPlist.get(i).toString());
                } else {
                    if (pid == (int) json.get(3)) {
                        infoArray.remove(rcmdsInfoPlist.get(i).toString());
                    } else if (((int) json.get(1) == CmdsUtils.RIGHT_ERROR_COUNT) || (int) json.get(1) == CmdsUtils.SEAL_CMDS) {
                        infoArray.remove(rcmdsInfoPlist.get(i).toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
        try {
            rcmdsInfoPlist = new JSONArray(infoArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous arrow starts hidden on page 1, and the next arrow is hidden when there is only
     * one page. Page 1 gets its 207 copy here because toNextPage adds it only for later pages.
     */
    public void initPageSize() {
        pageSign = findViewById(R.id.page_sign);
        pageSign.setText(currentPage + "/" + pageSize);
        prePage.setVisibility(View.GONE);
        if (pageSize == 1) {
            nextPage.setVisibility(View.GONE);
        }
        setChangePic(pidList.get(0));
    }

    public void setPageSize(int currentIndex) {
        pageSign.setText(currentIndex + "/" + pageSize);
    }

    /**
     * Copies the PIC_TYPE command for pid, since a new JSONArray is built from its text. It sets
     * the copy's type to 207 and keeps it once per pid for writeCmds.
     */
    public void setChangePic(int pid) {
        for (int i = 0; i < cmdPic.length(); i++) {
            try {
                JSONArray jsonPic = new JSONArray(cmdPic.get(i).toString());
                if (jsonPic.optInt(2) == pid) {
                    jsonPic.put(1, 207);
                    if (!changePidId.contains(pid)) {
                        changePidId.add(pid);
                        changePic.put(jsonPic);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.undo_bt:
                drawViewList.get(currentPage - 1).undo();
                break;
            case R.id.next_page:
                toNextPage();
                break;
            case R.id.pre_page:
                toPrePage();
                break;
            case R.id.paint_bt:
                checkPaint();
                break;
            case R.id.rotate_bt:
                checkRotate();
                break;
            case R.id.right_bt:
                checkRightSign();
                break;
            case R.id.error_bt:
                checkErrorSign();
                break;
            case R.id.close_page:
                showDialog();
                break;
            case R.id.send_homework:
                // The progress dialog is shown first, and sendCheckHomeWork runs on this thread
                // 200 ms later. This lets the dialog appear before the image saving and zipping
                // keep the thread busy.
                myDialog = progressDialog.getMyDialog(CheckHomeWorkActivity.this, R.string.sending_homework, false);
                myDialog.show();
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        sendCheckHomeWork();
                    }
                };
                handler.postDelayed(r, 200);
                break;
            case R.id.tip_know_rl:
                rlGuide.setVisibility(View.GONE);
                llGuide.setVisibility(View.GONE);
                break;
            case R.id.quote_my_collect:
                startActivity(new Intent(this, QuoteCollectionAcvity.class));
                break;
            case R.id.more_bt:
                checkMore();
                break;
            // The record popup opens at zoom 1, with any playing audio stopped.
            case R.id.pigai_mic:
                pMore.dismiss();
                zoomDrawLayout.zoomTo(1f, false);
                stopPlayingAudio();
                showRecordPop();
                break;
            case R.id.pigai_gaiz:
                pMore.dismiss();
                checkSeal();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the popups and starts recording through WebWrapper, passing the current page's image
     * path as "zyImagePath".
     */
    public void recordUpime() {
        dismissPopWindow();
        Intent intent = new Intent();
        intent.putExtra("zyImagePath", imagePathList.get(currentPage - 1));
        WebWrapper.startP403Record(this, intent);
    }

    /**
     * Confirming broadcasts "close_check_homework" and closes the screen without saving. The back
     * key opens the same dialog.
     */
    public void showDialog() {
        confirmDialog.OnClickListener onClickListener = new confirmDialog.OnClickListener() {

            @Override
            public void onOk(confirmDialog dialog) {
                sendBroadcast(new Intent("close_check_homework"));
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel(confirmDialog dialog) {
                dialog.dismiss();
            }
        };
        confirmDialog myDialog = new confirmDialog(this, R.string.dialog_default_title, R.string.confirm_to_out, R.string.ok, R.string.cancel);
        myDialog.setOnClickListener(onClickListener);
        myDialog.show();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * 去下一页
     */
    public void toNextPage() {
        zoomDrawLayout.zoomTo(1f, false);
        currentPage++;
        setChangePic(pidList.get(currentPage - 1));
        setLayoutParams();
        setUnTouchAble();
        if (!isAddSign.get(currentPage - 1)) {
            // A page's stored marks are rebuilt only on its first visit; isAddSign blocks later
            // visits.
            initSign(pidList.get(currentPage - 1), false); //批改后显示标记
            deleteSignCmds(pidList.get(currentPage - 1)); //批改后删除标记的cmds
            isAddSign.set(currentPage - 1, true);
        }
        changeNextPreImage();
        setPageSize(currentPage);
    }

    /**
     * 去上一页
     */
    public void toPrePage() {
        // toPrePage does not call setChangePic, because any earlier page was already reached
        // through initPageSize or toNextPage.
        zoomDrawLayout.zoomTo(1f, false);
        currentPage--;
        setLayoutParams();
        setUnTouchAble();
        if (!isAddSign.get(currentPage - 1)) {
            initSign(pidList.get(currentPage - 1), false); //批改后显示标记
            deleteSignCmds(currentPage - 1); //批改后删除标记的cmds
            isAddSign.set(currentPage - 1, true);
        }
        changeNextPreImage();
        setPageSize(currentPage);
    }

    /**
     * With a single page, both the page-1 branch and initPageSize apply. The next arrow therefore
     * shows again after the first page change, even though no other page exists.
     */
    public void changeNextPreImage() {
        if (currentPage == 1) {
            prePage.setVisibility(View.GONE);
            nextPage.setVisibility(View.VISIBLE);
        } else if (currentPage == pageSize) {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.GONE);
        } else {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resizes the image layer to the current page's upright or turned size, using the page's
     * present rotation.
     */
    public void setLayoutParams() {
        ViewGroup.LayoutParams param = imageLayer.getLayoutParams();
        param.width = getCurrentWidth();
        param.height = getCurrentHeight();
        imageLayer.requestLayout();
    }

    /**
     * Clears the layer, then puts back the current page's DrawingView and every overlay whose page
     * id matches. It also turns off sign placing.
     */
    public void setUnTouchAble() {
        imageLayer.removeAllViews();
        imageLayer.addView(drawViewList.get(currentPage - 1));
        imageLayer.setCanTouch(false);
        drawImage();
        drawAudioImage();
        drawDeleteAudio();
        drawVideoImage();
        drawDeleteVedio();
        // setChecked toggles, so all three buttons are first set to unchecked. That makes the call
        // switch the remembered tool back on instead of off.
        if (currentSelectId == R.id.paint_bt || currentSelectId == R.id.error_bt || currentSelectId == R.id.right_bt) {
            paintBg.setChecked(false);
            rightSignBg.setChecked(false);
            errorSignBg.setChecked(false);
            setChecked(currentSelectId);
        }
    }

    /**
     * 绘制标记
     */
    public void drawImage() {
        for (int i = 0; i < imageSignList.size(); i++) {
            ImageViewSign sign = imageSignList.get(i);
            if (sign.getPid() == pidList.get(currentPage - 1)) {
                int lWidth = sign.getxPosition();
                int lHeight = sign.getyPosition();
                if (!sign.isMove()) {
                    lWidth = lWidth - widthOffset;
                    lHeight = lHeight - heightOffset;
                }
                int[] currentWH = getCurrentWH();
                if (lWidth + signLayoutWidth > currentWH[0]) {
                    lWidth = currentWH[0] - signLayoutWidth / 2;
                }
                if (lHeight + signLayoutHeight > currentWH[1]) {
                    lHeight = currentWH[1] - signLayoutHeight / 2;
                }
                new DragView.Builder()
                        .setActivity(this)
                        .setDefaultLeft(lWidth)
                        .setDefaultTop(lHeight)
                        .setNeedNearEdge(false)
                        .setView(sign, 10)
                        .build();
            }
        }
    }

    /**
     * 绘制语音
     */
    public void drawAudioImage() {
        for (int i = 0; i < audioImageList.size(); i++) {
            if (audioImageList.get(i).getPageId() == pidList.get(currentPage - 1)) {
                AudioImageView aImage = audioImageList.get(i);
                new DragView.Builder()
                        .setActivity(this)
                        .setDefaultLeft(aImage.getxPosition())
                        .setDefaultTop(aImage.getyPosition())
                        .setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(aImage, 11).build();
            }
        }
    }

    /**
     * 绘制删除语音
     */
    public void drawDeleteAudio() {
        for (int i = 0; i < deleteAudioList.size(); i++) {
            DeleteView deleteView = deleteAudioList.get(i);
            if (deleteView.getPageId() == pidList.get(currentPage - 1)) {
                new DragView.Builder()
                        .setActivity(this)
                        .setDefaultLeft(deleteView.getxPosition())
                        .setDefaultTop(deleteView.getyPosition())
                        .setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(deleteView, 12)
                        .build();
            }
        }
    }

    /**
     * 绘制视频
     */
    public void drawVideoImage() {
        for (int i = 0; i < videoImageList.size(); i++) {
            if (videoImageList.get(i).getPageId() == pidList.get(currentPage - 1)) {
                VideoImageView videoImage = videoImageList.get(i);
                new DragView.Builder()
                        .setActivity(this)
                        .setDefaultLeft(videoImage.getxPosition())
                        .setDefaultTop(videoImage.getyPosition())
                        .setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(videoImage, 13)
                        .build();
            }
        }
    }

    /**
     * 刷新删除按钮
     */
    public void drawDeleteVedio() {
        for (int i = 0; i < videoDeleteImageList.size(); i++) {
            DeleteView deleteView = videoDeleteImageList.get(i);
            if (deleteView.getPageId() == pidList.get(currentPage - 1)) {
                new DragView.Builder()
                        .setActivity(this)
                        .setDefaultLeft(deleteView.getxPosition())
                        .setDefaultTop(deleteView.getyPosition())
                        .setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(deleteView, 14)
                        .build();
            }
        }
    }

    /**
     * Holds one page's layer size: the o fields are used at 0° and 180°, and the r fields at 90°
     * and 270°.
     */
    class RotateWH {
        int oWidth;
        int oHeight;
        int rWidth;
        int rHeight;

        public RotateWH(int oWidth, int oHeight, int rWidth, int rHeight) {
            this.oWidth = oWidth;
            this.oHeight = oHeight;
            this.rWidth = rWidth;
            this.rHeight = rHeight;
        }
    }

    /**
     * 划线
     */
    public void checkPaint() {
        setChecked(R.id.paint_bt);
    }

    /**
     * 旋转
     */
    public void checkRotate() {
        dismissDeleteIcon();
        dismissPopWindow();
        float rotateTo = (drawViewList.get(currentPage - 1).getRotatex() + 270) % 360;
        drawViewList.get(currentPage - 1).rotatex(rotateTo);
        setLayoutParams();
        drawViewList.get(currentPage - 1).invalidate();
    }

    /**
     * Opens the popup at the button's x position, lifted by the button's height plus 20 dp from
     * the bottom.
     */
    public void checkMore() {
        dismissDeleteIcon();
        dismissPopWindow();
        int[] location = new int[2];
        moreBg.getLocationInWindow(location);
        pMore.showAtLocation(moreBg, Gravity.BOTTOM | Gravity.LEFT, location[0], moreBg.getHeight() + Res.dp2px(this, 20));
    }

    /**
     * 打对的标记
     */
    public void checkRightSign() {
        setChecked(R.id.right_bt);
        imageLayer.setSignType(RIGHT_SIGN);
        imageLayer.bringToFront();
        imageLayer.setActivity(this);
    }


    /**
     * 打错的标记
     */
    public void checkErrorSign() {
        setChecked(R.id.error_bt);
        imageLayer.setSignType(ERROR_SIGN);
        imageLayer.bringToFront();
        imageLayer.setActivity(this);
    }

    /**
     * A seal type first removes any existing seal through checkHasSeal, so only one seal remains.
     * The sign gets a new random id and the current page id. It is shown offset by widthOffset and
     * heightOffset, and saved with the width/500 ratio.
     */
    public void addSign(int x, int y, int signType, boolean isUserAdd) {
        int lWidth = x;
        int lHeight = y;
        if ((signType != RIGHT_SIGN) && (signType != ERROR_SIGN)) {
            checkHasSeal();
        }
        String sign = CmdsUtils.getRandomId();
        ImageViewSign signImage = new ImageViewSign(this);
        if (((signType == RIGHT_SIGN)) || (signType == ERROR_SIGN)) {
            if (isUserAdd) {
                dismissDeleteIcon();
                // A right or wrong mark placed by the user is also put into the current
                // DrawingView's drawPathList.
                drawViewList.get(currentPage - 1).drawPathList.add(signImage);
            }
        }
        signImage.setClickable(true);
        setFileInfo(signImage, signType);
        signImage.setmyId(sign);
        signImage.setPid(pidList.get(currentPage - 1));
        float ratio = getCurrentWidth() / 500f;
        pointOffsetY = heightOffset / ratio;
        pointOffsetX = widthOffset / ratio;
        signImage.setxPosition(lWidth);
        signImage.setyPosition(lHeight);
        new DragView.Builder()
                .setActivity(this)
                .setDefaultLeft(lWidth - widthOffset)
                .setDefaultTop(lHeight - heightOffset)
                .setMaxWH(getCurrentWidth(), getCurrentHeight())
                .setView(signImage, 10)
                .build();
        mCmdUtilds.saveCmds(signImage, ratio);
        imageSignList.add(signImage);
        // Only user-added marks change the counters. Restored ones were already counted by
        // initAccuracy.
        if (isUserAdd) {
            addAccuracy(signImage);
        }
        if ((((signType == RIGHT_SIGN)) || (signType == ERROR_SIGN)) && !isUserAdd) {
            dismissDeleteIcon();
        }
    }

    /**
     * Works like addSign but keeps the id it is given, so a restored mark keeps its stored id and
     * later deletes by id still find it.
     */
    public void addSignInit(int x, int y, int signType, boolean isUserAdd, String sign) {
        int lWidth = x;
        int lHeight = y;
        if ((signType != RIGHT_SIGN) && (signType != ERROR_SIGN)) {
            checkHasSeal();
        }
        ImageViewSign signImage = new ImageViewSign(this);
        if (((signType == RIGHT_SIGN)) || (signType == ERROR_SIGN)) {
            if (isUserAdd) {
                dismissDeleteIcon();
                drawViewList.get(currentPage - 1).drawPathList.add(signImage);
            }
        }
        signImage.setClickable(true);
        setFileInfo(signImage, signType);
        signImage.setmyId(sign);
        signImage.setPid(pidList.get(currentPage - 1));
        float ratio = getCurrentWidth() / 500f;
        pointOffsetY = heightOffset / ratio;
        pointOffsetX = widthOffset / ratio;
        signImage.setxPosition(lWidth);
        signImage.setyPosition(lHeight);
        new DragView.Builder()
                .setActivity(this)
                .setDefaultLeft(lWidth - widthOffset)
                .setDefaultTop(lHeight - heightOffset)
                .setMaxWH(getCurrentWidth(), getCurrentHeight())
                .setView(signImage, 10)
                .build();
        mCmdUtilds.saveCmds(signImage, ratio);
        imageSignList.add(signImage);
        if (isUserAdd) {
            addAccuracy(signImage);
        }
        if ((((signType == RIGHT_SIGN)) || (signType == ERROR_SIGN)) && !isUserAdd) {
            dismissDeleteIcon();
        }
    }

    /**
     * Returns the zoom layout's real zoom, not the width/500 factor used for positions.
     */
    public float getRatio() {
        return zoomDrawLayout.getRealZoom();
    }

    /**
     * Removes the first sign with this id from the layer and the list, then adjusts the counters.
     * The command is deleted by id even when no view matched.
     */
    public void deleteRightSign(String id) {
        for (int t = 0; t < imageSignList.size(); t++) {
            Log.e("对错", t + "--" + imageSignList.get(t).getmyId());
        }
        for (int i = 0; i < imageSignList.size(); i++) {
            ImageViewSign sign = imageSignList.get(i);
            if (sign.getmyId().equals(id)) {
                imageLayer.removeView(sign);
                imageSignList.remove(i);
                refreshAccuracy(sign);
                break;
            }
        }
        mCmdUtilds.deleteCmds(id);
    }

    /**
     * Only RIGHT_CMDS signs count: index 1 adds a wrong, index 0 adds a right. Seals are ignored.
     */
    public void addAccuracy(ImageViewSign signImage) {
        if (signImage.getIndex() == ERROR_INDEX && signImage.getType() == CmdsUtils.RIGHT_CMDS) {
            wrongNum++;
            dealAccuracy();
        } else if (signImage.getIndex() == RIGHT_INDEX && signImage.getType() == CmdsUtils.RIGHT_CMDS) {
            rightNum++;
            dealAccuracy();
        }
    }

    /**
     * Right and wrong both use type RIGHT_CMDS and differ only in index and image. Seal types 2–6
     * store index signType − 2 and set grade to the same value.
     */
    public void setFileInfo(ImageViewSign signImage, int signType) {
        if (signType == RIGHT_SIGN) { //对
            signImage.setFileName("pigajieguo_0.png");
            signImage.setIndex(0);
            signImage.setImageSrc(0);
            signImage.setType(CmdsUtils.RIGHT_CMDS);
        } else if (signType == ERROR_SIGN) { //错
            signImage.setFileName("pigajieguo_1.png");
            signImage.setType(CmdsUtils.RIGHT_CMDS);
            signImage.setImageSrc(1);
            signImage.setIndex(1);
        } else if (signType == SEAL_HARD) { //不合格
            signImage.setSealImage(R.drawable.seal_hard);
            signImage.setFileName("grade_0.png");
            signImage.setIndex(0);
            grade = 0;
            signImage.setType(CmdsUtils.SEAL_CMDS);
        } else if (signType == SEAL_PASS) { //合格
            signImage.setSealImage(R.drawable.seal_pass);
            signImage.setType(CmdsUtils.SEAL_CMDS);
            signImage.setIndex(1);
            signImage.setFileName("grade_1.png");
            grade = 1;
        } else if (signType == SEAL_NOT_BAD) { //不错
            signImage.setSealImage(R.drawable.seal_not_bad);
            signImage.setIndex(2);
            signImage.setFileName("grade_2.png");
            signImage.setType(CmdsUtils.SEAL_CMDS);
            grade = 2;
        } else if (signType == SEAL_GOOD) { //很好
            signImage.setSealImage(R.drawable.seal_good);
            signImage.setIndex(3);
            signImage.setFileName("grade_3.png");
            signImage.setType(CmdsUtils.SEAL_CMDS);
            grade = 3;
        } else if (signType == SEAL_PERFERT) {//完美
            signImage.setSealImage(R.drawable.seal_excellent);
            signImage.setIndex(4);
            signImage.setFileName("grade_4.png");
            signImage.setType(CmdsUtils.SEAL_CMDS);
            grade = 4;
        }
    }

    /**
     * 添加语音图标
     */
    public void addAuidoImage(int lWidth, int lHeight, int second, String sign) {
        dismissDeleteIcon();
        AudioImageView audioImage = new AudioImageView(this);
        audioImage.setSign(sign);
        audioImage.setPageId(pidList.get(currentPage - 1));
        audioImage.setxPosition(lWidth);
        audioImage.setyPosition(lHeight);
        mCmdUtilds.saveAudioCmds(sign, pidList.get(currentPage - 1), sign + ".mp3", lWidth, lHeight, getCurrentWidth() / 500f, second);
        new DragView.Builder().setActivity(this).setDefaultLeft(lWidth).setDefaultTop(lHeight).setMaxWH(getCurrentWidth(), getCurrentHeight())
                .setView(audioImage, 11)
                .build();
        int voiceLen = second;
        int min = voiceLen / 60;
        if (voiceLen / 60 > 0) {
            audioImage.setText(min + "'" + voiceLen % 60 + "\"");
        } else {
            audioImage.setText(voiceLen % 60 + "\"");
        }
        audioImage.setTime(second);
        audioImage.setFile(new File(plistPath + "/rcmds/" + sign + ".mp3"));
        audioImageList.add(audioImage);
        addDeleteAudioImage(lWidth + CmdsUtils.dip2px(CheckHomeWorkActivity.this, 62), lHeight, sign);
    }

    /**
     * 添加删除语音图标
     */
    public void addDeleteAudioImage(int lWidth, int lHeight, String sign) {
        DeleteView deleteView = new DeleteView(this);
        deleteView.setSign(sign);
        deleteView.setxPosition(lWidth);
        deleteView.setyPosition(lHeight);
        deleteView.setPageId(pidList.get(currentPage - 1));
        new DragView.Builder().setActivity(this).setDefaultLeft(lWidth).setDefaultTop(lHeight).setNeedNearEdge(false)
                .setView(deleteView, 12)
                .build();
        deleteAudioList.add(deleteView);
    }

    /**
     * 添加视频
     */
    public void addVideoImage(int lWidth, int lHeight, int second, String fileId, String upimePath, String localPath) {
        dismissDeleteIcon();
        String image_sign = CmdsUtils.getRandomId();
        float ratio = getCurrentWidth() / 500f;
        final VideoImageView videoView = new VideoImageView(this);
        videoView.setSign(image_sign);
        videoView.setxPosition(lWidth);
        videoView.setyPosition(lHeight);
        videoView.setPageId(pidList.get(currentPage - 1));
        videoView.setFileId(fileId);
        mCmdUtilds.saveVideoCmds(lWidth, lHeight, ratio, CmdsUtils.getRandomId() + ".upime", image_sign, pidList.get(currentPage - 1), fileId, upimePath, localPath, second);
        new DragView.Builder().setActivity(this).setDefaultLeft(lWidth).setDefaultTop(lHeight).setNeedNearEdge(false)
                .setMaxWH(getCurrentWidth(), getCurrentHeight())
                .setView(videoView, 13).build();
        videoView.setTime(second);
        int videoLen = second;
        int minL = videoLen / 60;
        if (videoLen / 60 > 0) {
            videoView.setVideoText(minL + "'" + videoLen % 60 + "\"");
        } else {
            // Under a minute, the raw seconds are shown. At 60 or more, minutes and the remainder
            // are shown.
            videoView.setVideoText(second + "\"");
        }
        videoImageList.add(videoView);
        addDeleteVideoImage(CmdsUtils.dip2px(CheckHomeWorkActivity.this, 62) + lWidth, lHeight, image_sign);
    }

    /**
     * 为视频添加删除按钮
     */
    public void addDeleteVideoImage(int lWidth, int lHeight, String sign) {
        DeleteView deleteView = new DeleteView(this);
        deleteView.setSign(sign);
        deleteView.setxPosition(lWidth);
        deleteView.setyPosition(lHeight);
        deleteView.setPageId(pidList.get(currentPage - 1));
        new DragView.Builder().setActivity(this).setDefaultLeft(lWidth).setDefaultTop(lHeight).setNeedNearEdge(false)
                .setView(deleteView, 14).build();
        videoDeleteImageList.add(deleteView);
    }

    /**
     * 删除某一个语音
     */
    public void deleteAudio(String sign) {
        for (int i = 0; i < audioImageList.size(); i++) {
            if (audioImageList.get(i).getSign().equals(sign)) {
                audioImageList.get(i).getFile().delete();
                imageLayer.removeView(audioImageList.get(i));
                imageLayer.removeView(deleteAudioList.get(i));
                audioImageList.remove(i);
                deleteAudioList.remove(i);
            }
        }
        mCmdUtilds.deleteCmds(sign);
    }

    /**
     * 得到某一个语音的删除img
     */
    public DeleteView getDeleteAudio(String sign) {
        for (int i = 0; i < deleteAudioList.size(); i++) {
            if (deleteAudioList.get(i).getSign().equals(sign)) {
                return deleteAudioList.get(i);
            }
        }
        return null;
    }

    /**
     * 得到某一个视频的删除img
     */
    public DeleteView getDeleteVideo(String sign) {
        for (int i = 0; i < videoDeleteImageList.size(); i++) {
            DeleteView deleteView = videoDeleteImageList.get(i);
            if (deleteView.getSign().equals(sign)) {
                return deleteView;
            }
        }
        return null;
    }

    /**
     * 删除某个视频
     */
    public void deleteVideo(String sign) {
        for (int i = 0; i < videoImageList.size(); i++) {
            VideoImageView imageView = videoImageList.get(i);
            DeleteView deleteView = videoDeleteImageList.get(i);
            if (imageView.getSign().equals(sign)) {
                imageLayer.removeView(imageView); //删除视频图标
                imageLayer.removeView(deleteView);
                videoImageList.remove(imageView);
                videoDeleteImageList.remove(deleteView);
            }
        }
        mCmdUtilds.deleteCmds(sign);
    }

    /**
     * 去掉所有的删除img
     */
    public void dismissDeleteIcon() {
        for (int i = 0; i < imageSignList.size(); i++) {
            ImageViewSign signImage = imageSignList.get(i);
            if (signImage.deleteIconVisible) {
                signImage.dismissDeleteIcon();
            }
        }
        for (int i = 0; i < deleteAudioList.size(); i++) {
            DeleteView deleteView = deleteAudioList.get(i);
            if (deleteView.deleteIsVisible) {
                deleteView.dismissDeleteIcon();
            }
        }
        for (int i = 0; i < videoDeleteImageList.size(); i++) {
            DeleteView deleteView = videoDeleteImageList.get(i);
            if (deleteView.deleteIsVisible) {
                deleteView.dismissDeleteIcon();
            }
        }
    }

    /**
     * 获得当前页语音的个数
     */
    public int getPageAudioSize() {
        int size = 0;
        for (int i = 0; i < audioImageList.size(); i++) {
            if (audioImageList.get(i).getPageId() == pidList.get(currentPage - 1)) {
                size++;
            }
        }
        return size;
    }

    /**
     * 播放视频
     */
    public void playUpime(String upimePath) {
        Intent intent = new Intent();
        JSONArray array = new JSONArray();
        array.put(zyId);
        array.put(upimePath);
        intent.putExtra("p403url", array.toString());
        WebWrapper.startP403Player(this, intent);
    }

    /**
     * 删除正确率中的对
     * 或者x错
     */
    public void refreshAccuracy(ImageViewSign signImage) {
        if (signImage.getType() == CmdsUtils.RIGHT_CMDS && signImage.getIndex() == RIGHT_INDEX) {
            rightNum--;
            dealAccuracy();
        } else if (signImage.getType() == CmdsUtils.RIGHT_CMDS && signImage.getIndex() == ERROR_INDEX) {
            wrongNum--;
            dealAccuracy();
        }
    }

    /**
     * Shows "--" when there are no marks and "0%" when none are right. Otherwise it uses integer
     * percent: 3 right and 1 wrong gives 75%.
     */
    public void dealAccuracy() {
        if ((wrongNum == 0) && (rightNum == 0)) {
            errorCountText.setText("--");
            accuracyText.setText("--");
        } else {
            if (rightNum == 0) {
                errorCountText.setText(String.valueOf(wrongNum));
                accuracyText.setText("0%");
            } else {
                int accuracyBai = rightNum * 100 / (rightNum + wrongNum);
                accuracyText.setText(String.valueOf(accuracyBai) + "%");
                errorCountText.setText(wrongNum + "");
            }
        }
    }

    /**
     * Acts as a toggle. A second tap dismisses the popup, and the dismiss listener clears the
     * field so the next tap opens it again.
     */
    public void checkSeal() {
        if (sealPopWindow != null) {
            dismissPopWindow();
        } else {
            sealPopWindow = HomeWorkPopWindow.getInstance();
            sealPopWindow.showPopWindwo(this, bottomLayout, 1);
            sealPopWindow.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sealPopWindow = null;
                }
            });
        }
    }

    /**
     * Removes every sign that is not RIGHT_CMDS, which means seals, from any page. Only those on
     * the current page are also removed from the layer, and each one's command is deleted.
     */
    public void checkHasSeal() {
        for (int i = 0; i < imageSignList.size(); i++) {
            ImageViewSign signImage = imageSignList.get(i);
            if (signImage.getType() != CmdsUtils.RIGHT_CMDS) {
                if (signImage.getPid() == pidList.get(currentPage - 1)) {
                    imageLayer.removeView(signImage); //删除
                    imageSignList.remove(i);
                } else {
                    imageSignList.remove(i);
                }
                mCmdUtilds.deleteCmds(signImage.getmyId());
            }
        }
    }

    /**
     * Each button becomes checked only if it was unchecked and is the one chosen, so tapping the
     * active tool turns it off. For example, with paint on, tapping paint clears it, and tapping
     * right clears paint and turns right on.
     */
    public void setChecked(int id) {
        dismissDeleteIcon();
        dismissPopWindow();
        currentSelectId = id;
        paintBg.setChecked((!paintBg.getChecked()) && id == R.id.paint_bt);
        errorSignBg.setChecked((!errorSignBg.getChecked()) && id == R.id.error_bt);
        rightSignBg.setChecked((!rightSignBg.getChecked()) && id == R.id.right_bt);
        // Taps on the layer place marks only while the right or wrong tool is active.
        imageLayer.setCanTouch(((id == R.id.right_bt) || (id == R.id.error_bt)) && (rightSignBg.getChecked() || errorSignBg.getChecked()));
        drawViewList.get(currentPage - 1).setPaintAble(id == R.id.paint_bt && paintBg.getChecked());
        paintIcon.setChecked(paintBg.getChecked());
        errorSignIcon.setChecked(errorSignBg.getChecked());
        rightSignIcon.setChecked(rightSignBg.getChecked());
    }

    /**
     * Mode 0 opens the record popup. When the popup closes during recording, the recording is
     * stopped and handed to addDismissAudio, and the shared countdown is cancelled.
     */
    public void showRecordPop() {
        if (recordPopWindow != null) {
            dismissPopWindow();
        } else {
            recordPopWindow = HomeWorkPopWindow.getInstance();
            recordPopWindow.showPopWindwo(this, bottomLayout, 0);
            recordPopWindow.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if ((mp3Recorder != null) && mp3Recorder.isRecording()) {
                        mp3Recorder.stop();
                        recordPopWindow.addDismissAudio();
                    }
                    recordPopWindow = null;
                    if (HomeWorkPopWindow.timeCount != null) {
                        HomeWorkPopWindow.timeCount.cancel();
                    }
                }
            });
        }
    }


    /**
     * Closes whichever popups are open and clears their fields. The dismiss listeners may also
     * run.
     */
    public void dismissPopWindow() {
        if (sealPopWindow != null) {
            sealPopWindow.popupWindow.dismiss();
            sealPopWindow = null;
        }
        if (recordPopWindow != null) {
            recordPopWindow.popupWindow.dismiss();
            recordPopWindow = null;
        }
    }

    /**
     * 开始录音
     */
    public void startRecordMp3(String threeName) {
        mp3Recorder = new MP3Recorder(new File(plistPath + "/rcmds/" + threeName + ".mp3"));
        try {
            mp3Recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录音
     */
    public void stopRecordMp3() {
        if (mp3Recorder.isRecording()) {
            mp3Recorder.stop();
        }
    }

    /**
     * Stops and releases any earlier player first, so only one plays at a time. Playback starts
     * once preparation finishes, and the player is released and cleared when it completes.
     */
    public void playMp3(String threeName, final AudioImageView audioImage) {
        if (mediaPlayer != null) {
            stopAllAudio();
            audioImage.stopAnim();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(plistPath + "/rcmds/" + threeName + ".mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start(); // 开始播放
                audioImage.startAnim();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                audioImage.stopAnim();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }

    private void stopAllAudio() {
        for (int i = 0; i < audioImageList.size(); i++) {
            if (audioImageList.get(i).isPlaying) {
                audioImageList.get(i).stopAnim();
            }
        }
    }

    /**
     * Saves only pages that have been laid out (width > 0) over their source image. Pages never
     * shown keep their original file. info.plist is then read again and passed to writeCmds.
     */
    public void sendCheckHomeWork() {
        for (int i = 0; i < drawViewList.size(); i++) {
            String path = imagePathList.get(i);
            if (drawViewList.get(i).getWidth() > 0) {
                ImageUtil.getInsatnce().viewSaveToImage(drawViewList.get(i), path);
            }
        }
        String infoForPlist = readInfoPlist(plistPath + "/" + "info.plist");
        writeCmds(infoForPlist);
    }

    /**
     * Rebuilds "rcmds" in three parts: commands collected in CmdsUtils, then stored entries never
     * rebuilt, then 207 copies for pages that do not already have one. It writes info.plist, zips
     * plistPath and calls checkHomeWork. Any exception closes the dialog and shows the
     * network-error toast.
     */
    public void writeCmds(String infoPlistStr) {
        try {
            JSONObject infoJson = new JSONObject(infoPlistStr);
            infoJson.put("module", "rcmds");
            infoJson.put("rcmds", new JSONArray());
            JSONArray rcmdsJsonArray = infoJson.optJSONArray("rcmds");
            // The right and wrong counts are added through CmdsUtils before its cmdsList is read
            // below.
            CmdsUtils.getInstance().addRightAndWrong(rightNum, wrongNum);
            for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
                JSONArray rcmdJsonArray = new JSONArray(rcmdsInfoPlist.get(i).toString());
                // A four-element RIGHT_ERROR_COUNT entry left in the stored array is removed,
                // because a fresh count was just added.
                if (rcmdJsonArray.length() == 4) {
                    if ((int) rcmdJsonArray.get(1) == CmdsUtils.RIGHT_ERROR_COUNT) {
                        rcmdsInfoPlist = CmdsUtils.removeJson(i, rcmdsInfoPlist);
                    }
                }
            }
            ArrayList<Object> cmdsList = CmdsUtils.getInstance().cmdsList;
            for (int i = 0; i < cmdsList.size(); i++) {
                // Each saved command is a list whose toString is parsed as JSON.
                ArrayList list = (ArrayList) cmdsList.get(i);
                JSONArray json = new JSONArray(list.toString());
                rcmdsJsonArray.put(json);
            }
            for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
                JSONArray json = new JSONArray(rcmdsInfoPlist.get(i).toString());
                rcmdsJsonArray.put(json);
            }
            // 补上尚未写入的换图指令(207)
            ArrayList<Integer> hasChanges = new ArrayList<>();
            for (int index = 0; index < rcmdsJsonArray.length(); index++) {
                JSONArray jsonArray = new JSONArray(rcmdsJsonArray.get(index).toString());
                if (jsonArray.getInt(1) == 207) {
                    hasChanges.add(jsonArray.getInt(2));
                }
            }

            for (int index = 0; index < changePic.length(); index++) {
                JSONArray jsonArray = new JSONArray(changePic.get(index).toString());
                if (jsonArray.optInt(1) == 207 && !hasChanges.contains(jsonArray.optInt(2))) {
                    rcmdsJsonArray.put(jsonArray);
                }
            }

            File file = new File(plistPath + "/" + "info.plist");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(infoJson.toString().getBytes());
            fos.close();
            // The zip is written under the app's files folder with a random name. zipFile logs its
            // own errors, so the upload still runs if zipping fails.
            final String outputZip = getFilesDir() + "/12138/" + CmdsUtils.getRandomId() + ".briretix";
            zipFile(plistPath, outputZip);
            String refFiles = getRefFiles();
            String thumbnail = "";
            if (imagePathName.size() > 0) {
                thumbnail = "rcmds/" + imagePathName.get(0);
            }
            long duration = 0;
            // Converts elapsed milliseconds to seconds. For example, a start 90,000 ms ago sends
            // 90.
            if (pgDuration > 0) {
                duration = (new Date().getTime() - pgDuration) / 1000;
            }
            int instructDuration = getDuration(rcmdsJsonArray.toString());
            DataService.getService().checkHomeWork(appLike.getToken(),
                    outputZip,
                    zyId,
                    grade,
                    wrongNum,
                    rightNum,
                    pizhuFileId,
                    pizhuUrl,
                    bitStatus,
                    refFiles,
                    isZyj,
                    thumbnail,
                    duration,
                    instructDuration
            );
        } catch (Exception e) {
            myDialog.dismiss();
            ToastUtil.showNetErrorShort(this);
            e.printStackTrace();
        }
    }

    /**
     * Lists the file ids of all video items across every page as a JSON array string.
     */
    public String getRefFiles() {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < videoImageList.size(); i++) {
            VideoImageView videoImageView = videoImageList.get(i);
            String fileId = videoImageView.getFileId();
            arr.put(fileId);
        }
        return arr.toString();
    }

    /**
     * Deletes only the direct entries of dir. File.delete fails on subfolders that are not empty,
     * so those stay.
     */
    private void deleteFile(File dir) { //dir为要删除的文件目录
        File fileList[] = dir.listFiles();
        if (dir.isDirectory()) { //删除目录下的文件
            for (int i = 0; i < fileList.length; i++) {
                File f = fileList[i];
                f.delete();
            }
        }
    }

    /**
     * Sizes the buffer from File.length(), fills it with one read and decodes it as UTF-8. A read
     * error is logged and the buffer is returned as far as it was filled.
     */
    public String readInfoPlist(String path) {
        File file = new File(path);
        long fileSize = file.length();
        byte[] fileBuffer = new byte[Long.valueOf(fileSize).intValue()];
        FileInputStream fs;
        try {
            fs = new FileInputStream(file);
            fs.read(fileBuffer);
            fs.close();
        } catch (FileNotFoundException e) {
            Log.d("zh", "read_error_" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String json = "";
        try {
            json = new String(fileBuffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void zipFile(String srcFileString, String output) {
        try {
            ZIP.ZipFolder(srcFileString, output);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initBroadCast.
        unregisterReceiver(receiver);
    }

    /**
     * Sums media lengths over entries longer than 5. AUDIO_CMDS and type 204 read parameter 5;
     * UPIME, NEW_AUDIO and VIDEO read parameter 2. A parse error stops the loop and returns the
     * sum so far.
     */
    private int getDuration(String instruct) {
        int t = 0;
        try {
            JSONArray instructArray = new JSONArray(instruct);
            for (int i = 0; i < instructArray.length(); i++) {
                JSONArray json = (JSONArray) instructArray.get(i);
                if (json.length() > 5) {
                    int type = (int) json.get(1);
                    if (type == CmdsUtils.AUDIO_CMDS || type == 204) {
                        JSONArray dest = (JSONArray) json.get(4);
                        t += change("" + dest.get(5));
                    } else if (type == CmdsUtils.UPIME_CMDS || type == CmdsUtils.NEW_AUDIO_CMDS || type == CmdsUtils.VIDEO_CMDS) {
                        JSONArray dest = (JSONArray) json.get(4);
                        t += change("" + dest.get(2));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("时长", "--" + t);
        return t;
    }

    /**
     * Whole numbers, including negatives such as "-5", are parsed directly. Anything else is
     * parsed as a double and truncated, so "12.7" gives 12.
     */
    private int change(String s) {
        if (s.matches("^\\d+$|-\\d+$")) {
            return Integer.parseInt(s);
        } else {
            return (int) Double.parseDouble(s);
        }
    }


}
