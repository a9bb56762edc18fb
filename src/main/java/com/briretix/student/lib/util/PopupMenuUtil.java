/*
 * Shows a full-screen popup menu of four navigation buttons that slide up from below while an add
 * image rotates, and sends each button tap to the matching check method of the navigation object
 * passed to show. show stores the context, navigation object and anchor button in the shared
 * singleton, then inflates a fresh popup, displays it and starts the open animation. A tap on a
 * menu button clears that button's news flag in AppLike and switches the page. It then runs
 * rlClickAction, which reverses the animations and dismisses the popup 300 ms later.
 */
package com.briretix.student.lib.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.navigation;
import com.briretix.student.lib.view.NavigButton;

public class PopupMenuUtil {
    private final static String TAG = "PopupMenuUtil";
    private ImageView imageAdd;
    /**
     * Index codes given to each MViewClick, so one listener class can tell which view was tapped.
     */
    private final static int IMAGE_ADD = 0;
    private final static int LESS = 1;
    private final static int HOMEWORK = 2;
    private final static int NOW_CLASSROOM = 3;
    private final static int TUTOR = 4;
    private final static int DISMISS_POP = 5;
    private PopupWindow popupWindow;
    /**
     * rootVew, popupWindow and the button fields are replaced on every createView call, so they
     * always refer to the most recently shown popup.
     */
    private View rootVew;
    /**
     * nb_add is the anchor view passed to show; its badge is recomputed each time the menu
     * collapses.
     */
    private NavigButton nb_add, nb_Less, nb_Homework, nb_NowClass, nb_Tutor;
    private int LESSID, HOMEWORKID, NOW_CLASSROOMID, TUTORID;
    public Context mContext;
    public navigation navigationInstace;
    /**
     * translationY keyframes in pixels for the open animation: each button starts 630 below,
     * passes 60, overshoots to -30, holds, then settles at 0.
     */
    float[] animatorProperty = null;

    /**
     * The holder defers creating the singleton until getInstance first runs, relying on the JVM's
     * lazy, thread-safe class initialisation.
     */
    private static class MenuUtilHolder {
        public static PopupMenuUtil INSTANCE = new PopupMenuUtil();

    }

    public static PopupMenuUtil getInstance() {
        return MenuUtilHolder.INSTANCE;
    }

