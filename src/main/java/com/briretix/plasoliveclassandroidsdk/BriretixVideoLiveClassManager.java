/*
 * Bridges a web page shown in a WebView to an RTC engine, and lays native video tiles over that
 * page. The page calls the @JavascriptInterface methods, registered as "upimeNative_", to start
 * the engine, switch the local camera and microphone, and push scores and theme changes. In the
 * other direction, the manager evaluates JavaScript to read the side-bar width, fetch each user's
 * __status array, echo messages and report network quality. Each user gets a VideoView whose id is
 * the media uid, kept in the same order in viewList and viewContainer. One tile at a time can move
 * into rlFullScreen, and uids of 10 or less render into rl_screen_share. Bridge calls and engine
 * events post their view work through runOnUiThread and share currentRole, scoreMap and the static
 * color.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.AgoraSurfaceView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for clicks on the two toggle images that initView binds.
 */
public class BriretixVideoLiveClassManager implements View.OnClickListener {
    /**
     * Receives the fields handleUserInfoString pulls from the page's __status array for one uid.
     * type is the value at index 5, whose bits 0x01 and 0x04 addSurfaceView and onUserMuteVideo
     * test, and identity is the value at index 7.
     */
    interface UserInfoCallBack {
        void callBack(int uid, String loginName, String name, int type, String identity) ;
    }
    private Activity mActivity;
    private WebViewInterface mWebView;
    /**
     * Null until the getUserInfo callback in initVedioEngine creates it. enableVideo,
     * disableVideo, close and setRemoteVedio check for null; the other callers assume
     * setupAgoreSDK has already run.
     */
    RtcEngine mRtcEngine;
    LinearLayout viewContainer;
    /**
     * Holds the tiles in the same order as their views in viewContainer. Each insertion in
     * addSurfaceView uses one index for both, and the event handlers remove the same entry from
     * both, so index-based placement stays in step.
     */
    ArrayList<VideoView> viewList =new ArrayList<>();
    /**
     * The local user's media uid, set before the local tile is built; tile labels, full-screen
     * checks and the camera and voice handlers compare getId() against it.
     */
    int localViewUid;
    String ownLoginName="" ;
    /**
     * Layout mode taken from the third element of setupAgoreSDK's parameters; 2, the default,
     * shows scrollView and lets addSurfaceView reveal hideVideoImage.
     */
    private int fun_index =2;
    ImageView hideVideoImage, showVideoImage;
    /**
     * Inner array parsed from the first element of setupAgoreSDK's parameters; its indices 2 to 5
     * feed initVedioEngine.
     */
    JSONArray vedioInfo;
    int marginVideo;
    /**
     * Tile height in pixels. It is 45 dp from getVideoWidth until getLeftBarWidthCb recomputes it
     * as three quarters of the strip width.
     */
    int surfaceViewHeight;
    /**
     * Left edge of the tile strip in pixels, which is also the width given to the full-screen
     * area.
     */
    int scrollMarginLeft;
    /**
     * Width reported by the page's left bar, treated as dp when converted to pixels.
     */
    int valueMargin;
    /**
     * Theme code shared by all instances: 1 when updateThemeMode receives "#F5F8FA", 2 for
     * anything else. Tiles and the full-screen view read it when built or restyled.
     */
    public static int color = 1;
    ScrollView scrollView;
    int screenWidth, screenHeight;
    private RelativeLayout rl_screen_share;
    RelativeLayout rlFullScreen;
    public FullScreenVideoView fullScreenVideo;
    View contentView;
    SurfaceView currSurfaceView;
    /**
     * Identity from the most recent user lookup, local or remote, because handleUserInfoString
     * overwrites it on each call; addSurfaceView and getUserInfoByMediaId choose tile placement
     * from it.
     */
    private String currentRole = ""  ;
    /**
     * Identity value that selects the smaller encoder profile and a non-teacher tile.
     */
    static final String TYPE = "listener";
    /**
     * True between fullSceenVideo and resetScreenVideo.
     */
    public boolean hasFullScreen = false;

    /**
     * Host side of the WebView: the manager registers its bridge object and overlay view through
     * it, runs page JavaScript with it, and destroys it in close.
     */
    public interface WebViewInterface {
        void webViewAddJavascriptInterface(Object addObject, String forName);
        void webViewAddView(View childView);
        void webViewEvaluateJavascript(String javascript, ValueCallback<String> callback);
        void webViewDestroy();
    }

