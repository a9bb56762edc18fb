/*
 * A dialog with a title, three text lines or one content block, and OK and cancel buttons. Both
 * constructors call setLayout, which sets the content view, sizes the window and binds the child
 * views, so the setters work right after construction. Button clicks go to a DialogClickListener
 * if one is set; otherwise the dialog dismisses itself.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

/**
 * 仿IOS圆角dialog
 */
public class RoundCornerDialog extends Dialog implements View.OnClickListener {

    Context mContext;
    RelativeLayout okBt;
    RelativeLayout cancleBt;
    TextView firstLineText, titleText, secondLine, thirdLine, contentDialog;
    DialogClickListener mListener;


    public RoundCornerDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setLayout();
    }

    public RoundCornerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        setLayout();
    }

    protected void setLayout(){
        setContentView(R.layout.round_corner_dialog_layout);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Both values are in pixels, so the dialog is 150 px narrower than the display. For
        // example, a 1080 px display gives 930.
        lp.width = display.getWidth() - 150;
        getWindow().setAttributes(lp);
        initView();
    }
    public void initView(){

        titleText = (TextView) findViewById(R.id.title_text);
        contentDialog = (TextView) findViewById(R.id.content_text);
        firstLineText = (TextView) findViewById(R.id.first_line);
        secondLine = (TextView) findViewById(R.id.second_line);
        thirdLine = (TextView) findViewById(R.id.third_line);
        okBt = (RelativeLayout) findViewById(R.id.ok_bt);
        cancleBt = (RelativeLayout) findViewById(R.id.cancle_bt);
        okBt.setOnClickListener(this);
        cancleBt.setOnClickListener(this);
    }

    /**
     * Hides cancel and gives the OK button the button_bg_layout background.
     */
    public void dismissCnacleBt(){
        cancleBt.setVisibility(View.GONE);
        okBt.setBackgroundResource(R.drawable.button_bg_layout);
    }
    public void setTitle(String title){
        titleText.setText(title);
    }

    /**
     * Formats the number into account_tip_first with one character colored red (see setTextRed).
     */
    public void setFirstLineNum(int num){
        firstLineText.setText(setTextRed(num));
    }

    public void setFirstLine(String text){
        firstLineText.setText(text);
    }

    public void setSecondLine(String text){
        secondLine.setText(text);
    }

    public void setThirdLine(String text){
        thirdLine.setText(text);
    }

    /**
     * Switches from the three-line form to the single content block. This class never makes the
     * three lines visible again.
     */
    public void setDialogContent(String content){
        firstLineText.setVisibility(View.GONE);
        secondLine.setVisibility(View.GONE);
        thirdLine.setVisibility(View.GONE);
        contentDialog.setVisibility(View.VISIBLE);
        contentDialog.setText(content);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When a listener is set, this code does not dismiss the dialog, so the listener must call
        // dismiss itself.
        if (id == R.id.cancle_bt) {
            if(null != mListener){
                mListener.clickCancle();
            }else{
                dismiss();
            }
        } else if (id == R.id.ok_bt) {
            if(null != mListener){
                mListener.clickOk();
            }else{
                dismiss();
            }
        }
    }


    /**
     * Receives the button clicks in place of the default dismiss.
     */
    public interface DialogClickListener{
        void clickCancle();
        void clickOk();
    }

    public void setListener(DialogClickListener listener){
        mListener = listener;
    }

    /**
     * The span covers index 8 to 9 with both ends exclusive, which colors the single character at
     * index 8. The formatted string must be at least 9 characters long, or setSpan throws.
     */
    private SpannableStringBuilder setTextRed(int classNum){
        SpannableStringBuilder style=new SpannableStringBuilder(mContext.getString(R.string.account_tip_first, classNum));
        //设置前景
        style.setSpan(new ForegroundColorSpan(Color.RED),8,9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的前景色
        return style;
    }

}
