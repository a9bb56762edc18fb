// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView 4.1.x; not served): a date/time picker
// made of NumberPicker wheels (year, month, day, hour, minute, second, as the builder's type asks) under a title
// bar with cancel and submit. Submit hands the chosen Date (kept within the range) to the listener. As a dialog
// it shows in its own Dialog, otherwise over the activity's content.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Built from plain NumberPicker wheels and extends nothing, so only show, getDialog and
 * getDialogContainerLayout are public here. The library's TimePickerView extends BasePickerView,
 * draws its own WheelView wheels and also exposes dismiss and isShowing.
 */
public class TimePickerView {
    private final TimePickerBuilder mOptions;
    private final FrameLayout mRootView;
    private final LinearLayout mContentContainer;
    private final Dialog mDialog;
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private final int[] mInitial = new int[6];

    public TimePickerView(TimePickerBuilder options) {
        mOptions = options;
        Context context = options.context;
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        mInitial[0] = date.get(Calendar.YEAR);
        mInitial[1] = date.get(Calendar.MONTH) + 1;
        mInitial[2] = date.get(Calendar.DAY_OF_MONTH);
        mInitial[3] = date.get(Calendar.HOUR_OF_DAY);
        mInitial[4] = date.get(Calendar.MINUTE);
        mInitial[5] = date.get(Calendar.SECOND);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(options.bgColorTitle);
        TextView cancel = titleButton(context, options.textContentCancel, options.textColorCancel);
        TextView submit = titleButton(context, options.textContentConfirm, options.textColorConfirm);
        titleBar.addView(cancel);
        titleBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        titleBar.addView(submit);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        wheelRow.setBackgroundColor(options.bgColorWheel);
        NumberPicker.OnValueChangeListener dayFix = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setRange(2, 1, daysIn(value(0), value(1)));
            }
        };
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) {
                continue;
            }
            mWheels[i] = new NumberPicker(context);
            mWheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (i < 2) {
                mWheels[i].setOnValueChangedListener(dayFix);
            }
            wheelRow.addView(mWheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (options.isCenterLabel) {
                TextView label = new TextView(context);
                label.setText(options.labels[i]);
                wheelRow.addView(label);
            }
        }
        int startYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        int endYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        setRange(0, startYear, endYear, mInitial[0]);
        setRange(1, 1, 12, mInitial[1]);
        setRange(2, 1, daysIn(value(0), value(1)), mInitial[2]);
        setRange(3, 0, 23, mInitial[3]);
        setRange(4, 0, 59, mInitial[4]);
        setRange(5, 0, 59, mInitial[5]);

        mContentContainer = new LinearLayout(context);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mContentContainer.setClickable(true);
        mContentContainer.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        mContentContainer.addView(wheelRow);

        mRootView = new FrameLayout(context);
        mRootView.addView(mContentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, options.isDialog ? Gravity.CENTER : Gravity.BOTTOM));
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptions.cancelable) {
                    dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mOptions.timeSelectListener.onTimeSelect(selectedTime().getTime(), null);
            }
        });

        if (options.isDialog) {
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mRootView);
            mDialog.setCanceledOnTouchOutside(options.cancelable);
            Window window = mDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            mDialog = null;
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return mContentContainer;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        } else if (mRootView.getParent() == null) {
            ViewGroup content = (ViewGroup) ((Activity) mOptions.context).findViewById(android.R.id.content);
            content.addView(mRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    private Calendar selectedTime() {
        Calendar time = Calendar.getInstance();
        time.clear();
        int year = value(0);
        int month = value(1);
        time.set(year, month - 1, Math.min(value(2), daysIn(year, month)), value(3), value(4), value(5));
        if (mOptions.startDate != null && time.before(mOptions.startDate)) {
            return mOptions.startDate;
        }
        if (mOptions.endDate != null && time.after(mOptions.endDate)) {
            return mOptions.endDate;
        }
        return time;
    }

    private int value(int index) {
        return mWheels[index] != null ? mWheels[index].getValue() : mInitial[index];
    }

    private void setRange(int index, int min, int max) {
        if (mWheels[index] != null) {
            setRange(index, min, max, mWheels[index].getValue());
        }
    }

    private void setRange(int index, int min, int max, int value) {
        NumberPicker wheel = mWheels[index];
        if (wheel == null) {
            return;
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        if (!mOptions.isCenterLabel) {
            String[] shown = new String[max - min + 1];
            for (int v = min; v <= max; v++) {
                shown[v - min] = v + mOptions.labels[index];
            }
            wheel.setDisplayedValues(shown);
        }
        wheel.setValue(Math.max(min, Math.min(max, value)));
        wheel.setWrapSelectorWheel(mOptions.cyclic);
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private TextView titleButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, mOptions.textSizeTitle);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private int dp(int value) {
        return (int) (value * mOptions.context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
