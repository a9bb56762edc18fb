/*
 * Student profile panel shown inside userFragmentHT, where each row opens another screen. Most
 * rows start fragmentContainer with a "fragment_content" key plus a title or a no_title_bar extra.
 * The account row starts SSActivity, and the class row uses fragmentContainer.build with a
 * fragment class. Rows are hidden by appLike flags once, when the view is created.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.SSActivity;
import com.briretix.student.lib.activity.fragmentContainer;

import org.apache.log4j.Logger;

public class userFragmentS extends BaseFragment implements View.OnClickListener {
    Logger logger= Logger.getLogger(userFragmentS.class);
    View view;
    public static String ACTION_SHOW_NEWS_MSG = "action_show_news_msg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_s, container, false);
        //我的订单
        view.findViewById(R.id.rl_order).setOnClickListener(this);
        //我的收藏
        view.findViewById(R.id.rl_collection).setOnClickListener(this);
        //我的周卷
        view.findViewById(R.id.rl_weekpaper).setOnClickListener(this);
        //最近浏览
        view.findViewById(R.id.rl_recent_browse).setOnClickListener(this);
        //我的班级
        view.findViewById(R.id.rl_my_class).setOnClickListener(this);
        //我的优惠券
        view.findViewById(R.id.rl_coupon).setOnClickListener(this);
        //我的账户
        view.findViewById(R.id.rl_acount).setOnClickListener(this);
        //设置
        view.findViewById(R.id.rl_set).setOnClickListener(this);
        // The account row appears only when isShowSS() is true.
        if (!appLike.isShowSS()){
            view.findViewById(R.id.rl_acount).setVisibility(View.GONE);
        }

        // With the mall disabled, both order and coupon rows are hidden; otherwise only
        // getEnableCoupon() decides whether the coupon row shows.
        if (appLike.isDisableMall()){
            view.findViewById(R.id.rl_order).setVisibility(View.GONE);
            view.findViewById(R.id.rl_coupon).setVisibility(View.GONE);
        } else{
            if (!appLike.getEnableCoupon()){
                view.findViewById(R.id.rl_coupon).setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One intent serves every row, and each case adds its own extras; the account and class
        // cases start their own intents instead.
        Intent intent = new Intent(getActivity(), fragmentContainer.class);
        switch (id) {
            case R.id.rl_order:
                intent.putExtra("title", getString(R.string.complete_order));
                intent.putExtra("fragment_content", "my_order");
                startActivity(intent);
                break;
            case R.id.rl_collection:
                intent.putExtra("title", getString(R.string.collection));
                intent.putExtra("fragment_content", "my_collection");
                startActivity(intent);
                break;
            case R.id.rl_weekpaper:
                // The week paper screen opens without a title bar, so no title extra is passed.
                intent.putExtra("fragment_content", "my_week_paper");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
            case R.id.rl_recent_browse:
                intent.putExtra("title", getString(R.string.recent_browse));
                intent.putExtra("fragment_content", "recent_browse");
                startActivity(intent);
                break;
            case R.id.rl_acount:
                startActivity(new Intent(getActivity(),SSActivity.class));
                break;
            case R.id.rl_set:
                intent.putExtra("title", getString(R.string.setting));
                intent.putExtra("fragment_content", "setting_student");
                startActivity(intent);
                break;
            case R.id.rl_my_class:
                // This screen is named by its fragment class instead of a "fragment_content" key.
                fragmentContainer.build(getActivity())
                        .putExtra("fragment_content_class", myClassFragment.class)
                        .putExtra("no_title_bar", true)
                        .start();
                break;
            case R.id.rl_coupon:
                intent.putExtra("title", getString(R.string.coupon));
                intent.putExtra("fragment_content", "coupon");
                startActivity(intent);
                break;
            default:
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
}
