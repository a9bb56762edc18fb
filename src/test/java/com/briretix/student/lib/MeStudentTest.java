/*
 * Exercises the student's "Me" tab end to end under Robolectric: each test logs a fixture user in
 * through helpers inherited from MainRun, taps views by id and polls with waitFor until
 * asynchronous work lands. Most checks are made twice, once on the user record held by the test
 * server and once on the login info the app keeps in memory, so a change that only reaches one
 * side fails. The private helpers profile, settings and edit chain the usual navigation: a tap on
 * a row opens a child screen, screen returns its fragment, and that fragment's activity is the one
 * the next taps go to.
 */
package com.briretix.student.lib;

import java.util.ArrayList;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.SSActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.fragment.EyeProtectFragment;
import com.briretix.student.lib.fragment.ModifyPwdStuFragment;
import com.briretix.student.lib.fragment.ModifyUserInfoFragment;
import com.briretix.student.lib.fragment.ScoreRecordFragment;
import com.briretix.student.lib.fragment.TestReproterFragment;
import com.briretix.student.lib.fragment.UserInfoFragment;
import com.briretix.student.lib.fragment.WeekPaperFragment;
import com.briretix.student.lib.fragment.aboutFragment;
import com.briretix.student.lib.fragment.privacyFragment;
import com.briretix.student.lib.view.WheelPicker;
import com.briretix.util.BriretixProp;
import com.briretix.util.MD5;
import com.briretix.util.Version;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's "Me" tab and the screens under it. */
public class MeStudentTest extends MainRun {

