/*
 * Switches the main area (fl_main) among up to six tab fragments: shop, lessons, tutor, ZY, live
 * class and user. onCreateView hides the tabs the app configuration turns off, adds the first
 * enabled tab's fragment and checks its button. Later taps and broadcasts go through onClick, the
 * check* methods and unCheckAll, which hides the fragment of every checked button before checking
 * only the new one. Each tab fragment is created on first use and then kept, so a null f_* field
 * means that tab was never added. A receiver registered in onCreate and removed in onDestroy turns
 * on tab news badges and opens the shop on request.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.Custom;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.NavigButton;

public class NavigationNormal extends BaseFragment implements View.OnClickListener {
    /**
     * Fragment-manager tags for the shop, lesson, tutor and user fragments; the ZY and live class
     * fragments are always added without a tag.
     */
    public static final String TAG_SHOP = "tag_shop";
    public static final String TAG_LESS = "tag_less";
    public static final String TAG_TUTOR = "tag_tutor";
    public static final String TAG_USER = "tag_user";
    /**
     * Broadcast actions that recv uses to turn on a tab's news badge; the same strings are the
     * keys passed to appLike.getShowNews and setShowNews for the stored badge flags.
     */
    public static final String ACTION_SHOW_NEWS_TUTOR = "action show news tutor";
    public static final String ACTION_SHOW_NEWS_USER = "action show news user";
    public static final String ACTION_SHOW_NEWS_LESS = "action show news less";
    public static final String ACTION_SHOW_NEWS_ZY = "action show news ZY";
    public static final String ACTION_SHOW_NEWS_LIVECLASS = "action show news liveclass";

    /**
     * Tab buttons; unCheckAll treats a button's checked state as the sign that its fragment is the
     * one currently shown and must be hidden.
     */
    NavigButton nb_shop;
    NavigButton nb_less;
    NavigButton nb_tutor;
    NavigButton nb_user;
    NavigButton nb_zy;
    NavigButton nb_liveclass;

    /**
     * Tab fragments, each null until its tab is first shown and reused afterwards, so a button may
     * only be checked once its fragment exists.
     */
    Fragment f_shop;
    Fragment f_less;
    Fragment f_tutor;
    Fragment f_user;
    Fragment f_zy;
    Fragment f_liveclass;
    View view;

    /**
     * Hotline button that showConsumerPhoneView inflates and places on the starting tab's view,
     * set on the UI thread about 300 ms after onCreateView.
     */
    public View consumerPhoneView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also listens for navigate_to_shop, which carries a product filter in its params extra;
        // the receiver is tied to the fragment instance, from onCreate to onDestroy, not to its
        // view.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_NEWS_LESS);
        filter.addAction(ACTION_SHOW_NEWS_TUTOR);
        filter.addAction(ACTION_SHOW_NEWS_USER);
        filter.addAction(ACTION_SHOW_NEWS_ZY);
        filter.addAction(ACTION_SHOW_NEWS_LIVECLASS);
        filter.addAction("navigate_to_shop");
        getActivity().registerReceiver(recv, filter);

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while getActivity() still returns the activity that
        // registered recv.
        getActivity().unregisterReceiver(recv);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation, container, false);
        nb_shop = (NavigButton) view.findViewById(R.id.nb_shop);
        nb_less = (NavigButton) view.findViewById(R.id.nb_less);
        nb_tutor = (NavigButton) view.findViewById(R.id.nb_tutor);
        nb_user = (NavigButton) view.findViewById(R.id.nb_user);
        nb_zy = (NavigButton) view.findViewById(R.id.nb_zy);
        nb_liveclass = (NavigButton) view.findViewById(R.id.nb_liveclass_nv);

        // Each disabled feature hides its button, while ZY works the other way and is shown only
        // when enabled; the user button is never hidden.
        if (appLike.isDisableMall()) {
            nb_shop.setVisibility(View.GONE);
        }

        if (appLike.isDisableWk()) {
            nb_less.setVisibility(View.GONE);
        }

        if (appLike.isDisableQa()) {
            nb_tutor.setVisibility(View.GONE);
        }

        if (appLike.isDisableLiveclass()) {
            nb_liveclass.setVisibility(View.GONE);
        }

        if (!appLike.getShowZY()) {
            nb_zy.setVisibility(View.GONE);
        }

        // Picks the starting tab in a fixed priority: shop, lessons, tutor, ZY, live class, then
        // user when all others are off. For example, with the mall disabled and lessons enabled,
        // f_less is added and nb_less checked, and every other f_* field stays null until its tab
        // is tapped.
        Fragment currentFragment = null;
        if (!appLike.isDisableMall()) {
            f_shop = Custom.getCustomShop();
            currentFragment = f_shop;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commit();
            nb_shop.setChecked(true);
        } else if (!appLike.isDisableWk()) {
            f_less = Custom.getCustomLess();
            currentFragment = f_less;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_less, TAG_LESS).commit();
            nb_less.setChecked(true);
        } else if (!appLike.isDisableQa()) {
            f_tutor = new tutorFragment();
            currentFragment = f_tutor;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_tutor, TAG_TUTOR).commit();
            nb_tutor.setChecked(true);
        } else if (appLike.getShowZY()) {
            f_zy = Custom.getCustomZy();
            currentFragment = f_zy;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_zy).commit();
            nb_zy.setChecked(true);
        } else if (!appLike.isDisableLiveclass()) {
            f_liveclass = new LiveAndRecordFragment();
            currentFragment = f_liveclass;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_liveclass).commit();
            nb_liveclass.setChecked(true);
        } else {
            f_user = new userFragment();
            currentFragment = f_user;
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_user).commit();
            nb_user.setChecked(true);
        }


        // The hotline view is only added when the organisation's service phone is non-empty, and
        // it attaches to the starting fragment's view, not to tabs opened later.
        String consumerPhone = appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone();
        final Fragment finalCurrentFragment = currentFragment;
        if (!TextUtils.isEmpty(consumerPhone)) {
            showConsumerPhoneView(finalCurrentFragment, consumerPhone);
        }



        nb_shop.setOnClickListener(this);
        nb_less.setOnClickListener(this);
        nb_zy.setOnClickListener(this);
        nb_tutor.setOnClickListener(this);
        nb_liveclass.setOnClickListener(this);
        nb_user.setOnClickListener(this);

        // Badges start from the stored flags; the live class badge is not restored here and
        // appears only when its broadcast arrives.
        nb_less.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_LESS));
        nb_tutor.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_TUTOR));
        nb_user.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_USER));
        nb_zy.showNews(appLike.getShowNews(ACTION_SHOW_NEWS_ZY));

        return view;
    }

    /**
     * Hides the fragment behind every checked button, each in its own transaction, then leaves
     * only the button whose id equals newCheckedId checked. Callers show the new fragment
     * afterwards, so if the tapped tab was already checked, its fragment is hidden and then shown
     * again and ends up visible. Any checked button's f_* field must be non-null here, because
     * hide is called on it.
     */
    private void unCheckAll(int newCheckedId) {
        if (nb_shop.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_shop).commit();
        }
        if (nb_less.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_less).commit();
        }
        if (nb_zy.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_zy).commit();
        }
        if (nb_tutor.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_tutor).commit();
        }
        if (nb_user.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_user).commit();
        }
        if (nb_liveclass.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_liveclass).commit();
        }
        // For example, unCheckAll(R.id.nb_less) leaves nb_less as the only checked button.
        nb_shop.setChecked(newCheckedId == R.id.nb_shop);
        nb_less.setChecked(newCheckedId == R.id.nb_less);
        nb_zy.setChecked(newCheckedId == R.id.nb_zy);
        nb_tutor.setChecked(newCheckedId == R.id.nb_tutor);
        nb_user.setChecked(newCheckedId == R.id.nb_user);
        nb_liveclass.setChecked(newCheckedId == R.id.nb_liveclass_nv);
    }

    void showConsumerPhoneView(final Fragment finalCurrentFragment, final String phone) {
        // A fragment add transaction is committed asynchronously, so the starting fragment's view
        // may not exist yet; a background thread waits 300 ms before posting the work to the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // the fragment may already be detached from its activity
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment's root view is missing or is not a ViewGroup, getView()
                        // fails the instanceof test and no hotline button is added.
                        if (finalCurrentFragment.getView() instanceof ViewGroup) {
                            final ViewGroup c = (ViewGroup) finalCurrentFragment.getView();
                            consumerPhoneView = LayoutInflater.from(getActivity()).inflate(R.layout.view_consumer_hotline, c, false);
                            consumerPhoneView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                        // Each tap builds a new popup showing the hotline label
                                        // followed by the phone number.
                                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.popup_consumer_hotline, null);
                                        TextView tvPhone = (TextView) v.findViewById(R.id.tv_consumer_phone);
                                        tvPhone.setText(getActivity().getString(R.string.consumer_phone) + ":" + phone);
                                        int[] location = new int[2];
                                        view.getLocationInWindow(location);
                                        // The popup sits to the left of the button, at x = button
                                        // left − width, and y centres the 100 dp popup on the 40
                                        // dp button. At density 2 with the button at (600, 1000):
                                        // width 460, height 200 and offset 80, so x = 140 and y =
                                        // 1000 − 100 + 40 = 940.
                                        int width = Res.dp2px(getActivity(), 230);
                                        int height = Res.dp2px(getActivity(), 100);
                                        int offSetX = Res.dp2px(getActivity(), 40);
                                        PopupWindow popupWindow = new PopupWindow();
                                        popupWindow.setContentView(v);
                                        popupWindow.setWidth(width);
                                        popupWindow.setHeight(height);
                                        // The transparent background, together with the focusable
                                        // and outside-touchable settings, lets a touch outside the
                                        // popup or the back key dismiss it.
                                        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        popupWindow.setFocusable(true);
                                        popupWindow.setOutsideTouchable(true);
                                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {

                                            }
                                        });
                                        popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, location[0] - width, location[1] - height / 2 + offSetX / 2);
                                }
                            });
                            // Makes the button a 40 dp square pinned to the bottom-right corner
                            // with 10 dp and 11 dp margins; these rules only take effect when the
                            // fragment root is a RelativeLayout.
                            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(Res.dp2px(getActivity(), 40), Res.dp2px(getActivity(), 40));
                            l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            l.rightMargin = Res.dp2px(getActivity(), 10);
                            l.bottomMargin = Res.dp2px(getActivity(), 11);
                            c.addView(consumerPhoneView, l);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        // Lessons and shop delegate to checkLess and checkShop(""), so a shop tap never loads a
        // product. Tutor and lessons repeat the switch even when already selected, while user and
        // ZY do nothing further when their button is already checked.
        switch (view.getId()) {
            case R.id.nb_less:
                checkLess();
                break;
            case R.id.nb_tutor:
                unCheckAll(R.id.nb_tutor);
                nb_tutor.showNews(false);
                // Clearing the stored flag keeps the badge off after the view is rebuilt.
                appLike.setShowNews(ACTION_SHOW_NEWS_TUTOR, false);

                if (f_tutor == null) {
                    f_tutor = new tutorFragment();
                    getFragmentManager().beginTransaction().add(R.id.fl_main, f_tutor, TAG_TUTOR).commit();
                }
                getFragmentManager().beginTransaction().show(f_tutor).commit();
                break;
            case R.id.nb_shop:
                checkShop("");
                break;
            case R.id.nb_user:
                nb_user.showNews(false);
                if (nb_user.getChecked()) {
                } else {
                    unCheckAll(R.id.nb_user);
                    appLike.setShowNews(ACTION_SHOW_NEWS_USER, false);
                    if (f_user == null) {
                        f_user = new userFragment();
                        getFragmentManager().beginTransaction().add(R.id.fl_main, f_user, TAG_USER).commit();
                    }
                    getFragmentManager().beginTransaction().show(f_user).commit();
                }
                break;
            case R.id.nb_zy:
                nb_zy.showNews(false);
                appLike.setShowNews(ACTION_SHOW_NEWS_ZY, false);
                // Stores the time of this visit in milliseconds under zyStamp plus the login name,
                // so each account keeps its own timestamp. This runs on every ZY tap, even when ZY
                // is already shown.
                SharedPreferences.Editor editor = appLike.getShared().edit();
                editor.putLong("zyStamp" + appLike.getLoginName(), System.currentTimeMillis()).apply();

                if (nb_zy.getChecked()) {
                } else {
                    unCheckAll(R.id.nb_zy);
                    if (f_zy == null) {
                        f_zy = Custom.getCustomZy();
                        getFragmentManager().beginTransaction().add(R.id.fl_main, f_zy).commit();
                    }
                    getFragmentManager().beginTransaction().show(f_zy).commit();
                }
                break;
            case R.id.nb_liveclass_nv:
                nb_liveclass.setChecked(false);
                appLike.setShowNews(ACTION_SHOW_NEWS_LIVECLASS, false);

                if (nb_liveclass.getChecked()) {
                } else {
                    unCheckAll(R.id.nb_liveclass_nv);
                    if (f_liveclass == null) {
                        f_liveclass = new LiveAndRecordFragment();
                        getFragmentManager().beginTransaction().add(R.id.fl_main, f_liveclass).commit();
                    }
                    getFragmentManager().beginTransaction().show(f_liveclass).commit();

                }
                break;
        }
    }

    /**
     * Performs the same switch as a user tab tap but without the already-checked test, so it
     * repeats the switch even when the user tab is showing.
     */
    public void checkUser() {
        unCheckAll(R.id.nb_user);
        nb_user.showNews(false);
        appLike.setShowNews(ACTION_SHOW_NEWS_USER, false);
        if (f_user == null) {
            f_user = new userFragment();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_user, TAG_USER).commit();
        }
        getFragmentManager().beginTransaction().show(f_user).commit();
    }

    /**
     * When the shop is already selected, this returns before the product step and proId is
     * ignored. Otherwise it shows the shop and, for a non-empty proId, opens that product, which
     * needs Custom.getCustomShop to return a ShopFragmentNew for the cast.
     */
    public void checkShop(String proId) {
        if (nb_shop.getChecked()) {
            return;
        } else {
            unCheckAll(R.id.nb_shop);
            if (f_shop == null) {
                f_shop = Custom.getCustomShop();
                getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commit();
            }
            getFragmentManager().beginTransaction().show(f_shop).commit();
        }


        if (!TextUtils.isEmpty(proId)) {
            ((ShopFragmentNew) f_shop).loadProductDetail(proId);
        }


    }

    /**
     * Unlike checkShop, this always passes the filter to the shop, whether or not it was already
     * showing. The show uses commitAllowingStateLoss, so it does not throw when the activity has
     * already saved its state.
     */
    public void checkShopWithGotoMarketProducts(String filter) {
        if (nb_shop.getChecked()) {
        } else {
            unCheckAll(R.id.nb_shop);
            if (f_shop == null) {
                f_shop = Custom.getCustomShop();
                getFragmentManager().beginTransaction().add(R.id.fl_main, f_shop, TAG_SHOP).commit();
            }
            getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
        }
        ((ShopFragmentNew) f_shop).goToMarketProducts(filter);

    }

    /**
     * Repeats the switch on every call, clearing the lessons badge and its stored flag.
     */
    public void checkLess() {
        unCheckAll(R.id.nb_less);
        nb_less.showNews(false);
        appLike.setShowNews(ACTION_SHOW_NEWS_LESS, false);

        if (f_less == null) {
            f_less = Custom.getCustomLess();
            getFragmentManager().beginTransaction().add(R.id.fl_main, f_less, TAG_LESS).commit();
        }
        getFragmentManager().beginTransaction().show(f_less).commit();
    }

    /**
     * Created with the fragment instance, so it exists before onCreate registers it. Broadcasts
     * only turn badges on, and tapping a tab turns them off. navigate_to_shop passes its params
     * extra, which is null when absent, to checkShopWithGotoMarketProducts.
     */
    BroadcastReceiver recv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHOW_NEWS_LESS.equals(action)) {
                nb_less.showNews(true);
            } else if (ACTION_SHOW_NEWS_TUTOR.equals(action)) {
                nb_tutor.showNews(true);
            } else if (ACTION_SHOW_NEWS_USER.equals(action)) {
                nb_user.showNews(true);
            } else if (ACTION_SHOW_NEWS_ZY.equals(action)) {
                nb_zy.showNews(true);
            } else if (ACTION_SHOW_NEWS_LIVECLASS.equals(action)) {
                nb_liveclass.showNews(true);
            } else if ("navigate_to_user_fragment".equals(action)) {
                checkUser();
            } else if ("navigate_to_shop".equals(action)) {
                String proId = intent.getStringExtra("params");
                checkShopWithGotoMarketProducts(proId);
            }
        }
    };

    /**
     * Only delegates to the superclass; nothing is captured on attach or cleared on detach.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
