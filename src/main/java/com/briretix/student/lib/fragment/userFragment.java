/*
 * Shows the account header: avatar, a name cut to five characters, login name, score and days left
 * before expiry, with a child fragment under it chosen by whether the user is a teacher. Its
 * values come from the login info held by appLike. A receiver registered in onCreateView and
 * removed in onDestroyView updates the score from user-info broadcasts and shows the news badge.
 * The static stu_score keeps the last positive score from those broadcasts, and setHeader shows it
 * in place of the login value. Taps open fragmentContainer with a title and a content key.
 */
package com.briretix.student.lib.fragment;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BaseActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.model.StudentInfoEntity;
import com.briretix.student.lib.model.UserInfoStuEntity;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class userFragment extends BaseFragment implements View.OnClickListener {

    public static final String ACTION_SHOW_NEWS_MSG = "action_show_news_msg";
    TextView user_name,user_id,validTime,user_score;
    ImageView user_img;
    /**
     * Static, so it is shared by every instance and outlives this fragment; 0 means no positive
     * score has arrived by broadcast.
     */
    public static long stu_score;
    LinearLayout user_score_layout;
    ImageView imageRemind;
    View view;
    Context mContext;
    Logger logger = Logger.getLogger(userFragment.class);
    private BroadcastReceiver receiver;
    /**
     * Not read or written anywhere in this class.
     */
    boolean isNeedGotoCoupon = false;
    public static final int TEMPORARY_ACCOUNT = 0;//0临时 1 正式 2 补全
    public static final int FORMAL_ACCOUNT = 1;//1 正式
    public static final int FULL_ACCOUNT = 2;//2 补全

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // Set to null once removed, so a second onDestroyView does not unregister the receiver
            // again.
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ((BaseActivity)getActivity()).setListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on resume so the avatar and score reflect any value stored in stu_score since
        // the view was created.
        setHeader();

        String name = appLike.getStuLoginInfo().getObj().getName();

        // Names of six or more characters are cut to the first five; a seven-character name shows
        // five, and a five-character name shows in full.
        if (name.length() >= 6 ) {
            String name_five = name.substring(0, 5);
            user_name.setText(name_five);
        }else {
            user_name.setText(name);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_user, container, false);

        mContext = getActivity();

        // The receiver is registered before the views exist, and it uses imageRemind and the score
        // views, which initView sets on the next line.
        initBroadCast();

        initView();

        setValidTime();


        setHeader();

        beginTransaction();


        return view;
    }

    private void initView() {
        user_img = (ImageView) view.findViewById(R.id.user_img);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_id = (TextView) view.findViewById(R.id.user_id);
        validTime = (TextView) view.findViewById(R.id.valid_time);
        user_score_layout = (LinearLayout)view.findViewById(R.id.user_score_layout);
        user_score = (TextView) view.findViewById(R.id.user_score);
        imageRemind = (ImageView) view.findViewById(R.id.image_remind);

        view.findViewById(R.id.stu_message_bt).setOnClickListener(this);
        user_img.setOnClickListener(this);
        view.findViewById(R.id.user_score_layout).setOnClickListener(this);
        // The badge stays visible until the message button clears the stored flag.
        if (appLike.getShowNews(ACTION_SHOW_NEWS_MSG)){
            imageRemind.setVisibility(View.VISIBLE);
        }
        user_id.setText(appLike.getUserLoginName());
    }

    private void setHeader() {
        String headerUrl = Res.getRealImgUrl(appLike.getStuLoginInfo().getObj().getAvatarUrl());

        // Fallback image drawn from the user's name, shown while the avatar URL loads or if it
        // cannot be loaded.
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), ImageUtil.createTextImage(appLike.getName()));
        UrlImageViewHelper.setUrlDrawable(user_img,headerUrl,drawable);
        long score = appLike.getStuLoginInfo().getObj().getScore();
        // The score row is shown only when the login info holds a positive score; otherwise it is
        // left as it is.
        if (score > 0 ) {
            user_score_layout.setVisibility(View.VISIBLE);
            if (stu_score==0){
                user_score.setText(String.valueOf(score));
            } else {
                user_score.setText(String.valueOf(stu_score));
            }
        }
    }

    private void beginTransaction() {
        BaseFragment fragment;
        if (appLike.isTeacher()){
            fragment = new userFragmentT();
        }else {
            fragment = new userFragmentS();
        }
        FragmentTransaction transaction;
        // Child fragment managers exist from API 17; below that, the child goes into the
        // activity's own manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            transaction = getChildFragmentManager().beginTransaction();
        } else {
            transaction = getFragmentManager().beginTransaction();
        }
        // replace puts the new child in place of whatever fl_content already holds, so each new
        // view gets one fresh child.
        transaction.replace(R.id.fl_content,fragment).commit();
    }


    private void setValidTime(){
        StudentInfoEntity entity = appLike.getStuLoginInfo();
        // Only temporary and completed accounts with a nonzero expiry date show the notice; formal
        // accounts never do.
        if (entity.getObj() != null && entity.getObj().getExpire_date() != 0
                && (entity.getObj().getFormalFlag() == TEMPORARY_ACCOUNT
                || entity.getObj().getFormalFlag() == FULL_ACCOUNT) ) {
            long time = (entity.getObj().getExpire_date()-System.currentTimeMillis());
            Integer validDay;
            if (time > 0) {
                // Whole days left plus one, so any part of a day counts; 36 hours left gives 1 + 1
                // = 2, and an expiry time already passed gives 0.
                validDay = (int) (time/1000/60/60/24) + 1;
            } else {
                validDay = 0;
            }
            // The notice appears only from 1 to 90 days, and the two spaces on each side pad the
            // text inside its label.
            if (validDay > 0 && validDay <= 90) {
                validTime.setVisibility(View.VISIBLE);
                validTime.setText("  " + mContext.getString(R.string.valid_time, validDay) + "  ");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One intent serves every case, and each branch adds its own extras; taps on any other
        // view build it but do not start it.
        Intent intent = new Intent(getActivity(),fragmentContainer.class);
        switch (v.getId()){
            case R.id.stu_message_bt:
                appLike.setShowNews(ACTION_SHOW_NEWS_MSG,false);
                // INVISIBLE rather than GONE, so the badge's space in the layout is kept.
                imageRemind.setVisibility(View.INVISIBLE);

                intent.putExtra("title", getString(R.string.message));
                intent.putExtra("fragment_content", "msg");
                startActivity(intent);
                break;
            case R.id.user_img:
                intent.putExtra("title", getString(R.string.user_info));
                intent.putExtra("no_title_bar", true);
                intent.putExtra("fragment_content", "user_info");
                startActivity(intent);
                break;
            case R.id.user_score_layout:
                intent.putExtra("title", getString(R.string.credit_record));
                intent.putExtra("fragment_content", "user_score_record");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initBroadCast(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_user_info".equals(action)){
                    String resp = intent.getStringExtra("get_user_info");
                    // The response JSON arrives as a string extra under the same key as the
                    // action.
                    responseData(resp);
                } else if (ACTION_SHOW_NEWS_MSG.equals(action)){
                    imageRemind.setVisibility(View.VISIBLE);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_user_info");
        intentFilter.addAction(ACTION_SHOW_NEWS_MSG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver,intentFilter);
        }
    }

    /**
     * Code 0 reads obj into UserInfoStuEntity and passes its score to showScore; any other code
     * shows a network error toast. A missing obj or JSON that cannot be parsed throws
     * JSONException, which is only logged.
     */
    private void responseData(String resp) {

        try {
            JSONObject jsonObject = new JSONObject(resp);
            int code = jsonObject.optInt("code",-1);
            if (code == 0){
                JSONObject jsonRoot = jsonObject.getJSONObject("obj");
                Gson gson = new Gson();
                UserInfoStuEntity info = gson.fromJson(jsonRoot.toString(),UserInfoStuEntity.class);
                long score = info.getScore();
                showScore(score);
            }else {
                ToastUtil.showShort(mContext,getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showScore(long score) {
        Log.e("分数", "--" + score);
        // A zero or negative score leaves both the shown value and stu_score unchanged.
        if (score > 0){
            stu_score = score;
            user_score_layout.setVisibility(View.VISIBLE);
            user_score.setText(String.valueOf(score));
        }
    }

    @Override
    public String getName() {
        return "我的";
    }
}