    @Test
    public void meShowsTheAccountDaysLeftScoreAndScoreRecord() throws Exception {
        // The expiry is one minute short of forty days, yet the label checked below must still
        // read 40.
        user("trial1").addProperty("expire_date", System.currentTimeMillis() + 40 * DAY - 60000);
        Main main = me("trial1", "123456");
        View me = meView(main);
        assertEquals("陈静", ((TextView) me.findViewById(R.id.user_name)).getText().toString());
        assertEquals("trial1", ((TextView) me.findViewById(R.id.user_id)).getText().toString());
        // The label is padded with two spaces on each side, so the expected text is built the same
        // way around the formatted string.
        assertEquals("  " + string(R.string.valid_time, 40) + "  ", ((TextView) me.findViewById(R.id.valid_time)).getText().toString());
        assertNotNull(((ImageView) me.findViewById(R.id.user_img)).getDrawable());

        // once the score asked for at the first showing has come, a homework mark arrives on the server;
        // "Me" asks for the score each time it is chosen
        waitFor(() -> new ArrayList<>(shadowOf(main.getApplication()).getBroadcastIntents()).stream()
                .anyMatch(i -> "get_user_info".equals(i.getAction())));
        // Builds one score record for user 3001 that the server will return next time the record
        // list is fetched; its topic and score are what the last row is checked against.
        JsonObject mark = new JsonObject();
        mark.addProperty("userId", 3001);
        mark.addProperty("source", 2);
        mark.addProperty("topic", "Angles");
        mark.addProperty("score", 5);
        mark.addProperty("time", System.currentTimeMillis());
        server.table("scoreRecords").add(mark);
        user("trial1").addProperty("score", 25);
        // Switching to another tab and back to "Me" makes it ask for the score again, which is how
        // the new 25 gets shown.
        tap(bar(main).getView(), R.id.image_add);
        tap(bar(main).getView(), R.id.nb_user_pop);
        waitFor(() -> "25".equals(((TextView) me.findViewById(R.id.user_score)).getText().toString()));

        // The score row opens the record list, and the mark added above must be its third and last
        // row.
        tap(me, R.id.user_score_layout);
        Fragment record = screen(main);
        assertTrue(record instanceof ScoreRecordFragment);
        RecyclerView list = (RecyclerView) record.getView().findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 3);
        View last = list.getChildAt(2);
        // The topic line joins the source's label, for source 2 the homework label, with the topic
        // after one space.
        assertEquals(string(R.string.score_source_homework) + " Angles", ((TextView) last.findViewById(R.id.itemTopic)).getText().toString());
        assertEquals("5", ((TextView) last.findViewById(R.id.itemScoreChanged)).getText().toString());
    }

    /** Opens the profile from the avatar on "Me". */
    private static Activity profile(String name) throws Exception {
        Main main = me(name, "123456");
        tap(meView(main), R.id.user_img);
        Fragment profile = screen(main);
        assertTrue(profile instanceof UserInfoFragment);
        return profile.getActivity();
    }

    @Test
    public void profileChangesTheGradeAndEachField() throws Exception {
        Activity profile = profile("student1");
        // student1 starts in grade 7.
        assertEquals("7", text(profile, R.id.grade_tv));
        tap(profile, R.id.rl_user_grade);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_picker).getVisibility());
        // the org's grades 6, 7, 8, 9 (its stage title left out) stand at the student's 7; the user turns to 8
        WheelPicker wheel = (WheelPicker) profile.findViewById(R.id.wheel_picker);
        // The wheel lists 6, 7, 8 and 9, so waiting for position 1 confirms it opened on 7 before
        // the move to position 2, which is 8.
        waitFor(() -> wheel.getCurrentItemPosition() == 1);
        wheel.setSelectedItemPosition(2);
        tap(profile, R.id.sure);
        waitFor(() -> "8".equals(text(profile, R.id.grade_tv)));
        // The new grade is stored as the first part of the profile value, and the server and the
        // app's cached login must hold the same string.
        assertEquals("8;3008", user("student1").get("profile").getAsString());
        assertEquals("8;3008", app().getStuLoginInfo().getObj().getProfile());

        // An address with nothing after the @ is refused with the email hint, and the edit screen
        // stays open so the user can correct it.
        Activity email = edit(profile, R.id.rl_user_email, "lilei@");
        assertToast(R.string.input_email_hint_info);
        assertFalse(email.isFinishing());
        type(email, R.id.info_et, "li.lei@school.example");
        tap(email, R.id.save);
        waitFor(email::isFinishing);
        assertEquals("li.lei@school.example", user("student1").get("email").getAsString());
        assertEquals("li.lei@school.example", app().getStuLoginInfo().getObj().getEmail());
        // Each entry holds the row to tap, the name of the field in the server's user record and
        // the value typed, so the loop can check each field the same way.
        Object[][] fields = {{R.id.rl_user_name, "name", "Li Lei Jr"}, {R.id.rl_user_school, "school", "No.2 Middle School"},
                {R.id.rl_user_address, "city", "Ningbo"}};
        for (Object[] f : fields) {
            Activity edit = edit(profile, (Integer) f[0], (String) f[2]);
            waitFor(edit::isFinishing);
            assertEquals(f[2], user("student1").get((String) f[1]).getAsString());
        }
        // Only the city is also checked in the app's cached login info.
        assertEquals("Ningbo", app().getStuLoginInfo().getObj().getCity());
    }

    /** Taps a profile row, types the value on the edit screen it opens and saves. */
    private static Activity edit(Activity profile, int row, String value) throws Exception {
        tap(profile, row);
        Fragment edit = screen(profile);
        assertTrue(edit instanceof ModifyUserInfoFragment);
        type(edit.getActivity(), R.id.info_et, value);
        tap(edit.getActivity(), R.id.save);
        return edit.getActivity();
    }

    @Test
    public void profileBindsAPhoneWithTheCaptchaAndTheSmsCode() throws Exception {
        Activity profile = profile("student1");
        tap(profile, R.id.rl_user_phone);
        Activity phone = screen(profile).getActivity();
        // The captcha image loads asynchronously, and the test waits for it so the server has
        // stored the code read below.
        waitFor(() -> ((ImageView) phone.findViewById(R.id.security_image_iv)).getDrawable() instanceof BitmapDrawable);
        String captcha = server.table("captchas").get(0).getAsJsonObject().get("code").getAsString();
        // This eleven-digit number starts with 2 and is refused with the phone hint before any
        // code is asked for.
        type(phone, R.id.info_et, "23800000077");
        tap(phone, R.id.save);
        assertToast(R.string.input_phone_hint_info);

        type(phone, R.id.info_et, "13800000077");
        // Types whichever of "1111" and "2222" differs from the real captcha, so the server must
        // answer with the code error toast.
        type(phone, R.id.security_image_code_et, captcha.equals("1111") ? "2222" : "1111");
        tap(phone, R.id.rl_get_security_code);
        waitFor(() -> string(R.string.security_code_error).equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.security_image_code_et, captcha);
        tap(phone, R.id.rl_get_security_code);
        // After a correct captcha the send-code label turns into a countdown ending in "s", which
        // shows the SMS code was requested.
        waitFor(() -> text(phone, R.id.security_code_tv).endsWith("s"));
        // The SMS code is read back from the server's own table, since no real message is sent.
        String sms = server.find("smsCodes", "mobile", "13800000077").get("code").getAsString();
        type(phone, R.id.security_code_et, sms);
        tap(phone, R.id.save);
        waitFor(phone::isFinishing);
        assertEquals("13800000077", user("student1").get("mobile").getAsString());
        assertEquals("13800000077", app().getStuLoginInfo().getObj().getMobile());
    }

    @Test
    public void profileTakesANewAvatarFromTheGallery() throws Exception {
        Activity profile = profile("student1");
        tap(profile, R.id.rl_header);
        Dialog choose = ShadowDialog.getLatestDialog();
        tap(choose.getWindow().getDecorView(), R.id.gallery_rl);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A real 60x40 JPEG is written so the app can decode the file it is handed as the gallery
        // result.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Waits until the server stores an avatar URL; the app's cached copy must then settle on
        // that same URL.
        waitFor(() -> !user("student1").get("avatarUrl").getAsString().isEmpty());
        String avatar = user("student1").get("avatarUrl").getAsString();
        waitFor(() -> avatar.equals(app().getStuLoginInfo().getObj().getAvatarUrl()));
        assertToast(R.string.update_succ);
    }

    /** Opens Settings from "Me". */
    private static Activity settings(String name, String password) throws Exception {
        Main main = me(name, password);
        tap(meView(main), R.id.rl_set);
        return screen(main).getActivity();
    }

    @Test
    public void changePasswordNeedsTheOldOneAndKeepsTheNewMd5() throws Exception {
        Activity settings = settings("student1", "123456");
        tap(settings, R.id.modify_rl);
        Fragment f = screen(settings);
        assertTrue(f instanceof ModifyPwdStuFragment);
        Activity pwd = f.getActivity();
        // Each row holds the old password, the new one and an unused third value: wrong old
        // password, a new one of 3 characters and one of 21 characters, each met by the toast at
        // the same index in toasts.
        String[][] refused = {{"654321", "abcd1", ""}, {"123456", "abc", ""}, {"123456", "abcdefghijklmnopqrstu", ""}};
        int[] toasts = {R.string.origin_pwd_err, R.string.pwd_length_err, R.string.pwd_length_err_long};
        for (int i = 0; i < refused.length; i++) {
            type(pwd, R.id.origin_pwd_et, refused[i][0]);
            type(pwd, R.id.new_pwd_et, refused[i][1]);
            tap(pwd, R.id.save);
            assertToast(toasts[i]);
        }
        // Gives any request the refused attempts may have sent time to arrive, then checks the
        // stored password is still the MD5 of 123456.
        Thread.sleep(200);
        idle();
        assertEquals(MD5.getMD5("123456"), user("student1").get("password").getAsString());

        // The old password field still holds 123456 from the last refused attempt, so only the new
        // one is typed.
        type(pwd, R.id.new_pwd_et, "abcd1");
        tap(pwd, R.id.save);
        waitFor(pwd::isFinishing);
        assertEquals(MD5.getMD5("abcd1"), user("student1").get("password").getAsString());
        // The app keeps the new MD5 as well, and a fresh login with the new password must succeed.
        assertEquals(MD5.getMD5("abcd1"), app().getPwdMd5());
        assertNotNull(loginAs("student1", "abcd1"));
    }

    @Test
    public void settingsClearTheCacheShowPrivacyAndAboutAndLogOut() throws Exception {
        Activity settings = settings("student1", "123456");
        // A file placed in the external cache dir must be gone once the cache is cleared.
        File cached = new File(settings.getExternalCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        tap(settings, R.id.clear_rl);
        assertToast(R.string.clean_cache_over);
        assertFalse(cached.exists());

        tap(settings, R.id.privacy_rl);
        Fragment privacy = screen(settings);
        assertTrue(privacy instanceof privacyFragment);
        // The privacy page loads a fixed URL in its WebView rather than app content.
        assertEquals("https://www.vendor.example/app/privacy.html", shadowOf(find(privacy.getView(), WebView.class)).getLastLoadedUrl());
        tap(settings, R.id.verison_rl);
        Fragment about = screen(settings);
        assertTrue(about instanceof aboutFragment);
        assertEquals(string(R.string.about_version, Version.getVersion(settings)), text(about.getActivity(), R.id.about_version));

        // The device token is on the server while logged in and must be removed after logout,
        // which also empties the app's stored password MD5.
        assertTrue(user("student1").has("deviceToken"));
        tap(settings, R.id.loginout_rl);
        // Logout asks for confirmation, and only the dialog's OK button goes on to the Login
        // screen.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.ok)).performClick();
        idle();
        follow(settings, Login.class);
        assertTrue(settings.isFinishing());
        waitFor(() -> !user("student1").has("deviceToken"));
        assertEquals("", app().getPwdMd5());
    }

    @Test
    public void eyeProtectionSetsBrightnessAndTheReminderTime() throws Exception {
        Activity settings = settings("student1", "123456");
        tap(settings, R.id.eye_protect_rl);
        Fragment f = screen(settings);
        assertTrue(f instanceof EyeProtectFragment);
        Activity eye = f.getActivity();
        ((Switch) eye.findViewById(R.id.switch_lightness)).setChecked(true);
        assertTrue(AppLike.EyeProtect.getOpen());
        assertEquals(View.VISIBLE, eye.findViewById(R.id.ll_lightness_detail).getVisibility());

        ((SeekBar) eye.findViewById(R.id.sb_lightness)).setProgress(200);
        // The seek bar's value goes straight into the system brightness setting.
        assertEquals(200, Settings.System.getInt(eye.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        tap(eye, R.id.tv_selected_time);
        assertEquals(View.VISIBLE, eye.findViewById(R.id.ll_wheel_picker).getVisibility());
        ((WheelPicker) eye.findViewById(R.id.wheel_picker)).setSelectedItemPosition(0);
        tap(eye, R.id.sure);
        assertEquals(0.5f, AppLike.EyeProtect.getHour(), 0);
        assertEquals("30分钟", text(eye, R.id.tv_selected_time));
    }

    @Test
    public void weeklyAndTestReportPagesGetTheTokenAndAnswerTheirScripts() throws Exception {
        Main main = me("student1", "123456");
        tap(meView(main), R.id.rl_weekpaper);
        Fragment week = screen(main);
        assertTrue(week instanceof WeekPaperFragment);
        WebView page = find(week.getView(), WebView.class);
        // The query both report pages share: the encoded token, user type s, user id 1001 and the
        // app version.
        String who = "token=" + app().getEncodeToken() + "&userType=s&userId=1001&androidVersion=" + BriretixProp.getApp_ver();
        assertEquals(server.url() + "static/bossreport/?" + who, shadowOf(page).getLastLoadedUrl());
        ((WeekPaperFragment) shadowOf(page).getJavascriptInterface("upimeNative_")).navigationBack("");
        assertTrue(week.getActivity().isFinishing());

        // The test report is opened directly with its record name, id and creation time, which
        // must all appear in the loaded URL.
        Activity report = open(fragmentContainer.class, new Intent(main, fragmentContainer.class)
                .putExtra("fragment_content", "test_reporter").putExtra("recordName", "Fractions")
                .putExtra("recordId", "71").putExtra("createTime", 1700000000000L));
        page = find(report.getWindow().getDecorView(), WebView.class);
        assertEquals(server.url() + "static/yxt/?appType=livereport&token=" + app().getEncodeToken() + "&createTime=1700000000000"
                + "&userType=s&name=Fractions&recordId=71&userId=1001&androidVersion=" + BriretixProp.getApp_ver(), shadowOf(page).getLastLoadedUrl());
        ((TestReproterFragment) shadowOf(page).getJavascriptInterface("upimeNative_")).tokenError("");
        idle();
        follow(report, Login.class);
        assertTrue(report.isFinishing());
    }

    @Test
    public void quickCalcToolOpensWithTheTokenAndClosesFromItsPage() throws Exception {
        Main main = me("student1", "123456");
        assertEquals(View.VISIBLE, meView(main).findViewById(R.id.rl_acount).getVisibility());
        tap(meView(main), R.id.rl_acount);
        SSActivity ss = follow(main, SSActivity.class);
        WebView page = (WebView) ss.findViewById(R.id.activity_main);
        // This tool's URL carries the raw token from getToken, not the encoded one the report
        // pages use.
        assertEquals(server.url() + "smalltool/susuan/index.html?token=" + app().getToken(), shadowOf(page).getLastLoadedUrl());
        ((SSActivity) shadowOf(page).getJavascriptInterface("p403")).close();
        assertTrue(ss.isFinishing());
    }
}
