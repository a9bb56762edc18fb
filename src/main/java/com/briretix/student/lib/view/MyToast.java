/*
 * Static helpers that build Toasts: a text toast placed 150dp below the top, and an info toast
 * centered on screen with an optional success or error icon above the message. dip2px does the
 * dp-to-pixel conversion for the top offset.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;

public class MyToast {
    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getString(resId), duration);
    }

    public static Toast makeText(Context context, String text, int duration) {
        Toast result = Toast.makeText(context, text, duration);

        // Centers horizontally and offsets 150dp from the top, converted to pixels for the current
        // screen density.
        result.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, dip2px(context, 150));

        return result;
    }

    public static enum InfoType{
        None,
        Success,
        Error
    }

    public static Toast makeText(Context context, String text, InfoType infoType) {
        Toast result = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        result.setGravity(Gravity.CENTER, 0, 0);
        // Relies on the default toast view being a LinearLayout that holds the standard message
        // TextView, so the icon can be added into it.
        LinearLayout linearLayout = (LinearLayout) result.getView();
        ImageView ivImg = new ImageView(context);
        // InfoType.None sets no image, but the empty ImageView is still added.
        if(infoType == InfoType.Success){
            ivImg.setImageResource(R.drawable.toast_success);
        }
        else if(infoType == InfoType.Error){
            ivImg.setImageResource(R.drawable.toast_error);
        }
        // 此句代码为添加居中设置
        TextView tv = (TextView) linearLayout.findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Tints the icon with the message text color so it matches the toast text.
        ivImg.setColorFilter(tv.getCurrentTextColor());
        // Index 0 puts the icon before the message.
        linearLayout.addView(ivImg, 0);

        return result;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 150dp at density 1.5
        // is 225.0, plus 0.5 gives 225.5, which truncates to 225.
        return (int) (dipValue * scale + 0.5f);
    }
}
