/*
 * Hosts a web page inside a WebViewWrapper and lets that page call back into native code.
 * onCreateView starts the wrapper, and its web view is added and configured only once the wrapper
 * reports completion. At that point the web view gets this fragment as the BriretixJSBridge
 * JavaScript object and loads a URL built from the OEM server, the URL-encoded token and the user
 * id. The page then calls upimeBridge_player to start the player, and back presses are forwarded
 * to the page's window.nativeBack(). While resumed, the fragment is also Main's static listener.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * 作业
 */
public class shopFragmentg10 extends BaseFragment implements Main.MyListener {

	Context context;
	WebViewWrapper webViewWrapper;
	LinearLayout view;
	Logger logger = Logger.getLogger(shopFragmentg10.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = (LinearLayout) inflater.inflate(R.layout.fragment_zy,
				container, false);

		// The listener is set before init is called so it is in place when init reports
		// completion. The web view is only used from onCompleted.
		webViewWrapper = new WebViewWrapper();
		webViewWrapper.setListener(new WebViewWrapper.Listener() {
			@Override
			public void onCompleted() {
				// A width and height of -1 mean MATCH_PARENT, so the page fills the layout.
				view.addView(webViewWrapper.getWebView(), -1, -1);

				webViewWrapper.setWebContentsDebuggingEnabled(true);
				webViewWrapper.setDomStorageEnabled(true);
				webViewWrapper.setJavaScriptEnabled(true);
				String token = null;
				try {
					// The token goes into a query string, so it is URL-encoded to keep characters
					// such as & or = from splitting the parameters.
					token = URLEncoder.encode(appLike.getToken(),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				webViewWrapper.addJavascriptInterface(shopFragmentg10.this, "BriretixJSBridge");
				webViewWrapper.loadUrl(BriretixProp.getOem_server() + "static/yxt/?oemName=g10&token="+token+"&appType=cloudlibraries&userType=s&userid=" + appLike.getBriretixUserId() + "");
			}

			@Override
			public void onPageStart() {
				super.onPageStart();
			}

			@Override
			public void onPageFinished() {
				super.onPageFinished();
			}
		});
        webViewWrapper.init(getActivity());

		return view;
	}

	@Override
	public boolean onBackPressed() {
		// Back is always consumed while the wrapper exists, and the page decides what happens. The
		// two branches differ only in the callback type each web engine's evaluateJavascript
		// expects.
		if(webViewWrapper != null){
			if(webViewWrapper.isSystemCore){
				webViewWrapper.evaluateJavascript("window.nativeBack();", new ValueCallback() {
					@Override
					public void onReceiveValue(Object value) {
						nativeBack(value);
					}

				});
			}else {
				webViewWrapper.evaluateJavascript("window.nativeBack();", new com.tencent.smtt.sdk.ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						nativeBack(value);
					}
				});
			}
			return true;
		}
		return false;
	}

	private void nativeBack(Object value) {
		// The script result arrives as text, so a page returning boolean false gives the string
		// "false". In that case the whole task moves to the background instead of the activity
		// closing. Any other result changes nothing here.
		if ("false".equals(value)) {
			getActivity().moveTaskToBack(true);
		}
	}

	@Override
	public void onResume() {
		// Main's static listener points at this fragment only while it is resumed; onPause and
		// onDestroy clear it.
		super.onResume();
		//回调
		Main.myListener = this;
	}

	@Override
	public void onPause() {
		//回调
		Main.myListener = null;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Main.myListener = null;
		super.onDestroy();
	}

	/**
	 * Called from page script through the BriretixJSBridge object. Only type 5 is handled: data
	 * must be a JSON array of entries. The first entry's file id, optional directory id and name
	 * are passed to the P403 player. Any other type is only logged.
	 */
	@JavascriptInterface
	public void upimeBridge_player(int type, String data) {
		logger.debug("upimeBridge_player:" + type+","+data);

		switch (type) {
		case 5: {

			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(PlayInfo.class, new PlayInfoJsonDeserializer());
			// Each entry is itself an array decoded by PlayInfoJsonDeserializer. For example,
			// [[{"myId":"a1","dirId":"d1"},"Lesson 1",2]] yields one PlayInfo with myId a1, dirId
			// d1, name "Lesson 1" and type 2.
			PlayInfo[] playInfo = gsonBuilder.create().fromJson(data, PlayInfo[].class);

			if(playInfo == null || playInfo.length == 0){
				//播放错误
				break;
			}

			FileCommon fc = playInfo[0].getFc();

			Intent intent = new Intent();

			intent.putExtra("P403_COMMON_FILE_ID", fc.getMyId());

			// The directory extra is added only when the value is present and non-empty.
			if (!TextUtils.isEmpty(fc.getDirId())) {
				intent.putExtra("P403_COMMON_FILE_DIRID", fc.getDirId());
			}
			intent.putExtra("p403title", playInfo[0].getName());
			WebWrapper.startP403Player(context, intent);
			break;

		}
		}
	}

	/**
	 * Gson fills this by reflection from the object in each entry, so the field names must match
	 * the page's JSON keys. Fields without a matching key stay null or 0.
	 */
	public static class FileCommon {
		String myId;
		int type;
		// 文件存放方式
		String location;
		String dirId;

		public String getDirId() {
			return dirId;
		}

		public void setDirId(String dirId) {
			this.dirId = dirId;
		}

		public int getType() {
			return type;
		}

		public String getLocation() {
			return location;
		}

		public String getMyId() {
			return myId;
		}
	}

	/**
	 * Reads a positional array: index 0 is the file object, 1 the name and 2 an integer type. A
	 * shorter array or different element types make the call throw.
	 */
	class PlayInfoJsonDeserializer implements JsonDeserializer<PlayInfo> {

		@Override
		public PlayInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			Gson gson = new Gson();
			JsonArray jsonArray = json.getAsJsonArray();

			FileCommon fc = gson.fromJson(jsonArray.get(0).getAsJsonObject(), FileCommon.class);

			String name = jsonArray.get(1).getAsString();

			int type = jsonArray.get(2).getAsInt();
			return new PlayInfo(fc, name, type);
		}
	}

	/**
	 * Holds one decoded entry; only fc and name are read when starting the player.
	 */
	public static class PlayInfo {
		FileCommon fc;
		String name;
		int type;

		public PlayInfo(FileCommon fc, String name, int type) {
			this.fc = fc;
			this.name = name;
			this.type = type;
		}

		public FileCommon getFc() {
			return fc;
		}

		public void setFc(FileCommon fc) {
			this.fc = fc;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	@Override
	public String getName() {
		return "作业";
	}
}
