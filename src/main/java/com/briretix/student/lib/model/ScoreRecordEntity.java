/*
 * One score entry with a source code, topic, score and time; getScoreSource turns the source code
 * into a localized label and adds the topic.
 */
package com.briretix.student.lib.model;

import android.content.Context;
import android.text.TextUtils;

import com.briretix.student.lib.R;

public class ScoreRecordEntity {
    /**
     * These are the source codes getScoreSource knows. Any other value, including the default 0,
     * gets the "other" label.
     */
    private static final int SOURCE_LIVECLASS = 1;
    private static final int SOURCE_HOMEWORK = 2;
    private static final int SOURCE_QA = 3;

    int source;
    String topic;
    int score;
    long time;

    // Where the score came from, followed by the topic when there is one
    public String getScoreSource(Context context) {
        int resId;
        switch (source) {
            case SOURCE_LIVECLASS:
                resId = R.string.score_source_liveclass;
                break;
            case SOURCE_HOMEWORK:
                resId = R.string.score_source_homework;
                break;
            case SOURCE_QA:
                resId = R.string.score_source_qa;
                break;
            default:
                resId = R.string.score_source_other;
                break;
        }
        String text = context.getString(resId);
        // isEmpty covers both null and "". With source 2 and topic "Unit 3" the result is the
        // homework label, a space and "Unit 3"; with no topic it is the label alone.
        return TextUtils.isEmpty(topic) ? text : text + " " + topic;
    }

    public int getScore() {
        return score;
    }

    public long getTime() {
        return time;
    }
}
