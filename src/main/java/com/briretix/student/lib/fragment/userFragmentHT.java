/*
 * Shows the signed-in user's profile: avatar, login name, an editable display name, a logout entry
 * and a message entry with an unread marker. A child fragment chosen by the user's role is placed
 * into fl_content. A new avatar is picked through PictureProcess, whose activity results reach it
 * through a listener set on the hosting BaseActivity, and the first picked path is uploaded by
 * DataService. A receiver registered in onCreateView and unregistered in onDestroyView reacts to
 * upload and name-update broadcasts by saving the change into the stored login JSON and showing a
 * toast. The name field switches between read-only and editable by removing or restoring its key
 * listener.
 */
package com.briretix.student.lib.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BaseActivity;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.model.TeacherInfoEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.confirmDialog;

import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.apache.log4j.Logger;

public class userFragmentHT extends BaseFragment implements View.OnClickListener{

    public static String ACTION_SHOW_NEWS_MSG = "action_show_news_msg";
    Logger logger= Logger.getLogger(userFragmentHT.class);
    TextView user_id;
    ImageView user_img;
    EditText user_name;
    View view;
    ImageButton ib_edit;
    ImageView remind;
    ImageView imageMsg;
    Context mContext;
    PictureProcess mPictureProcess;
    /**
     * Created in initBroadCast and unregistered in onDestroyView, so the two must stay paired
     * across the view's lifetime.
     */
    BroadcastReceiver receiver;
    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(final List<String> list) {
            logger.debug(list);
            // Only the first path is uploaded, which matches the single-picture limit set before
            // each pick; a null or empty list uploads nothing.
            if (list != null && list.size()>0) {
                DataService.getService().upLoadHeader(appLike.getToken(), list.get(0));
            }
        }

        @Override
        public void onError(Exception e) {
            logger.debug(e);
            // Only a camera-open failure is shown to the user; any other error is just logged.
            if (e instanceof CameraOpenException){
                // Returning when detached avoids calling runOnUiThread on a null activity.
                if (getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(getActivity(), R.string.err_open_camera, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };
    public Fragment f;
    /**
     * Set by onHiddenChanged; the name-update branches of the receiver skip their toast and save
     * while this fragment is hidden.
     */
    boolean isHiden = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears the activity-result listener installed in onCreateView so the activity stops
     * forwarding results to this fragment's PictureProcess.
     */
    @Override
    public void onDestroy() {
        ((BaseActivity) getActivity()).setListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the name from the stored login info on each resume, so a name saved by
        // saveNameInfo shows up when the user returns.
        user_name.setText(appLike.getTeaLoginInfo().getObj().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_ht, container, false);
        mContext = getActivity();
        user_img = (ImageView) view.findViewById(R.id.user_img);
        ib_edit = (ImageButton) view.findViewById(R.id.ib_edit);
        user_name = (EditText) view.findViewById(R.id.user_name);
        user_id = (TextView) view.findViewById(R.id.user_id);
        remind = (ImageView) view.findViewById(R.id.image_remind);

        // placeholder avatar drawn from the user's name
        BitmapDrawable drawable = new BitmapDrawable(getResources(),ImageUtil.createTextImage(appLike.getName()));

        // The stored avatar path is turned into a full URL by Res.getRealImgUrl before loading;
        // the text image stays shown if nothing loads.
        String str = appLike.getTeaLoginInfo().getObj().getAvatarUrl();
        String url = Res.getRealImgUrl(str);
        UrlImageViewHelper.setUrlDrawable(user_img, url, drawable);
        user_id.setText(appLike.getUserLoginName());

        user_img.setOnClickListener(this);
        view.findViewById(R.id.ll_user_exit).setOnClickListener(this);

        imageMsg = (ImageView) view.findViewById(R.id.msg_teacher);
        imageMsg.setOnClickListener(this);
        remind.setVisibility(appLike.getShowNews("teacher_msg") ? View.VISIBLE : View.GONE);
        ib_edit.setOnClickListener(this);
        // keep the original key listener so editing can be re-enabled later
        user_name.setTag(user_name.getKeyListener());
        // With no key listener the field ignores typing until the edit button restores the
        // listener saved in the tag.
        user_name.setKeyListener(null);
        user_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may arrive with a null event, hence the null check; returning true
                // consumes Done or Enter so it only commits the name.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    updateUserName(true);
                    return true;
                }
                return false;
            }
        });
        // The picker starts gallery or camera activities; their results come back through the
        // activity listener below, which hands them to onProcessResult.
        mPictureProcess = new PictureProcess(getActivity());
        mPictureProcess.setOrientation(1);

        ((BaseActivity) getActivity()).setListener(new BaseActivity.listener() {
            @Override
            public void onActivityResultIn(int requestCode, int resultCode, Intent data) {
                mPictureProcess.onProcessResult(requestCode, resultCode, data);
            }
        });

        // Must run after mContext is set above, since registration uses it.
        initBroadCast();
        // Teachers get userFragmentT, everyone else userFragmentS, replacing whatever fl_content
        // held.
        if (appLike.isTeacher()) {
            f = new userFragmentT();
        } else {
            f = new userFragmentS();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_content, f)
                .commit();

