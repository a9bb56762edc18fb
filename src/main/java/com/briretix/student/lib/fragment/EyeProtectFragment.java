/*
 * Builds an eye-protection settings screen: a switch turns the reminder on or off through
 * AppLike.EyeProtect, a seek bar writes the system screen brightness, and a wheel picker sets the
 * reminder interval in hours. initView wires every control and assigns the view fields, so it must
 * run before updateSelectedTimeText and updateUserTImeText, which write to those fields. On
 * Android M and later, brightness writes need the write-settings grant. A refused write opens the
 * system grant screen once, and onResume clears writeSettingsRequested so a later refusal can ask
 * again. Confirming an interval stores it in AppLike.EyeProtect and restarts its alert timer.
 */
package com.briretix.student.lib.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WheelPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EyeProtectFragment extends BaseFragment implements View.OnClickListener{
    Context mContext;

    SeekBar sb_lightness;
    ViewGroup ll_wheel_picker;
    WheelPicker wheelPicker;
    TextView tv_use_time;
    TextView tv_selected_time;

    /**
     * Each index matches a wheel row, and onClick reads this array by the picker's position, so
     * order and length must match the list built in initView. Values below 1 are shown in minutes,
     * so 0.5 becomes "30分钟".
     */
    float[] arrayList = new float[]{0.5f, 1, 2, 3, 4, 5};//支持选择的时间值（小时）

    /**
     * Stops the grant screen from opening on every progress step while the permission is missing.
     * It is set on the first launch and reset in onResume.
     */
    private boolean writeSettingsRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity, used by setWindowBrightness for the canWrite check and the package
        // name in the grant intent.
        mContext = (
                getActivity()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eye_protect, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Switch sw_lightness = (Switch) view.findViewById(R.id.switch_lightness);
        // The initial state is set before the listener is attached below, so restoring the switch
        // does not call openEyeProtect.
        sw_lightness.setChecked(AppLike.EyeProtect.getOpen());

        final ViewGroup ll_lightnessDetail = (ViewGroup) view.findViewById(R.id.ll_lightness_detail);
        if (sw_lightness.isChecked()){
            ll_lightnessDetail.setVisibility(View.VISIBLE);
        }else {
            ll_lightnessDetail.setVisibility(View.GONE);
        }
        sw_lightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    ll_lightnessDetail.setVisibility(View.VISIBLE);
                    openEyeProtect();
                }else {
                    ll_lightnessDetail.setVisibility(View.GONE);
                    closeEyeProtect();
                }
            }
        });

        SeekBar sb_lightness = (SeekBar) view.findViewById(R.id.sb_lightness);
        LayerDrawable layerDrawable = (LayerDrawable) sb_lightness.getProgressDrawable();
        // Tints layer index 2 of the progress drawable, so that drawable must hold at least three
        // layers or getDrawable throws.
        Drawable background = layerDrawable.getDrawable(2);
        background.setColorFilter(Color.parseColor("#1079ff"), PorterDuff.Mode.SRC);
        Drawable drawable = sb_lightness.getThumb();
        sb_lightness.getThumb().setColorFilter(Color.parseColor("#1079ff"), PorterDuff.Mode.SRC_ATOP);
        sb_lightness.invalidate();

        this.sb_lightness = sb_lightness;

        // The current system brightness is applied before the listener is attached, so opening the
        // screen writes nothing.
        sb_lightness.setProgress(getScreenBrightness());
        sb_lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every progress change goes through here, including the snap-back in
                // setWindowBrightness. That snap-back sets the value already read from the system,
                // so it does not loop further.
                setWindowBrightness(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        WheelPicker wheelPicker =(WheelPicker) view.findViewById(R.id.wheel_picker);

        this.wheelPicker = wheelPicker;
        final List<String> list = new ArrayList();

        // Builds the row labels from arrayList: 2 gives "2小时", and 0.5 gives (int)(0.5*60) =
        // "30分钟".
        for (int i=0; i<arrayList.length;i++) {
           float time =  arrayList[i];
            if (time >= 1){
              list.add((int) time + "小时");
            }else {
                list.add((int) (time * 60) + "分钟");
            }

        }
        wheelPicker.setData(list);

        final ViewGroup ll_wheel_picker = (ViewGroup) view.findViewById(R.id.ll_wheel_picker);

        this.ll_wheel_picker = ll_wheel_picker;

        ll_wheel_picker.setVisibility(View.GONE);

        TextView tv_selected_time = (TextView) view.findViewById(R.id.tv_selected_time);
        tv_selected_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preselects the row whose value exactly equals the stored hour. If none matches,
                // the wheel keeps its previous position.
                for (int i=0;i<arrayList.length;i++){
                    if (AppLike.EyeProtect.getHour() == arrayList[i]){
                        wheelPicker.setSelectedItemPosition(i);
                        break;
                    }
                }

                ll_wheel_picker.setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);

        this.tv_use_time = (TextView) view.findViewById(R.id.tv_use_time);
        this.tv_selected_time = tv_selected_time;

        // Both refreshes depend on tv_use_time and tv_selected_time, which are assigned just
        // above.
        updateUserTImeText();
        updateSelectedTimeText();
    }

    void openEyeProtect(){
        AppLike.EyeProtect.setOpen(true);

        // Turning protection on resets the interval to 2 hours whatever was chosen before, then
        // refreshes both labels before the timer restarts.
        final float time = 2;

        AppLike.EyeProtect.setHour(time);
        updateSelectedTimeText();
        updateUserTImeText();
        // 打开定时器
        AppLike.EyeProtect.updateAlertTime();
    }

    void closeEyeProtect(){
        AppLike.EyeProtect.setOpen(false);

        // Turning protection off also stores 2 hours, so the label shows the default while the
        // timer is stopped.
        final float time = 2;

        AppLike.EyeProtect.setHour(time);
        updateSelectedTimeText();
        updateUserTImeText();

        AppLike.EyeProtect.closeAlertTime();
    }

    void updateSelectedTimeText(){
        float time = AppLike.EyeProtect.getHour();

        if (time >= 1){
            tv_selected_time.setText((int) time + "小时");
        }else {
            tv_selected_time.setText((int) (time * 60) + "分钟");
        }

    }

    void updateUserTImeText(){
        Date date = new Date();
        // Shows the minutes since EyeProtect.startDate, with the remainder dropped: a 150000 ms
        // difference gives 150 s, which shows as "2分钟". The label is refreshed only at init and on
        // open or close.
        long diff = date.getTime() - AppLike.EyeProtect.startDate.getTime();
        tv_use_time.setText(diff/1000L/60L + "分钟");
    }

    private int getScreenBrightness(){
        int nowBrightnessValue = 0;
        ContentResolver resolver = getActivity().getContentResolver();

        // Falls back to 125 when the setting is absent. The value is passed unchanged to the seek
        // bar.
        nowBrightnessValue = Settings.System.getInt(
                resolver, Settings.System.SCREEN_BRIGHTNESS, 125);

        Log.d("zh", "getScreenBrightness: "  + nowBrightnessValue);

        return nowBrightnessValue;
    }

    /**
     * Called before every write in saveBrightness to put the brightness mode into manual mode.
     */
    private void closeAutoBrightness(){
        Settings.System.putInt(getActivity().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    private void setWindowBrightness( int brightness) {
        // Before Android M there is no runtime grant check, so the value is written directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(mContext);
            if (!settingsCanWrite) {
                if (!writeSettingsRequested) {
                    writeSettingsRequested = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 0);
                }

                // The write did not happen, so the seek bar is moved back to the actual system
                // level.
                sb_lightness.setProgress(getScreenBrightness());
            } else {
                saveBrightness(brightness);
            }
        } else {
            saveBrightness(brightness);
        }
    }

    public void saveBrightness(int brightness) {
        closeAutoBrightness();
        ContentResolver resolver = getActivity().getContentResolver();
        Uri uri = Settings.System.getUriFor("screen_brightness");
        // "screen_brightness" is the key behind Settings.System.SCREEN_BRIGHTNESS. Observers of
        // that URI are notified after the write.
        Settings.System.putInt(resolver, "screen_brightness", brightness);
        resolver.notifyChange(uri, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the grant screen resumes the fragment, so one more request is allowed if
        // the grant is still missing.
        writeSettingsRequested = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                ll_wheel_picker.setVisibility(View.GONE);
                break;
            case R.id.sure:
                // The wheel has one row per arrayList entry, so its position indexes the array
                // directly.
                float time = arrayList[wheelPicker.getCurrentItemPosition()];
                AppLike.EyeProtect.setHour(time);
                updateSelectedTimeText();
                // 重启定时器
                AppLike.EyeProtect.updateAlertTime();
                ll_wheel_picker.setVisibility(View.GONE);
                break;

        }
    }
}
