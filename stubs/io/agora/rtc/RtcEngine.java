// Stand-in for the Agora RTC SDK (native, Android devices only): one engine that keeps its channel, mute and
// video state, drives the renderers it is given and answers join/leave through its handler; it carries no media.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.agora.rtc.mediaio.AgoraSurfaceView;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The methods return nothing here, while Agora's return int codes, and no media flows, so remote
 * users never join and the handler only ever gets onJoinChannelSuccess and onLeaveChannel.
 */
public class RtcEngine {
    private static final String TAG = "RtcEngine";
    private static RtcEngine sEngine;

    private final IRtcEngineEventHandler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mVideoEnabled;
    private boolean mDualStream;
    private boolean mLocalAudioMuted;
    private boolean mLocalVideoMuted;
    private VideoEncoderConfiguration mVideoConfig;
    private String mParameters;
    private String mLogFile;
    private AgoraSurfaceView mLocalRenderer;
    private final Map<Integer, AgoraSurfaceView> mRemoteRenderers = new HashMap<>();
    private final Map<Integer, Integer> mRemoteStreamTypes = new HashMap<>();
    private String mChannel;
    private int mUid;
    private long mJoinTime;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sEngine != null) {
            sEngine.release();
        }
        sEngine = new RtcEngine(handler);
        sEngine.log("created for app " + appId);
        return sEngine;
    }

    public static synchronized void destroy() {
        if (sEngine != null) {
            sEngine.release();
            sEngine = null;
        }
    }

    public void enableVideo() {
        mVideoEnabled = true;
        if (mChannel != null) {
            startRenderers();
        }
        log("video enabled");
    }

    public void disableVideo() {
        mVideoEnabled = false;
        if (mChannel != null) {
            stopRenderers();
        }
        log("video disabled");
    }

    /**
     * The encoder configuration, the dual-stream flag and the remote stream types are only stored
     * here, and nothing reads them.
     */
    public void setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        mVideoConfig = configuration;
    }

    public void setParameters(String parameters) {
        mParameters = parameters;
        log("parameters " + parameters);
    }

    public void enableDualStreamMode(boolean enabled) {
        mDualStream = enabled;
    }

    public void setLogFile(String filePath) {
        mLogFile = filePath;
    }

    public void setLocalVideoRenderer(AgoraSurfaceView renderer) {
        mLocalRenderer = renderer;
        renderer.onInitialize();
        if (mChannel != null && mVideoEnabled) {
            renderer.onStart();
        }
    }

    public void setRemoteVideoRenderer(int uid, AgoraSurfaceView renderer) {
        mRemoteRenderers.put(uid, renderer);
        renderer.onInitialize();
        if (mChannel != null && mVideoEnabled) {
            renderer.onStart();
        }
    }

    public void setRemoteVideoStreamType(int uid, int streamType) {
        mRemoteStreamTypes.put(uid, streamType);
    }

    public void muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        log("local audio " + (muted ? "muted" : "on"));
    }

    public void muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        log("local video " + (muted ? "muted" : "on"));
    }

    public void joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        mChannel = channelName;
        mUid = optionalUid;
        mJoinTime = System.currentTimeMillis();
        if (mVideoEnabled) {
            startRenderers();
        }
        log("joined " + channelName + " as " + optionalUid);
        // elapsed is measured right after the join starts, so it is near zero, unlike Agora, where
        // it counts until the channel is actually joined.
        final int elapsed = (int) (System.currentTimeMillis() - mJoinTime);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.onJoinChannelSuccess(channelName, optionalUid, elapsed);
            }
        });
    }

    public void leaveChannel() {
        if (mChannel == null) {
            return;
        }
        stopRenderers();
        log("left " + mChannel + " after " + (System.currentTimeMillis() - mJoinTime) + " ms");
        mChannel = null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
    }

    private void startRenderers() {
        if (mLocalRenderer != null) {
            mLocalRenderer.onStart();
        }
        for (AgoraSurfaceView renderer : mRemoteRenderers.values()) {
            renderer.onStart();
        }
    }

    private void stopRenderers() {
        if (mLocalRenderer != null) {
            mLocalRenderer.onStop();
        }
        for (AgoraSurfaceView renderer : mRemoteRenderers.values()) {
            renderer.onStop();
        }
    }

    private void release() {
        if (mChannel != null) {
            stopRenderers();
            mChannel = null;
        }
        if (mLocalRenderer != null) {
            mLocalRenderer.onDispose();
            mLocalRenderer = null;
        }
        for (AgoraSurfaceView renderer : mRemoteRenderers.values()) {
            renderer.onDispose();
        }
        mRemoteRenderers.clear();
        log("destroyed");
    }

    /**
     * Lines are appended to the file set by setLogFile, where Agora writes its own SDK log
     * instead.
     */
    private void log(String line) {
        Log.d(TAG, line);
        if (mLogFile == null) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(mLogFile, true);
            writer.write(System.currentTimeMillis() + " " + line + "\n");
            writer.close();
        } catch (IOException e) {
            Log.w(TAG, "log file " + mLogFile + ": " + e);
        }
    }
}
