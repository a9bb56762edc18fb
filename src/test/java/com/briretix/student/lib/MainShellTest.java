/*
 * Logs in as students, teachers and a trial user against the fake server and checks what Main's
 * shell shows for each. The checks cover which bottom bar a role gets, how a tab tap shows one
 * fragment and hides the others, and the red dots set by counts and pushes. They also cover the
 * account tips and dialogs Main shows at its start. Most tests edit server records before logging
 * in, so Main starts with that state. Opening Main again with the same intent checks what is kept
 * across a start.
 */
package com.briretix.student.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.fragment.MyClassFragmentT;
import com.briretix.student.lib.fragment.Navigation2;
import com.briretix.student.lib.fragment.ShopFragmentNew;
import com.briretix.student.lib.fragment.StudyCenterFragment;
import com.briretix.student.lib.fragment.TeachingFragment;
import com.briretix.student.lib.fragment.navigationT;
import com.briretix.student.lib.fragment.noPowerFragmentT;
import com.briretix.util.BriretixProp;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main's shell: the bars, red dots, pushes and the tips Main shows at its start. */
public class MainShellTest extends MainRun {

    @Test
    public void recreatedMainKeepsOneStudyCentreThatTheShopTabHides() throws Exception {
        Login login = startApp();
        typeLogin(login, "student1", "123456");
        ActivityController<Main> screen = Robolectric.buildActivity(Main.class,
                waitFor(() -> shadowOf(login).getNextStartedActivity())).setup();
        idle();
        screen.recreate(); // as on turning the device
        idle();
        Main main = screen.get();
        tap(bar(main).getView(), R.id.nb_shop_pop);
        long studyCentres = main.getFragmentManager().getFragments().stream().filter(f -> f instanceof StudyCenterFragment).count();
        // Exactly one StudyCenterFragment must remain after recreate(). A second one would mean
        // the recreated Main added a new one next to the restored one.
        assertEquals(1, studyCentres);
        assertTrue(main.getFragmentManager().findFragmentByTag(Navigation2.TAG_STUDYCENTER).isHidden());
    }

    @Test
    public void studentBarSwitchesTabsAndItsDotsFollowTheCounts() throws Exception {
        // A reply row is seeded before login so that the study centre's dot can be checked when
        // Main is opened again at the end.
        JsonObject reply = new JsonObject();
        reply.addProperty("studentId", 1002);
        reply.addProperty("replyTime", System.currentTimeMillis());
        reply.addProperty("status", 9); // replied, the answer not opened yet
        server.table("qaThreads").add(reply);
        Main main = loginAs("student2", "123456");
        Fragment bar = bar(main);
        FragmentManager fm = main.getFragmentManager();
        assertTrue(bar instanceof Navigation2);
        assertTrue(fm.findFragmentByTag(Navigation2.TAG_STUDYCENTER) instanceof StudyCenterFragment);
        // first login without an email: the "Me" dot
        assertTrue(dot(bar, R.id.nb_user_pop));
        // Waits until the app reports the tutor news flag before any tab is tapped.
        waitFor(() -> app().getShowNews("action show news tutor"));

        tap(bar.getView(), R.id.nb_shop_pop);
        assertTrue(fm.findFragmentByTag(Navigation2.TAG_SHOP) instanceof ShopFragmentNew);
        assertTrue(fm.findFragmentByTag(Navigation2.TAG_STUDYCENTER).isHidden());
        tap(bar.getView(), R.id.nb_user_pop);
        assertFalse(fm.findFragmentByTag(Navigation2.TAG_USER).isHidden());
        assertTrue(fm.findFragmentByTag(Navigation2.TAG_SHOP).isHidden());
        // Opening "Me" clears the dot that the missing email set.
        assertFalse(dot(bar, R.id.nb_user_pop));
        // a message's product link, as the messages screen sends it
        main.sendBroadcast(new Intent(Main.JUMP_SHOP).putExtra("productId", "42"));
        idle();
        assertFalse(fm.findFragmentByTag(Navigation2.TAG_SHOP).isHidden());
        // The broadcast must both show the shop tab and load a page whose URL ends with the
        // product's id.
        assertTrue(shadowOf(find(fm.findFragmentByTag(Navigation2.TAG_SHOP).getView(), WebView.class)).getLastLoadedUrl().endsWith("&productId=42"));

        // Main opened again (as Login does at the next start) shows the study centre's dot for the new reply
        Main again = open(Main.class, main.getIntent());
        assertTrue(dot(bar(again), R.id.image_add));
    }

