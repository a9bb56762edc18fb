/*
 * Runs the main screen's bottom navigation. Shop and user have their own buttons, while the
 * central imageAdd button opens a popup menu for lessons, homework, tutoring and live class. Each
 * section is a child fragment created lazily, added into fl_main once, and afterwards only shown
 * or hidden. unCheckAll hides the visible section and marks the next one: shop and user through
 * their buttons' checked state, the menu sections through boolean flags. A receiver registered in
 * onCreate lights badges and triggers navigation. The static route field carries a lessons switch
 * requested by broadcast until the next onResume. Badge state lives in appLike's show-news flags
 * and is cleared as sections are opened.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.Custom;
import com.briretix.student.lib.util.PopupMenuUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.NavigButton;

/***
 * 主页fragment
 */
public class navigation extends BaseFragment implements View.OnClickListener {

    View view;
    public View consumerPhoneView;
    /**
     * Each is null until its section is first opened; once non-null it has already been added to
     * fl_main and is only shown or hidden after that.
     */
    Fragment f_less, f_tutor, f_user, f_shop, f_zy, f_nowClassroom;
    NavigButton imageAdd;
    /**
     * At most one of these is true after unCheckAll; together they drive the checked state of the
     * central button.
     */
    private Boolean lessChecked = false, toturChecked = false, homeworkChecked = false,
            nowClassroomChecked = false;

    public static final String TAG_LESS = "tag_less";
    public static final String TAG_USER = "tag_user";
    public static final String TAG_SHOP = "tag_shop";
    public static final String TAG_ZY = "tag_zy";
    public static final String TAG_TUTOR = "tag_tutor";

    /**
     * These strings are both broadcast actions and the keys passed to appLike.getShowNews and
     * setShowNews.
     */
    public static final String ACTION_SHOW_NEWS_LESS = "action show news less";
    public static final String ACTION_SHOW_NEWS_TUTOR = "action show news tutor";
    public static final String ACTION_SHOW_NEWS_USER = "action show news user";
    public static final String ACTION_SHOW_NEWS_ZY = "action show news ZY";
    public static final String ACTION_ROUTE_LESS = "action route less";
    public static final String ACTION_ROUTE_SHOP = "action route shop";
    public static final String ACTION_SHOW_NEWS_LIVECLASS = "action show news liveclass";
    public static final String ACTION_SHOW_NEWS_ZYJ = "action show news zyj";

    /**
     * Static, so a route recorded while this fragment is paused survives until onResume reads it
     * and resets it to empty.
     */
    public static String route = "";

    NavigButton nb_shop, nb_user;

