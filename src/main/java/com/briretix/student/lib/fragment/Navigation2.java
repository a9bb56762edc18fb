/*
 * Hosts a three-tab bottom navigation that shows one of a study-center, shop and user fragment
 * inside R.id.fl_main and hides the rest. onCreateView removes fragments left under the three
 * tags, then picks the starting tab from the app's feature flags. Later switches come from button
 * clicks, a broadcast receiver or the static route read in onResume, and all of them go through
 * the check* methods. Each check* method calls unCheckAll to hide the current tab. Tab fragments
 * are created on first use, and each NavigButton's checked state is what tells unCheckAll which
 * fragment is visible. When the login info has a service phone, a hotline button is placed over
 * the visible tab.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.NavigButton;

public class Navigation2 extends BaseFragment implements View.OnClickListener {

	/**
	 * Tags under which the tab fragments are added, used to find and remove leftovers when the
	 * view is rebuilt.
	 */
	public final static String TAG_STUDYCENTER = "tag_studycenter";
	public final static String TAG_SHOP = "tag_shop";
	public final static String TAG_USER = "tag_user";

	/**
	 * Null until the tab is first opened; unCheckAll expects the fragment behind any checked
	 * button to be set.
	 */
	Fragment f_studycenter;
	Fragment f_shop;
	Fragment f_user;

	NavigButton nb_shop;
	NavigButton imageAdd;
	NavigButton nb_user;
	View view;
	public View consumerPhoneView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action show news less");
		intentFilter.addAction("action show news tutor");
		intentFilter.addAction("action show news user");
		intentFilter.addAction("action show news ZY");
		intentFilter.addAction("action route less");
		intentFilter.addAction("action show news liveclass");
		intentFilter.addAction("navigate_to_user_fragment");
		intentFilter.addAction("navigate_to_shop");
		intentFilter.addAction("action_show_news_msg");
		// Registered on the activity in onCreate and removed in onDestroy, so it covers the
		// fragment's whole lifetime rather than just the view's.
		getActivity().registerReceiver(recv, intentFilter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(recv);
		super.onDestroy();
	}
	/**
	 * Lets checkShop attach the hotline button to the shop tab only the first time it opens that
	 * tab.
	 */
	private boolean isFirst = true;
	/**
	 * Public and static so a route can be set before this fragment resumes; onResume acts on it
	 * and then clears it.
	 */
	public static String route = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_navigation_popwindow, container, false);
		nb_shop = (NavigButton) view.findViewById(R.id.nb_shop_pop);
		imageAdd = (NavigButton) view.findViewById(R.id.image_add);
		nb_user = (NavigButton) view.findViewById(R.id.nb_user_pop);

		nb_shop.setOnClickListener(this);
		nb_user.setOnClickListener(this);
		imageAdd.setOnClickListener(this);

		// The study-center button gets a badge if any of the four study-related news flags is set;
		// this code only sets that badge and never clears it.
		if (appLike.getShowNews("action show news less") ||
				appLike.getShowNews("action show news tutor") ||
				appLike.getShowNews("action show news ZY") ||
				appLike.getShowNews("action show news liveclass")) {
			imageAdd.showNews(true);
		}
		nb_user.showNews(appLike.getShowNews("action show news user"));


		Fragment currentFragment;
		// Fragments under these tags survive a rebuild of the view; removing them keeps one
		// instance per tab now that the fields are reset to null.
		for (String tag : new String[]{TAG_STUDYCENTER, TAG_SHOP, TAG_USER}) {
			Fragment restored = getFragmentManager().findFragmentByTag(tag);
			if (restored != null) {
				getFragmentManager().beginTransaction().remove(restored).commit();
			}
		}
		f_studycenter = f_shop = f_user = null;
		// Study center is the starting tab unless WK, QA and live class are all disabled and ZY is
		// shown. In that case the shop opens, or the user tab if the mall is disabled too.
		if(appLike.isDisableWk() && appLike.isDisableQa() && appLike.isDisableLiveclass() && appLike.getShowZY()){
			if(!appLike.isDisableMall()){
				f_shop = Custom.getCustomShop();
				currentFragment= f_shop;
				getFragmentManager().beginTransaction().
						add(R.id.fl_main, f_shop, TAG_SHOP).commit();
				nb_shop.setChecked(true);
			}else{
				f_user = new userFragment();
				currentFragment = f_user;
				getFragmentManager().beginTransaction().
						add(R.id.fl_main, f_user, TAG_USER).commit();
				nb_user.setChecked(true);
			}
		}else{
			f_studycenter = new StudyCenterFragment();
			currentFragment = f_studycenter;
			getFragmentManager().beginTransaction().
					add(R.id.fl_main, f_studycenter, TAG_STUDYCENTER).commit();
			imageAdd.setChecked(true);
		}
		// The button goes on whichever tab is shown first; an empty phone means no hotline button.
		String phoneNumberStr = appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone();
		if(!TextUtils.isEmpty(phoneNumberStr)){
			showConsumerPhoneView(currentFragment, phoneNumberStr);
		}

		return view;
	}

	BroadcastReceiver recv = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only records the route; the switch to the study center happens in onResume.
			if("action route less".equals(action)){
				route = "action route less";
			}
			else if("navigate_to_user_fragment".equals(action))
			{
				checkUser();
			}
			else if ("navigate_to_shop".equals(action)) {
				String params = intent.getStringExtra("params");
				checkShopWithGotoMarketProducts(params);
			}else if("action_show_news_msg".equals(action)){
				nb_user.showNews(true);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("route:" + route);
		// Compares by reference, which matches because the receiver assigns the same string
		// literal and Java interns identical literals.
		if (route == "action route less") {
			checkStudyCenter();
		}else if (route == "action route shop") {
			checkShop("");
		}
		// Cleared so each route is acted on once.
		route = "";
	}

	/**
	 * Hides the fragment behind every checked button, then leaves only the button for viewId
	 * checked; the calling check* method shows the target fragment afterwards.
	 */
	private void unCheckAll(int viewId) {
		if (nb_shop.getChecked()) {
			getFragmentManager().beginTransaction().hide(f_shop).commit();
		}
		if (nb_user.getChecked()) {
			getFragmentManager().beginTransaction().hide(f_user).commitAllowingStateLoss();
		}
		if(imageAdd.getChecked()) {
			getFragmentManager().beginTransaction().hide(f_studycenter).commitAllowingStateLoss();
		}

		nb_shop.setChecked(viewId == R.id.nb_shop_pop);
		nb_user.setChecked(viewId == R.id.nb_user_pop);
		imageAdd.setChecked(viewId == R.id.image_add);
	}

	public void checkStudyCenter() {
		imageAdd.showNews(false);
		// Tapping the tab already shown only clears its badge.
		if (imageAdd.getChecked()) {
			return;
		}
		unCheckAll(R.id.image_add);
		if (f_studycenter == null) {
			f_studycenter = new StudyCenterFragment();
			getFragmentManager().beginTransaction().
					add(R.id.fl_main, f_studycenter, TAG_STUDYCENTER).commit();
		}
		getFragmentManager().beginTransaction().show(f_studycenter).commit();
	}

	public void checkShop(String productId) {
		if (nb_shop.getChecked()) {
			return;
		}
		unCheckAll(R.id.nb_shop_pop);
		if (f_shop == null) {
			f_shop = Custom.getCustomShop();
			// commitNow adds the shop fragment synchronously, so the show below and the calls
			// through the ShopFragmentNew cast find it in place.
			getFragmentManager().beginTransaction().
					add(R.id.fl_main, f_shop, TAG_SHOP).commitNow();
		}
		getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
		// A non-empty product id is passed on to the shop; checkShop("") only switches tabs.
		if (!TextUtils.isEmpty(productId)) {
			((ShopFragmentNew) f_shop).loadProductDetail(productId);
		}

		if(isFirst){
			String phoneNumberStr = appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone();
			if(!TextUtils.isEmpty(phoneNumberStr)){
				showConsumerPhoneView(f_shop, phoneNumberStr);
			}
			isFirst = false;
		}
	}

	public void checkShopWithGotoMarketProducts(String params) {
		// Unlike checkShop, the params are passed on even when the shop tab is already selected.
		if (!nb_shop.getChecked()) {
			unCheckAll(R.id.nb_shop_pop);
			if (f_shop == null) {
				f_shop = Custom.getCustomShop();
				getFragmentManager().beginTransaction().
						add(R.id.fl_main, f_shop, TAG_SHOP).commitNow();
			}
			getFragmentManager().beginTransaction().show(f_shop).commitAllowingStateLoss();
		}
		((ShopFragmentNew) f_shop).goToMarketProducts(params);
	}

	public void checkUser() {
		nb_user.showNews(false);
		if (nb_user.getChecked()) {
			return;
		}
		unCheckAll(R.id.nb_user_pop);
		// Clears the stored user-news flag as well as the badge, so onCreateView does not show the
		// badge again.
		appLike.setShowNews("action show news user", false);
		if(f_user==null)
		{
			f_user=new userFragment();
			getFragmentManager().beginTransaction().
					add(R.id.fl_main, f_user, TAG_USER).commit();
		}
		getFragmentManager().beginTransaction().show(f_user).commitAllowingStateLoss();
		// User info is fetched again each time the user tab is newly selected.
		requestData();
	}

	void showConsumerPhoneView(final Fragment finalCurrentFragment, final String phoneNumberStr){
		// Waits 300 ms off the main thread before touching the fragment's view, because commit()
		// runs later and a just-added fragment may have no view yet. If there is still no
		// ViewGroup view after the wait, no button is added.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The fragment may have been detached during the wait.
				if(getActivity() == null){
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finalCurrentFragment.getView() instanceof ViewGroup) {
							ViewGroup viewGroup = (ViewGroup) finalCurrentFragment.getView();
							consumerPhoneView = LayoutInflater.from(getActivity()).inflate(R.layout.view_consumer_hotline, viewGroup, false);
							consumerPhoneView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final View popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_consumer_hotline, null);
									TextView tv_consumer_phone = (TextView)popupWindowView.findViewById(R.id.tv_consumer_phone);
									tv_consumer_phone.setText(getActivity().getString(R.string.consumer_phone) + ":" + phoneNumberStr);

									int[] location = new int[2];
									v.getLocationInWindow(location);

									int popupWindowWidth = Res.dp2px(getActivity(),230);
									int popupWindowHeight = Res.dp2px(getActivity(),100);

									int view_height = Res.dp2px(getActivity(),40);
									final PopupWindow popupWindow = new PopupWindow();
									popupWindow.setContentView(popupWindowView);
									popupWindow.setWidth(popupWindowWidth);
									popupWindow.setHeight(popupWindowHeight);
									// A background set on a focusable, outside-touchable popup
									// lets a tap outside close it.
									popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									popupWindow.setFocusable(true);
									popupWindow.setOutsideTouchable(true);
									popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
										@Override
										public void onDismiss() {

										}
									});
									// Places the popup to the left of the button and centers it on
									// a 40 dp height. At density 2 with the button at (1000, 600),
									// a width of 460 px and height of 200 px give x = 540 and y =
									// 600 - 100 + 40 = 540.
									popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT,location[0] - popupWindowWidth,location[1] - popupWindowHeight / 2 + view_height / 2);
								}
							});
							viewGroup.addView(consumerPhoneView);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_add:
			checkStudyCenter();
			break;
			
		case R.id.nb_shop_pop:
			checkShop("");
			break;
		
		case R.id.nb_user_pop:
			checkUser();
			break;

		}
	}
	/**
	 * Unlike the badge check in onCreateView, this ignores the live-class flag.
	 */
	public boolean imageAddShow() {
		return appLike.getShowNews("action show news ZY") ||
				appLike.getShowNews("action show news tutor") ||
				appLike.getShowNews("action show news less");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void requestData() {
		// Requests info for the logged-in student's id; the reply arrives later rather than as a
		// return value.
		DataService.getService().getUserInfo(AppLike.getAppLike().getToken(), appLike.getStuLoginInfo().getObj().getId(), "student");
	}
}