    /**
     * Builds a new popup on each show; MATCH_PARENT for both sides makes it cover the whole
     * window.
     */
    private void createView(Context lessonRootContext) {
        LayoutInflater inflater = LayoutInflater.from(lessonRootContext);
        rootVew = inflater.inflate(R.layout.popup_window_layout, null);
        popupWindow = new PopupWindow(rootVew, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // 确保popupWindow的背部是一个透明的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // Only the first call fills the array, because the singleton keeps it across later shows.
        if (animatorProperty == null) {
            animatorProperty = new float[5];
            animatorProperty[0] = 630;
            animatorProperty[1] = 60;
            animatorProperty[2] = -30;
            animatorProperty[3] = -30;
            animatorProperty[4] = 0;
        }
        initLayout(lessonRootContext);

    }

    /**
     * Binds the views of the freshly inflated layout and sets each menu button's badge from its
     * stored AppLike flag. It also gives each clickable view an MViewClick with its index code.
     */
    private void initLayout(Context context) {
        imageAdd = (ImageView) rootVew.findViewById(R.id.pop_add_image);
        nb_Less = (NavigButton) rootVew.findViewById(R.id.nb_less_menu);
        nb_Homework = (NavigButton) rootVew.findViewById(R.id.nb_homework_menu);
        nb_NowClass = (NavigButton) rootVew.findViewById(R.id.nb_nowclass_mune);
        nb_Tutor = (NavigButton) rootVew.findViewById(R.id.nb_tutor_menu);
        View dismiss_pop = rootVew.findViewById(R.id.dismiss_pop);
        dismiss_pop.setOnClickListener(new MViewClick(DISMISS_POP, context));
        // These flag keys must match the ones cleared in MViewClick, or a badge would reappear on
        // the next show.
        nb_Less.showNews(AppLike.getAppLike().getShowNews("action show news less"));
        nb_Tutor.showNews(AppLike.getAppLike().getShowNews("action show news tutor"));
        nb_Homework.showNews(AppLike.getAppLike().getShowNews("action show news ZY"));
        nb_NowClass.showNews(AppLike.getAppLike().getShowNews("action show news liveclass"));
        LESSID = R.id.nb_less_menu;
        HOMEWORKID = R.id.nb_homework_menu;
        NOW_CLASSROOMID = R.id.nb_nowclass_mune;
        TUTORID = R.id.nb_tutor_menu;
        imageAdd.setOnClickListener(new MViewClick(IMAGE_ADD, context));
        nb_Less.setOnClickListener(new MViewClick(LESS, context));
        nb_Homework.setOnClickListener(new MViewClick(HOMEWORK, context));
        nb_NowClass.setOnClickListener(new MViewClick(NOW_CLASSROOM, context));
        nb_Tutor.setOnClickListener(new MViewClick(TUTOR, context));
    }

    /**
     * Shared listener for all five views; index chooses the branch.
     */
    private class MViewClick implements View.OnClickListener {
        public Context context;
        public int index;

        public MViewClick(int index, Context context) {
            this.index = index;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            if (this.index == IMAGE_ADD) {
                rlClickAction();
            } else if (this.index == LESS) {
                nb_Less.showNews(false);
                AppLike.getAppLike().setShowNews("action show news less", false);
                navigationInstace.checkLess();
                rlClickAction();
            } else if (this.index == HOMEWORK) {
                nb_Homework.showNews(false);
                AppLike.getAppLike().setShowNews("action show news ZY", false);
                navigationInstace.checkHomework();
                rlClickAction();
            } else if (this.index == NOW_CLASSROOM) {
                nb_NowClass.setChecked(false);
                AppLike.getAppLike().setShowNews("action show news liveclass", false);
                navigationInstace.checkNowClassroom();
                rlClickAction();
            } else if (this.index == TUTOR) {
                nb_Tutor.showNews(false);
                AppLike.getAppLike().setShowNews("action show news tutor", false);
                navigationInstace.checkTutor();
                rlClickAction();
            } else if (this.index == DISMISS_POP) {
                if (isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }


    /**
     * imageAdd 旋转，四个菜单按钮沿 translationY 弹出
     */
    private void openPopupWindowAction() {
        // The rotation takes 200 ms, while nb_Less and nb_Tutor take 500 ms and the other two 430
        // ms, so nb_Homework and nb_NowClass settle first.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageAdd, "rotation", 0f, 90f);
        animator.setDuration(200);
        animator.start();
        startAnimation(nb_Less, 500, animatorProperty);
        startAnimation(nb_Homework, 430, animatorProperty);
        startAnimation(nb_NowClass, 430, animatorProperty);
        startAnimation(nb_Tutor, 500, animatorProperty);
    }

    /**
     * Collapses the menu: sets the add button's badge if any of the less, tutor or ZY flags is
     * still set, rotates the image back, slides each button 380 px down and schedules close. Does
     * nothing before the first show, when imageAdd is still null.
     */
    public void rlClickAction() {
        if (imageAdd != null) {
            nb_add.showNews(AppLike.getAppLike().getShowNews("action show news less")
                    || AppLike.getAppLike().getShowNews("action show news tutor")
                    || AppLike.getAppLike().getShowNews("action show news ZY"));
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageAdd, "rotation", 135f, 0f);
            animator.setDuration(300);
            animator.start();
            closeAnimation(nb_Less, 300, 380);
            closeAnimation(nb_Homework, 200, 380);
            closeAnimation(nb_NowClass, 200, 380);
            closeAnimation(nb_Tutor, 300, 380);
            // The 300 ms delay equals the longest collapse animation, so the popup is dismissed
            // only after the buttons have slid away.
            imageAdd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, 300);
        }
    }


    /**
     * view must be a NavigButton, since it is cast here and later given a badge. createView then
     * replaces any earlier popup, so the check below tests the new window.
     */
    public void show(Context context, View view, navigation navigationInstace) {
        this.mContext = context;
        this.navigationInstace = navigationInstace;
        this.nb_add = (NavigButton) view;
        createView(this.mContext);
        if (popupWindow != null && !popupWindow.isShowing()) {
            // NO_GRAVITY with offsets 0,0 places the full-screen popup at the window's top-left.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            openPopupWindowAction();
        }
    }


    /**
     * Dropping the reference makes isShowing return false until the next show; a popup that is
     * already hidden keeps its reference.
     */
    public void close() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    /**
     * Slides view from 0 down to pixs pixels over time milliseconds; the offset stays until
     * startAnimation runs again.
     */
    private void closeAnimation(View view, int time, int pixs) {
        ObjectAnimator aa = ObjectAnimator.ofFloat(view, "translationY", 0, pixs);
        aa.setDuration(time);
        aa.start();
    }

    /**
     * With several values, ofFloat runs through them as evenly spaced keyframes over the duration.
     */
    private void startAnimation(View view, int time, float[] floats) {
        ObjectAnimator aa = ObjectAnimator.ofFloat(view, "translationY", floats);
        aa.setDuration(time);
        aa.start();
    }
}