    /**
     * The lessons, tutor, homework and live-class badge actions all light the single central
     * button; only the user action lights nb_user.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHOW_NEWS_LESS.equals(action)) {
                imageAdd.showNews(true);
            } else if (ACTION_SHOW_NEWS_TUTOR.equals(action)) {
                imageAdd.showNews(true);
            } else if (ACTION_SHOW_NEWS_USER.equals(action)) {
                nb_user.showNews(true);
            } else if (ACTION_SHOW_NEWS_ZY.equals(action)) {
                imageAdd.showNews(true);
            } else if (ACTION_SHOW_NEWS_LIVECLASS.equals(action)) {
                imageAdd.showNews(true);
            } else if (ACTION_ROUTE_LESS.equals(action)) {
                route = ACTION_ROUTE_LESS;
            } else if ("navigate_to_user_fragment".equals(action)) {
                checkUser();
            } else if ("navigate_to_shop".equals(action)){
                // The "params" extra is forwarded to the shop fragment's goToMarketProducts.
                String url = intent.getStringExtra("params");
                checkShopWithGotoMarketProducts(url);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_NEWS_LESS);
        filter.addAction(ACTION_SHOW_NEWS_TUTOR);
        filter.addAction(ACTION_SHOW_NEWS_USER);
        filter.addAction(ACTION_SHOW_NEWS_ZY);
        filter.addAction(ACTION_ROUTE_LESS);
        filter.addAction(ACTION_SHOW_NEWS_LIVECLASS);
        filter.addAction("navigate_to_user_fragment");
        filter.addAction("navigate_to_shop");

        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active for
        // the fragment's whole life, not only while its view exists.
        getActivity().registerReceiver(receiver, filter);

    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation_popwindow,
                container, false);
        nb_shop = (NavigButton) view
                .findViewById(R.id.nb_shop_pop);
        imageAdd = (NavigButton) view.findViewById(R.id.image_add);
        nb_user = (NavigButton) view.findViewById(R.id.nb_user_pop);
        nb_shop.setOnClickListener(this);
        nb_user.setOnClickListener(this);
        imageAdd.setOnClickListener(this);

        // The central badge is restored at startup if any of the four menu sections still has
        // unseen news.
        if (appLike.getShowNews(ACTION_SHOW_NEWS_LESS) || appLike.getShowNews(ACTION_SHOW_NEWS_TUTOR) ||
                appLike.getShowNews(ACTION_SHOW_NEWS_ZY) || appLike.getShowNews(ACTION_SHOW_NEWS_LIVECLASS)) {
            imageAdd.showNews(true);
        }
        nb_user.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_USER));

        // The first enabled section is chosen in this order: shop, lessons, tutor, and user as the
        // fallback. For example, with the mall disabled and Wk enabled, lessons is added and
        // lessChecked becomes true.
        Fragment currentFragment;
        if (!appLike.isDisableMall()) {
            f_shop = Custom.getCustomShop();
            currentFragment = f_shop;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP)
                    .commit();
            nb_shop.setChecked(true);
        } else {
            if (!appLike.isDisableWk()) {
                f_less = Custom.getCustomLess();
                currentFragment = f_less;
                getFragmentManager().beginTransaction().add(R.id.fl_main, f_less, TAG_LESS)
                        .commit();
                lessChecked = true;
            } else {
                if (!appLike.isDisableQa()) {
                    f_tutor = new tutorFragment();
                    currentFragment = f_tutor;
                    getFragmentManager().beginTransaction().add(R.id.fl_main, f_tutor, TAG_TUTOR)
                            .commit();
                    toturChecked = true;
                } else {
                    f_user = new userFragment();
                    currentFragment = f_user;
                    getFragmentManager().beginTransaction().add(R.id.fl_main, f_user, TAG_USER)
                            .commit();
                    nb_user.setChecked(true);
                }
            }
        }

        // The hotline button is attached only over the initially shown section, and only when the
        // organisation has a non-empty service phone.
        if (!TextUtils.isEmpty(appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone())) {
            showConsumerPhoneView(currentFragment, appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("route:" + route);
        // A pending route is applied once and then cleared, so later resumes do not repeat the
        // switch.
        if (route == ACTION_ROUTE_LESS) {
            checkLess();
        } else if (route == ACTION_ROUTE_SHOP) {
            checkShop("");
        }
        route = "";
    }

    /**
     * First hides whatever the flags and buttons say is visible, then marks only the section
     * matching resId. For example, resId nb_tutor_menu leaves only toturChecked true, unchecks
     * shop and user, and checks imageAdd. nb_shop_pop clears all four flags, so imageAdd ends up
     * unchecked. Each hide assumes that section's fragment is non-null whenever its flag or button
     * is set.
     */
    private void unCheckAll(int resId) {
        if (nb_shop.getChecked())
            getFragmentManager().beginTransaction().hide(f_shop).commit();
        if (nb_user.getChecked())
            getFragmentManager().beginTransaction().hide(f_user).commitAllowingStateLoss();

        if (lessChecked)
            getFragmentManager().beginTransaction().hide(f_less).commit();
        if (homeworkChecked)
            getFragmentManager().beginTransaction().hide(f_zy).commit();
        if (toturChecked)
            getFragmentManager().beginTransaction().hide(f_tutor).commit();
        if (nowClassroomChecked)
            getFragmentManager().beginTransaction().hide(f_nowClassroom).commit();

        setCheckedSign("lessChecked", resId == R.id.nb_less_menu);
        setCheckedSign("homeworkChecked", resId == R.id.nb_homework_menu);
        setCheckedSign("tutorChecked", resId == R.id.nb_tutor_menu);
        setCheckedSign("nowClassroomChecked", resId == R.id.nb_nowclass_mune);

        nb_shop.setChecked(resId == R.id.nb_shop_pop);
        nb_user.setChecked(resId == R.id.nb_user_pop);
        imageAdd.setChecked(lessChecked || homeworkChecked
                || toturChecked || nowClassroomChecked);
    }