        return view;
    }

    public void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("teacher_msg".equals(action)) {//老师消息
                    remind.setVisibility(View.VISIBLE);
                } else if ("upload_header_succ".equals(action)) {
                    // The new path is saved into the stored login info first, so onCreateView
                    // shows the same avatar next time.
                    String imagePath = intent.getStringExtra("data");
                    saveHeaderUrl(imagePath);
                    UrlImageViewHelper.setUrlDrawable(user_img, Res.getRealImgUrl(imagePath));
                    ToastUtil.showShort(mContext, R.string.update_succ);
                } else if ("upload_header_fail".equals(action)) {
                    ToastUtil.showNetErrorShort(mContext);
                } else if ("updata_user_info".equals(action)) {
                    if (isHiden)
                        return;
                    // A missing modifyType reads as -1, which saveNameInfo ignores; only 0 updates
                    // the stored name.
                    int modifyType = intent.getIntExtra("modifyType", -1);
                    String modifyInfo = intent.getStringExtra("modifyInfo");
                    ToastUtil.showShort(mContext, getString(R.string.update_succ));
                    saveNameInfo(modifyType, modifyInfo);
                } else if ("updata_user_info_fail".equals(action)) {
                    if (isHiden)
                        return;
                    ToastUtil.showShort(mContext, getString(R.string.updata_error));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("teacher_msg");
        filter.addAction("upload_header_succ");
        filter.addAction("upload_header_fail");
        filter.addAction("updata_user_info");
        filter.addAction("updata_user_info_fail");
        // On API 33 and later the receiver is registered as not exported; earlier versions require
        // senders to hold DataService.BROADCAST_PERMISSION instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Changes the avatar on the entity from appLike and re-serialises the whole entity with Gson,
     * so the rest of the login info is kept.
     */
    public void saveHeaderUrl(String url) {
        TeacherInfoEntity info = appLike.getTeaLoginInfo();
        info.getObj().setAvatarUrl(url);
        appLike.saveLoginInfo(new Gson().toJson(info));
    }

    /**
     * Only type 0 is handled, the type updateUserName(String) sends; for example modifyType 0 with
     * "Ann" stores the name "Ann", while any other type leaves the stored info unchanged.
     */
    public void saveNameInfo(int modifyType, String modifyInfo) {
        if (modifyType == 0) {
            TeacherInfoEntity info = appLike.getTeaLoginInfo();
            info.getObj().setName(modifyInfo);
            appLike.saveLoginInfo(new Gson().toJson(info));
        }
    }

    /**
     * Sends the text with type 0; the saved name changes only when the receiver gets
     * updata_user_info, not here.
     */
    private void updateUserName(String modifyInfo) {
        DataService.getService().updataUserInfo(appLike.getToken(), modifyInfo, 0);
    }

    /**
     * true locks the field and sends its text; false unlocks it, puts the cursor at the end and
     * shows the keyboard. The edit icon switches to match each state.
     */
    private void updateUserName(boolean done) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (done){
            user_name.setEllipsize(TextUtils.TruncateAt.END);
            ib_edit.setImageResource(R.drawable.icon_edit);
            user_name.setKeyListener(null);
            user_name.setCursorVisible(false);
            inputManager.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
            updateUserName(user_name.getText().toString());
        } else {
            user_name.setEllipsize(null);
            ib_edit.setImageResource(R.drawable.icon_edit_ok);
            // The tag holds the key listener saved in onCreateView before it was removed.
            user_name.setKeyListener((KeyListener) user_name.getTag());
            user_name.requestFocus();
            user_name.setCursorVisible(true);
            user_name.setSelection(user_name.length());
            inputManager.showSoftInput(user_name, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        int id = v.getId();
        switch (id) {
            case R.id.ll_user_exit:
                final confirmDialog dialog = new confirmDialog(getActivity(),
                        R.string.exit_dialog_title, R.string.exit_dialog_content,
                        R.string.ok, R.string.cancel);
                dialog.show();
                dialog.setOnClickListener(new confirmDialog.OnClickListener() {

                    @Override
                    public void onOk(confirmDialog dialog) {
                        // Logout unbinds the device for the current token, clears the stored
                        // password hash and last organisation id, then opens Login and finishes
                        // this activity.
                        DataService.getService().unBindDevice(appLike.getToken());
                        appLike.setPwdMd5("");
                        appLike.setLastLoginOrgid(-1);
                        startActivity(new Intent(getActivity(), Login.class));
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel(confirmDialog dialog) {
                        dialog.dismiss();
                    }
                });

                break;
            case R.id.msg_teacher:
                // Hides the marker and clears the stored flag so onCreateView does not show it
                // again.
                if (remind.getVisibility() == View.VISIBLE) {
                    remind.setVisibility(View.INVISIBLE);
                }
                appLike.setShowNews("teacher_msg", false);
                // fragmentContainer is told by extras which content to host and to omit its title
                // bar.
                Intent intent = new Intent(getActivity(), fragmentContainer.class);
                intent.putExtra("fragment_content", "teacher_msg");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
            // For example, while read-only the listener is null, so false is passed and editing
            // starts; the next tap passes true and saves.
            case R.id.ib_edit:
                // editing is active when the key listener is set
                updateUserName(user_name.getKeyListener() != null);
                break;
            case R.id.user_img:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(getResources().getStringArray(R.array.photo_menu), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 of the photo menu picks from the gallery and 1 uses the camera,
                        // both clipped to a single picture; any other index only closes the
                        // dialog.
                        if (which == 0) {
                            mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                            mPictureProcess.setClip(true);
                            mPictureProcess.setMaxPictureCount(1);
                            mPictureProcess.execute(mPicturePickListener);
                        } else if (which == 1) {
                            mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                            mPictureProcess.setClip(true);
                            mPictureProcess.setMaxPictureCount(1);
                            mPictureProcess.execute(mPicturePickListener);
                        }
                        dialog.dismiss();
                    }
                });

                builder.show();
                break;
            default:
                break;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiden = hidden;
    }

    @Override
    public String getName() {
        // Display name of this page.
        return "我的";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the same context used in initBroadCast.
        mContext.unregisterReceiver(receiver);
    }
}
