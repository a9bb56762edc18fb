/*
 * Robolectric tests that drive the app from its Login screen against the server held in the
 * inherited server field. Each test first shapes the server's data with state, table, find or on,
 * then starts the app, types and taps views, and waits for the toasts, dialogs, started activities
 * and stored preferences that should follow. Results that one activity returns to another are
 * passed on by hand with receiveResult, and timed behaviour is driven through the main looper, the
 * clock or the default time zone. The private helpers at the end simulate a real tap, find rows of
 * the saved-accounts drop-down, look for shown toasts and dialogs by their text, and build rows
 * for server tables.
 */
package com.briretix.student.lib;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.activity.ChooseOrgActivity;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.TokenErrorActivity;
import com.briretix.student.lib.activity.UpdateActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.qaDetail;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.fragment.Navigation2;
import com.briretix.student.lib.fragment.navigationT;
import com.briretix.student.lib.fragment.regFragment;
import com.briretix.student.lib.fragment.webFragment;
import com.briretix.student.lib.model.TStudent;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.Version;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, login and the jobs around them, each run from Login against the stand-in server. */
public class LoginTest extends AppRun {

    /**
     * The application context; its shadow records activities started, popups and toasts that come
     * from the app rather than from a single activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionCheckStoresPrefsAndOpensUpdateForNewerVersion() throws Exception {
        // The app config is changed before startApp, so the version check done at start reads
        // these values; 4.70.000 is newer than the 4.66.012 the client reports in the register URL
        // further down.
        JsonObject conf = server.state.getAsJsonObject("app");
        conf.addProperty("ver", "4.70.000");
        conf.addProperty("updateContent", "New homework screen");
        conf.addProperty("remoteLogin", "https://sso.example/");
        conf.addProperty("registerAble", false);
        conf.addProperty("imagePath", server.url() + "oem");
        conf.addProperty("showPrefix", 1);
        Login login = startApp();
        // The update screen is found through the application shadow, since it is started at app
        // level.
        Intent update = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("New homework screen", ((Version) update.getSerializableExtra("version")).getUpdateContent());
        SharedPreferences prefs = AppLike.getAppLike().getShared();
        // The org id is not set above, so it comes from the server's default app state.
        assertEquals("1", prefs.getString("org_id", ""));
        assertFalse(prefs.getBoolean("registerAble", true));
        assertEquals("https://sso.example/", prefs.getString("remoteLogin", ""));
        assertEquals(server.url() + "oem", prefs.getString("img_url_pre", ""));
        // The assertions show how this config shapes Login: forget is hidden and pre_name is
        // visible.
        assertEquals(View.GONE, login.findViewById(R.id.forget).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.pre_name).getVisibility());
    }

    @Test
    public void studentLogsInAndGetsOrgSettingsAndNavigation2() throws Exception {
        Main main = loginAs("student1", "123456");
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_navigation) instanceof Navigation2);
        AppLike appLike = AppLike.getAppLike();
        // The logged-in user is the server's student 1001, the same id the homework, message and
        // push tests use.
        assertEquals(1001, ((TStudent) appLike.getUserInfo()).getMyid());
        assertTrue(appLike.getEnableCoupon());
        assertEquals("[\"ALIPAY\",\"WEIXIN\"]", appLike.getShared().getString("payProvider", ""));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", appLike.getPwdMd5());
    }

    @Test
    public void loginButtonStaysGreyWhenEmptyAndServerErrorsShow() throws Exception {
        Login login = startApp();
        EditText name = login.findViewById(R.id.et_username);
        EditText pwd = login.findViewById(R.id.et_pwd);
        name.setText("student1");
        // With only the name filled in, the button keeps its grey background, and a real tap
        // through tap() opens no dialog.
        assertEquals(R.drawable.login_bt_grey, shadowOf(login.findViewById(R.id.bt_login).getBackground()).getCreatedFromResId());
        tap(login.findViewById(R.id.bt_login));
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password for a known user is expected to show the network-error toast, not a
        // separate message.
        pwd.setText("654321");
        tap(login.findViewById(R.id.bt_login));
        assertEquals(login.getString(R.string.dialog_content_network_err), waitFor(ShadowToast::getTextOfLatestToast));

        // The toast record is reset so the next wait sees a new toast rather than the previous
        // one.
        ShadowToast.reset();
        name.setText("nobody");
        tap(login.findViewById(R.id.bt_login));
        assertEquals(login.getString(R.string.dialog_content_no_user), waitFor(ShadowToast::getTextOfLatestToast));
        // An unknown user also empties the password field and leaves the user on Login.
        assertEquals("", pwd.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // a login the server fails, or that cannot reach it, ends its wait with the network error
        name.setText("student1");
        pwd.setText("123456");
        // From here on, the login call throws on the server; in the loop, the first pass covers
        // that server failure and the second, after server.stop, covers an unreachable server.
        server.on("custom/usr/doLogin", r -> {
            throw new IllegalStateException("server error");
        });
        for (int attempt = 0; attempt < 2; attempt++) {
            ShadowToast.reset();
            tap(login.findViewById(R.id.bt_login));
            assertEquals(login.getString(R.string.dialog_content_network_err), waitFor(ShadowToast::getTextOfLatestToast));
            idle();
            // After each failure, the progress dialog must no longer be showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            server.stop();
        }
    }

    @Test
    public void teacherLogsInThroughGroupCountToNavigationT() throws Exception {
        // teacher1 lands on navigationT and teaches in groups, while teacher8001 below does not.
        Main main = loginAs("teacher1", "123456");
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_navigation) instanceof navigationT);
        assertTrue(AppLike.getAppLike().getTeaching());
        // a teacher without groups does not teach in groups, whatever the org allows
        loginAs("teacher8001", "123456");
        assertFalse(AppLike.getAppLike().getTeaching());
    }

    @Test
    public void autoLoginAtNextStartWithSavedAccount() throws Exception {
        Login login = startApp();
        ((CheckBox) login.findViewById(R.id.save_loginname)).setChecked(true);
        // Ticking the save box before logging in is what keeps the account for the next start.
        typeLogin(login, "student1", "123456");
        follow(login, Main.class);
        // Waiting for the org id makes sure the login has stored its state before the app is
        // started a second time.
        waitFor(() -> !AppLike.getAppLike().getOrgId().isEmpty());
        // The second start goes straight on to Main without typing anything, and the saved login
        // name is the one in use.
        Main main = follow(startApp(), Main.class);
        assertEquals("student1", ((TStudent) AppLike.getAppLike().getUserInfo()).getLoginName());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_navigation) instanceof Navigation2);
    }

    @Test
    public void accountInSeveralOrgsChoosesOrgAndLogsInAgain() throws Exception {
        Login login = startApp();
        typeLogin(login, "twoorgs", "123456");
        // An account that belongs to two orgs is sent to ChooseOrgActivity rather than Main.
        ChooseOrgActivity choose = follow(login, ChooseOrgActivity.class);
        RecyclerView orgs = choose.findViewById(R.id.recycler);
        assertEquals(2, orgs.getAdapter().getItemCount());
        // Riverside, then Briretix, then Riverside again: the last one ticked is the one logged into
        for (int position : new int[]{1, 0, 1}) {
            // The check icon of each row is clicked in turn; the assertions below then find the
            // org the last click chose.
            orgs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check_iv).performClick();
        }
        choose.findViewById(R.id.sure).performClick();
        assertTrue(choose.isFinishing());
        // Robolectric does not hand results between activities, so the chooser's result is
        // delivered to Login by hand before the second login.
        shadowOf(login).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        follow(login, Main.class);
        // Both the user's org and the last-login org are 2 after logging into the chosen org, and
        // that org disables the mall.
        assertEquals(2, AppLike.getAppLike().getUserOrgId());
        assertEquals(2, AppLike.getAppLike().getLastLoginOrgid());
        assertTrue(AppLike.getAppLike().isDisableMall());
    }

    @Test
    public void savedAccountFillsNameAndIsDeletedAfterAsking() throws Exception {
        // A first login stores the account record that the next Login start reads back.
        loginAs("student1", "123456");
        Login login = startApp();
        EditText name = login.findViewById(R.id.et_username);
        assertEquals("student1", name.getText().toString());
        name.setText("");
        // The toggle opens the saved-accounts popup, and picking a row puts its name back into the
        // empty field.
        login.findViewById(R.id.show_more_account).performClick();
        accountRow(0).performClick();
        assertEquals("student1", name.getText().toString());

        login.findViewById(R.id.show_more_account).performClick();
        // The delete icon only asks first; nothing is removed until the dialog's clear button is
        // pressed.
        accountRow(0).findViewById(R.id.delete_imageView).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(withText(ask.getWindow().getDecorView(), login.getString(R.string.warn_confirm_to_delete_account, "student1")));
        withText(ask.getWindow().getDecorView(), login.getString(R.string.warn_clear)).performClick();
        idle();
        assertTrue(FileUtil.LoginAccountRecord.readLoginAccountRecord(login).isEmpty());
        assertEquals("", name.getText().toString());
        // With no saved accounts left, the name is cleared and the drop-down toggle is hidden.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.show_more_account).getVisibility());
    }

    @Test
    public void registerPageReturnsMobileIntoNameField() throws Exception {
        // The first start only fetches the config; the second Login is created once registerAble
        // is stored, and it shows the register button.
        startApp();
        waitFor(() -> AppLike.getAppLike().getRegisterAble());
        Login login = startApp();
        assertEquals(View.VISIBLE, login.findViewById(R.id.bt_regist).getVisibility());
        login.findViewById(R.id.bt_regist).performClick();
        fragmentContainer reg = follow(login, fragmentContainer.class);
        WebView page = reg.findViewById(R.id.activity_main);
        // The register page URL is built from the server URL, the app name and the client version.
        assertEquals(server.url() + "static/yxt/?appType=register&oemName=briretix&androidVersion=4.66.012",
                shadowOf(page).getLastLoadedUrl());
        ((regFragment) shadowOf(page).getJavascriptInterface("briretix")).complete("13912345678");
        // Calling complete on the page's JavaScript interface with a mobile number finishes the
        // register screen.
        assertTrue(reg.isFinishing());
        // The result is handed back by hand, and Login puts the mobile number into its name field.
        shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("13912345678", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void forgotPasswordAsksForNameThenResetsByEmailOrOpensResetPage() throws Exception {
        Login login = startApp();
        EditText name = login.findViewById(R.id.et_username);
        // Asking for a reset with an empty name only shows a dialog that asks for the name.
        login.findViewById(R.id.forget).performClick();
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.dialog_content_input_user)));

        name.setText("twoorgs");
        login.findViewById(R.id.forget).performClick();
        fragmentContainer reset = follow(login, fragmentContainer.class);
        // For this account the reset page opens inside fragmentContainer with the email already
        // filled in.
        assertEquals("zw@example.com", ((EditText) reset.findViewById(R.id.email)).getText().toString());
        reset.findViewById(R.id.reset_pwd).performClick();
        waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.dialog_content_reset_pwd_succ)));
        // the name as corrected on the reset page is the one whose password is reset
        Dialog sent = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.username)).setText("student1");
        ((EditText) reset.findViewById(R.id.email)).setText("lilei@example.com");
        reset.findViewById(R.id.reset_pwd).performClick();
        // The wait returns only a dialog newer than the first success dialog, so the second reset
        // is checked on its own answer.
        Dialog again = waitFor(() -> ShadowDialog.getLatestDialog() != sent ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(withText(again.getWindow().getDecorView(), login.getString(R.string.dialog_content_reset_pwd_succ)));

        name.setText("nobody");
        login.findViewById(R.id.forget).performClick();
        // An unknown name only shows the account_error toast.
        assertEquals(login.getString(R.string.account_error), waitFor(ShadowToast::getTextOfLatestToast));

        name.setText("student1");
        login.findViewById(R.id.forget).performClick();
        // For student1 the reset goes to a web page instead, whose URL carries the real login name
        // and the account's username.
        Intent page = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(webFragment.class, page.getSerializableExtra("fragment_content_class"));
        assertEquals(server.url() + "static/resetpwd/?oemName=briretix&realLoginName=student1&os=android&username=13800000001",
                page.getStringExtra(webFragment.EXTRA_URL));
    }

    @Test
    public void trialClassJoinsFromClipboardAndFromLink() throws Exception {
        Login login = startApp();
        ((ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("invite", "briretixInviteA1B2C3 join my class"));
        // The visitor button opens the trial-class dialog and fills in the code read from the
        // clipboard text after its invite prefix.
        login.findViewById(R.id.tv_visitor).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        assertEquals("A1B2C3", ((EditText) join.findViewById(R.id.et_code)).getText().toString());
        join.findViewById(R.id.bt_join).performClick();
        // Joining starts upimeActivity with a live-class URL that carries the class id and the
        // code.
        assertLiveClass(waitFor(() -> shadowOf(login).getNextStartedActivity()), "liveclassId=71&code=A1B2C3");

        Login.isFirst = true; // a link that starts the app anew
        // The VIEW link's code query parameter fills the new dialog just as the clipboard did.
        Login linked = open(Login.class, new Intent(Intent.ACTION_VIEW, Uri.parse("briretix://join?code=A1B2C3")));
        assertNotSame(join, ShadowDialog.getLatestDialog());
        join = ShadowDialog.getLatestDialog();
        assertEquals("A1B2C3", ((EditText) join.findViewById(R.id.et_code)).getText().toString());
        join.findViewById(R.id.bt_join).performClick();
        assertLiveClass(waitFor(() -> shadowOf(linked).getNextStartedActivity()), "liveclassId=71&code=A1B2C3");
    }

    @Test
    public void shortInviteAndLinkWithoutCodeLeaveTheCodeEmpty() throws Exception {
        AppLike.expericent_code = ""; // a new process keeps no code of an earlier link
        Login login = startApp();
        ((ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("invite", "briretixInviteA1"));
        login.findViewById(R.id.tv_visitor).performClick();
        // Only two characters follow the invite prefix here, against six in the other test, and
        // the code field is left empty.
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_code)).getText().toString());

        Login.isFirst = true; // a link that starts the app anew
        // A link without a code query leaves the stored code empty, and Login still shows its
        // login button.
        Login linked = open(Login.class, new Intent(Intent.ACTION_VIEW, Uri.parse("briretix://join")));
        assertEquals("", AppLike.expericent_code);
        assertNotNull(linked.findViewById(R.id.bt_login));
    }

    @Test
    public void trialCodesShowServerTipsAndOnlyThreeCodesAreTaken() throws Exception {
        Login login = startApp();
        login.findViewById(R.id.tv_visitor).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        // Each code is expected to bring its own server tip into code_tip.
        assertEquals(login.getString(R.string.class_finish), tryCode(join, "D4E5F6"));
        assertEquals(login.getString(R.string.class_not_start), tryCode(join, "G7H8J9"));
        assertEquals(login.getString(R.string.code_not_exist), tryCode(join, "ZZZ999"));
        assertEquals(login.getString(R.string.no_number), tryCode(join, "A1B2C3"));
        // No code in this test starts a class.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void expiredTokenLeadsToTokenErrorThenLogin() throws Exception {
        Login login = startApp();
        typeLogin(login, "student1", "123456");
        // The intent for Main is captured before the sessions expire, so Main starts with a token
        // the server now refuses.
        Intent toMain = waitFor(() -> shadowOf(login).getNextStartedActivity());
        server.expireSessions();
        Main main = open(Main.class, toMain);
        TokenErrorActivity tokenError = follow(main, TokenErrorActivity.class);
        // Main finishes, and the stored password digest is emptied, so the next start cannot log
        // in by itself.
        assertTrue(main.isFinishing());
        assertEquals("", AppLike.getAppLike().getPwdMd5());
        tokenError.findViewById(R.id.token_error_ok).performClick();
        // every call that met the expired token opened the notice too; the notice's button leads to Login
        waitFor(() -> {
            Intent next = shadowOf(tokenError).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(Login.class.getName());
        });
    }

    @Test
    public void oldClientIsToldItsVersionIsOld() throws Exception {
        // The minimum client version 5.0.000 is above the client's 4.66.012, so login is refused
        // with the version_old toast and nothing starts.
        server.state.getAsJsonObject("app").addProperty("minClientVer", "5.0.000");
        Login login = startApp();
        typeLogin(login, "student1", "123456");
        assertEquals(login.getString(R.string.version_old), waitFor(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void mainStartShowsRedDotsForNewHomeworkMessagesAndAnswers() throws Exception {
        long now = System.currentTimeMillis();
        // This homework row is 60 s old, newer than the stamp of an hour ago stored below, so it
        // counts as new; likewise message id 6 is above the stored id 5.
        server.table("homework").add(row("studentId", 1001, "createTime", now - 60000));
        server.table("messages").add(row("toId", 1001, "id", 6));
        JsonObject answered = server.find("qaThreads", "id", 5201);
        answered.addProperty("status", 9); // replied, the answer not opened yet
        answered.addProperty("replyTime", now - 60000);
        Login login = startApp();
        // what the app stored when the student last looked
        AppLike.getAppLike().getShared().edit().putLong("zyStampstudent1", now - 3600000).putLong("msgIdstudent1", 5).commit();
        ((CheckBox) login.findViewById(R.id.save_loginname)).setChecked(true);
        typeLogin(login, "student1", "123456");
        Main main = follow(login, Main.class);
        AppLike appLike = AppLike.getAppLike();
        // All three dots must come on after the one login: homework, messages and tutor.
        waitFor(() -> appLike.getShowNews("action show news ZY") && appLike.getShowNews("action_show_news_msg")
                && appLike.getShowNews("action show news tutor"));

        // once the student has opened the answer, the next start shows no tutor dot
        StudyCenterActivity center = HomeworkTest.studyCenter(main, R.id.nb_tutor_menu);
        ListView list = ((PullToRefreshListView) center.findViewById(R.id.lv_qa)).getRefreshableView();
        waitFor(() -> QaTest.rows(list) == 2);
        // Opening the thread and waiting for its two detail rows marks the answer as seen before
        // the next login.
        list.performItemClick(null, 2, 2);
        qaDetail detail = follow(center, qaDetail.class);
        ListView items = ((PullToRefreshListView) detail.findViewById(R.id.lv_qa_detail)).getRefreshableView();
        waitFor(() -> QaTest.rows(items) == 2);
        loginAs("student1", "123456");
        // settle lets the start's checks finish, so the tutor flag is read after they have run.
        settle();
        assertFalse(appLike.getShowNews("action show news tutor"));

        // a teacher's homework dot: work handed in to his class since he last looked
        server.table("homework").add(row("teacherId", 501, "submitTime", now - 60000));
        appLike.getShared().edit().putLong("zyStampTeacherteacher1", now - 3600000).commit();
        loginAs("teacher1", "123456");
        waitFor(() -> appLike.getShowNews("teacher_new_zy"));
    }

    @Test
    public void pushTokenIsBoundAtLoginAndUnboundAtLogout() throws Exception {
        Main main = loginAs("student1", "123456");
        // The device id comes from the push library; the server must end up with this same value
        // as the user's deviceToken.
        String device = PushAgent.getInstance(main).getRegistrationId();
        assertNotNull(device);
        assertEquals(device, waitFor(() -> server.user(1001).has("deviceToken") ? server.user(1001).get("deviceToken").getAsString() : null));

        // The path to logout is the user popup, then settings, then the logout row and its OK
        // button.
        main.findViewById(R.id.nb_user_pop).performClick();
        idle();
        main.findViewById(R.id.rl_set).performClick();
        fragmentContainer settings = follow(main, fragmentContainer.class);
        settings.findViewById(R.id.loginout_rl).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok)).performClick();
        // Logging out removes deviceToken from the server user before Login opens.
        waitFor(() -> !server.user(1001).has("deviceToken"));
        follow(settings, Login.class);
    }

    @Test
    public void eyeProtectionAlertsAfterTheChosenStudyTime() throws Exception {
        Login login = startApp();
        // the student had turned eye protection on, with a very short study time
        app.getSharedPreferences("student1", Context.MODE_PRIVATE).edit().putBoolean("EyeProtectOpenSharedPreferences", true)
                .putFloat("EyeProtectHourSharedPreferences", 0.0015f).commit();
        ((CheckBox) login.findViewById(R.id.save_loginname)).setChecked(true);
        typeLogin(login, "student1", "123456");
        Main main = follow(login, Main.class);
        String text = main.getString(R.string.alert_content_eye_protect_exit);
        // The stored study time of 0.0015 h is 0.0015 × 3600 = 5.4 s, so the alert is absent right
        // after start and then appears while waiting.
        assertNull(shownDialogWith(text));
        waitFor(() -> shownDialogWith(text));
    }

    @Test
    public void nineOClockReminderShowsAtNine() throws Exception {
        Login login = startApp();
        TimeZone saved = TimeZone.getDefault();
        // dayTime counts milliseconds since UTC midnight; at 10:00 UTC it is 36,000,000, giving an
        // offset of 75,600,000 − 5,000 − 36,000,000 = 39,595,000 ms, which makes local time
        // 20:59:55.
        long dayTime = System.currentTimeMillis() % (24 * 3600000L);
        // a time zone where it is now five seconds to nine in the evening
        TimeZone.setDefault(new SimpleTimeZone((int) (21 * 3600000L - 5000 - dayTime), "FiveToNine"));
        try {
            typeLogin(login, "student1", "123456");
            Main main = follow(login, Main.class);
            // The reminder has not shown yet at login; it appears about five seconds later, once
            // it is nine in the new zone.
            assertNull(reminderToast());
            waitFor(this::reminderToast);
            // The stored remindTime holds today's date, which records that the reminder has been
            // shown today.
            assertEquals(AppLike.NineClockRemind.getDate(System.currentTimeMillis()),
                    AppLike.NineClockRemind.getRemindTime().getString("remindTime", ""));
            assertFalse(main.isFinishing());
        } finally {
            // The default time zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void twoHoursInBackgroundClosesTheScreens() throws Exception {
        ActivityController<Login> login = Robolectric.buildActivity(Login.class, new Intent(app, Login.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Controllers are used here so the test can take both activities through pause, stop and
        // destroy by hand.
        typeLogin(login.get(), "student1", "123456");
        Intent toMain = waitFor(() -> shadowOf(login.get()).getNextStartedActivity());
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, toMain).setup();
        idle();
        // Login is destroyed and Main is only stopped, so the app is in the background with Main
        // still alive.
        login.pause().stop().destroy();
        main.pause().stop();
        // After 119 minutes Main is still open; one more minute, two hours in all, finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));
        assertFalse(main.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(main.get().isFinishing());
    }

    /**
     * Types a code, presses join and returns the tip text once code_tip is visible.
     */
    private static String tryCode(Dialog join, String code) throws Exception {
        TextView tip = join.findViewById(R.id.code_tip);
        ((EditText) join.findViewById(R.id.et_code)).setText(code);
        join.findViewById(R.id.bt_join).performClick();
        return waitFor(() -> tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null);
    }

