/*
 * Shows a class invitation with the group code from the arguments and a line naming the app. When
 * the save button is pressed, it saves a screenshot of the screen to the gallery. The save button
 * is hidden during the capture so it does not appear in the image, and the picture is named after
 * the group.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.AppUtil;
import com.briretix.student.lib.view.MyToast;
import com.briretix.util.Image;
import com.briretix.util.Permission;

import org.apache.log4j.Logger;

public class inviteFragment extends BaseFragment implements View.OnClickListener {
    TextView inviteTv;
    View view;
    Context context;


    String groupName;

    Logger logger = Logger.getLogger(inviteFragment.class);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already stored the same activity context; either one lets setInviteOem use
        // it in onCreateView.
        context = getActivity();

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        logger.debug(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView");



        view = inflater.inflate(R.layout.fragment_invite, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        inviteTv = (TextView) view.findViewById(R.id.tv_invite_student);
        setInviteOem();

        TextView groupCode = (TextView) view.findViewById(R.id.group_code);
        groupCode.setText(this.getArguments().getString("group_code"));

        groupName = this.getArguments().getString("group_name");
        return view;
    }


    public void setInviteOem() {
        // The app's display name for this package fills the placeholder in the invite_student
        // string.
        String version = AppUtil.getAppName(context, context.getPackageName() );
        inviteTv.setText(context.getResources().getString(R.string.invite_student, version));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the drawing cache of the view's root and copies it into a new Bitmap before the cache
     * is turned off, because turning it off releases the cached image.
     */
    public static Bitmap getScreenShot(View view) {
        View screenview = view.getRootView();
        screenview.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(screenview.getDrawingCache());
        screenview.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.save) {
            // Without storage permission nothing is saved and the button stays visible.
            if (!Permission.checkAndRequestExternalStorage(getActivity())) {
                return;
            }
            // Hidden first so the captured image shows only the invitation.
            view.findViewById(R.id.save).setVisibility(View.GONE);

            View content = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            Bitmap bitmap = getScreenShot(content);
            // The file name is the group name plus ".png"; a missing group_name argument gives
            // "null.png" through string concatenation.
            if(Image.saveToGallery(context, bitmap, groupName + ".png")) {
                MyToast.makeText(getActivity(), R.string.group_invite_save_succ, Toast.LENGTH_LONG).show();
            } else {
                MyToast.makeText(getActivity(), R.string.group_invite_save_fail, Toast.LENGTH_LONG).show();
            }

            // Restored whether or not saving succeeded.
            view.findViewById(R.id.save).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getName() {
        return "邀请学生";
    }


}
