/*
 * Teacher profile panel shown inside userFragmentHT. It shows the app version plus mobile, email
 * and school; the three contact fields are reloaded from stored login info on each resume, so
 * edits made on the screens opened here appear on return. Each row starts fragmentContainer with a
 * "fragment_content" key and a title or no_title_bar extra. Whether the phone row and the password
 * change are offered depends on appLike flags read in onCreateView.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.util.Version;

import org.apache.log4j.Logger;

public class userFragmentT extends BaseFragment implements View.OnClickListener{

    Logger logger= Logger.getLogger(userFragmentT.class);
    View view;
    /**
     * Found in onCreateView; onResume writes to phone, email and school, so it depends on the view
     * having been created first.
     */
    TextView version,phone,email,school;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each field is read from the stored login info at resume time, so a value saved while
        // another screen was open shows here.
        phone.setText(appLike.getTeaLoginInfo().getObj().getMobile());
        email.setText(appLike.getTeaLoginInfo().getObj().getEmail());
        school.setText(appLike.getTeaLoginInfo().getObj().getSchool());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_t, container, false);
        view.findViewById(R.id.ll_modify_pwd).setOnClickListener(this);
        view.findViewById(R.id.ll_email).setOnClickListener(this);
        view.findViewById(R.id.ll_user_about).setOnClickListener(this);
        view.findViewById(R.id.ll_my_week).setOnClickListener(this);
        view.findViewById(R.id.ll_class).setOnClickListener(this);
        LinearLayout v = (LinearLayout) view.findViewById(R.id.ll_phone);
        // The phone row is clickable only when getShowPhoneT() is true; otherwise it is removed
        // from the layout.
        if (appLike.getShowPhoneT()) {
            v.setOnClickListener(this);
        } else {
            v.setVisibility(View.GONE);
        }
        view.findViewById(R.id.ll_school).setOnClickListener(this);
        version = (TextView) view.findViewById(R.id.tv_version);
        phone=(TextView) view.findViewById(R.id.tv_phone);
        email=(TextView) view.findViewById(R.id.tv_email);
        school=(TextView) view.findViewById(R.id.tv_school);

        // The version is set once per view and not refreshed in onResume.
        version.setText(Version.getVersion(getActivity()));

        // password cannot be modified for remote logins
        if (!TextUtils.isEmpty(appLike.getRemoteLogin())) {
            // The arrow is hidden and a note is shown, and removing the listener makes tapping the
            // row do nothing.
            view.findViewById(R.id.pwd_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.pwd_no_modify).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_modify_pwd).setOnClickListener(null);
        }

        return view;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every case targets fragmentContainer and differs only in its extras.
        Intent intent = new Intent(getActivity(), fragmentContainer.class);
        switch (id) {
            case R.id.ll_modify_pwd:
                intent.putExtra("fragment_content", "modify_pwd");
                intent.putExtra("title", getString(R.string.modify_pwd));
                startActivity(intent);
                break;
            case R.id.ll_phone:
                intent.putExtra("fragment_content", "modify_phone");
                // The phone screen opens without a title bar, so no title extra is passed.
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
            case R.id.ll_email:
                intent.putExtra("fragment_content", "modify_email");
                intent.putExtra("title", getString(R.string.user_complete));
                startActivity(intent);
                break;
            case R.id.ll_user_about:
                intent.putExtra("title", getString(R.string.about));
                intent.putExtra("fragment_content", "about");
                startActivity(intent);
                break;
            case R.id.ll_my_week:
                intent.putExtra("no_title_bar", true);
                intent.putExtra("fragment_content", "my_week_paper");
                startActivity(intent);
                break;
            case R.id.ll_class:
                intent.putExtra("fragment_content", "my_class");
                intent.putExtra("title", getString(R.string.nb_student_new));
                startActivity(intent);
                break;
            case R.id.ll_school:
                intent.putExtra("fragment_content", "modify_school");
                intent.putExtra("title", getString(R.string.school_info));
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
