/*
 * One tile in the class's video grid, showing a participant's Agora surface with a name label, mic
 * icon, optional medal count, mirror button and a status bar toggled by tapping. The full-screen
 * button either closes the manager's current enlarged view or enlarges this tile. To enlarge, it
 * takes the tile out of the manager's viewList, detaches its surface and hands the tile to the
 * manager. FullScreenVideoView later puts the surface back through setSurfaceView, clears
 * isFullScreen, and reads or writes the mic and mirror state kept here.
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

public class VideoView extends RelativeLayout implements View.OnClickListener {
    RelativeLayout surfaceContainer;
    public boolean isTeacher = false;
    ImageView fullScreenImage;
    /**
     * Set here on entering full screen and cleared by FullScreenVideoView.resetVideo.
     */
    public boolean isFullScreen = false;
    public AgoraSurfaceView mSurfaceView;
    /**
     * Index this tile had in the manager's viewList when it left for full screen.
     */
    public int position = 1;
    /**
     * Read by FullScreenVideoView.setVideoView to copy the mic state into the enlarged view.
     */
    public boolean isAudioEnable = true;
    ImageView vedioImageEnable, vedioImageDisable;
    TextView stuNameText;
    RelativeLayout rl_bg;
    BriretixVideoLiveClassManager mActivity;
    RelativeLayout statusRl;
    public boolean isSelf = false;
    private ImageView iv_medal;
    private TextView tv_medal_count;

    public boolean isAssistant=false;
    private boolean isMirror=false;
    private ImageView image_mirror;

    public VideoView(Context context, BriretixVideoLiveClassManager activity) {
        super(context, null, 0);
        mActivity = activity;
        initView(context);
    }

    View view_interval;
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vedio_item_layout, this);
        surfaceContainer = (RelativeLayout) findViewById(R.id.surfaceContainer);
        vedioImageEnable = (ImageView) findViewById(R.id.vedio_voice_enable);
        vedioImageDisable = (ImageView) findViewById(R.id.vedio_voice_disable);
        surfaceContainer.setOnClickListener(this);
        findViewById(R.id.rl_full_screen).setOnClickListener(this);
        fullScreenImage = (ImageView) findViewById(R.id.full_screen_image);
        stuNameText = (TextView) findViewById(R.id.stu_name_text);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        view_interval = (View) findViewById(R.id.view_interval);
        statusRl = (RelativeLayout) findViewById(R.id.rl_status);
        image_mirror = (ImageView) findViewById(R.id.image_mirror);
        image_mirror.setOnClickListener(this);
    }


    /**
     * The surface must have no parent yet. The full-screen view empties its own container before
     * calling this.
     */
    public void setSurfaceView(AgoraSurfaceView videoSurface, RelativeLayout.LayoutParams layoutParams) {
        mSurfaceView = videoSurface;
        surfaceContainer.addView(videoSurface, layoutParams);
    }

    public void setStuName(String loginName) {
        // Keeps at most five characters, so "abcdefgh" shows as "abcde" while "abc" is shown
        // whole. A null name throws.
        String name = loginName.length() > 5 ? loginName.substring(0, 5) : loginName;
        stuNameText.setText(name);
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public void setAssistant(boolean assistant) {
        isAssistant = assistant;
    }

    public String loginName;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    /**
     * Exactly one of the two icons is visible afterwards. The flag is stored so the full-screen
     * view can copy it.
     */
    public void setVedioImage(boolean isEnable) {
        isAudioEnable = isEnable;
        if (isEnable) {
            vedioImageEnable.setVisibility(VISIBLE);
            vedioImageDisable.setVisibility(GONE);
        } else {
            vedioImageDisable.setVisibility(VISIBLE);
            vedioImageEnable.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_full_screen) {
            // Only one enlarged view exists at a time, so a tap while one is open returns that one
            // to its tile instead of opening this one.
            if (mActivity.hasFullScreen) {
               mActivity.fullScreenVideo.resetVideo(false);
            } else {
                isFullScreen = true;
                // The surface is detached before the manager gets the tile, so the full-screen
                // container can adopt it.
                surfaceContainer.removeView(mSurfaceView);
                // Recorded before removal. indexOf gives -1 if the tile is not in the list.
                position = mActivity.viewList.indexOf(this);
                mActivity.viewList.remove(this);
                mActivity.fullSceenVideo(this);
            }
        } else if (id == R.id.image_mirror) {
            // Mirroring here changes only this tile's renderer, flag and icon. The full-screen
            // view picks up the flag the next time its overlay is shown.
            if (!isMirror) {
                mSurfaceView.setMirror(true);
                isMirror = true;
                image_mirror.setImageResource(R.drawable.mirror_green);
            } else {
                mSurfaceView.setMirror(false);
                isMirror = false;
                image_mirror.setImageResource(R.drawable.mirror_gray);
            }
        }
        else {
            // The name label and the status bar swap: whichever one is shown, the other is hidden.
            if (statusRl.getVisibility() == VISIBLE) {
                statusRl.setVisibility(INVISIBLE);
                image_mirror.setVisibility(GONE);
                stuNameText.setVisibility(VISIBLE);
            } else {
                statusRl.setVisibility(VISIBLE);
                image_mirror.setVisibility(VISIBLE);
                stuNameText.setVisibility(GONE);
            }
        }


    }

    public void showMedalCount(int medalCount) {
        // The null check doubles as a first-call flag. The views are looked up and revealed once,
        // and later calls only update the text; for example, 3 shows as "3".
        if (iv_medal == null) {
            iv_medal = (ImageView) findViewById(R.id.medal);
            tv_medal_count = (TextView) findViewById(R.id.medal_count);
            iv_medal.setVisibility(VISIBLE);
            tv_medal_count.setVisibility(VISIBLE);
        }
        tv_medal_count.setText(medalCount + "");
    }

    public void changeThemeColor(int themeColor) {
        // Skipped before initView has run. themeColor 1 picks one palette and any other value
        // picks the other. rl_bg's background must be a GradientDrawable for the cast to succeed.
        if (statusRl != null) {
            if (themeColor == 1) {
                fullScreenImage.setImageResource(R.drawable.full_screen);
                statusRl.setBackgroundColor(Color.rgb(245, 248, 250));
                statusRl.setAlpha(0.7f);
                ((GradientDrawable) rl_bg.getBackground()).setColor(Color.rgb(245, 248, 250));
                rl_bg.setAlpha(0.7f);
                view_interval.setBackgroundColor(Color.rgb(245, 248, 250));
                view_interval.setAlpha(0.7f);
            } else {
                fullScreenImage.setImageResource(R.drawable.fullscreen_black);
                statusRl.setBackgroundColor(Color.rgb(46, 48, 56));
                statusRl.setAlpha(0.7f);
                ((GradientDrawable) rl_bg.getBackground()).setColor(Color.rgb(46, 48, 56));
                rl_bg.setAlpha(0.7f);
                view_interval.setBackgroundColor(Color.rgb(46, 48, 56));
                view_interval.setAlpha(0.7f);
            }
        }
    }

    public void setTeacherBg() {
    }

    public void setMySelfBg() {

    }

    public boolean getMirror(){
        return isMirror;
    }

    public void setIsMirror(boolean mirror){
        isMirror=mirror;
    }


    /**
     * Brings the icon in line with isMirror, which setIsMirror changes without touching the icon.
     */
    public void setImageMirror(){
        if(isMirror){
            image_mirror.setImageResource(R.drawable.mirror_green);
        }else {
            image_mirror.setImageResource(R.drawable.mirror_gray);
        }
    }
}
