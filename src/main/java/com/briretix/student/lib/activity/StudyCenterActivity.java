/*
 * Hosts one study-center fragment in fl_container, chosen by the EXTRA_CONTENT string of the
 * starting intent, and stores EXTRA_CLASS_LABEL in the static label. The fragment is created and
 * added only on first creation; after a recreation the instance already restored by the fragment
 * manager is looked up instead. Back presses go first to the static myListener and reach the
 * default handling only when it is absent or returns false.
 */
package com.briretix.student.lib.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.LiveAndRecordFragment;
import com.briretix.student.lib.fragment.tutorFragment;
import com.briretix.student.lib.util.Custom;

/**
 * 学习中心: 课堂、作业、直播回看、辅导
 */
public class StudyCenterActivity extends BaseActivity {
    public static final String EXTRA_CONTENT = "fragment_content";
    public static final String EXTRA_CLASS_LABEL = "class_label"; // 0,1 直播 2 回看
    public static final String FRAGMENT_MY_LESSON = "fragment_my_lesson";
    public static final String FRAGMENT_MY_HOMEWORK = "fragment_my_homework";
    public static final String FRAGMENT_MY_LIVECLASS = "fragment_my_liveclass";
    public static final String FRAGMENT_MY_TUTOR = "fragment_my_tutor";

    /**
     * Static, so it holds the label of the most recently created instance; a missing extra gives
     * 0.
     */
    public static int label;
    /**
     * Static and shared by all instances; whichever object assigned it last gets the first chance
     * to consume back presses.
     */
    public static MyListener myListener;

    public interface MyListener {
        boolean onBackPressed();
    }

    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_center);
        label = getIntent().getIntExtra(EXTRA_CLASS_LABEL, 0);
        if (savedInstanceState == null) {
            fragment = createFragmentContent(getIntent().getStringExtra(EXTRA_CONTENT));
            getFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        } else {
            fragment = getFragmentManager().findFragmentById(R.id.fl_container);
        }
    }

    /**
     * Returns null for a missing or unknown content value.
     */
    private Fragment createFragmentContent(String fragmentContent) {
        if (FRAGMENT_MY_LESSON.equals(fragmentContent)) {
            return Custom.getCustomLess();
        } else if (FRAGMENT_MY_HOMEWORK.equals(fragmentContent)) {
            return Custom.getCustomZy();
        } else if (FRAGMENT_MY_LIVECLASS.equals(fragmentContent)) {
            return new LiveAndRecordFragment();
        } else if (FRAGMENT_MY_TUTOR.equals(fragmentContent)) {
            return new tutorFragment();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // 网页内可以返回时交给当前fragment处理
        if (myListener != null && myListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
