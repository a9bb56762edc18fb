/*
 * Shows the logged-in student's profile from the cached login info held by appLike and lets the
 * user change it. Name, phone, email, school and address edits open fragmentContainer, the grade
 * is chosen on an in-page wheel picker, and the avatar comes from the camera or gallery through
 * PictureProcess. Every network call goes through DataService, and its results come back as
 * broadcasts to the receiver registered in onCreateView and unregistered in onDestroyView.
 * Successful grade and avatar changes are written into the cached login entity and saved back as
 * Gson JSON, which onResume reads again to refresh the labels.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BaseActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.model.StudentInfoEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.CircleImage;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action codes passed to DataService.updataUserInfo. Only MODIFY_GRADE is sent from this
     * class.
     */
    public static final int MODIFY_NAME = 0;
    public static final int MODIFY_EMAIL = 1;
    public static final int MODIFY_SCHOOL = 2;
    public static final int MODIFY_MOBILE = 3;
    public static final int MODIFY_GRADE = 4;
    public static final int MODIFY_PASSWORD = 5;
    public static final int MODIFY_CITY = 6;

    Context mContext;
    /**
     * Grade title taken from the profile string in onResume. parseGradeInfo uses it to preselect
     * the picker row.
     */
    String grade;
    /**
     * Parallel lists: index i of gradeList is the title for the id at index i of gradeIdList. Both
     * stay null until a get_org_grade broadcast is parsed.
     */
    ArrayList<String> gradeList;
    ArrayList<Integer> gradeIdList;

    TextView userName;
    TextView userAccount;
    TextView userGrade;
    TextView userPhone;
    TextView userEmail;
    TextView userSchool;
    TextView userAddress;
    CircleImage headerImage;

    WheelPicker wheelPicker;
    RelativeLayout rlPicker;
    PictureProcess mPictureProcess;
    BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initView binds the rows, starts the avatar load and sends the grade request. The
        // receiver that handles the reply is registered right after it.
        final View view = inflater.inflate(R.layout.user_info_layout, container, false);
        mContext = getActivity();

        initView(view);
        initBroadCast();
        initPicProcess();
        return view;
    }

    /**
     * Routes DataService results to the UI by broadcast action. The same receiver instance must
     * later be passed to unregisterReceiver.
     */
    public void initBroadCast () {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("upload_header_succ".equals(action)) {
                    String data = intent.getStringExtra("data");
                    // The new avatar value is persisted first, so a later loadHeader or relaunch
                    // sees it.
                    saveHeaderUrl(data);

                    UrlImageViewHelper.setUrlDrawable(headerImage, Res.getRealImgUrl(data));
                    ToastUtil.showShort(mContext, R.string.update_succ);
                } else if("upload_header_fail".equals(action)
                        || "get_org_grade_fail".equals(action)) {
                    ToastUtil.showNetErrorShort(mContext);
                } else if ("get_org_grade".equals(action)) {
                    // Rebuilds the grade lists and picker from the returned JSON string.
                    parseGradeInfo(intent.getStringExtra("orgGrade"));

                } else if ("updata_stu_grade".equals(action)) {
                    String modifyInfo = intent.getStringExtra("modifyInfo");
                    // Maps the returned grade id back to its title. For example, with gradeIdList
                    // [10, 12] and modifyInfo "12", indexOf gives 1 and gradeList.get(1) is shown.
                    // It is then saved as the profile "title;12", which onResume splits at ';'.
                    int grade = gradeIdList.indexOf(Integer.parseInt(modifyInfo));
                    userGrade.setText(gradeList.get(grade));
                    saveInfo(gradeList.get(grade) + ";" + modifyInfo );
                    ToastUtil.showShort(mContext, R.string.update_succ);
                } else if ("updata_stu_grade_fail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.update_err);
                }
            }
        };
        // The filter lists exactly the six actions that onReceive handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_header_succ");
        filter.addAction("upload_header_fail");
        filter.addAction("get_org_grade");
        filter.addAction("get_org_grade_fail");
        filter.addAction("updata_stu_grade");
        filter.addAction("updata_stu_grade_fail");
        mContext.registerReceiver(receiver, filter);
    }

    private void initPicProcess() {
        mPictureProcess = new PictureProcess(getActivity());
        mPictureProcess.setOrientation(1);
        ((BaseActivity) getActivity()).setListener(new BaseActivity.listener() {
            @Override
            public void onActivityResultIn(int requestCode, int resultCode, Intent data) {
                mPictureProcess.onProcessResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Binds every clickable row to onClick and caches the label views that onResume fills.
     */
    public void initView(View view) {
        view.findViewById(R.id.rl_header).setOnClickListener(this);
        view.findViewById(R.id.rl_user_name).setOnClickListener(this);
        view.findViewById(R.id.rl_user_account).setOnClickListener(this);
        view.findViewById(R.id.rl_user_grade).setOnClickListener(this);
        view.findViewById(R.id.rl_user_phone).setOnClickListener(this);
        view.findViewById(R.id.rl_user_email).setOnClickListener(this);
        view.findViewById(R.id.rl_user_school).setOnClickListener(this);
        view.findViewById(R.id.rl_user_address).setOnClickListener(this);
        view.findViewById(R.id.bt_back).setOnClickListener(this);

        userName = (TextView) view.findViewById(R.id.name_tv);
        userAccount = (TextView) view.findViewById(R.id.account_tv);
        userGrade = (TextView) view.findViewById(R.id.grade_tv);
        userPhone = (TextView) view.findViewById(R.id.phone_tv);
        userEmail = (TextView) view.findViewById(R.id.email_tv);
        userSchool = (TextView) view.findViewById(R.id.school_tv);
        userAddress = (TextView) view.findViewById(R.id.address_tv);

        headerImage = (CircleImage) view.findViewById(R.id.user_img);

        wheelPicker = (WheelPicker) view.findViewById(R.id.wheel_picker);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        rlPicker = (RelativeLayout) view.findViewById(R.id.rl_picker);
        wheelPicker.setIndicator(true);

        // Avatar and grade loading start once the views exist, because both results write into
        // those views.
        loadHeader();
        getGradeInfo();
    }

    public void loadHeader() {
        // The initials-style image built from the user's name is shown as a placeholder while the
        // avatar URL loads, and stays if the URL cannot be loaded.
        String headerUrl = appLike.getStuLoginInfo().getObj().getAvatarUrl();
        BitmapDrawable tempImg = new BitmapDrawable(mContext.getResources(), ImageUtil.createTextImage(appLike.getName()));
        UrlImageViewHelper.setUrlDrawable(headerImage, Res.getRealImgUrl(headerUrl), tempImg);
    }

    private void getGradeInfo() {
        // The reply arrives later as a get_org_grade or get_org_grade_fail broadcast.
        DataService.getService().getOrgGrade(appLike.getToken());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on every resume, so values changed on the fragmentContainer edit screens appear
        // when the user returns.
        StudentInfoEntity.ObjBean info = appLike.getStuLoginInfo().getObj();

        userName.setText(info.getName());
        userAccount.setText(info.getLoginName());
        if (!TextUtils.isEmpty(info.getProfile())) {
            // The profile is stored as "title;id", and only the title is shown. An empty profile
            // leaves grade and the label unchanged.
            grade = info.getProfile().split(";")[0];
            userGrade.setText(grade);
        }

        userPhone.setText(info.getMobile());
        userEmail.setText(info.getEmail());
        userSchool.setText(info.getSchool());
        userAddress.setText(info.getCity());

    }

    private void parseGradeInfo(String info) {
        gradeList = new ArrayList<>();
        gradeIdList = new ArrayList<>();

        try {
            JSONObject jo = new JSONObject(info);
            // A code of 0 means success. Any other code only shows a toast and leaves the lists
            // empty but non-null.
            if (0 == jo.getInt("code")) {
                JSONArray objInfo = jo.optJSONArray("obj");
                for (int i = 0; i < objInfo.length(); i++) {
                    JSONObject tempJo = (JSONObject) objInfo.get(i);
                    // Entries whose type is 0 are skipped. Entries with no type default to -1 and
                    // are kept.
                    if (tempJo.optInt("type", -1) != 0) {
                        gradeList.add(tempJo.getString("title"));
                        gradeIdList.add(tempJo.getInt("id"));
                    }
                }
                wheelPicker.setData(gradeList);

                // indexOf returns -1 when grade is null or not among the titles.
                wheelPicker.setSelectedItemPosition(gradeList.indexOf(grade));
            } else {
                ToastUtil.showShort(mContext, getString(R.string.get_grade_info_fail));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Built up front for the rows that open an edit screen. The other branches ignore it.
        Intent intent = new Intent(getActivity(), fragmentContainer.class);

        switch (v.getId()) {
            case R.id.rl_header:
                updataHeader();
                break;
            case R.id.rl_user_name:
                // Hides the open grade picker before leaving for the edit screen.
                if (rlPicker.getVisibility() == View.VISIBLE) {
                    rlPicker.setVisibility(View.GONE);
                }
                // Every field uses the same "modify_user_info" content, so the title string in
                // fragment_param_info is what tells the edit screen which field to change.
                intent.putExtra("fragment_param_info", getString(R.string.modify_username));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);

                break;
            // The account row is clickable but does nothing.
            case R.id.rl_user_account:
                break;
            case R.id.rl_user_grade:
                rlPicker.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_user_phone:
                if (rlPicker.getVisibility() == View.VISIBLE) {
                    rlPicker.setVisibility(View.GONE);
                }
                intent.putExtra("fragment_param_info", getString(R.string.modify_phone));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);

                break;
            case R.id.rl_user_email:
                if (rlPicker.getVisibility() == View.VISIBLE) {
                    rlPicker.setVisibility(View.GONE);
                }
                intent.putExtra("fragment_param_info", getString(R.string.modify_email));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);

                break;
            case R.id.rl_user_school:
                if (rlPicker.getVisibility() == View.VISIBLE) {
                    rlPicker.setVisibility(View.GONE);
                }
                intent.putExtra("fragment_param_info", getString(R.string.modify_school));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);

                break;
            case R.id.rl_user_address:
                // Unlike the other rows, address opens its screen only when the picker is hidden.
                // While the picker is shown, the tap is ignored and the picker stays open.
                if (rlPicker.getVisibility() != View.VISIBLE) {
                    intent.putExtra("fragment_param_info", getString(R.string.modify_address));
                    intent.putExtra("fragment_content", "modify_user_info");
                    intent.putExtra("no_title_bar", true);
                    startActivity(intent);
                }
                break;

            case R.id.bt_back:
                getActivity().finish();
                break;
            case R.id.cancel:
                rlPicker.setVisibility(View.GONE);
                break;
            case R.id.sure:
                int position = wheelPicker.getCurrentItemPosition();
                // Guards against pressing confirm before the grades arrive (null list) or with an
                // out-of-range wheel position. The picker closes either way.
                if (gradeIdList != null && position >= 0 && position < gradeIdList.size()) {
                    int gradeId = gradeIdList.get(position);
                    // Sends the grade id as text. The label changes only when the updata_stu_grade
                    // broadcast confirms it.
                    upDataUserInfo(gradeId + "", MODIFY_GRADE);
                }

                rlPicker.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Mutates the shared cached entity in place, then persists the whole entity as JSON.
     */
    public void saveInfo(String infoStr) {
        StudentInfoEntity studentInfoEntity = appLike.getStuLoginInfo();
        studentInfoEntity.getObj().setProfile(infoStr);
        Gson gson = new Gson();
        appLike.saveLoginInfo(gson.toJson(studentInfoEntity));
    }

    /**
     * Same persist path as saveInfo, but for the avatar field.
     */
    public void saveHeaderUrl(String url) {
        StudentInfoEntity studentInfoEntity = appLike.getStuLoginInfo();
        studentInfoEntity.getObj().setAvatarUrl(url);
        Gson gson = new Gson();
        appLike.saveLoginInfo(gson.toJson(studentInfoEntity));
    }

    /**
     * Both dialog options dismiss the dialog, then ask for one clipped picture from their source.
     * The pick result arrives in mPicturePickListener.
     */
    private void updataHeader() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogCustom);
        View layout = View.inflate(mContext, R.layout.upload_header_layout, null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        layout.findViewById(R.id.camera_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            }
        });

        layout.findViewById(R.id.gallery_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            }
        });
    }

    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(List<String> path) {
            // Only the first picked path is uploaded. The outcome returns as an upload_header_succ
            // or upload_header_fail broadcast.
            if (path == null || path.size() <= 0)
                return;
            DataService.getService().upLoadHeader(appLike.getToken(), path.get(0));
        }

        @Override
        public void onError(Exception e) {
            // Only camera-open failures are reported. The toast is posted through runOnUiThread
            // and skipped when the fragment has no activity.
            if(e instanceof CameraOpenException) {
                if(getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(getActivity(), R.string.err_open_camera, 0).show();
                    }
                });
            }
        }
    };

    /**
     * Result comes back as an updata_stu_grade or updata_stu_grade_fail broadcast.
     */
    private void upDataUserInfo(String modifyInfo, int actionType) {
        DataService.getService().updataUserInfo(appLike.getToken(), modifyInfo, actionType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in initBroadCast.
        mContext.unregisterReceiver(receiver);
    }
}
