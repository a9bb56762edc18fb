/*
 * Student settings screen. Most rows open the fragmentContainer activity with extras that name
 * which page it should show. One row clears the external cache, and another logs out after a
 * confirmation dialog. The eye-protect status label is refreshed in onResume, so it picks up any
 * change made on the separate eye-protect page once the user comes back. Logout unbinds the
 * device, clears the saved password hash and last organisation id, broadcasts "destroy_main",
 * opens Login and finishes this activity.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.DataCleanManager;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.confirmDialog;

import org.apache.log4j.Logger;

public class SettingStuFragment extends BaseFragment implements View.OnClickListener {
    Logger logger = Logger.getLogger(SettingStuFragment.class);
    Context mContext;
    TextView tv_eye_protect_status;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_stu_layout, container, false);
        mContext = this.getActivity();
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the global eye-protect flag on every resume and shows the open or closed text to
        // match.
        String content = AppLike.EyeProtect.getOpen() ? "打开" : "关闭";
        tv_eye_protect_status.setText(content);
    }

    public void initView(View v) {
        v.findViewById(R.id.modify_rl).setOnClickListener(this);
        v.findViewById(R.id.clear_rl).setOnClickListener(this);
        v.findViewById(R.id.privacy_rl).setOnClickListener(this);
        v.findViewById(R.id.loginout_rl).setOnClickListener(this);
        v.findViewById(R.id.verison_rl).setOnClickListener(this);
        v.findViewById(R.id.eye_protect_rl).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.version_tv)).setText("4.66.012");

        // Kept as a field so onResume can update it. This means onResume depends on onCreateView
        // having run first.
        tv_eye_protect_status = (TextView) v.findViewById(R.id.tv_eye_protect_status);

    }

    @Override
    public void onClick(View v) {

        // A single intent is built for every click. The cache-clear and logout rows never use it.
        Intent intent = new Intent(getActivity(),
                fragmentContainer.class);
        switch (v.getId()) {
            case R.id.modify_rl:
                intent.putExtra("title", getString(R.string.modify_pwd));
                // Only the password page asks the container to hide its title bar. The other pages
                // pass just a title and a content key.
                intent.putExtra("no_title_bar", true);
                // "fragment_content" is the key the container reads to choose which page to show.
                intent.putExtra("fragment_content", "modify_pwd_student");
                startActivity(intent);
                break;
            case R.id.clear_rl:

                // Only the external cache directory is cleaned here. The toast is shown straight
                // after the call returns.
                DataCleanManager.cleanExternalCache(mContext);
                ToastUtil.showShort(mContext, R.string.clean_cache_over);
                break;
            case R.id.privacy_rl:
                intent.putExtra("title", getString(R.string.privacy));
                intent.putExtra("fragment_content", "privacy");
                startActivity(intent);
                break;
            case R.id.loginout_rl:
                loginOut();
                break;
            case R.id.verison_rl:
                intent.putExtra("title", getString(R.string.version_info));
                intent.putExtra("fragment_content", "about");
                startActivity(intent);
                break;
            case R.id.eye_protect_rl:
                intent.putExtra("title", getString(R.string.eye_protect));
                intent.putExtra("fragment_content", "eye_protect");
                startActivity(intent);
                break;
        }
    }

    private void loginOut() {
        confirmDialog confrimdialog = new confirmDialog(getActivity(),
                R.string.exit_dialog_title, R.string.exit_dialog_content,
                R.string.ok, R.string.cancel);
        // The dialog is shown before its listener is attached. The listener is set right away on
        // the same thread, before any button press can be handled.
        confrimdialog.show();
        confrimdialog.setOnClickListener(new confirmDialog.OnClickListener() {

            @Override
            public void onOk(final confirmDialog dialog) {
                // The unbind request is sent with the current token before the local credentials
                // are cleared.
                DataService.getService().unBindDevice(
                        appLike.getToken());
                // An empty password hash and an organisation id of -1 together mark that no saved
                // login is left.
                appLike.setPwdMd5("");
                appLike.setLastLoginOrgid(-1);
                // Tells any receiver of "destroy_main" to close, so the user cannot go back into
                // the logged-in screens from Login.
                mContext.sendBroadcast(new Intent("destroy_main"));
                startActivity(new Intent(getActivity(), Login.class));
                getActivity().finish();
            }

            @Override
            public void onCancel(confirmDialog dialog) {
                // Cancel only dismisses the dialog and leaves all login state as it is.
                dialog.dismiss();
            }
        });
    }
}
