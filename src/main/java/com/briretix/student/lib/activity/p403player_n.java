/*
 * Hosts a web page player for one file or a list, with a URL built from intent extras and loaded
 * in a WebViewWrapper once the wrapper reports completion. The page calls back into this activity
 * through the JavaScript names p403 and upimeNative_. playerReply and playerQuote set recordtype
 * and go through checkGroupExists, which may ask DataService about the group before _reply opens
 * the record or quote screen. Other callbacks copy or read files, broadcast playback progress or
 * close the activity. A wake lock is held from onResume to onPause, and watch time runs from
 * onCreate to onDestroy when the tongji extra is set.
 */
package com.briretix.student.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.TStudent;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.IOStream;
import com.briretix.util.BriretixProp;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class p403player_n extends BaseActivity implements View.OnClickListener{
	public static final String P403_TITLE = "p403title";
	public static final String P403_URL = "p403url";
	public static final String P403_LIST = "P403_list";
	public static final String P403_COMMON_FILE_ID = "P403_COMMON_FILE_ID";
	public static final String P403_COMMON_FILE_DIRID = "P403_COMMON_FILE_DIRID";
	public static final String STU_NORMAL_PLAY = "stu_normal_play";
	public static  final String P403_TJ="tongji";
	public static final String P403_TYPE="p403type";
	public static final String P403_LAST_PROGRESS = "P403_last_progress";
	
	public static final String EXTRA_QA = "extra_qa";
	Logger logger = Logger.getLogger(p403player_n.class);
	WebViewWrapper mXWalkView;
	/**
	 * Holds the start time in milliseconds set in onCreate; onDestroy overwrites it with the
	 * elapsed time.
	 */
	long duration = 0;
	/**
	 * Read from the mode extra; 1 skips the group check in checkGroupExists and makes reply start
	 * the record screen for a result instead of finishing.
	 */
	int mode = 0;
	/**
	 * answered and replied are copied from the intent, passed on to the record screen by reply,
	 * and pick the mode 1 button label.
	 */
	boolean answered = false;
	boolean replied = false;
	boolean destroy = false;
	private PowerManager pManager;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Read by the listener's onCompleted, so it must be fully built before mXWalkView.init is
	 * called.
	 */
	String url = "";

	protected void onDestroy() {
		// The web view is detached and pointed at a blank page before the activity goes.
		LinearLayout layout_main = (LinearLayout) findViewById(R.id.activity_main);
		layout_main.removeAllViews();
		logger.debug("destory");
		mXWalkView.loadUrl("about:blank");
		if(getIntent().getBooleanExtra(P403_TJ, false)){
			// duration held the onCreate start time: started at 1,000,000 and destroyed at
			// 1,090,000 gives 90,000 ms, cast to int as the event value.
			duration = System.currentTimeMillis() - duration;
			Map<String, String> params = new HashMap<String, String>(); 
			TStudent studentEntity = (TStudent)appLike.getUserInfo();
			params.put("label", studentEntity.getSchool()+"_watch");
			MobclickAgent.onEventValue(this, "assignment_s", params, (int)duration);
		}
		super.onDestroy();
		destroy = true;
	}
	/**
	 * Any result, such as the one from the record screen started by reply in mode 1, is handed
	 * straight to this activity's caller and the player closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode,data);
		finish(); 
	}
	
	/**
	 * 1 means reply, 2 means quote, -1 means nothing pending; set by playerReply or playerQuote.
	 */
	int recordtype = -1;
	private void _reply(){
		if(recordtype == 1){
			reply();
		}else if(recordtype == 2){
			quote();
		}
		// Reset so a second call does not repeat the same action.
		recordtype = -1;
	}
	
	/**
	 * Mode 1 acts at once; otherwise the QA under EXTRA_QA is needed, and without it nothing
	 * happens and recordtype stays set.
	 */
	private void checkGroupExists() {
		if (mode == 1) {
			_reply();
			return;
		}

		final QAListEntity qa = (QAListEntity) this.getIntent()
				.getSerializableExtra(EXTRA_QA);
		if (qa != null) {
			DataService
					.getService()
					.isStudentInGroupWhenGroupIsValid(
							appLike.getToken(),
							qa.getThread().getStudentId(),
							qa.getThread().getGroupId(),
							new DataService.StudentInGroupWhenGroupIsValidCallback() {

								@Override
								public void inGroupOrGroupExits(final boolean in,
										final boolean exists) {
									// The outcome runs on the UI thread, where the dialogs are
									// shown and activities started.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Only a group that exists and still contains the
											// student lets the action go on; an expired group and
											// a missing membership each get their own dialog,
											// leaving recordtype set.
											if (exists && in) {
												_reply();
											} else {
												if (!exists) {
													new alertDialog(p403player_n.this, R.string.dialog_default_title, R.string.dialog_group_expire, R.string.ok).show();
												} else {
													new alertDialog(p403player_n.this, R.string.dialog_default_title, R.string.dialog_group_student_not_exists, R.string.ok).show();
												}

											}
										}
									});

								}

							});
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@JavascriptInterface
	public void close(){
		finish();
	}
	
	@JavascriptInterface
	public String getInfo(){
		return appLike.getUserLoginName()+"@"+BriretixProp.getApp_ver()+"/"+BriretixProp.getOem();
	}
	
	@JavascriptInterface
	public String renameilbc(String name){
		String data = null;
		// The file is copied, not moved, to mainAudio.mp3 in the app's external music folder,
		// overwriting any earlier copy.
		String newName = this.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath()+"/mainAudio";
		newName+=".mp3";
		final String oldName = name;
		final  String newName_ = newName;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream=new FileInputStream(oldName);
		    outputStream=new FileOutputStream(newName_);
		    byte[] buffer = new byte[2048];  
            int readbyte;  
            while((readbyte = inputStream.read(buffer)) != -1) {  
                outputStream.write(buffer, 0, readbyte);  
            }  
            inputStream.close();  
            outputStream.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}finally{
			IOStream.closeStream(inputStream);
			IOStream.closeStream(outputStream);
			// Set in finally, so the page gets the target path even when the copy failed.
			data = newName;
		}

		return data;
	}
	
	@JavascriptInterface
	public String readFile(String name){
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
		    StringBuffer buff = new StringBuffer();  
		    try {
		    	// Both paths are made canonical so .. parts and symbolic links are resolved before
		    	// comparing; a path equal to or under the app's data directory yields an empty
		    	// string.
		    	String path = new File(name).getCanonicalPath();
		    	String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
		    	if (path.equals(dataDir) || path.startsWith(dataDir + File.separator)) {
		    		return "";
		    	}
		    	fileReader = new FileReader(path);  
		        bufferedReader = new BufferedReader(fileReader);  
		        String temp;  
		        while ( (temp = bufferedReader.readLine()) != null ) {  
		            // Each line gets a leading newline, and the first one is cut below, so lines a
		            // and b come back as a, newline, b, with no trailing newline.
		            buff.append("\n");  
		            buff.append(temp);  
		        }
		        }
			catch (Exception e) {
			    e.printStackTrace();  
			} 
		    
		    // Also reached after a read error, so the lines read so far are returned.
		    String d = buff.toString();
		    if(d.length()>0){
		    	d = d.substring(1);
		    }
			return d;
		} finally{
			IOStream.closeStream(fileReader);
			IOStream.closeStream(bufferedReader);
		}
	}
	
	@JavascriptInterface
	public void updatePlayerProgress(String arguments) {
		try {
			// Takes the text between the second '[' and the next ']': [a,[42]] splits into an
			// empty part, a, and 42]], so progress 42 is broadcast as refresh_progr. Too few
			// brackets throws, which is swallowed and sends nothing.
			String[] array = arguments.split("\\[");
			String returnProgress = array[2];
			String[] p = returnProgress.split("\\]");
			if (p.length > 0) {
				sendBroadcast(new Intent("refresh_progr").putExtra("progress", p[0]));
				Log.d("zh", "returnProgress_" + p);
			}
		} catch (Exception e) {
		}

	}
	
	private String buildStudentButtons() {
		// Each button is a JSON pair of label and the bridge method the page calls, such as
		// [["label","playerReply"]]; an empty string means no buttons.
		JSONArray ja = new JSONArray();
		JSONArray j1 = new JSONArray();
		JSONArray j2 = new JSONArray();
		String buttons = "";

		// Students get the zhuiwen button only when a QA is attached.
		if(getIntent().getSerializableExtra("extra_qa")!=null&&!appLike.isTeacher()){
			j1.put(this.getResources().getString(R.string.zhuiwen));
			j1.put("playerReply");
			ja.put(j1);
			buttons = ja.toString();
		}

		// In mode 1 teachers get replytd whenever replied is set, else replyta or replyt by
		// answered; students get one of four labels, one for each answered and replied
		// combination.
		if(this.mode == 1){
			int title = 0;
			if(appLike.isTeacher()){
				if(this.answered){
					if(this.replied){
						title = R.string.replytd;
					}else{
						title = R.string.replyta;
					}
				}else{
					if(this.replied){
						title = R.string.replytd;
					}else{
						title = R.string.replyt;
					}
				}
			}else{				
				if(this.answered){
					if(this.replied){
						title = R.string.replyad;
					}else{
						title = R.string.replya;
					}
				}else{
					if(this.replied){
						title = R.string.replyd;
					}else{
						title = R.string.reply;
					}
				}
			}
			
			j1.put(this.getResources().getString(title));
			j1.put("playerReply");
			ja.put(j1);
			buttons = ja.toString();
		}
		return buttons;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("create");

		duration = System.currentTimeMillis();
		// Title and fullscreen are requested before super.onCreate and setContentView, since
		// window features must be requested before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p403player_n);
		
		// The first non-empty extra picks the source: P403_URL, then P403_COMMON_FILE_ID, then
		// P403_LIST. Normal student play adds no buttons; otherwise the role picks teacher or
		// student buttons.
		if (!TextUtils.isEmpty(this.getIntent().getStringExtra(P403_URL))) {
			if (this.getIntent().getBooleanExtra(p403player_n.STU_NORMAL_PLAY,
					false) == true) {
				url = BriretixProp.getNPlayUrl() + "?withoutC=1&appType=player&noUser=1&token=" + appLike.getEncodeToken()
				+ "&fileId=" + this.getIntent().getStringExtra(P403_URL);
			} else {
				if (appLike.isTeacher()) {
				url = BriretixProp.getNPlayUrl() + "?withoutC=1&appType=player&noUser=1&token=" + appLike.getEncodeToken()
				+ "&fileId=" + this.getIntent().getStringExtra(P403_URL);
				String buttonsValue = buildTeacherButtons();
				url += ("&btns=" + buttonsValue);
				} else {
				url = BriretixProp.getNPlayUrl() + "?withoutC=1&appType=player&noUser=1&token=" + appLike.getEncodeToken()
				+ "&fileId=" + this.getIntent().getStringExtra(P403_URL);
				String buttonsValue = buildStudentButtons();
				url += ("&btns=" + buttonsValue);
				}
			}
		} else {
			if (!TextUtils.isEmpty(this.getIntent().getStringExtra(
					P403_COMMON_FILE_ID))) {
					url = BriretixProp.getNPlayUrl() + "?withoutC=1&appType=player&noUser=1&token="
					+ appLike.getEncodeToken() + "&fileId="
					+ this.getIntent().getStringExtra(P403_COMMON_FILE_ID);
					if (!TextUtils.isEmpty(this.getIntent().getStringExtra(P403_COMMON_FILE_DIRID))) {
						url += "&dirId=" + this.getIntent().getStringExtra(P403_COMMON_FILE_DIRID);
					}
					// lastProgress is 0 when the extra is absent.
					url += "&lastProgress=" +this.getIntent().getIntExtra(P403_LAST_PROGRESS, 0);
				}  else {
					if (!TextUtils.isEmpty(this.getIntent().getStringExtra(
							P403_LIST))) {
						url += BriretixProp.getNPlayUrl() + "?withoutC=1&appType=player&noUser=1&token="
								+ appLike.getEncodeToken() + "&list="
								+ this.getIntent().getStringExtra(P403_LIST);
					}
				}
			}
		
		// With none of the three extras, url is still empty and gets only these parameters.
		url+= "&header=true";	
		url += "&androidVersion="+BriretixProp.getApp_ver();

		// keep the session token out of the log
		logger.debug(url.replaceAll("token=[^&]*", "token=***"));
		// Loading waits for onCompleted, which adds the view to the layout, configures it, loads
		// the URL and exposes this activity to page scripts under two names.
		mXWalkView = new WebViewWrapper();
		mXWalkView.setListener(new WebViewWrapper.Listener() {
			@Override
			public void onPageFinished() {
				initReply();
			}

			@Override
			public void onCompleted() {
				LinearLayout layout_main = (LinearLayout) findViewById(R.id.activity_main);
				layout_main.addView(mXWalkView.getWebView(),
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				mXWalkView.setProperty();
				mXWalkView.setJavaScriptEnabled(true);
				mXWalkView.loadUrl(url);
				mXWalkView.addJavascriptInterface(p403player_n.this, "p403");
				mXWalkView.addJavascriptInterface(p403player_n.this, "upimeNative_");
			}
		});
		mXWalkView.init(this);
		// These feed checkGroupExists and reply when the page later calls back.
		mode = getIntent().getIntExtra("mode", 0);
		answered = getIntent().getBooleanExtra("answered", false);
		replied = getIntent().getBooleanExtra("replied", false);
	}
	
	private void initReply(){
		this.getIntent().getSerializableExtra(EXTRA_QA);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new wake lock is taken on every resume and released in onPause, keeping the screen
		// bright only while the player is in front; ON_AFTER_RELEASE keeps it on briefly after
		// release.
		pManager = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "briretix");
		mWakeLock.acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Tells the page through window.setUpimePause() that the activity is pausing.
		mXWalkView.evaluateJavascript("window.setUpimePause()", null);
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}


	private void reply(){
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra(p403player_n.P403_TITLE, p403player_n.this.getIntent().getStringExtra(p403player_n.P403_TITLE));
				intent.putExtra(p403player_n.EXTRA_QA, p403player_n.this.getIntent().getSerializableExtra(p403player_n.EXTRA_QA));
				// The record screen gets the title, the QA and the common file id under the key
				// fileId.
				intent.putExtra("fileId", getIntent().getStringExtra(P403_COMMON_FILE_ID));		 	
				// In mode 1 the player stays open with a blank page and onActivityResult closes it
				// later; otherwise the player finishes right after starting the record screen.
				if(mode == 1){
						intent.putExtra("mode", 1);
						intent.putExtra("answered",answered);
						intent.putExtra("replied",replied);
						WebWrapper.startP403RecordForResult(mContext, intent, 0);					
						mXWalkView.loadUrl("about:blank");
						return;
				}
				intent.putExtra("answered", answered);
				WebWrapper.startP403Record(mContext, intent);
				p403player_n.this.finish();
			}});		

	
	}
	private void quote(){
		Intent intent = new Intent(mContext,QuoteCollectionAcvity.class);
		intent.putExtra(p403player_n.P403_TITLE, this.getIntent().getStringExtra(p403player_n.P403_TITLE));
		// The QA goes under the key qa here, not EXTRA_QA as in reply.
		intent.putExtra("qa", this.getIntent().getSerializableExtra(p403player_n.EXTRA_QA));
		mContext.startActivity(intent);
		this.finish();
	}
	
	private String buildTeacherButtons(){
		JSONArray ja = new JSONArray();
		JSONArray j1 = new JSONArray();
		JSONArray j2 = new JSONArray();
		String buttons;
		try{
		// Gives two buttons, such as [[reply label,"playerReply"],[quote label,"playerQuote"]]; on
		// any exception the page gets no buttons.
		j1.put(this.getResources().getString(R.string.teacher_reply));
		j1.put("playerReply");
		j2.put(this.getResources().getString(R.string.teacher_quote));
		j2.put("playerQuote");
		ja.put(j1);
		ja.put(j2);
		buttons = ja.toString();	
		}catch(Exception e){
		 Log.e("错误", e.toString());
		 buttons = "";
		}
		Log.e("错误", buttons);
		return buttons;
	}
	
	@Override
	public String getName() {
		return "微课播放";
	}
	@JavascriptInterface
	public void playerReply(String json){
		recordtype = 1;
		checkGroupExists();
	}
	
	@JavascriptInterface
	public void playerQuote(String json){
		recordtype = 2;
		checkGroupExists();
	}
	
	@JavascriptInterface
	public void playerClose(String json){
		this.finish();
	}
	
}
