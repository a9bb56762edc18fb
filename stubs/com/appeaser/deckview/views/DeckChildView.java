// Stand-in for DeckView (vikramkakkar/DeckView, the app's fork; not served): one card of the deck. The fork shows
// a question (QAListEntity): its topic, the student and the time, with a reply and a play button for the listener.
package com.appeaser.deckview.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.model.QAListEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeckChildView<T> extends FrameLayout {

    public interface Listenner {
        void clickedQuoteOrReply(QAListEntity qaListEntity);

        void clickedPlay(QAListEntity qaListEntity);
    }

    private final TextView mTitle;
    private final TextView mInfo;
    private Listenner mListenner;
    private QAListEntity mTask;

    DeckChildView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        background.setStroke(dp(1), Color.rgb(221, 221, 221));
        setBackground(background);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(12), dp(16), dp(12));
        mTitle = text(context, 18, Color.rgb(51, 51, 51));
        mTitle.setMaxLines(2);
        mInfo = text(context, 13, Color.GRAY);
        content.addView(mTitle);
        content.addView(mInfo);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView reply = button(context, "回复");
        TextView play = button(context, "播放");
        buttons.addView(reply);
        buttons.addView(play);
        content.addView(buttons);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        reply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListenner.clickedQuoteOrReply(mTask);
            }
        });
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListenner.clickedPlay(mTask);
            }
        });
    }

    public void setListenner(Listenner listenner) {
        mListenner = listenner;
    }

    public void onDataLoadedNew(QAListEntity task) {
        mTask = task;
        QAListEntity.ThreadBean thread = task.getThread();
        mTitle.setText(thread.getTopic());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(thread.getCreateTime()));
        mInfo.setText(thread.getSname() + "  " + time);
    }

    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setPadding(0, dp(4), 0, dp(4));
        return view;
    }

    private TextView button(Context context, String label) {
        TextView view = text(context, 15, Color.rgb(0, 122, 255));
        view.setText(label);
        view.setPadding(dp(16), dp(8), 0, dp(8));
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