    /**
     * Measures the screen and inflates the overlay before registering itself with the page as
     * "upimeNative_". Bridge calls can only start after that registration, so they find the views
     * already bound.
     */
    public BriretixVideoLiveClassManager(Activity activity, WebViewInterface webView){
        mActivity = activity;
        mWebView = webView;
        getVideoWidth();
        initView();
        mWebView.webViewAddJavascriptInterface(this, "upimeNative_");
    }

    void initView(){
        // Inflated without a parent and handed to the host, which attaches it over the page.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_briretix_live_class, null);
        mWebView.webViewAddView(view);
        viewContainer = view.findViewById( R.id.view_container);
        scrollView = view.findViewById( R.id.scroll_view);
        contentView = view.findViewById(android.R.id.content);
        rlFullScreen = view.findViewById( R.id.rl_full_screen);
        rl_screen_share = view.findViewById( R.id.rl_screen_share);
        hideVideoImage = view.findViewById( R.id.hide_video_image);
        showVideoImage = view.findViewById( R.id.show_video_image);
        // Both images are raised, and hideVideoImage is raised last, so it ends up on top where
        // the two overlap.
        showVideoImage.bringToFront();
        hideVideoImage.bringToFront();
        hideVideoImage.setOnClickListener( this);
        showVideoImage.setOnClickListener( this);
    }

    /**
     * Sets default sizes before the page reports its bar width; with a density of 2.0, marginVideo
     * is 4 px and surfaceViewHeight is 90 px.
     */
    void getVideoWidth(){
        marginVideo = Res.dp2px(mActivity, 2);
        surfaceViewHeight = Res.dp2px(mActivity, 45);
        Log.e("高度", "getVideoWidth()--"+surfaceViewHeight);
        int [] ss = Res.getScreenWH(mActivity);
        screenWidth = ss[0];
        screenHeight = ss[1];
    }

