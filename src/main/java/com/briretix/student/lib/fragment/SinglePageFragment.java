/*
 * Bridges a web page to native device features: the page calls the @JavascriptInterface methods
 * with a JSON-array string, and results go back by evaluating window.__record_callback with a
 * callback id the page supplied. startEditor sets the session mode through the shared cb field and
 * creates the folders that later picture, recording and finish calls write into. Background work
 * reports through WeakHandler messages, whose cases read callback ids stored in fields by earlier
 * bridge calls, so each reply depends on the call that stored its id having run first. Sharing to
 * WeChat and QQ, saving images to the gallery, fullscreen switching and keyboard-height reporting
 * make up the rest of the bridge.
 */
package com.briretix.student.lib.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.czt.mp3recorder.MP3Recorder;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.CompressImageUtil;
import com.briretix.student.lib.util.SoftKeyboardUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.Image;
import com.briretix.util.Permission;
import com.briretix.util.BriretixProp;
import com.briretix.util.ZIP;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinglePageFragment extends BaseFragment {

    /**
     * Message codes for the what field that WeakHandler switches on; RCMDS, CMDS and CAMERA are
     * compared against arguments sent by the page.
     */
    public static final int START_RECORD_SUCC = 0;
    public static final int START_RECORD_FAIL = 1;
    public static final int STOP_RECORD = 2;
    public static final int TAKE_PHOTO_SUCCESS = 3;
    public static final int FINISH_EDITOR = 4;
    public static final int PIGAI_SUCC = 5;
    public static final int DOWNLOAD_SUCC = 6;
    public static final int PUBLISH_ANSWER_SUCC = 7;
    public static final int PUNCH_CLOCK = 10;
    public static final int ASSIGN_UPIME = 8;
    public static final int SHARE_SUCCESS = 11;
    public static final String RCMDS = "rcmds";
    public static final String CMDS = "cmds";
    public static final String CAMERA = "cam";
    public static final String PIZHU_SUCC = "pizhu_succ";
    public static final String PIZHU_URL = "pizhu_url";
    public static final String PIZHU_FILE_ID = "pizhu_file_id";
    public static final String IAMGE_NAME_LIST = "image_name_list";
    public static final String HOEEWORK_ID = "zyId";
    public static final String PGDURATION = "pg_duration";
    public static final String PIGAI_CB = "pigai_cb";
    public static final String IS_ZYJ = "is_zyj";
    public static final String CLOSE_CHECK_HOMEWORK = "close_check_homework";
    public static final String SHARE_PICTURE_SUCCESS = "share_picture_success";
    /**
     * Static, so every instance shares them: share sets imageData and type, and the SHARE_SUCCESS
     * message resets them to "" and -1.
     */
    public static String imageData = "";
    public static int type = -1;
    public static final String PLIST_PATH = "plist_path";
    public static final String PI_ZHU = "pizhu";
    public WebViewWrapper webView;
    public String startRecordCb;
    public String finishEditorCb;
    public boolean isZYJ;
    public String pigaiCb;
    public String recordUpimeCb;
    public String publishAnswerCb;
    public String stopRecordCb;
    public MP3Recorder mp3Recorder;
    public String imagePath;
    public String mp3Name;
    public String pigaiType;
    /**
     * In the mode where cb is empty, this holds each requested subfolder under rootFolderName2 in
     * request order. Index 0 is zipped by finishEditor, index 1 serves the "cmds" target and index
     * 2 the other targets, so the page must request at least three folders first. A folder that
     * could not be created is skipped, which shifts every later index.
     */
    public ArrayList<String> pathList = new ArrayList<>();
    /**
     * Root used when cb is non-empty: the app files directory plus the first folder name passed to
     * startEditor.
     */
    public String rootFolderName;
    public String rootFolderName2;
    /**
     * Empty selects the zip-and-submit mode and non-empty the punch-clock mode. startEditor only
     * overwrites it when the page sends a second element, so an older value survives a call
     * without one.
     */
    public String cb = "";
    /**
     * Kept from insertImages so the TAKE_PHOTO_SUCCESS case can read the page callback id at index
     * 2 after the picker finishes.
     */
    public JSONArray insertImageJson;
    public LoadingDialog myDialog;
    public Context mContext;
    public String zyId;
    public String pigaiFileId;
    public String pigaiUrl;
    public boolean inmain = true;
    public JSONArray downLoadInfoArray;
    /**
     * Read by the keyboard listener: while false, a height of 0 is always reported.
     */
    public boolean inFirstPage = true;
    public boolean needPause = false;
    public int downIndex = 0;
    public long pgDuration = 0;
    public LoadingDialog loadingDialog;
    /**
     * Its cases call webView.evaluateJavascript, so it must be bound to the main looper.
     */
    public WeakHandler handler;
    /**
     * insertImages dereferences it, so it must be set before the page calls that method.
     */
    public PictureProcess mPictureProcess;

    /**
     * Rebuilt on each gif pick; holds the comma-joined, quoted copy paths before they are
     * bracketed.
     */
    StringBuilder gifPath;

    IWXAPI wxApi;

    Tencent mTencent;

    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(List<String> pictures) {
            // The branch is chosen from the first picture only. For example [a.jpg, b.gif] sends
            // both to the compressor, while [a.gif, b.jpg] copies only a.gif and drops b.jpg.
            String first = pictures.get(0);
            // Non-gif picks, camera temp files included, go through CompressImageUtil, which
            // writes its output under imagePath.
            if (!first.endsWith(".gif") && !first.endsWith(".GIF")) {
                // non-gif pictures (including camera .temp files) are compressed first
                new CompressImageUtil().compressImage(mContext, imagePath, pictures, true, new CompressImageUtil.CompressCallBack() {
                    @Override
                    public void success(String s) {
                        Message msg = new Message();
                        msg.what = TAKE_PHOTO_SUCCESS;
                        // Bracketing turns the compressor's result into a JSON array literal,
                        // which the handler splices unquoted into JavaScript.
                        msg.obj = "[" + s + "]";
                        handler.sendMessage(msg);
                    }
                });
            } else {
                // gif pictures are copied as they are, without compression
                List<String> gifList = new ArrayList<>();
                // Only gif entries are kept; because the first entry ends in .gif, the list can
                // never be empty here.
                for (String picture : pictures) {
                    if (picture.endsWith(".gif") || picture.endsWith(".GIF")) {
                        gifList.add(picture);
                    }
                }
                if (gifList.size() != 0) {
                    gifPath = new StringBuilder();
                    int count = gifList.size();
                    for (int i = 0; i < count; i++) {
                        // A random id gives each copy its own name in the target folder; the .gif
                        // extension is always kept.
                        String destPath = imagePath + "/" + CmdsUtils.getRandomId() + ".gif";
                        File source = new File(gifList.get(i));
                        // A missing source is created empty, so the copy yields an empty dest,
                        // copyFile returns "", and that entry becomes an empty string in the
                        // result.
                        if (!source.exists()) {
                            try {
                                source.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        File dest = new File(destPath);
                        if (!dest.exists()) {
                            try {
                                dest.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // A comma follows every entry but the last. For two gifs this builds
                        // "/p/x.gif","/p/y.gif", which becomes ["/p/x.gif","/p/y.gif"] below.
                        if (i != count - 1) {
                            gifPath.append("\"" + copyFile(source, dest) + "\",");
                        } else {
                            gifPath.append("\"" + copyFile(source, dest) + "\"");
                        }
                    }
                }
                Message msg = new Message();
                msg.what = TAKE_PHOTO_SUCCESS;
                msg.obj = "[" + gifPath.toString() + "]";
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            // Only camera-open failures show a message; other errors are just logged and the page
            // receives no callback.
            if (e instanceof CameraOpenException) {
                // Runs through runOnUiThread because the listener may be invoked off the main
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(mContext, R.string.err_open_camera, 0).show();
                    }
                });
            }
        }
    };

    /**
     * Copies source to dest and returns the absolute path of dest, or "" if dest ends up empty.
     */
    public static String copyFile(File source, File dest) {
        // Copies in 1024-byte chunks. Any exception stops the copy without being reported, and the
        // streams are then closed one by one with their own failures ignored.
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int length;

            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {

                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

            if (outputStream != null) {

                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // Success is judged only by the size of dest: a partial copy still returns the path, and a
        // zero-length file returns "".
        if (dest.length() != 0) {
            return dest.getAbsolutePath();
        }
        return "";
    }

    @JavascriptInterface
    public void startEditor(final String name) {
        // Expects [folders, callbackId?], where folders is a JSON array of folder names.
        Log.e("参数", name);
        try {
            JSONArray json = new JSONArray(name);
            if (json.length() > 1) {
                cb = (String) json.get(1);
            }
            JSONArray folders = (JSONArray) json.get(0);
            if (cb.equals("")) {
                // The root sits directly in the app files directory, which already exists, so a
                // single-level mkdir is enough.
                rootFolderName2 = mContext.getFilesDir().getAbsolutePath() + "/12138";
                File folder = new File(rootFolderName2);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // Clearing drops the previous session's folders so that indexes 0 to 2 refer only
                // to this request.
                pathList.clear();
                for (int i = 0; i < folders.length(); i++) {
                    String folderPath = rootFolderName2 + "/" + folders.get(i);
                    File folderTemp = new File(folderPath);
                    // mkdir returns false for a folder that already exists, so isDirectory keeps
                    // existing folders in the list.
                    if (folderTemp.mkdir() || folderTemp.isDirectory()) {
                        pathList.add(folderPath);
                    }
                }
            } else {
                // Example: folders ["a","b"] sets rootFolderName to files/a and then creates
                // files/a/a and files/a/b, because the first name is also created inside the root.
                for (int i = 0; i < folders.length(); i++) {
                    if (i == 0) {
                        rootFolderName = mContext.getFilesDir().getAbsolutePath() + "/" + folders.get(0).toString();
                        new File(rootFolderName).mkdirs();
                    }
                    String item = rootFolderName + "/" + folders.get(i);
                    new File(item).mkdirs();

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the punch-clock mode replies, sending the root path; the other mode sends the page
        // no callback.
        if (!cb.equals("")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Bridge methods run on a background thread, and WebView calls must run on the
                    // UI thread, hence runOnUiThread.
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + cb + "\",\"" + rootFolderName + "\");", null);
                }
            });
        }
    }

    @JavascriptInterface
    public void insertImages(final String name) {
        Log.e("商城图片", name);
        try {
            // Expects [source, target, callbackId, maxCount?].
            insertImageJson = new JSONArray(name);
            // An empty target gives rootFolderName followed by a trailing slash; "cmds" selects
            // pathList index 1 and any other value index 2.
            if (insertImageJson.get(1).toString().equals("")) {
                imagePath = rootFolderName + "/" + insertImageJson.get(1).toString();
            } else if (insertImageJson.get(1).toString().equals(CMDS)) {
                imagePath = pathList.get(1);
            } else {
                imagePath = pathList.get(2);
            }
            Log.e("最终路径", imagePath);
            // The camera takes one clipped picture; the gallery allows several unclipped ones, up
            // to index 3 or a default of 3.
            if (insertImageJson.get(0).toString().equals(CAMERA)) {
                mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            } else {
                mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                mPictureProcess.setClip(false);
                if (insertImageJson.length() > 3) {
                    // Index 3 is cast to Integer, so the page must send a JSON integer.
                    mPictureProcess.setMaxPictureCount((Integer) insertImageJson.get(3));
                } else {
                    mPictureProcess.setMaxPictureCount(3);
                }

                mPictureProcess.execute(mPicturePickListener);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void deleteFile(final String name) {
        try {
            // Expects [path]. The result of delete is ignored, so a missing file is not reported
            // and the page gets no callback.
            JSONArray deletePath = new JSONArray(name);
            File delete = new File(deletePath.get(0).toString());
            delete.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void startRecord(final String name) {
        Log.e("商城录音", name);
        try {
            JSONArray recordJson = new JSONArray(name);
            // The quotes are added here, so the handler's start callbacks insert this value
            // without quoting it again.
            startRecordCb = "\"" + recordJson.get(1).toString() + "\"";
            // mp3Name is kept in a field because finishRecord rebuilds the file path from it; a
            // second start before finishing replaces the name.
            mp3Name = CmdsUtils.getRandomId() + ".mp3";
            // "cmds" records into pathList index 1, "rcmds" into index 2, and any other target
            // into rootFolderName.
            if (recordJson.get(0).equals(CMDS)) {
                mp3Recorder = new MP3Recorder(new File(pathList.get(1) + "/" + mp3Name));
            } else if (recordJson.get(0).equals(RCMDS)) {
                mp3Recorder = new MP3Recorder(new File(pathList.get(2) + "/" + mp3Name));
            } else {
                mp3Recorder = new MP3Recorder(new File(rootFolderName + "/" + mp3Name));
            }
            mp3Recorder.start();
            // Any exception in this block, such as bad JSON, a missing pathList entry or a
            // recorder failure, sends START_RECORD_FAIL instead.
            handler.sendEmptyMessage(START_RECORD_SUCC);
        } catch (Exception e) {
            handler.sendEmptyMessage(START_RECORD_FAIL);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void finishRecord(final String name) {
        Log.e("商城结束录音", name);
        Message msg = new Message();
        try {
            JSONArray recordJson = new JSONArray(name);
            stopRecordCb = recordJson.get(1).toString();
            // Maps targets so that "cmds", "rcmds" and "" give the same folder startRecord used;
            // the recorder itself is stopped in the STOP_RECORD case, not here.
            if (recordJson.get(0).equals(CMDS)) {
                msg.obj = pathList.get(1) + "/" + mp3Name;
            } else if (recordJson.get(0).equals("")) {
                msg.obj = rootFolderName + "/" + mp3Name;
            } else {
                msg.obj = pathList.get(2) + "/" + mp3Name;
            }
            msg.what = STOP_RECORD;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void finishEditor(final String params) {
        // Both modes expect [id, info, id2, callbackId], where index 1 and index 3 must be strings
        // because they are cast.
        if (!cb.equals("")) {
            // In this mode the dialog stays open until the handler's FINISH_EDITOR case dismisses
            // it.
            loadingDialog = progressDialog.getMyDialog(mContext, R.string.punch_clocking, true);
            loadingDialog.show();
            try {
                JSONArray json = new JSONArray(params);
                String urArr = json.get(0).toString();
                finishEditorCb = (String) json.get(3);
                // writeCmds returns null when info is empty, so the punch request is then sent
                // with a null file.
                punchClock(urArr, writeCmds((String) json.get(1)), json.get(2).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray json = new JSONArray(params);
                finishEditorCb = (String) json.get(3);
                // info.plist is written into pathList index 0 before zipping, so it ends up inside
                // the archive.
                writeCmds2((String) json.get(1));
                // The archive goes into rootFolderName2, outside the zipped folder, so it does not
                // include itself.
                String zipPath = rootFolderName2 + "/" + CmdsUtils.getRandomId() + ".briretix";
                File file = new File(zipPath);
                ZipFile(pathList.get(0), file.getAbsolutePath(), json.get(2).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @JavascriptInterface
    public void upimeBridge_player(final String params) {
        try {
            JSONArray jsonArray = new JSONArray(params);
            int appFlagOne = (Integer) jsonArray.get(0);
            String fileId = jsonArray.get(1).toString();
            // Only the flag value 5 opens the player; any other value does nothing.
            if (appFlagOne == 5) {
                Intent intent = new Intent();
                intent.putExtra("P403_COMMON_FILE_ID", fileId);
                WebWrapper.startP403Player(mContext, intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void upimeRecorder(final String params) {
        try {
            JSONArray jsonArray = new JSONArray(params);
            // The stored id serves both the ASSIGN_UPIME and PUNCH_CLOCK cases of the handler.
            recordUpimeCb = jsonArray.opt(0).toString();
            Intent intent = new Intent();
            intent.putExtra("assignUpime", true);
            // The punch_clock extra is added only in the punch-clock mode.
            if (!cb.equals("")) {
                intent.putExtra("punch_clock", true);
            }
            WebWrapper.startP403Record(mContext, intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void upimeBridge_launch(final String params) {
        try {
            JSONArray jsonArray = new JSONArray(params);
            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
            // Copies a fixed subset of fields into a new object; a missing key throws, and the
            // catch then skips starting the activity.
            int myid = jsonObject.getInt("myid");
            JSONArray groupIds = jsonObject.getJSONArray("groupIds");
            JSONObject teacherObj = jsonObject.getJSONObject("teacherObj");
            String loginName = teacherObj.getString("loginName");
            String name = teacherObj.getString("name");
            String avatarUrl = teacherObj.getString("avatarUrl");
            int mediaType = jsonObject.getInt("mediaType");
            long endTime = jsonObject.getLong("endTime");
            JSONObject json = new JSONObject();
            json.put("myid", myid);
            json.put("groupIds", groupIds);
            json.put("mediaType", mediaType);
            // endTime is sent under the key "ret".
            json.put("ret", endTime);
            JSONObject teacher = new JSONObject();
            teacher.put("loginName", loginName);
            teacher.put("name", name);
            teacher.put("avatarUrl", avatarUrl);
            json.put("teacherObj", teacher);
            // The object is URL-encoded as UTF-8 so that it can travel as the clsinfo query
            // parameter.
            String soloStr = URLEncoder.encode(json.toString(), "utf-8");
            String url = BriretixProp.getThrift_server() + "static/yxt/?appType=liveclassroom&token=" + appLike.getEncodeToken() + "&clsinfo=" + soloStr + "&userid=" + appLike.getBriretixUserId();
            Intent intent = new Intent();
            intent.putExtra("liveclassUrl", url);
            intent.setClass(getActivity(), upimeActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void punchClock(final String trainAssignmentId, final File file, final String classId) {
        try {
            // Any exception is discarded, so the page hears nothing from here on failure.
            DataService.getService().punch_clock_request(appLike.getToken(), trainAssignmentId, file, classId);
        } catch (Exception e) {

        }
    }

    private File writeCmds(String imgInfo) {
        // Empty info means no file, and null is returned.
        if (imgInfo.equals("")) {
            return null;
        }
        File file = new File(rootFolderName + "/" + "info.plist");
        try {
            // getBytes uses the platform default charset. The file is returned even when writing
            // fails.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(imgInfo.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public void writeCmds2(String imgInfo) {
        // Unlike writeCmds there is no empty check, so an empty string still writes an empty
        // info.plist.
        File file = new File(pathList.get(0) + "/" + "info.plist");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(imgInfo.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void savePhotoToAlbum(final String userInfo) {
        // Calls need three elements [base64, filename, callbackId]; shorter arrays are ignored
        // without a callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(userInfo);
                    if (array.length() > 2) {
                        // Held in fields so that onRequestPermissionsResult can finish the save
                        // after the permission prompt.
                        base64Img = array.getString(0);
                        filename = array.getString(1);
                        cb2 = array.getString(2);
                        // With storage permission it saves at once; otherwise it asks and
                        // continues in onRequestPermissionsResult.
                        if (Permission.permissionRW(getActivity())) {
                            save(base64Img, filename, cb2);
                        } else {
                            request();
                        }
                    }

                } catch (JSONException E) {
                    E.printStackTrace();
                }
            }
        });
    }

    public static Bitmap base64ToBitmap(String base64Str) {
        byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @JavascriptInterface
    public void tokenError(String s) {
        // The argument is ignored; only a broadcast with this action is sent.
        Intent intent = new Intent("token error no tip");
        mContext.sendBroadcast(intent);
    }

    public void requestPermissions() {
        Permission.permissionCA2(getActivity());
    }

    public void getKeyBoardHeight() {
        SoftKeyboardUtil softKeyboardUtil = new SoftKeyboardUtil();
        softKeyboardUtil.setListener(new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int height, boolean showing) {
                // A real height, converted to dip, is reported only on the first page while the
                // keyboard is showing and the system WebView core is in use; every other case
                // sends 0.
                if (!inFirstPage) {
                    Log.d("zh", "--");
                    webView.evaluateJavascript("window.keyboardHeightDidChanged(0);", null);
                } else {
                    if (showing) {
                        Log.d("zh", "--" + height);
                        if (webView.isSystemCore) {
                            webView.evaluateJavascript("window.keyboardHeightDidChanged(" + CmdsUtils.px2dip(mContext, height) + ");", null);
                        } else {
                            webView.evaluateJavascript("window.keyboardHeightDidChanged(0);", null);
                        }
                    } else {
                        webView.evaluateJavascript("window.keyboardHeightDidChanged(0);", null);
                    }
                }

            }
        });
        softKeyboardUtil.observeSoftKeyboard(getActivity());
    }

    @JavascriptInterface
    public void navigationBack(String s) {
        // Closes the whole host activity, not only this fragment.
        getActivity().finish();
    }

    @JavascriptInterface
    public void requireFullscreen(String s) {
        try {
            JSONArray array = new JSONArray(s);
            // Expects [boolean]. true hides the host navigation and clears inmain, and false shows
            // it again.
            Boolean need = (Boolean) array.get(0);
            if (need) {
                inmain = false;
                Intent intent = new Intent("main na hide");
                getActivity().sendBroadcast(intent);
            } else {
                inmain = true;
                Intent intent = new Intent("main na show");
                getActivity().sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ZipFile(final String pathName, final String zipPath, final String homeworkId) {
        // The archive's existence decides the outcome: present means the homework is submitted
        // with this id, absent shows a send-error toast.
        ZIP.ZipFolder(pathName, zipPath);
        File file = new File(zipPath);
        if (file.exists()) {
            try {
                DataService.getService().submitHomeWork(appLike.getToken(), zipPath, homeworkId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showShort(mContext, R.string.send_error);
        }
    }

    private void request() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 100 is the one onRequestPermissionsResult checks before saving.
        requestPermissions(permissions, 100);
    }

    private String base64Img;
    private String filename;
    private String cb2 = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the read permission, is checked. On denial nothing is saved and
        // the page receives no callback.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save(base64Img, filename, cb2);
        }
    }

    private void save(String base64Img, String filename, String cb2) {
        Bitmap bitmap = base64ToBitmap(base64Img);
        boolean success = Image.saveToGallery(mContext, bitmap, filename);
        if (success) {
            // The callback id is placed in single quotes, and the second argument tells the page
            // whether the gallery save succeeded.
            webView.evaluateJavascript(String.format("window.__record_callback('%s',true);", cb2), null);
        } else {
            webView.evaluateJavascript(String.format("window.__record_callback('%s',false);", cb2), null);
        }
    }

    /**
     * Callback invoked on returnBitMap's worker thread, so UI work inside it must be posted to the
     * main thread.
     */
    interface BitmapURLInterface {
        void completeImage(Bitmap bitmap);
    }

    /**
     * webView向客户端分享的方法
     *
     *         {
     *               type:0/1/2,  0.微信好友分享，1.微信朋友圈分享  2.qq分享
     *               imgUrl:"", //图片地址
     *               imgData:"",//图片的base64
     *               url:"",
     *               title:"",
     *               desc:"",
     *           }
     *
     * @param params
     */
    @JavascriptInterface
    public void share(final String params) {
        //创建微信api
        if (wxApi == null) {
            // The WeChat API is created and registered once, on the first share, and reused after
            // that.
            wxApi = WXAPIFactory.createWXAPI(getActivity(), getString(R.string.wx_app_id), true);
            wxApi.registerApp(getString(R.string.wx_app_id));
        }
        //创建qq的api
        mTencent = Tencent.createInstance(getString(R.string.qq_app_id), getActivity().getApplicationContext());
        // Expects [options, callbackId]; the QQ instance is recreated on every share.
        try {
            JSONArray jsonArray = new JSONArray(params);
            final JSONObject paramsJson = new JSONObject(jsonArray.get(0).toString());
            // type defaults to 0, a WeChat friend share, when it is absent.
            type = paramsJson.optInt("type", 0);//根据type的类型来判断所执行的操作
            String tmpUrl = paramsJson.optString("imgUrl");//图片的地址
            imageData = paramsJson.optString("imgData");
            if (!imageData.equals("")) {
                // The callback id is read only when image data is present, and SHARE_SUCCESS
                // replies with it.
                shareCallBack = jsonArray.get(1).toString();
            }
            Bitmap bitmap = null;
            String imgBase64Url = "";
            if (!imageData.equals("")) {
                byte[] decodedString = Base64.decode(imageData, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                bitmap = decodedByte;
                // The decoded image is also written as a JPEG at quality 100 to share.jpg on
                // external storage; the QQ image share reads that path.
                imgBase64Url = Environment.getExternalStorageDirectory().getPath() + "/share.jpg";
                File shareFile = new File(imgBase64Url);
                if (!shareFile.exists()) {
                    shareFile.createNewFile();
                }
                FileOutputStream bos = new FileOutputStream(shareFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            }
            if (type == 0 || type == 1) {//微信的两种类型
                // With an image URL the share becomes a web-page share built after the image
                // downloads; without one, the decoded image itself is shared.
                if (!tmpUrl.equals("")) {
                    //当分享可以获去到地址时，走这条道
                    returnBitMap(tmpUrl, new BitmapURLInterface() {
                        @Override
                        public void completeImage(Bitmap mbitmap) {
                            //分享链接时走这里
                            WXWebpageObject webpage = new WXWebpageObject();
                            // A channel parameter is appended starting with &, so the page URL
                            // must already contain a query string.
                            webpage.webpageUrl = paramsJson.optString("url") + (type == 0 ? "&td_channelid=wechat_session" : "&td_channelid=wechat_moments");
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            try {
                                String title = paramsJson.optString("title");
                                // Limits are counted in UTF-8 bytes. For example a title of 200
                                // CJK characters is 600 bytes, over 512, so the share stops with a
                                // toast.
                                if (title.getBytes("UTF-8").length > 512) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext, R.string.share_title_too_long);
                                        }
                                    });
                                    return;
                                }
                                msg.title = title;
                                String desc = paramsJson.optString("desc");
                                if (desc.getBytes("UTF-8").length > 1024) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext, R.string.share_descrioption_too_long);
                                        }
                                    });
                                    return;
                                }
                                msg.description = desc;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A 150 by 150 thumbnail is made before the downloaded bitmap is
                            // recycled, because the bitmap cannot be used after recycle.
                            Bitmap thumb = Bitmap.createScaledBitmap(mbitmap, 150, 150, true);
                            mbitmap.recycle();
                            msg.setThumbImage(thumb);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "briretix share";
                            req.message = msg;
                            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            // sendReq returning false is treated as WeChat not being installed.
                            if (!wxApi.sendReq(req)) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShort(mContext, R.string.install_wechat_share);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    //当分享不能获去到地址时，走这条道
                    WXImageObject imgObj = new WXImageObject(bitmap);
                    // Builds the image share from the decoded data, with a 120 by 150 thumbnail;
                    // here the sendReq result is not checked.
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    int WIDTH = 120;
                    int HEIGHT = 150;
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, WIDTH, HEIGHT, true);
                    bitmap.recycle();
                    msg.setThumbImage(thumb);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "briretix_share_img";
                    req.message = msg;
                    req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                }
            } else if (type == 2) {
                try {
                    // The QQ check runs first, so a missing client shows a toast and stops before
                    // any request is built.
                    if (!isQQClientAvailable(mContext)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(mContext, R.string.install_qq_share);
                            }
                        });
                        return;
                    }
                    if (!tmpUrl.equals("")) {
                        final Bundle bundle = new Bundle();
                        // With an image URL a link share is sent that carries title, summary and
                        // target URL; otherwise only the local share.jpg path is sent.
                        bundle.putInt("req_type", 1);
                        bundle.putString("title", paramsJson.optString("title"));
                        bundle.putString("summary", paramsJson.optString("desc"));
                        bundle.putString("targetUrl", paramsJson.optString("url") + "&td_channelid=qq");
                        bundle.putString("imageUrl", tmpUrl);
                        mTencent.shareToQQ(getActivity(), bundle, null);
                    } else {
                        final Bundle bundle1 = new Bundle();
                        bundle1.putString("imageLocalUrl", imgBase64Url);
                        bundle1.putString("appName", "briretix");
                        bundle1.putInt("req_type", 5);
                        mTencent.shareToQQ(getActivity(), bundle1, null);
                    }
                } catch (Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(mContext, R.string.install_qq_share);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for an exact name match; a null list means not available.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据url取到bitmap
     */
    public void returnBitMap(final String url, final BitmapURLInterface bitmapURLInterface) {
        // Each call starts its own thread, because network access is not allowed on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                Bitmap bitmap = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // A malformed URL, an IO error or undecodable data means the callback never
                    // runs, so the share silently does nothing.
                    if (bitmap != null) {
                        bitmapURLInterface.completeImage(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The weak reference only decides whether a message is handled; the fields each case reads
     * belong to the enclosing fragment.
     */
    public class WeakHandler extends Handler {

        WeakReference<SinglePageFragment> weakReference;

        public WeakHandler(SinglePageFragment listDetailFragment) {
            weakReference = new WeakReference<>(listDetailFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the fragment has been collected are dropped.
            SinglePageFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case START_RECORD_SUCC:
                    // A second argument of 0 reports a started recording and 1 a failed start,
                    // with the id already quoted.
                    webView.evaluateJavascript("javascript:__record_callback(" + startRecordCb + ",0);", null);
                    break;
                case START_RECORD_FAIL:
                    webView.evaluateJavascript("javascript:__record_callback(" + startRecordCb + ",1);", null);
                    break;
                case STOP_RECORD:
                    // The recorder is stopped here, on the handler's thread, before the page is
                    // given the file path.
                    mp3Recorder.stop();
                    String mp3Path = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + stopRecordCb + "\",\"" + mp3Path + "\");", null);
                    break;
                case TAKE_PHOTO_SUCCESS:
                    String imgName = (String) msg.obj;
                    Log.e("路径", imgName);

                    // Replies only when insertImages stored at least three elements, the third
                    // being the callback id.
                    if (insertImageJson != null && insertImageJson.length() > 2) {
                        if (!cb.equals("")) {
                            String cb = null;
                            try {
                                cb = insertImageJson.get(2).toString();
                                // In the punch-clock mode the sizes collected in
                                // CompressImageUtil.list_size are appended as a third JSON array
                                // argument.
                                int count = CompressImageUtil.list_size.size();
                                StringBuilder sb = new StringBuilder();
                                sb.append("[");
                                for (int i = 0; i < count; i++) {
                                    sb.append(CompressImageUtil.list_size.get(i));
                                    if (i != count - 1) {
                                        sb.append(",");
                                    }
                                }
                                sb.append("]");
                                webView.evaluateJavascript("javascript:window.__record_callback(\"" + cb + "\"," + imgName + "," + sb.toString() + ");", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                webView.evaluateJavascript("javascript:window.__record_callback(\"" + insertImageJson.get(2).toString() + "\"," + imgName + ");", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case FINISH_EDITOR:
                    String editorPath = (String) msg.obj;
                    if (!cb.equals("")) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                    // editorPath is inserted unquoted, so it must already be a JavaScript literal.
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + finishEditorCb + "\"," + editorPath + ");", null);
                    break;
                case PIGAI_SUCC:
                    String pigaiPath = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + pigaiCb + "\"," + pigaiPath + ");", null);
                    break;
                case DOWNLOAD_SUCC:
                    // Reports pathList index 0 wrapped as a one-element string array.
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + pigaiCb + "\",[\"" + pathList.get(0) + "\"]);", null);
                    break;
                case PUBLISH_ANSWER_SUCC:
                    String publishPath = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + publishAnswerCb + "\"," + publishPath + ");", null);
                    break;
                case ASSIGN_UPIME:
                    String path = (String) msg.obj;
                    // ASSIGN_UPIME and PUNCH_CLOCK both answer the id stored by upimeRecorder.
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + recordUpimeCb + "\"," + path + ");", null);
                    break;
                case PUNCH_CLOCK:
                    String path2 = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + recordUpimeCb + "\"," + path2 + ");", null);
                    break;
                case SHARE_SUCCESS:
                    // Resets the shared static share state before notifying the page.
                    type = -1;
                    imageData = "";
                    webView.evaluateJavascript(String.format("window.__record_callback(\"%s\");", shareCallBack), null);
                    break;
            }
        }
    }

    /**
     * Set by share only when image data was present; otherwise the previous value remains.
     */
    String shareCallBack = "";

}
