/*
 * Shows one participant's video enlarged by taking the Agora surface out of its VideoView tile and
 * later handing it back. BriretixVideoLiveClassManager supplies the surface through addSurfaceView
 * and the tile through setVideoView. setVideoView must come first, because muteAudio, openAudio,
 * onClick and resetVideo all use videoView. Mic and mirror state are written through to the tile
 * so they outlast the switch, and resetVideo returns the surface and asks the manager to restore
 * the grid.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.agora.rtc.mediaio.AgoraSurfaceView;

public class FullScreenVideoView extends RelativeLayout implements View.OnClickListener {
    RelativeLayout rlContainer;
    ImageView voiceImage;
    AgoraSurfaceView surfaceView;
    RelativeLayout statusRl;
    public boolean isTeacher = false;
    public boolean isSelf = false;
    /**
     * This local mirror flag is reloaded from the tile each time the overlay is shown, since the
     * tile's own mirror button may have changed it meanwhile.
     */
    boolean isMirror = false;
    ImageView image_reset;
    private RelativeLayout mirror_bg;
    private ImageView image_mirror;
    BriretixVideoLiveClassManager mActivity;
    TextView tv_name;

    public FullScreenVideoView(Context context, BriretixVideoLiveClassManager activity) {
        super(context, null, 0);
        mActivity = activity;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.full_screen_video, this);
        rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        voiceImage = (ImageView) findViewById(R.id.voice_image);
        findViewById(R.id.rl_reset).setOnClickListener(this);
        statusRl = (RelativeLayout) findViewById(R.id.rl_status);
        rlContainer.setOnClickListener(this);
        image_reset = (ImageView) findViewById(R.id.reset_screen);
        tv_name = (TextView) findViewById(R.id.user_name_text);
        mirror_bg = (RelativeLayout) findViewById(R.id.mirror_bg);
        image_mirror = (ImageView) findViewById(R.id.image_mirror);
        image_mirror.setOnClickListener(this);
    }

    /**
     * The surface must have no parent yet, because Android throws when adding a view that already
     * has one. It is stretched to fill the container.
     */
    public void addSurfaceView(AgoraSurfaceView agoraSurfaceView) {
        surfaceView = agoraSurfaceView;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlContainer.addView(surfaceView, layoutParams);
    }

    /**
     * Only the off state is copied. An enabled tile leaves the full-screen mic icon as the layout
     * inflated it.
     */
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        if (!videoView.isAudioEnable) {
            muteAudio();
        }
    }

    public void setTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    /**
     * Keeps the tile's mic icon and isAudioEnable flag in step with this view's icon; openAudio
     * does the same for the on state.
     */
    public void muteAudio() {
        videoView.setVedioImage(false);
        voiceImage.setImageResource(R.drawable.voice_off_full_screen);
    }

    public void openAudio() {
        videoView.setVedioImage(true);
        voiceImage.setImageResource(R.drawable.voice_open_full_screen);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.rl_reset) {
            resetVideo(false);
        } else if (vId == R.id.image_mirror) {
            // Each branch flips the rendered image, the icon and the tile's flag together, so the
            // tile's getMirror reports what this view last set.
            if (isMirror) {
                surfaceView.setMirror(false);
                isMirror = false;
                image_mirror.setImageResource(R.drawable.mirror_gray);
                videoView.setIsMirror(false);
            } else {
                surfaceView.setMirror(true);
                isMirror = true;
                image_mirror.setImageResource(R.drawable.mirror_green);
                videoView.setIsMirror(true);
            }
        } else {
            // Any other click, such as on the video container, toggles the overlay. The status bar
            // goes INVISIBLE and keeps its space, while the mirror panel goes GONE and leaves the
            // layout.
            if (statusRl.getVisibility() == VISIBLE) {
                statusRl.setVisibility(INVISIBLE);
                mirror_bg.setVisibility(GONE);
            } else {
                statusRl.setVisibility(VISIBLE);
                mirror_bg.setVisibility(VISIBLE);
                isMirror = videoView.getMirror();
                if (isMirror) {
                    image_mirror.setImageResource(R.drawable.mirror_green);
                } else {
                    image_mirror.setImageResource(R.drawable.mirror_gray);
                }
            }
        }

    }

    public void resetVideo(boolean isSaveRotation){
        videoView.isFullScreen = false;
        // The surface is detached first so it has no parent when the tile adds it back; re-adding
        // it while still attached here would throw.
        rlContainer.removeAllViews();
        // Full width, at the tile height the manager holds.
        RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mActivity.surfaceViewHeight);
        videoView.setSurfaceView(surfaceView,laParams);
        // Clicks on the reset button always pass false here.
        mActivity.resetScreenVideo(videoView,isSaveRotation);
    }

    public VideoView videoView;

    public void setBg(int themeColor) {
        // Only 1 picks the first palette, and any other value, 0 included, picks the second.
        // mirror_bg's background must be a GradientDrawable for the cast to succeed.
        if (themeColor==1) {
            image_reset.setImageResource(R.drawable.reset_screen);
            ((GradientDrawable) mirror_bg.getBackground()).setColor(Color.rgb(245, 248, 250));
            mirror_bg.setAlpha(0.7f);
            statusRl.setBackgroundColor(Color.rgb(245, 248, 250));
            statusRl.setAlpha(0.7f);
        } else {
            image_reset.setImageResource(R.drawable.reset_black);
            ((GradientDrawable) mirror_bg.getBackground()).setColor(Color.rgb(46, 48, 56));
            mirror_bg.setAlpha(0.7f);
            statusRl.setBackgroundColor(Color.rgb(46, 48, 56));
            statusRl.setAlpha(0.7f);
        }
    }

    public void setName(String loginName) {
        tv_name.setText(loginName);
    }
}