    /**
     * Starts the engine in two asynchronous steps. First the left-bar width is requested for
     * layout. Then the local user's info is fetched, and only inside that callback is the engine
     * created, configured and joined to the channel.
     */
    private void initVedioEngine(final String appId, final int uid, final String chanelName, final  String token){
        try {
                getLeftBarWidth();
                getUserInfo(uid, new UserInfoCallBack() {
                    @Override
                    public void callBack(int uid, String loginName, String name, int type, String identity) {
                        // A repeated setup call finds an engine already present;
                        // cameraStatusChanged("[false]") first mutes local video and hides the
                        // local tile.
                        if ( mRtcEngine != null ) {
                            cameraStatusChanged("[false]");
                        }
                        localViewUid = uid;
                        try {
                            // If creation throws, the callback returns and mRtcEngine keeps its
                            // previous value.
                            mRtcEngine = RtcEngine.create(mActivity, appId, mRtcEventHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        mRtcEngine.enableVideo();
                        Log.e("身份", currentRole);
                        String param;
                        VideoEncoderConfiguration.VideoDimensions dim;
                        // Listeners encode at 480x360 with a 240x180 secondary stream, and every
                        // other identity at 640x480 with 320x240. Both secondary streams run at 30
                        // fps and 200 kbps.
                        if (currentRole.equals(TYPE)) {
                            dim = VideoEncoderConfiguration.VD_480x360;
                            param = "{\"che.video.lowBitRateStreamParameter\":{\"width\":240,\"height\":180,\"frameRate\":30,\"bitRate\":200}}";
                        } else {
                            dim = VideoEncoderConfiguration.VD_640x480;
                            param = "{\"che.video.lowBitRateStreamParameter\":{\"width\":320,\"height\":240,\"frameRate\":30,\"bitRate\":200}}";
                        }

                        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(dim, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
                        mRtcEngine.setVideoEncoderConfiguration(configuration);
                        mRtcEngine.setParameters(param);
                        // Publishes the secondary stream configured above alongside the main one.
                        mRtcEngine.enableDualStreamMode(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // The engine log goes to ago.log in the app's external Documents
                            // folder, on API 19 and above only.
                            mRtcEngine.setLogFile(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/ago.log");
                        }
                        // A custom renderer fed I420 frames as byte arrays; it reports its EGL
                        // context handle as 0.
                        MyAgoraView surfaceView = new MyAgoraView(mActivity){
                            @Override
                            public long getEGLContextHandle() {
                                Log.d("xxx","getEGLContextHandle");
                                return 0;
                            }
                        };
                        surfaceView.setZOrderOnTop(false);
                        surfaceView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
                        surfaceView.setPixelFormat(MediaIO.PixelFormat.I420);
                        surfaceView.setMirror(false);

                        mRtcEngine.setLocalVideoRenderer(surfaceView);
                        // Local audio and video start muted; addSurfaceView unmutes them from the
                        // type bits when it builds the local tile.
                        mRtcEngine.muteLocalAudioStream(true);
                        mRtcEngine.muteLocalVideoStream(true);
                        // The tile is built in a runnable posted to the UI thread, so it runs
                        // after joinChannel below has returned.
                        getUserInfoByMediaId(uid, name, type, identity, true, surfaceView, loginName);

                        mRtcEngine.joinChannel(token, chanelName, null, uid);
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void getLeftBarWidth(){
        // The expression falls back across three reads. Whatever the page returns arrives as a
        // string in getLeftBarWidthCb.
        mWebView.webViewEvaluateJavascript( "document.getElementById('statusDom').clientWidth || " +
                "document.getElementById('statusDom').scrollWidth || " +
                "document.getElementById('rec_left_bar').statusDom",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        getLeftBarWidthCb(value);
                    }
                } );
    }


    /**
     * Converts the page's bar width into the strip layout. A value that is not an integer, such as
     * "null" or "250.5", is dropped and the defaults stay. Example: screenWidth 1920, density 2.0
     * and count "100" give 100 dp = 200 px, so scrollMarginLeft is 1720. surfaceViewHeight is then
     * 200 / 4 * 3 = 150 px, using integer division.
     */
    private void getLeftBarWidthCb(String count){
        try {
            valueMargin = Integer.parseInt( count );
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams scrollVideoLp = new RelativeLayout.LayoutParams(scrollView.getLayoutParams());
                scrollMarginLeft = screenWidth - Res.dp2px(mActivity, valueMargin);
				surfaceViewHeight = (screenWidth - scrollMarginLeft) / 4 * 3;
                Log.e("高度", "getLeftBarWidthCb()--"+surfaceViewHeight);
                // The strip starts at scrollMarginLeft and leaves 40 dp free at the bottom.
                scrollVideoLp.setMargins(scrollMarginLeft, 0, 0, Res.dp2px(mActivity, 40));
                scrollView.setLayoutParams(scrollVideoLp);
                RelativeLayout.LayoutParams hideiv = new RelativeLayout.LayoutParams(hideVideoImage.getLayoutParams());
                // hideVideoImage sits at the strip's left edge, 20 dp above mid-height. With a
                // 1080 px screen and density 2.0, its top margin is 540 - 40 = 500 px.
                hideiv.setMargins(scrollMarginLeft, screenHeight / 2 - Res.dp2px(mActivity, 20), 0, 0);
                hideVideoImage.setLayoutParams(hideiv);
            }
        });

    }

    /**
     * Asks the page for one user's record through window.getUserInfoByMediaId. The request is
     * posted to the UI thread, so background threads such as those in setRemoteVedio and
     * onUserMuteVideo can call this. cb runs only when parsing succeeds.
     */
    public void getUserInfo(final int uid, final UserInfoCallBack cb) {
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                mWebView.webViewEvaluateJavascript( "window.getUserInfoByMediaId("+uid+")",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                handleUserInfoString( value, uid, cb);
                            }
                        } );
            }
        } );
    }

