/*
 * Runs a payment page in a WebView while a background thread polls the server for the result of
 * request reqId. The arguments supply the page url, reqId, the pay method tag, and the isOld and
 * isDetailPay flags that choose which success broadcast is sent. CheckThread reports through
 * handler, which is built on the main thread, so the broadcast and finish run there. Links that
 * are not http or https are handed to other apps as intents.
 */
package com.briretix.student.lib.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class payFragment extends BaseFragment {
	WebView mXWalkView;
	String url;
	String reqId;
	Logger logger = Logger.getLogger(payFragment.class);
	Map extraHeaders;
	public String payMethord;
	boolean isOld;
	boolean isDetailPay;
	public static final String ACTION_PAY_SUCC_DETAIL = "pay succ detail";
	public static final String ACTION_PAY_FAIL_DETAIL = "pay_fail_detail";

	public static final String ACTION_PAY_SUCC_OLD = "pay succ old";
	public static final String ACTION_PAY_SUCC = "pay succ";
	public static final String ACTION_PAY_FAIL = "pay_fail";

	public static final int TIME_OUT = 10000;
	/**
	 * These are values of the status field in the checkpay reply, compared in CheckThread.
	 */
	public static int WAITING = 1, NODATA = 2, PAYED = 3;
	Handler handler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_pay, container, false);
		mXWalkView = (WebView) view.findViewById(R.id.activity_main);
		payMethord = getArguments().getString("tag");
		extraHeaders = new HashMap();
		extraHeaders.put("Referer", "http://www.vendor.example");
		reqId = getArguments().getString("reqId");
		url = getArguments().getString("url");
		isOld = getArguments().getBoolean("isOld");
		isDetailPay = getArguments().getBoolean("isDetailPay");
		mXWalkView.setWebViewClient(new DemoWebViewClient());
		mXWalkView.setWebChromeClient(new WebChromeClient());
		mXWalkView.getSettings().setJavaScriptEnabled(true);
		mXWalkView.loadUrl(url, extraHeaders);
		// Message 0 means paid; messages 1 and 2 arrive but do nothing. isDetailPay is tested
		// before isOld, so when both are true only ACTION_PAY_SUCC_DETAIL is sent.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (isDetailPay) {
						getActivity().sendBroadcast(
								new Intent(ACTION_PAY_SUCC_DETAIL).putExtra(
										"data", reqId));
						
					} else if (isOld) {
						getActivity()
								.sendBroadcast(
										new Intent(ACTION_PAY_SUCC_OLD)
												.putExtra("data", reqId));
					} else {
						getActivity().sendBroadcast(
								new Intent(ACTION_PAY_SUCC).putExtra("data",
										reqId));
					}
					// For the "WEIXIN" tag, the activity stays open.
					if (!payMethord.equals("WEIXIN")) {
						getActivity().finish();
					}
					break;
				case 1:
					break;
				case 2:// 无数据 没有付款
					break;
				}
			}
		};
		new CheckThread().start();

		return view;
	}

	class CheckThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Polls until the fragment has no activity or a final reply arrives, and each request
			// may wait up to TIME_OUT ms. Example: code 0 with status 1 sleeps one second and asks
			// again, while code 0 with status 3 posts message 0 and stops.
			while (getActivity() != null) {
				logger.debug("get pay status");
				String result = Http.getDataFromUrl(BriretixProp
						.getThrift_server()
						+ "briretix_mall/pay/checkpay.do?requestid="
						+ reqId
						+ "&token="
						+ appLike.getEncodeToken(), TIME_OUT);
				logger.debug(result);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					int status = json.getInt("status");
					if (code == 0 && status == WAITING) {
						Thread.sleep(1000);//等一秒再查询
						continue;
					} else if (code == 0 && status == PAYED) {
						handler.sendEmptyMessage(0);
						break;
					} else if (code == 2) {
						handler.sendEmptyMessage(1);
						break;
					} else if (code == 0 && status == NODATA) {
						handler.sendEmptyMessage(2);
						break;
					} else {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(1000);//等一秒再查询
					} catch (InterruptedException ie) {
						break;
					}
				}

			}

		}
	}

	class DemoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logger.debug(url);
			// Web links stay in the WebView; any other scheme is parsed as an intent URI.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				return false;
			} else {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// Component and selector are cleared and the browsable category is added, so
					// the intent is resolved by matching filters rather than by a named target.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
					mXWalkView.setVisibility(View.GONE);
				} catch (Exception e) {
					if (payMethord.equals("WEIXIN")) {
						ToastUtil.showShort(getActivity(),"请安装微信完成购买...");
					}
					e.printStackTrace();
				}
				// Returns true either way, so the WebView never tries to load the non-web link
				// itself.
				return true;
			}
		}
	}

	@Override
	public String getName() {
		return "支付";
	}

}
