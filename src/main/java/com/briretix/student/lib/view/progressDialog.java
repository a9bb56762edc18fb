package com.briretix.student.lib.view;

import android.content.Context;

/**
 * Makes the loading dialogs of the app.
 */
public class progressDialog {

    public static LoadingDialog getMyDialog(Context context, int message, boolean cancelable) {
        return new LoadingDialog(context, context.getString(message), cancelable);
    }
}
