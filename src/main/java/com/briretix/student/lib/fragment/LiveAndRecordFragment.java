/*
 * Tab screen that switches between a live-class child fragment and a recorded-lesson child
 * fragment inside rl_container_live, with an indicator view under each tab.
 * StudyCenterActivity.label picks the first tab: 0 or 1 opens live, 2 opens record, and any other
 * value adds no child. Children are created on their first use and then hidden or shown rather
 * than replaced. From API 17 the child fragment manager is used; older versions use the fragment
 * manager.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.fragmentContainer;

/**
 * 直播回看主页面
 */

public class LiveAndRecordFragment extends BaseFragment implements View.OnClickListener{

    LinearLayout ll_liveclass, ll_record;
    TextView liveclassTv, recordTv;
    View view_liveclass, view_record;
    RelativeLayout selectRl;
    ImageView live_calendar,live_back;
    Context mContext;

    /**
     * Both stay null until their tab is first opened; onClick checks for null before creating one.
     */
    LiveClassFragment liveClassFragment;
    RecordFragment recordFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_and_record_layout, container ,false);
        mContext = getActivity();
        initView(view);

        if (StudyCenterActivity.label == 0 || StudyCenterActivity.label == 1) {
            //直播
            initLive();
        } else if (StudyCenterActivity.label == 2) {
            //回看
            view_record.setVisibility(View.VISIBLE);
            // Moves the indicator to the record tab, since this start path skips the live branch.
            view_liveclass.setVisibility(View.INVISIBLE);
            initRecord();
        }
        return view;
    }

    private void initView(View view){
        liveclassTv = (TextView) view.findViewById(R.id.liveclass_tv);
        recordTv = (TextView) view.findViewById(R.id.record_tv);

        ll_liveclass = (LinearLayout) view.findViewById(R.id.ll_liveclass);
        ll_record = (LinearLayout) view.findViewById(R.id.ll_record);

        view_liveclass = view.findViewById(R.id.liveclass_tab);
        view_record = view.findViewById(R.id.record_tab);

        selectRl = (RelativeLayout) view.findViewById(R.id.rl_select);

        ll_liveclass.setOnClickListener(this);
        ll_record.setOnClickListener(this);

        // When recording is disabled the tab row is hidden, so only the first tab can be reached.
        if (appLike.getDisableRecordS()){
            selectRl.setVisibility(View.GONE);
        }

        live_calendar = (ImageView) view.findViewById(R.id.live_calendar);
        live_back = (ImageView) view.findViewById(R.id.live_back) ;
        live_calendar.setOnClickListener(this);
        live_back.setOnClickListener(this);

    }
    private void initRecord() {
        recordFragment = new RecordFragment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // A fragment left under the same tag is removed first, so the container never holds
            // two record fragments.
            Fragment fragment = (Fragment) getChildFragmentManager().findFragmentByTag("recordFragmentTag");
            if (fragment != null){
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
            // Each step is its own committed transaction. Commits run later in order, so remove,
            // add and show apply in that sequence.
            getChildFragmentManager().beginTransaction().add(R.id.rl_container_live,recordFragment,"recordFragmentTag").commit();

            getChildFragmentManager().beginTransaction().show(recordFragment).commit();

        }else {
            Fragment fragment = (Fragment) getFragmentManager().findFragmentByTag("recordFragmentTag");
            if (fragment != null){
                getFragmentManager().beginTransaction().remove(fragment).commit();
            }
            getFragmentManager().beginTransaction().add(R.id.rl_container_live,recordFragment,"recordFragmentTag").commit();

            getFragmentManager().beginTransaction().show(recordFragment).commit();
        }

    }
    private void initLive() {
        liveClassFragment = new LiveClassFragment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Same tag cleanup as in initRecord, so only one live fragment is in the container.
            Fragment fragment = (Fragment) getChildFragmentManager().findFragmentByTag("liveClassFragmentTag");
            if (fragment != null){
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
            getChildFragmentManager().beginTransaction().add(R.id.rl_container_live,liveClassFragment,"liveClassFragmentTag").commit();

            getChildFragmentManager().beginTransaction().show(liveClassFragment).commit();
        }else {
            Fragment fragment = (Fragment) getFragmentManager().findFragmentByTag("liveClassFragmentTag");
            if (fragment != null){
                getFragmentManager().beginTransaction().remove(fragment).commit();
            }
            getFragmentManager().beginTransaction().add(R.id.rl_container_live,liveClassFragment,"liveClassFragmentTag").commit();

            getFragmentManager().beginTransaction().show(liveClassFragment).commit();
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.live_calendar :
                Intent intent = new Intent(getActivity(), fragmentContainer.class);
                // Opens the schedule screen in fragmentContainer with the calendar title.
                intent.putExtra("fragment_content", "my_schedule");
                intent.putExtra("title", getString(R.string.schdule_calendar));
                startActivity(intent);
                break;
            case R.id.live_back:
                // Closes the hosting activity rather than popping a fragment.
                getActivity().finish();
                break;
            case R.id.ll_liveclass:
                // Reached when the screen started on the record tab, so the live fragment is
                // created on first use.
                if (liveClassFragment == null) {
                    initLive();
                }
                if (view_liveclass.getVisibility() != View.VISIBLE) {
                    view_record.setVisibility(View.INVISIBLE);
                    view_liveclass.setVisibility(View.VISIBLE);
                }
                // Record is hidden and live shown only while record is visible; if record was
                // never created there is nothing to switch.
                if (recordFragment != null && !recordFragment.isHidden()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        getChildFragmentManager().beginTransaction().hide(recordFragment).commit();
                        getChildFragmentManager().beginTransaction().show(liveClassFragment).commit();
                    }else {
                        getFragmentManager().beginTransaction().hide(recordFragment).commit();
                        getFragmentManager().beginTransaction().show(liveClassFragment).commit();
                    }
                }

                break;
            case R.id.ll_record:
                if (view_record.getVisibility() != View.VISIBLE) {
                    view_record.setVisibility(View.VISIBLE);
                    view_liveclass.setVisibility(View.INVISIBLE);
                }
                // Live is hidden before record is shown or created, so the two never show
                // together.
                if (liveClassFragment != null && !liveClassFragment.isHidden()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        getChildFragmentManager().beginTransaction().hide(liveClassFragment).commit();
                    }else {
                        getFragmentManager().beginTransaction().hide(liveClassFragment).commit();
                    }
                }
                // initRecord commits its add and show later, so the new fragment is not yet hidden
                // and the branch below adds no extra show.
                if (recordFragment == null) {
                    initRecord();
                }
                // Shows a record fragment hidden by an earlier live-tab click.
                if (recordFragment.isHidden()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        getChildFragmentManager().beginTransaction().show(recordFragment).commit();
                    }else {
                        getFragmentManager().beginTransaction().show(recordFragment).commit();
                    }
                }
                break;
            default:
                break;

        }
    }



}
