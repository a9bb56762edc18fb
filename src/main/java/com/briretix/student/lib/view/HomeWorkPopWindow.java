/*
 * A bottom-anchored popup for the homework-checking screen that shows either an audio-recording
 * panel or a stamp panel, both with a shared row of title buttons. Every click is routed through
 * one onClick that calls back into the owning CheckHomeWorkActivity. The activity supplies the
 * current page, the image layer's size, the per-page audio counters and the recording start and
 * stop. Recording is a two-state toggle on the record button, paired with a five-minute TimeCount
 * that updates the elapsed-time label and ends the recording when it runs out. showPopWindwo must
 * run before any other method, because it binds the activity and the views they use.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.Res;

public class HomeWorkPopWindow extends PopupWindow implements View.OnClickListener{
    /**
     * Holds the single shared instance that getInstance hands out, so state such as the margins,
     * the recording name and the timer carries over between popups.
     */
    public static HomeWorkPopWindow recordPopWindow;
    /**
     * The window actually shown; a new one is built on every showPopWindwo call, and this object's
     * own PopupWindow base is not what appears on screen.
     */
    public PopupWindow popupWindow;
    private CheckHomeWorkActivity mActivity;
    Context mContext;
    public final static int RECORD=0;
    private int popType;
    private String mp3Name;
    public final static int SEAL=1;

    private LinearLayout hardLayout,passLayout,notBadLayout,goodLayout,excellentLayout;

    private Display display;

    private NavigButton recordImage;
    private TextView recordTip;
    private TextView startRecord,recordTime;
    private ImageView animLeftImage,animRightImage;
    private AnimationDrawable animLeft,animRight;
    /**
     * Stamp offsets in pixels from the image layer's right and top edges. They stay 0 until the
     * first click converts 60dp and 40dp.
     */
    private int marginRignt;
    private int marginTop;


    /**
     * Static, so the countdown started by one recording is the one cancelled when recording stops.
     */
    public static TimeCount timeCount;
    /**
     * Elapsed recording seconds as last computed by TimeCount.onTick. It is passed along as the
     * audio length when the audio icon is added.
     */
    private int time = 1;

    private HomeWorkPopWindow(){

    }

    /**
     * Creates the instance lazily on the first call and returns the same object on every later
     * call.
     */
    public static HomeWorkPopWindow getInstance(){
        if(recordPopWindow==null){
            recordPopWindow=new HomeWorkPopWindow();
        }
        return recordPopWindow;
    }

    /**
     * The context must be a CheckHomeWorkActivity, since it is cast directly. type RECORD selects
     * the recording layout, and any other value selects the stamp layout.
     */
    public void showPopWindwo(Context mContext,View view,int type){
        popType=type;
        this.mContext=mContext;
        mActivity=(CheckHomeWorkActivity)mContext;
        display = mActivity.getWindowManager().getDefaultDisplay();
        // Focusable plus a background drawable and outside-touchable lets a touch outside the
        // popup dismiss it.
        popupWindow=new PopupWindow();
        popupWindow.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style); //设置动画

        View contentView =null;
        if(type==RECORD){
            contentView= View.inflate(mContext, R.layout.record_mp3_layout, null);
        }else {
            contentView= View.inflate(mContext, R.layout.seal_layout, null);
        }
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Views are looked up after showAtLocation. Only the views of the chosen layout get bound,
        // so record fields stay unset for a stamp popup and stamp fields stay unset for a
        // recording popup.
        if(type==RECORD){
            initRecordView(contentView);
        }else {
           initSealView(contentView);
        }
        // Runs for both layouts, so each layout needs all six title button ids; each lookup result
        // is used without a check.
        initTitleView(contentView);
    }

    public void initRecordView(View contentView) {
        recordImage=(NavigButton)contentView.findViewById(R.id.record_image);
        recordImage.hideText();
        recordImage.setOnClickListener(this);
        recordTip=(TextView)contentView.findViewById(R.id.record_tip);
        startRecord=(TextView)contentView.findViewById(R.id.start_record);
        recordTime=(TextView)contentView.findViewById(R.id.record_time);
        animLeftImage=(ImageView)contentView.findViewById(R.id.record_anim_left);
        animRightImage=(ImageView)contentView.findViewById(R.id.record_anim_right);
        // The arrow images' backgrounds must be AnimationDrawables; recordMp3 starts and stops
        // them.
        animLeft=(AnimationDrawable) animLeftImage.getBackground();
        animRight=(AnimationDrawable) animRightImage.getBackground();
    }

    //初始印章View
    public void initSealView(View contentView) {
        hardLayout=(LinearLayout)contentView.findViewById(R.id.hard_layout);
        passLayout=(LinearLayout)contentView.findViewById(R.id.pass_layout);
        notBadLayout=(LinearLayout)contentView.findViewById(R.id.not_bad_layout);
        goodLayout=(LinearLayout)contentView.findViewById(R.id.good_layout);
        excellentLayout=(LinearLayout)contentView.findViewById(R.id.excellent_layout);

        hardLayout.setOnClickListener(this);
        passLayout.setOnClickListener(this);
        notBadLayout.setOnClickListener(this);
        goodLayout.setOnClickListener(this);
        excellentLayout.setOnClickListener(this);

    }

    /**
     * Wires the editing tools (undo, paint, error mark, right mark, more, rotate) to this
     * listener.
     */
    public void initTitleView(View contentView) {
        contentView.findViewById(R.id.undo_bt).setOnClickListener(this);
        contentView.findViewById(R.id.paint_bt).setOnClickListener(this);
        contentView.findViewById(R.id.error_bt).setOnClickListener(this);
        contentView.findViewById(R.id.right_bt).setOnClickListener(this);
        contentView.findViewById(R.id.more_bt).setOnClickListener(this);
        contentView.findViewById(R.id.rotate_bt).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Zero means the margins have not been converted yet; they are computed once here because
        // mContext is only known after showPopWindwo.
        if(marginRignt==0){
            marginRignt= CmdsUtils.dip2px(mContext,60);
            marginTop=CmdsUtils.dip2px(mContext,40);
        }
        switch (v.getId()) {
            case R.id.undo_bt:
                // currentPage counts from 1, so page 1 undoes the stroke in drawViewList index 0.
                mActivity.drawViewList.get(mActivity.currentPage-1).undo();
                break;
            case R.id.paint_bt:
                mActivity.checkPaint();
                break;
            case R.id.error_bt:
                mActivity.checkErrorSign();
                break;
            case R.id.right_bt:
                // The right-mark button also calls checkMore after checkRightSign.
                mActivity.checkRightSign();
                mActivity.checkMore();
                break;
            case R.id.more_bt:
                mActivity.checkMore();
                break;
            case R.id.rotate_bt:
                mActivity.checkRotate();
                break;
            case R.id.record_image:
                recordMp3();
                break;
            case R.id.hard_layout:
                scaleTo(1.1f,R.id.hard_layout);
                // Each stamp enlarges its own tile and places stamp codes 2 to 6 near the
                // top-right corner. Example: a 1000px-wide layer at density 2 gives marginRignt
                // 120 and marginTop 80, so the stamp goes at (880, 80). The false flag separates
                // this from tap placement, which passes true.
                mActivity.addSign(mActivity.imageLayer.getWidth()-marginRignt,marginTop,2,false);
                break;
            case R.id.pass_layout:
                scaleTo(1.1f,R.id.pass_layout);
                mActivity.addSign(mActivity.imageLayer.getWidth()-marginRignt,marginTop,3,false);
                break;
            case R.id.not_bad_layout:
                scaleTo(1.1f,R.id.not_bad_layout);
                mActivity.addSign(mActivity.imageLayer.getWidth()-marginRignt,marginTop,4,false);
                break;
            case R.id.good_layout:
                scaleTo(1.1f,R.id.good_layout);
                mActivity.addSign(mActivity.imageLayer.getWidth()-marginRignt,marginTop,5,false);
                break;
            case R.id.excellent_layout:
                scaleTo(1.1f,R.id.excellent_layout);
                mActivity.addSign(mActivity.imageLayer.getWidth()-marginRignt,marginTop,6,false);
                break;
        }
    }

    /**
     * Enlarges only the tile whose id matches type to size and resets the other four to 1, so only
     * one stamp looks selected. The stamp views must already be bound.
     */
    private void scaleTo(float size,int type) {
        hardLayout.setScaleX(R.id.hard_layout==type?size:1f);
        hardLayout.setScaleY(R.id.hard_layout==type?size:1f);
        passLayout.setScaleX(R.id.pass_layout==type?size:1f);
        passLayout.setScaleY(R.id.pass_layout==type?size:1f);
        notBadLayout.setScaleX(R.id.not_bad_layout==type?size:1f);
        notBadLayout.setScaleY(R.id.not_bad_layout==type?size:1f);
        goodLayout.setScaleX(R.id.good_layout==type?size:1f);
        goodLayout.setScaleY(R.id.good_layout==type?size:1f);
        excellentLayout.setScaleX(R.id.excellent_layout==type?size:1f);
        excellentLayout.setScaleY(R.id.excellent_layout==type?size:1f);
    }

    /**
     * Toggles recording based on the record button's checked state: checked means a recording is
     * running and this call ends it, unchecked means this call starts one.
     */
    public void recordMp3(){
        if(recordImage.getChecked()){
            //结束录音
            animLeft.stop();
            animRight.stop();
            animLeftImage.setVisibility(View.INVISIBLE);
            animRightImage.setVisibility(View.INVISIBLE);
            // 以每个新增页码的第一条音频的位置算，其后依次累加音频宽度
            int eachAudioCount=mActivity.eachAudioMap.get(mActivity.currentPage-1);
            // Stacks each new audio icon 100 units below the previous one, starting from a quarter
            // of the layer height plus 5 per page audio. Example: base B, count 2 and page audio
            // size 4 give B+200+20.
            int animXPosition=Res.px2dp(mActivity,mActivity.imageLayer.getHeight()/4)+eachAudioCount*100+mActivity.getPageAudioSize()*5;
            // 当位置加宽度大于整个图片高度时重置到初始位置
            if((animXPosition+100)>mActivity.imageLayer.getHeight()){
                animXPosition=Res.px2dp(mActivity,mActivity.imageLayer.getHeight()/4);
            }
            recordTime.setVisibility(View.INVISIBLE);
            startRecord.setVisibility(View.VISIBLE);
            recordImage.setChecked(false);
            mActivity.stopRecordMp3();
            // Cancels the countdown before the icon is added with the last elapsed time. The page
            // counter is then incremented so the next audio is placed lower.
            timeCount.cancel();
            mActivity.addAuidoImage(Res.px2dp(mActivity,mActivity.imageLayer.getWidth()/2),animXPosition,time,mp3Name);
            mActivity.eachAudioMap.put(mActivity.currentPage-1,eachAudioCount+1);
        }else{
            animRight.start();
            animLeft.start();
            animLeftImage.setVisibility(View.VISIBLE);
            animRightImage.setVisibility(View.VISIBLE);
            //start mp3
            mp3Name=CmdsUtils.getRandomId();
            recordTime.setVisibility(View.VISIBLE);
            startRecord.setVisibility(View.INVISIBLE);
            recordImage.setChecked(true);
            mActivity.startRecordMp3(mp3Name);
            // 300000 ms total with 1000 ms ticks caps a recording at five minutes.
            timeCount=new TimeCount(300000,1000);
            timeCount.start();
        }
    }

    //添加当前录音的音频图标
    public void addDismissAudio() {
        int yPosion=Res.px2dp(mActivity,mActivity.imageLayer.getHeight()/2)+mActivity.audioImageList.size()*100;
        if((yPosion+100)>mActivity.imageLayer.getHeight()){
            yPosion=Res.px2dp(mActivity,mActivity.imageLayer.getHeight()/2);
        }

        mActivity.addAuidoImage(Res.px2dp(mActivity,mActivity.imageLayer.getWidth()/2),yPosion,time,mp3Name);
    }

    /**
     * The countdown that drives the elapsed-time label. It is an inner class because it reads
     * recordImage, recordTime and time on the popup.
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            Log.d("zh","time_on_finish:"+time);
            // Stops the recording only if the toggle is still on, so it does nothing after a
            // manual stop.
            if(recordImage.getChecked()){
                recordMp3();
            }
        }

        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            // Converts remaining time to elapsed seconds. Example: 297400 ms left gives 297 whole
            // seconds, so time = 300-297-1 = 2.
            time=(int)(300-millisUntilFinished/1000)-1;

                // Formats as mm:ss with a leading zero. Example: 65 gives "01:05" through the
                // time%60<10 branch, and 75 gives "01:15" through the last branch.
                if (time < 10) {
                    recordTime.setText("00:0" + time);
                } else if (time >= 10 && time < 60) {
                    recordTime.setText("00:" + time);
                } else if (time % 60 < 10) {
                    recordTime.setText("0" + time / 60 + ":0" + time % 60);
                } else if(time==299){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recordMp3();
                        }
                    });
                }else{
                    recordTime.setText("0" + time / 60 + ":" + time % 60);
                }



        }
    }
}
