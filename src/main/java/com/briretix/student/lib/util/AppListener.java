/*
 * Counts started activities, and when the count falls to zero it starts a two-hour countdown that
 * ticks every ten seconds with empty ticks. If no activity starts before the countdown ends, it
 * broadcasts the destroy_base_activity action through the AppLike instance.
 */
package com.briretix.student.lib.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.briretix.student.lib.AppLike;

public class AppListener implements Application.ActivityLifecycleCallbacks {
    private CountDownTimer timer;
    private int foregroundCount = 0;
    public AppListener(){
        // 应用在后台超过两小时后通知销毁页面
        timer =    new CountDownTimer(2*60*60*1000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent("destroy_base_activity");
                AppLike.getAppLike().sendBroadcast(intent);
            }
        };
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first activity to start from zero cancels the countdown, so coming back within
        // two hours stops the broadcast.
        if(foregroundCount==0){
            if (timer!=null) {
                timer.cancel();
            }
        }
        foregroundCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        foregroundCount--;
        // The countdown starts only when the last started activity stops.
        if(foregroundCount==0){
            timer.start();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
