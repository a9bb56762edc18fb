/*
 * Gives its subclasses a shared `AppLike` handle, fetched in `onCreate`, and reports page
 * start/end and resume/pause to the Umeng analytics agent. The reporting only happens for
 * subclasses whose `getName` returns a non-null page name.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.briretix.student.lib.AppLike;
import com.taobao.accs.ACCSManager;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment{
	AppLike appLike;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLike=AppLike.getAppLike();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default `getName` returns null, so subclasses that do not override it skip analytics
        // entirely.
        if (getName() == null) {
            return;
        }
        MobclickAgent.onPageStart(getName());
        MobclickAgent.onResume(ACCSManager.mContext);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (getName() == null) {
            return;
        }
        MobclickAgent.onPageEnd(getName());
        MobclickAgent.onPause(ACCSManager.mContext);
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();

    }
    @Override
    public void startActivity(Intent intent){
        // Delegates to the host activity, so this fails if the fragment is detached and
        // `getActivity()` is null.
        getActivity().startActivity(intent);
    }

    public String getName() {
        return null;
    }



}