    /**
     * Maps a name to a flag; "tutorChecked" sets the toturChecked field, and an unknown name
     * changes nothing.
     */
    public void setCheckedSign(String fragmentName, Boolean isChecked) {
        if (fragmentName.equals("lessChecked")) {
            lessChecked = isChecked;
        } else if (fragmentName.equals("homeworkChecked")) {
            homeworkChecked = isChecked;
        } else if (fragmentName.equals("tutorChecked")) {
            toturChecked = isChecked;
        } else if (fragmentName.equals("nowClassroomChecked")) {
            nowClassroomChecked = isChecked;
        }
    }

    /**
     * Lessons has no already-selected guard, so choosing it again re-hides and re-shows it and
     * resends "refresh less".
     */
    public void checkLess() {
        appLike.setShowNews(ACTION_SHOW_NEWS_LESS, false);
        appLike.sendBroadcast(new Intent("refresh less"));
        imageAdd.showNews(imageAddShow());
        unCheckAll(R.id.nb_less_menu);
        // Adding and showing run as separate transactions; the add only happens on first use.
        if (f_less == null) {
            f_less = Custom.getCustomLess();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_less, TAG_LESS)
                    .commit();
        }
        getFragmentManager().beginTransaction().show(f_less).commit();
    }

    public void checkShop(String url) {
        // When shop is already selected this returns early, so the url is not loaded in that case.
        if (nb_shop.getChecked())
            return;
        unCheckAll(R.id.nb_shop_pop);
        if (f_shop == null) {
            f_shop = Custom.getCustomShop();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP)
                    .commit();
        }
        getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
        // An empty url only switches to the shop. A non-empty one also opens a product detail,
        // which requires the fragment from Custom.getCustomShop to be a ShopFragmentNew.
        if (!TextUtils.isEmpty(url)) {
            ((ShopFragmentNew) f_shop).loadProductDetail(url);
        }
    }

    // 二级页面的跳转
    public void checkShopWithGotoMarketProducts(String url) {
        // Unlike checkShop, goToMarketProducts runs even when the shop is already selected; only
        // the switching is skipped.
        if (!nb_shop.getChecked()) {
            unCheckAll(R.id.nb_shop_pop);
            if (f_shop == null) {
                f_shop = Custom.getCustomShop();
                getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP)
                        .commit();
            }
            getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
        }
        ((ShopFragmentNew) f_shop).goToMarketProducts(url);
    }

    public void checkHomework() {
        appLike.setShowNews(ACTION_SHOW_NEWS_ZY, false);
        // The time homework was opened is stored under a key that includes the login name, so each
        // account keeps its own stamp.
        appLike.getShared()
                .edit()
                .putLong("zyStamp" + appLike.getLoginName(),
                        System.currentTimeMillis()).apply();
        imageAdd.showNews(imageAddShow());
        unCheckAll(R.id.nb_homework_menu);
        if (f_zy == null) {
            f_zy = Custom.getCustomZy();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_zy, TAG_ZY)
                    .commit();
        }
        getFragmentManager().beginTransaction().show(f_zy).commit();
    }

    /**
     * The badge is recomputed after unCheckAll here, unlike the other menu sections; the order
     * makes no difference because the badge does not depend on the checked flags.
     */
    public void checkTutor() {
        appLike.setShowNews(ACTION_SHOW_NEWS_TUTOR, false);
        unCheckAll(R.id.nb_tutor_menu);
        imageAdd.showNews(imageAddShow());
        if (f_tutor == null) {
            f_tutor = new tutorFragment();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_tutor, TAG_TUTOR)
                    .commit();
        }
        getFragmentManager().beginTransaction().show(f_tutor).commit();
    }

    public void checkNowClassroom() {
        appLike.setShowNews(ACTION_SHOW_NEWS_LIVECLASS, false);
        imageAdd.showNews(imageAddShow());
        unCheckAll(R.id.nb_nowclass_mune);
        if (f_nowClassroom == null) {
            f_nowClassroom = new LiveAndRecordFragment();
            // This section is added without a tag, unlike the others.
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_nowClassroom)
                    .commit();
        }
        getFragmentManager().beginTransaction().show(f_nowClassroom).commit();
    }

    public void checkUser() {
        // The user badge is hidden even when the user section is already selected; the stored
        // show-news flag is cleared only when actually switching.
        nb_user.showNews(false);
        if (nb_user.getChecked())
            return;
        unCheckAll(R.id.nb_user_pop);
        appLike.setShowNews(ACTION_SHOW_NEWS_USER, false);
        if (f_user == null) {
            f_user = new userFragment();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_user, TAG_USER)
                    .commit();
        }
        getFragmentManager().beginTransaction().show(f_user).commit();
        // User info is requested every time the user section is switched to.
        requestData();
    }

    /**
     * Waits 300 ms on a background thread so the section committed in onCreateView has time to
     * create its view. It then moves to the UI thread to inflate the hotline button and add it to
     * that section's root view. If the activity has gone during the wait, nothing happens.
     */
    void showConsumerPhoneView(final Fragment currentFragment, final String phone) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or non-ViewGroup root view skips adding the button altogether.
                        if (currentFragment.getView() instanceof ViewGroup) {
                            ViewGroup v = (ViewGroup) currentFragment.getView();
                            consumerPhoneView = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.view_consumer_hotline, v, false);


                            consumerPhoneView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View anchor) {
                                    View popView = LayoutInflater.from(getActivity()).
                                            inflate(R.layout.popup_consumer_hotline, null);
                                    TextView tv = (TextView) popView.findViewById(R.id.tv_consumer_phone);
                                    tv.setText(getActivity().getString(R.string.consumer_phone) + ":" + phone);

                                    // The popup's right edge sits at the anchor's left edge, and
                                    // its top is placed popHeight/2 - arrowH/2 above the anchor's
                                    // top. For example, with popWidth 460, popHeight 200 and
                                    // arrowH 80 px, an anchor at (700, 900) places the popup at
                                    // (240, 840).
                                    int[] locations = new int[2];
                                    anchor.getLocationInWindow(locations);
                                    int popWidth = Res.dp2px(getActivity(), 230);
                                    int popHeight = Res.dp2px(getActivity(), 100);
                                    int arrowH = Res.dp2px(getActivity(), 40);

                                    PopupWindow popupWindow = new PopupWindow();
                                    popupWindow.setContentView(popView);
                                    popupWindow.setWidth(popWidth);
                                    popupWindow.setHeight(popHeight);
                                    // A transparent background drawable combined with
                                    // outside-touchable lets a tap outside the popup dismiss it.
                                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                                    popupWindow.setFocusable(true);
                                    popupWindow.setOutsideTouchable(true);
                                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                    popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, locations[0] - popWidth, locations[1] - popHeight / 2 + arrowH / 2);
                                }
                            });

                            v.addView(consumerPhoneView);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_add) {
            // The popup menu receives this fragment, which is how the menu sections reach their
            // check methods.
            PopupMenuUtil.getInstance().show(getActivity(), imageAdd, this);
        } else if (id == R.id.nb_shop_pop) {// 购买
            checkShop("");
        } else if (id == R.id.nb_user_pop) {// 我的
            checkUser();
        }
    }

    /**
     * The central badge stays lit while homework, tutor or lessons news remains unseen.
     */
    public boolean imageAddShow() {
        return appLike.getShowNews(ACTION_SHOW_NEWS_ZY)
                || appLike.getShowNews(ACTION_SHOW_NEWS_TUTOR)
                || appLike.getShowNews(ACTION_SHOW_NEWS_LESS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    // 请求用户信息
    public void requestData() {
        // Uses the token from the AppLike singleton together with the logged-in student's id and
        // the "student" role string.
        String token = AppLike.getAppLike().getToken();
        DataService.getService().getUserInfo(token, appLike.getStuLoginInfo().getObj().getId(),"student");
    }
}
