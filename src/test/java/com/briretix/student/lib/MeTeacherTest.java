/*
 * Exercises the teacher's "Me" tab under Robolectric with the helpers of MainRun: a test logs in
 * as teacher1, opens a screen from the tab, types and taps, then waits for the in-test server and
 * the app's cached teacher login to agree on the new value. It covers the password change with its
 * refusals, a camera avatar, editing the name in place, the message screen, logout, and changing
 * email, school and phone with captcha and SMS code. Each test starts from a fresh login and works
 * through its screens in order, because each step reads views found from the screen opened by the
 * tap before it.
 */
package com.briretix.student.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.fragment.TeacherMsgFragment;
import com.briretix.student.lib.fragment.modifyEmailFragment;
import com.briretix.student.lib.fragment.modifyPhoneFragment;
import com.briretix.student.lib.fragment.modifyPwdFragment;
import com.briretix.student.lib.fragment.modifySchoolFragment;
import com.briretix.util.MD5;
import com.briretix.util.Version;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's "Me" tab and the screens under it. */
public class MeTeacherTest extends MainRun {

    @Test
    public void changePasswordNeedsTheOldOneAndKeepsTheNewMd5() throws Exception {
        Main main = me("teacher1", "123456");
        tap(meView(main), R.id.ll_modify_pwd);
        Fragment f = screen(main);
        assertTrue(f instanceof modifyPwdFragment);
        Activity pwd = f.getActivity();
        type(pwd, R.id.pwd, "654321");
        type(pwd, R.id.npwd, "abcd");
        tap(pwd, R.id.update_pwd);
        // A wrong old password is refused before the length of the new one is judged.
        assertToast(R.string.origin_pwd_err);
        type(pwd, R.id.pwd, "123456");
        type(pwd, R.id.npwd, "abc");
        tap(pwd, R.id.update_pwd);
        // A new password of 3 characters is refused for length, while 4 characters passes below.
        assertToast(R.string.pwd_length_err);

        type(pwd, R.id.npwd, "abcd");
        tap(pwd, R.id.update_pwd);
        waitFor(pwd::isFinishing);
        assertEquals(MD5.getMD5("abcd"), user("teacher1").get("password").getAsString());
        assertEquals(MD5.getMD5("abcd"), app().getPwdMd5());
        // A fresh login with the new password must succeed.
        assertNotNull(loginAs("teacher1", "abcd"));
    }

    @Test
    public void meChangesAvatarAndNameOpensMessagesAndLogsOut() throws Exception {
        Main main = me("teacher1", "123456");
        View me = meView(main);
        assertEquals("teacher1", ((TextView) me.findViewById(R.id.user_id)).getText().toString());
        assertEquals(Version.getVersion(main), ((TextView) me.findViewById(R.id.tv_version)).getText().toString());

        tap(me, R.id.user_img);
        // The avatar dialog's second item starts the camera, which the intent action confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // The camera result hands back a bitmap in the "data" extra rather than a file URI.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(() -> !user("teacher1").get("avatarUrl").getAsString().isEmpty());
        String avatar = user("teacher1").get("avatarUrl").getAsString();
        waitFor(() -> avatar.equals(app().getTeaLoginInfo().getObj().getAvatarUrl()));

        EditText name = (EditText) me.findViewById(R.id.user_name);
        // The name field has no key listener, so it cannot be typed in until the edit button gives
        // it one; Done on the keyboard saves the name and takes the listener away again.
        assertNull(name.getKeyListener());
        tap(me, R.id.ib_edit);
        assertNotNull(name.getKeyListener());
        name.setText("王芳");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(name.getKeyListener());
        waitFor(() -> "王芳".equals(app().getTeaLoginInfo().getObj().getName()));
        assertEquals("王芳", user("teacher1").get("name").getAsString());

        tap(me, R.id.msg_teacher);
        assertTrue(screen(main) instanceof TeacherMsgFragment);

        assertTrue(user("teacher1").has("deviceToken"));
        tap(me, R.id.ll_user_exit);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.ok)).performClick();
        idle();
        follow(main, Login.class);
        assertTrue(main.isFinishing());
        waitFor(() -> !user("teacher1").has("deviceToken"));
    }

    @Test
    public void menuChangesEmailSchoolAndPhone() throws Exception {
        Main main = me("teacher1", "123456");
        tap(meView(main), R.id.ll_email);
        Fragment f = screen(main);
        assertTrue(f instanceof modifyEmailFragment);
        Activity email = f.getActivity();
        // An address with nothing after the @ is refused with the email error toast.
        type(email, R.id.email, "wangfang@");
        tap(email, R.id.save);
        assertToast(R.string.input_email_err);
        type(email, R.id.email, "wang.fang@school.example");
        tap(email, R.id.save);
        waitFor(() -> "wang.fang@school.example".equals(app().getTeaLoginInfo().getObj().getEmail()));
        assertEquals("wang.fang@school.example", user("teacher1").get("email").getAsString());

        tap(meView(main), R.id.ll_school);
        f = screen(main);
        assertTrue(f instanceof modifySchoolFragment);
        type(f.getActivity(), R.id.tv_school, "No.2 Middle School");
        tap(f.getActivity(), R.id.save);
        waitFor(() -> "No.2 Middle School".equals(app().getTeaLoginInfo().getObj().getSchool()));
        assertEquals("No.2 Middle School", user("teacher1").get("school").getAsString());

        tap(meView(main), R.id.ll_phone);
        f = screen(main);
        assertTrue(f instanceof modifyPhoneFragment);
        Activity phone = f.getActivity();
        // The captcha image loads asynchronously, so the test waits for it before reading the code
        // the server stored for it.
        waitFor(() -> ((ImageView) phone.findViewById(R.id.security_image_iv)).getDrawable() instanceof BitmapDrawable);
        type(phone, R.id.phone_et, "13900000077");
        type(phone, R.id.security_image_code_et, server.table("captchas").get(0).getAsJsonObject().get("code").getAsString());
        // Here the countdown label itself is the send-code button, and while it counts down it is
        // not clickable, so the code cannot be asked for twice.
        tap(phone, R.id.security_code_tv);
        waitFor(() -> text(phone, R.id.security_code_tv).endsWith("s"));
        assertFalse(phone.findViewById(R.id.security_code_tv).isClickable());
        // The SMS code is read from the server's own table for the new number.
        type(phone, R.id.security_code_et, server.find("smsCodes", "mobile", "13900000077").get("code").getAsString());
        tap(phone, R.id.save);
        waitFor(phone::isFinishing);
        assertEquals("13900000077", user("teacher1").get("mobile").getAsString());
        assertEquals("13900000077", app().getTeaLoginInfo().getObj().getMobile());
    }
}
