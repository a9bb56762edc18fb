/*
 * Lists the user's coupons on two tabs, usable (status 1) and expired (status 2). DataService
 * fetches them, and the results come back as a "get_mycoupons" broadcast. The receiver is
 * registered in onCreateView before the first request and unregistered in onDestroyView.
 * responseData parses each response and hands it to the adapter together with the current tab.
 * Tapping a coupon broadcasts a navigate-to-shop action with optional parameters and closes the
 * hosting activity.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.CouponAdapter;
import com.briretix.student.lib.model.CouponsEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponFragment
	extends BaseFragment
    implements CouponAdapter.Listener {
  Context mContext;
  Logger logger = Logger.getLogger(CouponFragment.class);

  RecyclerView recyclerView;
  ViewGroup ll_empty;

  BroadcastReceiver receiver;

  /**
   * 0 for the usable tab, 1 for the expired tab; it is passed to the adapter with each list so
   * items can be drawn for that tab.
   */
  int currentTab = 0;

  public final static String NAVIGATE_SHOP = "navigate_to_shop";
  
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_coupon, container, false);
    mContext = getActivity();
    initView(view);

    // Registered before the first request so the response broadcast has a handler when it arrives.
    initBroadCast();

    requestData(1);
    return view;
  }

  void initView(View v) {
    SegmentedGroup segmented = v.findViewById(R.id.segmented);
    segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          // Each tab change sends a new request; currentTab is read when the response is delivered
          // to the adapter in setData.
          case R.id.radio_button_enable:
            requestData(1);
            currentTab = 0;
            break;
          case R.id.radio_button_expire:
            requestData(2);
            currentTab = 1;
            break;
        }

      }
    });

    recyclerView = v.findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager =
        new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    CouponAdapter couponAdapter = new CouponAdapter(mContext, this);
    recyclerView.setAdapter(couponAdapter);

    ll_empty = v.findViewById(R.id.ll_empty);
    // Hidden until the first response, so the empty view does not show while loading.
    ll_empty.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onDestroyView() {
    // Guarded and nulled because unregisterReceiver throws IllegalArgumentException for a receiver
    // that is not registered.
    if (receiver != null) {
      mContext.unregisterReceiver(receiver);
      receiver = null;
    }
    super.onDestroyView();
  }

  private void initBroadCast() {
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("get_mycoupons".equals(action)) {
          String data = intent.getStringExtra("get_mycoupons");
          responseData(data);
        }
      }
    };
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("get_mycoupons");
    registerAppReceiver(receiver, intentFilter);
  }

  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      mContext.registerReceiver(receiver, filter);
    }
  }

  void requestData(int status) {
    DataService.getService().getMyCoupons(AppLike.getAppLike().getToken(),
        status);
  }

  void responseData(String data) {
    // The empty view is shown first and hidden only when a non-empty list arrives, so it stays
    // visible after an error code or a parse failure.
    ll_empty.setVisibility(View.VISIBLE);

    try {
      JSONObject object = new JSONObject(data);
      // A missing "code" reads as -1 and is treated as a network error.
      int code = object.optInt("code", -1);
      if (code == 0) {
        ArrayList<CouponsEntity> list = new ArrayList<>();
        JSONArray array = object.getJSONArray("obj");
        for (int i = 0; i < array.length(); i++) {
          JSONObject item = (JSONObject) array.get(i);
          Gson gson = new Gson();
          CouponsEntity entity = gson.fromJson(item.toString(), CouponsEntity.class);
          list.add(entity);
        }

        setData(list);
        if (list.size() > 0) {
          ll_empty.setVisibility(View.INVISIBLE);
        }
      } else {
        ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  void setData(List<CouponsEntity> list) {
    CouponAdapter adapter = (CouponAdapter) recyclerView.getAdapter();
    adapter.setData(list, currentTab);
  }

  @Override
  public void couponAdapterItemClicked(CouponsEntity entity) {
    JSONObject params = new JSONObject();
    String paramsStr = "";
    // Only coupons with product type 1 carry parameters, for example
    // {"couponProType":1,"couponId":…}; other types send an empty string.
    if (entity.getApplyProductType() == 1) {
      try {
        params.put("couponProType", entity.getApplyProductType());
        params.put("couponId", entity.getCouponId());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      paramsStr = params.toString();
    }
    // The broadcast is limited to this app's package, and the hosting activity finishes right
    // after sending it.
    mContext.sendBroadcast(new Intent(NAVIGATE_SHOP)
        .setPackage(mContext.getPackageName())
        .putExtra("params", paramsStr));
    getActivity().finish();
  }
}
