/*
 * A themed dialog whose content layout is given by resource id and applied when the dialog is
 * created; an id of 0 leaves the content unset.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class InvalidDialog  extends Dialog {
    private Context context;
    private int resId;
    public InvalidDialog (Context context, int theme) {
        // Passes 0 as the layout, so this constructor builds a dialog with no content view.
        this(context,theme,0);
    }
    public InvalidDialog (Context context, int theme, int resId) {
        super(context, theme);
        this.context = context;
        this.resId=resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (resId != 0) {
            setContentView(resId);
        }
    }
}