    /**
     * Checks that the started activity is upimeActivity and that the URL is the server URL plus
     * the live-class query.
     */
    private void assertLiveClass(Intent live, String query) {
        assertEquals(upimeActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(server.url() + "static/yxt/?appType=liveclassroom&" + query, live.getStringExtra("liveclassUrl"));
    }

    /** A row of the saved-accounts drop-down that Login shows. */
    private View accountRow(int position) {
        // The popup is found through the application shadow, and it must be showing before a row
        // is picked.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view);
        // The popup's list is measured and laid out by hand so that view holders exist for the
        // rows: 1000 px wide and at most 1000 px high.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Toast reminderToast() {
        // The reminder is a toast with its own view, so shown toasts are searched by the text
        // inside that view instead of the latest toast's text.
        for (Toast t : shadowOf(app).getShownToasts()) {
            if (t.getView() != null && withText(t.getView(), "It is 9 p.m. Time to rest: the screen will lock soon.") != null) {
                return t;
            }
        }
        return null;
    }

    private static Dialog shownDialogWith(String text) {
        // Only dialogs still showing count, so a dismissed dialog with the same text does not
        // match.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && withText(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    /** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
    private static void tap(View v) {
        // A down event and an up event at the same point, 50 ms apart, make a click; idle then
        // runs whatever the click posted.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Builds one server table row from two properties, for example row("studentId", 1001,
     * "createTime", t) gives {"studentId":1001,"createTime":t}.
     */
    private static JsonObject row(String owner, int id, String field, long value) {
        JsonObject row = new JsonObject();
        row.addProperty(owner, id);
        row.addProperty(field, value);
        return row;
    }
}