    @Test
    public void teacherBarShowsNoPowerForAFeatureTheOrgDisables() throws Exception {
        // Org 1 disables the question feature before login. Its tab is then GONE, but performClick
        // still runs on a GONE view, so the tap below reaches the noPowerFragmentT page.
        server.find("orgs", "myid", 1).getAsJsonObject("settings").addProperty("disable_qa_m", true);
        Main main = loginAs("teacher1", "123456");
        Fragment bar = bar(main);
        FragmentManager fm = main.getFragmentManager();
        assertTrue(bar instanceof navigationT);
        for (int tab : new int[]{R.id.nb_zy, R.id.nb_zyj, R.id.nb_student, R.id.nb_user}) {
            assertEquals(View.VISIBLE, bar.getView().findViewById(tab).getVisibility());
        }
        assertEquals(View.GONE, bar.getView().findViewById(R.id.nb_question).getVisibility());
        assertTrue(fm.findFragmentByTag(navigationT.TAG_S) instanceof TeachingFragment);
        tap(bar.getView(), R.id.nb_question);
        assertTrue(fm.findFragmentByTag(navigationT.TAG_Q) instanceof noPowerFragmentT);
        assertTrue(fm.findFragmentByTag(navigationT.TAG_S).isHidden());
    }

    @Test
    public void aPushSetsItsDotAndPostsTheNotificationItsTypeAsksFor() throws Exception {
        Main main = loginAs("teacher1", "123456");
        Fragment bar = bar(main);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(dot(bar, R.id.nb_zy));
        push("5", "3 new homework submissions");
        assertTrue(dot(bar, R.id.nb_zy));
        // The homework push of type "5" posts a notification under id 6666666. Its content intent
        // opens Login.
        Notification n = shadowOf(nm).getNotification(6666666);
        assertEquals("3 new homework submissions", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Login.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // a question push only sets the dot
        nm.cancelAll();
        push("1", "A student asked");
        assertTrue(dot(bar, R.id.nb_question));
        assertNull(shadowOf(nm).getNotification(6666666));
        // the homework dot is kept for the next start of the bar
        assertTrue(dot(bar(open(Main.class, main.getIntent())), R.id.nb_zy));
    }

    /**
     * Builds a push with its text and a "type" extra, hands it to PushAgent, then idles so the dot
     * updates have run.
     */
    private static void push(String type, String text) {
        UMessage msg = new UMessage();
        msg.text = text;
        msg.extra.put("type", type);
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverMessage(msg);
        idle();
    }

    @Test
    public void aTrialStudentSeesDaysLeftAndLaterTheFullAccountDialog() throws Exception {
        JsonObject trial = user("trial1");
        // Now plus 3 days minus 60 s leaves just under three days, and the expected strings show
        // 3. Both expiry fields get the same value.
        long end = System.currentTimeMillis() + 3 * DAY - 60000;
        trial.addProperty("expireAt", end);
        trial.addProperty("expire_date", end);
        Main main = loginAs("trial1", "123456");
        assertEquals(View.VISIBLE, main.findViewById(R.id.account_tip_bar).getVisibility());
        assertEquals(string(R.string.account_tip_no_consume, 3), text(main, R.id.account_tip_text));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.account_tip_first, 3), ((TextView) tip.findViewById(R.id.first_line)).getText().toString());

        // the org's trial places are full: the next login brings the dialog with the service phone
        trial.addProperty("formalFlag", 2);
        Login login = startApp();
        typeLogin(login, "trial1", "123456");
        main = follow(login, Main.class);
        Dialog full = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.account_full_tip_first), ((TextView) full.findViewById(R.id.first_line)).getText().toString());
        assertEquals("400-800-1234", ((TextView) full.findViewById(R.id.third_line)).getText().toString());
        assertEquals(string(R.string.account_full_tip, 3, "400-800-1234"), text(main, R.id.account_tip_text));
    }

    @Test
    public void jssrAsksForThePhoneUntilAWellFormedOneIsGiven() throws Exception {
        Login login = startApp();
        // The oem is set after startApp but before the login, so it applies to the Main this login
        // opens.
        BriretixProp.setOem("jssr");
        typeLogin(login, "student2", "123456");
        follow(login, Main.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        ((EditText) dialog.findViewById(R.id.edit_phone_num)).setText("1380000");
        tap(dialog.getWindow().getDecorView(), R.id.button_confirm);
        assertToast(R.string.alert_dialog_tip);
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edit_phone_num)).setText("13800000099");
        tap(dialog.getWindow().getDecorView(), R.id.button_confirm);
        assertFalse(dialog.isShowing());
        // Waits until the app's login info holds the new mobile number, then checks that the
        // server's user record got it too.
        waitFor(() -> "13800000099".equals(app().getStuLoginInfo().getObj().getMobile()));
        assertEquals("13800000099", user("student2").get("mobile").getAsString());
    }

    @Test
    public void aTeacherSeesClassesAboutToExpireAndOpensThem() throws Exception {
        // Group 11 is set to end in three days, which makes the tip count one class.
        server.find("groups", "id", 11).addProperty("activeEndMs", System.currentTimeMillis() + 3 * DAY);
        Main main = loginAs("teacher1", "123456");
        waitFor(() -> main.findViewById(R.id.account_tip_bar).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.expire_class_tip, 1), text(main, R.id.account_tip_text));
        // Tapping rl_check hides the tip bar and opens a fragmentContainer that shows
        // MyClassFragmentT.
        tap(main, R.id.rl_check);
        assertEquals(View.GONE, main.findViewById(R.id.account_tip_bar).getVisibility());
        assertTrue(screen(main) instanceof MyClassFragmentT);
    }
}
