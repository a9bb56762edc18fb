/*
 * Hosts a homework web page, loaded from a bundled asset into a WebView, and bridges it to native
 * screens. onCreateView sets up the picture helper and handler, registers a broadcast receiver,
 * then starts the WebView wrapper, whose completion callback attaches the view, loads the page and
 * exposes this fragment to JavaScript. Broadcasts from other screens become handler messages or
 * direct JavaScript calls. For grading, downloadThreadFile stores the job's fields and
 * contralDownLoad fetches each listed file in turn, with each success starting the next, and then
 * either messages DOWNLOAD_SUCC or opens CheckHomeWorkActivity. onResume and onHiddenChanged point
 * the static listeners of StudyCenterActivity and Main at this fragment, and onPause clears them.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.p403recorder_n;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;
import com.briretix.util.ZIP;

import java.io.File;
import java.io.IOException;

import net.soulwolf.image.picturelib.PictureProcess;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版作业fragment
 */
public class ZyFragmentNew  extends SinglePageFragment implements StudyCenterActivity.MyListener,Main.MyListener {
	Logger logger = Logger.getLogger(ZyFragmentNew.class);

	/**
	 * Registered against mContext in initReceiver and unregistered in onDestroyView, so the two
	 * must stay paired once per view lifetime.
	 */
	BroadcastReceiver recv;
	RelativeLayout view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		view = (RelativeLayout) inflater.inflate(R.layout.zy_new_layout, container, false);
		// Set before initReceiver runs, because the receiver is registered through this context.
		mContext = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			isZYJ = bundle.getBoolean("supportZyj", false);
		}
		mPictureProcess = new PictureProcess(this);
		mPictureProcess.setOrientation(1);
		// Created before the receiver is registered, since most broadcast branches post to this
		// handler.
		handler = new WeakHandler(this);
		getKeyBoardHeight();
		initReceiver();
		initWebWrapper();
		requestPermissions();
		return view;
	}


	/**
	 * Every action checked in onReceive must also be added to the filter below; an action present
	 * in only one of the two is either never delivered or silently ignored.
	 */
	public void initReceiver() {
		recv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("action show news ZY".equals(action)) {
					webView.evaluateJavascript("window.updateZY();", null);
				} else if ("zy_submit_succ".equals(action) || "zy_submit_fail".equals(action)) {
					// Submit success and failure both become FINISH_EDITOR, so the message carries
					// no trace of which action arrived; any difference rests on the
					// "finish_editor" extra.
					Message msg = new Message();
					msg.what = FINISH_EDITOR;
					msg.obj = intent.getStringExtra("finish_editor");
					handler.sendMessage(msg);
				} else if ("publish_answer_succ".equals(action)) {
					Message msg = new Message();
					msg.what = PUBLISH_ANSWER_SUCC;
					msg.obj = intent.getStringExtra("answer");
					handler.sendMessage(msg);
				} else if ("pizhu_succ".equals(action)) {
					String data = intent.getStringExtra("data");
					Message msg = new Message();
					msg.what = PIGAI_SUCC;
					msg.obj = data;
					handler.sendMessage(msg);
				} else if ("close_check_homework".equals(action)) {
					closeCheck();
				} else if ("assign_newzy_upime".equals(action)) {
					String zyUpime = intent.getStringExtra("zyUpime");
					parseUpimeData(zyUpime);
				}else if ("share_picture_success".equals(action)){
					Message msg = new Message();
					msg.what = SHARE_SUCCESS;
					handler.sendMessage(msg);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action show news ZY");
		filter.addAction("zy_submit_succ");
		filter.addAction("zy_submit_fail");
		filter.addAction("publish_answer_succ");
		filter.addAction("close_check_homework");
		filter.addAction("pizhu_succ");
		filter.addAction("assign_newzy_upime");
		filter.addAction("share_picture_success");
		mContext.registerReceiver(recv, filter);
	}

	//解析互动点播布置作业的data
	public void parseUpimeData(String data) {
		// A missing "code" defaults to -1 and counts as failure. For example,
		// {"code":0,"obj":{...}} sends obj's JSON text as ASSIGN_UPIME, while {"code":2} shows the
		// network error toast; malformed JSON is only printed.
		try {
			JSONObject object = new JSONObject(data);
			int code = object.optInt("code", -1);
			if (code == 0) {
				JSONObject obj = object.optJSONObject("obj");
				Message msg = new Message();
				msg.what = ASSIGN_UPIME;
				msg.obj = obj.toString();
				handler.sendMessage(msg);
			} else {//返回失败
				ToastUtil.showNetErrorShort(mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void initWebWrapper() {
		//加密token
		String token = appLike.getEncodeToken();
		// Teachers are sent as "t"; every other user is sent as "s".
		String userType = appLike.isTeacher() ? "t" : "s";
		// dhost and rhost both start from the same thrift server value, and only rhost gets
		// "static/yxt/" appended.
		final String url = "file:///android_asset/new_zy.html?appType=nhomework&token=" + token +
				"&userid=" + appLike.getBriretixUserId() + "&userType=" + userType +
				"&dhost=" + BriretixProp.getThrift_server() + "&rhost=" + BriretixProp.getThrift_server()
				+ "static/yxt/&androidVersion=" + BriretixProp.getApp_ver();
		logger.debug(url);
		webView = new WebViewWrapper();
		webView.setListener(new WebViewWrapper.Listener() {

			@Override
			public void onPageFinished() {
				super.onPageFinished();
			}

			@Override
			public void onPageStart() {
				super.onPageStart();
			}

			@Override
			public void onCompleted() {
				// The WebView is attached to the layout before any page is loaded into it.
				View targe = webView.getWebView();
				view.addView(targe, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				webView.setWebContentsDebuggingEnabled(true);
				webView.setProperty();
				webView.setJavaScriptEnabled(true);
				// isZYJ comes from the "supportZyj" argument and only adds the iszuoyeji flag to
				// the same URL.
				if (isZYJ) {
					webView.loadUrl(url + "&iszuoyeji=true");
				} else {
					webView.loadUrl(url);
				}
				// The same object is registered under two names, so each @JavascriptInterface
				// method can be reached through either name.
				webView.addJavascriptInterface(ZyFragmentNew.this, "p403");
				webView.addJavascriptInterface(ZyFragmentNew.this,"upimeNative_");
				ImageUtil.getInsatnce().saveWebviewImageToGallery(getActivity(),targe,webView.isSystemCore);
			}
		});
		webView.init(getActivity());
	}



	@JavascriptInterface
	public void publishAnswer(String answer) {
		try {
			JSONArray json = new JSONArray(answer);
			Intent intent = new Intent();
			intent.setClass(getActivity(), p403recorder_n.class);
			intent.putExtra("zyId", json.get(0).toString());
			publishAnswerCb = json.get(1).toString();
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//下载作业文件，显示loading页面
	@JavascriptInterface
	public void downloadThreadFile(String array) {
		// The counter is reset first, so each call starts again from the first file. Array slots:
		// 0 is the file list as JSON text, 1 the url, 2 the type, 4 zyId, 5 the file id, 6 the
		// callback, and an optional 7 the duration; slot 3 is not read.
		downIndex = 0;
		try {
			JSONArray json = new JSONArray(array);
			downLoadInfoArray = new JSONArray(json.get(0).toString());
			pigaiUrl = json.get(1).toString();
			pigaiType = json.get(2).toString();
			zyId = json.get(4).toString();
			pigaiFileId = json.get(5).toString();
			pigaiCb = json.get(6).toString();
			if (json.length() > 7){
				pgDuration = json.getLong(7);
			}
			// The loading dialog is shown only after every field has parsed; any exception logs
			// and returns before it appears.
			myDialog = progressDialog.getMyDialog(mContext, R.string.loading, true);
			myDialog.show();
			contralDownLoad(downIndex);
		} catch (java.lang.Exception e) {
			logger.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * 依次下载作业文件
	 *
	 * @param index 下载第几个文件
	 */
	public void contralDownLoad(int index) {
		// With an empty list neither completion branch runs.
		if (downLoadInfoArray.length() == 0) {
			return;
		}
		// Reaching the list length means every file is done. Type "pizhu" opens the checking
		// screen directly, and any other type sends DOWNLOAD_SUCC.
		if (index == downLoadInfoArray.length()) {
			myDialog.dismiss();
			if (!pigaiType.equals("pizhu")) {
				handler.sendEmptyMessage(DOWNLOAD_SUCC);
			}
			if (pigaiType.equals("pizhu")) {
				goToCheckHomeWork();
			}
		} else {
			try {
				JSONObject json = new JSONObject(downLoadInfoArray.get(index).toString());
				String fileName = json.optString("name");
				String fileUrl = json.optString("url");
				// A name that resolves outside pathList.get(0), such as "../x", stops the whole
				// chain here.
				String filePath = pathList.get(0) + fileName;
				if (!isInsideFolder(pathList.get(0), filePath)) {
					logger.error("invalid file name: " + fileName);
					return;
				}
				downLoadZy(fileUrl, filePath);
			} catch (JSONException e) {
				logger.error(e);
				e.printStackTrace();
			} catch (IOException e) {
				logger.error(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks, and the separator is appended so that folder
	 * "/a/b" does not accept "/a/bc/f". For example, name "../c" gives "/a/c", which fails the
	 * prefix test; the folder itself also fails.
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	//下载作业附件
	public void downLoadZy(final String url, final String path) {
		// Runs the transfer on a new thread. The next file starts only from success of the
		// previous one; error ends the chain, dismissing the dialog and toasting on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Http.downloadWithProgress2(url, path, new Http.DownloadProgress() {
					@Override
					public void error() {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myDialog.dismiss();
								ToastUtil.showNetErrorShort(mContext);
							}
						});
					}

					@Override
					public void success() {
						downIndex++;
						contralDownLoad(downIndex);
					}

					@Override
					public void progress(int pg) {

					}
				});
			}
		}).start();
	}


	//前往批阅界面
	public void goToCheckHomeWork() {
		// Sends the fields stored by downloadThreadFile, so it is only meaningful after that call.
		Intent intent = new Intent();
		intent.putExtra("plist_path", pathList.get(0));
		intent.putExtra("zyId", zyId);
		intent.putExtra("pigai_cb", pigaiCb);
		intent.putExtra("pizhu_file_id", pigaiFileId);
		intent.putExtra("pizhu_url", pigaiUrl);
		intent.putExtra("is_zyj", isZYJ);
		intent.putExtra("pg_duration",pgDuration);
		intent.setClass(getActivity(), CheckHomeWorkActivity.class);
		startActivity(intent);
	}



	//批阅界面关闭时回调web接口
	public void closeCheck() {
		// With pigaiCb "cb7" this runs window.__record_callback("cb7","back").
		webView.evaluateJavascript("javascript:window.__record_callback(\"" + pigaiCb + "\"," + "\"" + "back" + "\"" + ");", null);
	}

	@Override
	public void ZipFile(String listPath, String zipPath, String zyId) {
		ZIP.ZipFolder(listPath, zipPath);
		if (new File(zipPath).exists()) {
			try {
				String token = appLike.getToken();
				DataService.getService().submitHomeWork(token, zipPath, zyId);
			} catch (Exception e) {
				logger.error(e);
				e.printStackTrace();
			}
		} else {
			ToastUtil.showShort(mContext, R.string.send_error);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so that picture picks started through mPictureProcess deliver their result.
		mPictureProcess.onProcessResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onBackPressed() {
		if (webView != null) {
			webView.evaluateJavascript("window.nativeBack();", null);
		}
		// The page always receives the back event when a WebView exists; the return value is just
		// the negation of inmain.
		return !inmain;
	}

	@Override
	public void onResume() {
		webView.evaluateJavascript("window.applicationEnterForeground();", null);
		StudyCenterActivity.myListener = this;
		Main.myListener = this;
		super.onResume();
	}

	@Override
	public void onPause() {
		// Clearing the static listeners stops the activities from calling back into a paused
		// fragment.
		StudyCenterActivity.myListener = null;
		Main.myListener = null;
		super.onPause();
		webView.evaluateJavascript("window.applicationEnterBackground();", null);
		needPause = true;
		// The recorder is stopped only if it is not already paused.
		if (mp3Recorder != null) {
			if(!mp3Recorder.isPausing()) {
				mp3Recorder.stop();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hidden clears both listeners and shown sets them, the same as onPause and onResume.
		StudyCenterActivity.myListener = hidden?null:this;
		Main.myListener = hidden?null:this;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in initReceiver.
		mContext.unregisterReceiver(recv);
		webView.loadUrl("about:blank");//设置空白页，避免onStop时播放音乐
		webView.destroy();
		super.onDestroy();
	}

}
