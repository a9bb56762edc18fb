/*
 * Builds a one-button message dialog entirely in code, with no layout resources. The constructor
 * gets the rounded panel from messageBox, which holds the title, the message and a divider. It
 * appends a button made by button, sets the panel as content and then calls fitWindow last. The
 * three static helpers are package-visible so the two-button dialog reuses the same panel, button
 * style and window sizing.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a title and one button that closes it.
 */
public class alertDialog extends Dialog {

    /**
     * Resolves only the message resource and delegates. Title and button stay resource ids and are
     * resolved in the other constructor.
     */
    public alertDialog(Context context, int title, int content, int button) {
        this(context, title, context.getString(content), button);
    }

    public alertDialog(Context context, int title, String content, int button) {
        super(context);
        // Drops the platform title bar. The window only accepts this request before setContentView
        // is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = messageBox(context, context.getString(title), content);
        // The same green is used for the ok button of the two-button dialog.
        TextView buttonView = button(context, context.getString(button), Color.rgb(54, 190, 135));
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking only closes the dialog; nothing is reported back to the caller.
                dismiss();
            }
        });
        // Converts dp to pixels: at density 2.0 the 48 dp button row is 96 px tall.
        float density = context.getResources().getDisplayMetrics().density;
        root.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        setContentView(root);
        fitWindow(this);
    }

    /** The white rounded box with a title, the message and the divider above the buttons, shared by the dialogs. */
    static LinearLayout messageBox(Context context, CharSequence title, CharSequence content) {
        // Every size here is dp times density, truncated to int; at density 1.5 the 8 dp corner
        // radius becomes 12 px and the 16 dp padding 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        // ViewCompat picks the matching background setter for the running API level.
        ViewCompat.setBackground(root, background);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.rgb(51, 51, 51));
        titleView.setGravity(Gravity.CENTER);
        // The title has no bottom padding; the gap below it comes from the message's 16 dp top
        // padding.
        titleView.setPadding((int) (16 * density), (int) (20 * density), (int) (16 * density), 0);
        root.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(Color.rgb(102, 102, 102));
        contentView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        contentView.setPadding(padding, padding, padding, (int) (20 * density));
        root.addView(contentView);

        View divider = new View(context);
        divider.setBackgroundColor(Color.rgb(229, 229, 229));
        // A 1 px line, not scaled by density. It is the last child added, so any button row the
        // caller appends sits directly under it.
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return root;
    }

    /** A dialog button: centred text in the given colour. */
    static TextView button(Context context, CharSequence text, int color) {
        // Sets only text, size, colour and centring; the caller supplies the layout parameters and
        // the click listener.
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Shows the dialog's box on a transparent window, 80% of the screen wide. */
    static void fitWindow(Dialog dialog) {
        // The transparent window background lets the content's rounded corners show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width is 80% of the screen width in pixels, so 1080 px gives 864 px. Height wraps the
        // content.
        dialog.getWindow().setLayout((int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