    /**
     * Parses the page's reply, an object holding a __status array. Index 0 is the login name, 1
     * the display name, 5 the type (0 if absent or not numeric) and 7 the identity. Any
     * JSONException, including a missing index 7 or a reply that is not an object, is printed and
     * callback is never invoked. The caller's next step, such as engine creation, then does not
     * happen.
     */
    void handleUserInfoString(String string, int uid, UserInfoCallBack callback){
        try {
            JSONObject userObject = new JSONObject(string);
            JSONArray __status = userObject.getJSONArray( "__status" );
            String loginName = __status.opt( 0 ).toString();
            // Written for every user looked up, not only the local one.
            ownLoginName = loginName;
            String name = __status.opt(1).toString();
            int mediaWay = __status.optInt(5);
            String identity = __status.get(7).toString();
            currentRole = identity;
            callback.callBack(uid, loginName, name, mediaWay, identity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Speaker and assistant identities get a teacher tile; a listener identity, or any other, gets
     * a regular tile. The identity is checked first, then currentRole, which handleUserInfoString
     * set to the same identity unless a later lookup has replaced it since.
     */
    private void getUserInfoByMediaId(final int uid, final String name, final int type, final String identity, final boolean isLocalView, final AgoraSurfaceView surfaceView, final String loginName) {
        Log.e("身份", identity);
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (identity.equals( TYPE)) {
                    addSurfaceView(surfaceView, name, false, uid, type, isLocalView, loginName);
                } else if (currentRole.equals( "assistant")) {
                    addSurfaceView(surfaceView, name, true, uid, type, isLocalView, loginName);
                } else if (currentRole.equals( "speaker")) {
                    addSurfaceView(surfaceView, name, true, uid, type, isLocalView, loginName);
                } else {
                    addSurfaceView(surfaceView, name, false, uid, type, isLocalView, loginName);
                }
            }
        });

    }

    /**
     * Leaves the channel, releases the engine, and destroys the WebView on the UI thread. If the
     * engine reports leaving, onLeaveChannel finishes the activity.
     */
    public void close() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        RtcEngine.destroy();
        if (null != mWebView) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewDestroy();
                }
            });
        }
    }
    /**
     * Latest score per uid from updateUserScore, kept so that tiles built or restored later can
     * show their count.
     */
    private Map<Integer , Integer> scoreMap = new HashMap<>();
    /**
     * Builds one tile sized to surfaceViewHeight and inserts it by role. A speaker tile goes
     * first; an assistant tile goes second when the first tile is a teacher, otherwise first.
     * Other tiles are appended, visible when type bit 0x04 is set and hidden otherwise. For the
     * local tile, audio is unmuted only with bit 0x01 and video only with bit 0x04. Example: type
     * 5 unmutes both and shows the tile; type 1 unmutes audio, mutes video and hides the tile.
     */
    public void addSurfaceView(AgoraSurfaceView surfaceView, String name, boolean isTeacher, final int uid, final int type, final boolean isLocalView, final String loginName){
        try {
            Log.e("高度", "addSurfaceView()--"+surfaceViewHeight);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, surfaceViewHeight );
            VideoView videoView = new VideoView( mActivity, this );
            videoView.setSurfaceView( surfaceView, lp );
            // The local tile gets the "myself" label whatever name was passed.
            if (localViewUid == uid) {
                videoView.setStuName(mActivity.getString(R.string.myself));
                videoView.setMySelfBg();
            }else{
                videoView.setStuName(name);
            }
            // The uid becomes the view id, which every later lookup by uid matches against.
            videoView.setId(uid);
            videoView.setLoginName(loginName);
            if (scoreMap.containsKey(uid)) {
                videoView.showMedalCount(scoreMap.get(uid));
            }
            if (isTeacher) {
                videoView.changeThemeColor(color);
                if (currentRole.equals("speaker")) {
                    videoView.setStuName(mActivity.getString(R.string.teachers));
                    // Bit 0x01 of type turns on the tile's indicator through setVedioImage.
                    if ((type & 0x01) != 0) {
                        videoView.setVedioImage(true);
                    }
                    videoView.setTeacher(true);
                    videoView.setTeacherBg();
                    viewContainer.addView( videoView, 0 );
                    viewList.add( 0, videoView );
                } else if (currentRole.equals("assistant")) {
                    videoView.setStuName(mActivity.getString(R.string.assistant));
                    if ((type & 0x01) != 0) {
                        videoView.setVedioImage(true);
                    }
                    videoView.setTeacher(true);
                    videoView.setAssistant(true);
                    videoView.setTeacherBg();
                    if (viewList.size() == 0) {
                        viewContainer.addView( videoView );
                        viewList.add( videoView );
                    } else {
                        if (viewList.get( 0 ).isTeacher) {
                            viewContainer.addView( videoView, 1 );
                            viewList.add( 1, videoView );
                        } else {
                            viewContainer.addView( videoView, 0 );
                            viewList.add( 0, videoView );
                        }
                    }
                }
            } else {
                if (!isTeacher && (type & 0x04) != 0) {
                    if (isLocalView) {
                        videoView.changeThemeColor(color);
                        videoView.setSelf(true);
                        if ( (type & 0x01) == 0) {
                            mRtcEngine.muteLocalAudioStream(true);
                        } else {
                            mRtcEngine.muteLocalAudioStream(false);
                        }
                        mRtcEngine.muteLocalVideoStream(false);
                    }
                    videoView.changeThemeColor(color);
                    viewContainer.addView( videoView );
                    videoView.setVisibility(View.VISIBLE);
                    viewList.add( videoView );
                } else if (!isTeacher && (type & 0x04) == 0) {
                    if (isLocalView) {
                        videoView.changeThemeColor(color);
                        videoView.setSelf(true);
                        if ( (type & 0x01) == 0) {
                            mRtcEngine.muteLocalAudioStream(true);
                        } else {
                            mRtcEngine.muteLocalAudioStream(false);
                        }
                        mRtcEngine.muteLocalVideoStream(true);
                    }
                    videoView.changeThemeColor(color);
                    viewContainer.addView( videoView );
                    videoView.setVisibility(View.GONE);
                    viewList.add( videoView );
                }
            }
            Log.e("实时课堂","--"+fun_index);
            Log.e("实时课堂","显示图标");
            // The toggle is revealed only in layout mode 2, only while it is hidden, and only once
            // at least one tile exists.
            if (fun_index == 2 && hideVideoImage.getVisibility() == View.GONE) {
                if (viewList.size() > 0)
                    hideVideoImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("异常",e.toString());
        }
    }
    /**
     * Moves a tile's surface into rlFullScreen, which spans the width left of the strip. A remote
     * user is switched to stream type 0; the local user's stream is left unchanged. The tile is
     * removed from viewContainer only and is handed to the FullScreenVideoView through
     * setVideoView.
     */
    public void fullSceenVideo(final VideoView videoView){
        if (videoView.getId() != localViewUid) {
            mRtcEngine.setRemoteVideoStreamType(videoView.getId(), 0);
        }
        hasFullScreen = true;
        viewContainer.removeView( videoView );
        rlFullScreen.setVisibility( View.VISIBLE );
        fullScreenVideo = new FullScreenVideoView(mActivity,this );
        fullScreenVideo.setTeacher(videoView.isTeacher);
        fullScreenVideo.setSelf(videoView.isSelf);
        fullScreenVideo.addSurfaceView(videoView.mSurfaceView);
        fullScreenVideo.setBg(color);
        fullScreenVideo.setVideoView(videoView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( scrollMarginLeft, RelativeLayout.LayoutParams.MATCH_PARENT );
        rlFullScreen.addView( fullScreenVideo,lp);
    }
    /**
     * Reverses fullSceenVideo. A remote user goes back to stream type 1, the full-screen area is
     * emptied and hidden, and stopVideo decides whether the tile returns GONE or VISIBLE. A
     * speaker tile (teacher but not assistant) returns to the front of viewContainer; other tiles
     * return at videoView.position with their medal count refreshed. In both cases viewList
     * receives the tile at videoView.position.
     */
    public void resetScreenVideo(final VideoView videoView, boolean stopVideo){
        if (videoView.getId() != localViewUid) {
            mRtcEngine.setRemoteVideoStreamType(videoView.getId(), 1);
        }
        hasFullScreen = false;
            rlFullScreen.removeAllViews();
            fullScreenVideo=null;
            rlFullScreen.setVisibility(View.GONE);
            videoView.setVisibility(stopVideo ? View.GONE : View.VISIBLE);
        if (videoView.isTeacher && !videoView.isAssistant) {
            viewContainer.addView( videoView, 0 );
        } else {
            if (scoreMap.containsKey(videoView.getId())) {
                videoView.showMedalCount(scoreMap.get(videoView.getId()));
            }
            viewContainer.addView(videoView, videoView.position);
        }

        videoView.setImageMirror();
        videoView.changeThemeColor(color);
        viewList.add(videoView.position, videoView);

    }
    /**
     * Keeps the hide toggle in line with the tiles while the strip is open: hidden when no tile is
     * visible, shown when one is. While the strip itself is hidden, the toggles stay as onClick
     * left them.
     */
    private void isNeedHide(){
        boolean isTip = true;
        for (int i=0;i<viewList.size();i++){
            if (viewList.get(i).getVisibility() == View.VISIBLE){
                isTip = false;
                break;
            }
        }
        if (isTip && viewContainer.getVisibility() == View.VISIBLE){
            hideVideoImage.setVisibility(View.GONE);
        }
        if (isTip == false && viewContainer.getVisibility() == View.VISIBLE){
            if (hideVideoImage.getVisibility() == View.GONE){
                hideVideoImage.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Echoes params back to the page's window.sendLiveClassMessage. JSONObject.quote turns params
     * into a quoted, escaped string literal, so quotes or backslashes in it stay inside the
     * argument.
     */
    @JavascriptInterface
    public void sendLiveClassMessage( String params ) {

        mWebView.webViewEvaluateJavascript( "javascript:window.sendLiveClassMessage("+JSONObject.quote(params)+")",
                null);
    }
    /**
     * Prepares a renderer for a newly joined remote uid on stream type 1. Uids above 10 get a
     * strip tile after a 1.5 s wait and a user lookup on a background thread. Uids of 10 or less
     * go straight into rl_screen_share through fullScreenShareVideo.
     */
    public void setRemoteVedio(final int uid){
        MyAgoraView remoteView = new MyAgoraView(mActivity){
            @Override
            public long getEGLContextHandle() {
                Log.d("xxx","getEGLContextHandle");
                return 0;
            }
        };
        remoteView.setZOrderOnTop(false);
        remoteView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
        remoteView.setPixelFormat(MediaIO.PixelFormat.I420);
        remoteView.setMirror(false);
        if (mRtcEngine != null) {
            if (uid > 10) {
                mRtcEngine.setRemoteVideoStreamType(uid, 1);
                mRtcEngine.setRemoteVideoRenderer(uid, remoteView);
            } else {
                mRtcEngine.setRemoteVideoStreamType(uid, 1);
                mRtcEngine.setRemoteVideoRenderer(uid, remoteView);
            }
        }
        if (uid > 10) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getUserInfo(uid, new UserInfoCallBack() {
                        @Override
                        public void callBack(int uid, String loginName, String name, int type, String identity) {
                            getUserInfoByMediaId(uid, name, type, identity, false, remoteView, loginName);
                        }
                    });

                }
            }.start();
        } else {
            fullScreenShareVideo(remoteView);


        }
    }

    /**
     * Entry point from the page. params is a JSON array whose first element is itself JSON array
     * text, stored as vedioInfo. Its optional third element sets fun_index, which keeps its old
     * value when fewer than three elements arrive. The engine then starts with vedioInfo[5] as app
     * id, [2] as uid, [4] as channel and [3] as token; [2] must be a JSON integer for the cast.
     */
    @JavascriptInterface
    public void setupAgoreSDK( String params ) {
        Log.e( "sdk", "setupAgoreSDK: " + params);
        try {
            JSONArray json = new JSONArray(params);
            vedioInfo = new JSONArray(json.opt(0).toString());
            if (json.length() >= 3) {
                fun_index = Integer.parseInt(json.opt(2).toString());
            }
            // JavascriptInterface methods run on a WebView background thread, so view changes and
            // engine start are posted to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (2 == fun_index) {
                            scrollView.setVisibility(View.VISIBLE);
                        }
                        initVedioEngine(vedioInfo.get(5).toString(), (Integer) vedioInfo.get(2), vedioInfo.get(4).toString(), vedioInfo.get(3).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a one-element array text such as "[true]": substring(1) and a split on "]" leave
     * "true". Anything other than "true", ignoring case, counts as false. When the local user is
     * full screen, the full-screen view switches audio; otherwise the local tile's indicator and
     * the local audio stream follow the flag.
     */
    @JavascriptInterface
    public void voiceStatusChanged( String params ){
        Log.d("zh","voiceStatusChanged: "+params);
        final String isOpenVoice = params.substring(1).split("]")[0];
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                boolean opClient = Boolean.parseBoolean(isOpenVoice);
                if (fullScreenVideo != null && fullScreenVideo.videoView.getId() == localViewUid){
                    if (opClient) {
                        fullScreenVideo.openAudio();
                    } else {
                        fullScreenVideo.muteAudio();
                    }
                }else {
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i).getId() == localViewUid) {
                            VideoView videoView = viewList.get(i);
                            if (opClient) {
                                videoView.setVedioImage(true);
                                mRtcEngine.muteLocalAudioStream(false);
                            } else {
                                videoView.setVedioImage(false);
                                mRtcEngine.muteLocalAudioStream(true);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Parses "[true]" or "[false]" the same way as voiceStatusChanged. Turning the camera off
     * while the local user is full screen ends full screen through resetVideo(true). Otherwise the
     * local tile and local video stream are either shown and unmuted or hidden and muted, and
     * isNeedHide then refreshes the toggle.
     */
    @JavascriptInterface
    public void cameraStatusChanged(final String params) {
        Log.d("zh","cameraStatusChanged: "+params);
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                String closeCameraUserId = params.substring(1).split("]")[0];
                boolean b = Boolean.parseBoolean(closeCameraUserId);
                if (fullScreenVideo != null && fullScreenVideo.videoView.getId() == localViewUid && b==false){
                    fullScreenVideo.resetVideo(true);
                }else {
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i).getId() == localViewUid) {
                            if (b) {
                                mRtcEngine.muteLocalVideoStream(false);
                                viewList.get(i).setVisibility(View.VISIBLE);
                            } else {
                                mRtcEngine.muteLocalVideoStream(true);
                                viewList.get(i).setVisibility(View.GONE);
                            }
                        }
                    }
                }
                isNeedHide();
            }
        });
    }

    /**
     * The two images work as a pair: each one hides or shows the strip and swaps which image is
     * visible.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.show_video_image) {
                viewContainer.setVisibility(View.VISIBLE);
                hideVideoImage.setVisibility(View.VISIBLE);
                showVideoImage.setVisibility(View.GONE);
        } else if (id == R.id.hide_video_image) {
                viewContainer.setVisibility(View.GONE);
                showVideoImage.setVisibility(View.VISIBLE);
                hideVideoImage.setVisibility(View.GONE);
        }
    }
    /**
     * Unit and screen-size helpers for the layout code.
     */
    static class Res {

        /**
         * DIP单位转像素
         */
        static int dp2px(Context context, float dpValue) {
            // Example: 45 dp at density 2.75 is 123.75 + 0.5 = 124.25, cast to 124 px; adding 0.5
            // rounds to the nearest pixel instead of truncating.
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
        /**
         * 获得屏幕宽高
         */
        static int[] getScreenWH(Activity activity) {
            // Width, then height, of the default display in pixels, taken from its current
            // metrics.
            int[] WH = new int[2];
            WindowManager wm = activity.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            WH[0] = dm.widthPixels;
            WH[1] = dm.heightPixels;
            return WH;
        }
    }

    /**
     * Expects text like [[[uid, score], ...]]. Each pair is stored in scoreMap and shown on any
     * matching tile through the UI thread. Non-integer ids or scores, or any other parse error,
     * are swallowed, and pairs handled before the failure stay applied.
     */
    @JavascriptInterface
    public void updateUserScore(String jsonStr){
        try {
            JSONArray json = new JSONArray(jsonStr);
            JSONArray array = (JSONArray) json.get(0);
            int size = array.length();
            if (size == 0) return;
            for (int i=0;i<size;i++){
                JSONArray ay = (JSONArray) array.get(i);
                final int id = (Integer) ay.get(0);
                final int score = (Integer) ay.get(1);
                scoreMap.put(id, score);
                for (final VideoView videoView:viewList){
                    if (videoView.getId() == id) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoView.showMedalCount(score);
                            }
                        });
                    }
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * Picks the theme code from the first element: exactly "#F5F8FA" gives 1, and anything else,
     * including lower-case "#f5f8fa", gives 2. Because color is static, the choice also reaches
     * tiles built later and other instances.
     */
    @JavascriptInterface
    public void updateThemeMode(String jsonStr){
        try {
            JSONArray json = new JSONArray(jsonStr);
            String bg = json.get(0).toString();
            if (bg.equals("#F5F8FA")) {
                color = 1;
            } else {
                color = 2;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewList.size() != 0) {
                        for (VideoView view : viewList) {
                            int c = color;
                            view.changeThemeColor(c);
                        }
                    }
                    if (fullScreenVideo != null) {
                        fullScreenVideo.setBg(color);
                    }

                }
            });
        } catch (Exception e){

        }

    }

    /**
     * Places a low uid's renderer in rl_screen_share, 10 dp narrower than the area left of the
     * strip. With scrollMarginLeft 1720 and density 2.0, the width is 1700 px.
     */
    private void fullScreenShareVideo(SurfaceView fakeSurfaceView) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( scrollMarginLeft-Res.dp2px( mActivity, 10 ),
                RelativeLayout.LayoutParams.MATCH_PARENT );
        rl_screen_share.setVisibility(View.VISIBLE );
        rl_screen_share.addView( fakeSurfaceView,lp );
    }
    // 视频流回调
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

        }

        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();
            // 连接中断时关闭本地音视频并移除本地画面
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRtcEngine.muteLocalAudioStream(true);
                    mRtcEngine.muteLocalVideoStream(true);
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i).getId() == localViewUid) {
                            viewContainer.removeView(viewList.get(i));
                            viewList.remove(i);
                        }
                    }
                    isNeedHide();
                }
            });
        }

        // Mirrors the split in setRemoteVedio: uids above 10 lose their strip tile, and lower uids
        // clear the rl_screen_share area.
        @Override
        public void onUserOffline(final int uid, int reason) {
            Log.d("zh","onUserOffline: "+uid);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uid > 10) {
                        for (int i = 0; i < viewList.size(); i++) {
                            if (viewList.get(i).getId() == uid) {
                                viewContainer.removeView(viewList.get(i));
                                viewList.remove(i);
                            }
                        }
                        isNeedHide();
                    } else {
                        rl_screen_share.removeAllViews();
                        rl_screen_share.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Another user's audio change updates the full-screen view when it shows that uid,
        // otherwise the matching tile's indicator; muted turns the indicator off.
        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fullScreenVideo != null && fullScreenVideo.videoView.getId() == uid) {
                        if (muted)
                        {
                            fullScreenVideo.muteAudio();
                        }else{
                            fullScreenVideo.openAudio();
                        }
                    } else {
                        for (int i = 0; i < viewList.size(); i++) {
                            VideoView videoView = viewList.get(i);
                            if (videoView.getId() == uid) {
                                if (muted) {
                                    videoView.setVedioImage(false);
                                } else {
                                    videoView.setVedioImage(true);
                                }
                            }
                        }

                    }
                }
            });

        }

        // Tile visibility here follows bit 0x04 of the type re-read from the page after a 1.5 s
        // wait, not the muted argument, which is only logged. A full-screen uid without the bit is
        // sent back to the strip through resetVideo(true).
        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            Log.d("zh","onUserMuteVideo: "+uid);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getUserInfo(uid, new UserInfoCallBack() {
                        @Override
                        public void callBack(final int uid, final String loginName, String name, final int type, String identity) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("zh","onUserMuteVideo: "+uid + " muted:"+muted+" type:"+type);
                                    boolean isOnline = (type & 0x04)>0;
                                    if (fullScreenVideo != null && fullScreenVideo.videoView.getId() == uid  && !isOnline) {
                                        fullScreenVideo.resetVideo(true);
                                    } else {
                                        for (int i = 0; i < viewList.size(); i++) {
                                            VideoView videoView = viewList.get(i);
                                            if (videoView.getId() == uid) {
                                                if (!isOnline) {
                                                    videoView.setVisibility(View.GONE);
                                                } else {
                                                    videoView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                        isNeedHide();
                                    }

                                }
                            });

                        }
                    });

                }
            }.start();
        }

        // Each joined remote user gets a renderer and, for uids above 10, a tile.
        @Override
        public void onUserJoined(final int uid, final int elapsed) {
            Log.d("zh","onUserJoined: "+uid);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRemoteVedio(uid);

                }
            });

        }

        // Only the receive quality reaches window.updateNetQuality, and no uid is sent with it.
        @Override
        public void onNetworkQuality(final int uid, int txQuality, final int rxQuality) {
            mActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript(String.format("window.updateNetQuality(%d)",
                            rxQuality),
                            null);
                }
            });
        }

        // Finishing the activity on leave ties the screen's lifetime to the channel, for example
        // after close.
        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            mActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Log.d("zh","onLeaveChannel: ");
                    mActivity.finish();
                }
            });

        }
    };

    /**
     * Both video switches do nothing before the engine exists.
     */
    public void enableVideo(){
        if (mRtcEngine!=null)
            mRtcEngine.enableVideo();
    }
    public void disableVideo(){
        if (mRtcEngine!=null)
            mRtcEngine.disableVideo();
    }
}
