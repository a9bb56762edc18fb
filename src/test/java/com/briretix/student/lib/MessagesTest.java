/*
 * Covers the in-app inbox and teacher messaging, using the test server and login helpers of
 * ShopRun: the student's inbox deletes messages through a long press and a list dialog, a
 * message's product link opens the shop tab, a failed delete keeps the list as it was, and a
 * teacher's message to a class reaches a student of that class. choose and studentInbox are
 * package-level helpers so other tests can pick dialog entries and open the inbox the same way.
 */
package com.briretix.student.lib;

import java.util.ArrayList;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.fragmentContainer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends ShopRun {

    /** Picks the entry of the list dialog the app shows, as a finger would. */
    static void choose(int which) {
        // Assumes the dialog's content view holds the ListView as its first child; the click goes
        // through performItemClick with a view built by the adapter, so the app's item listener
        // runs as it would for a touch.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    static fragmentContainer studentInbox(Main main) throws Exception {
        // Opens the inbox from the user tab's message button and returns the container activity
        // that shows it.
        return openFromUserTab(main, R.id.stu_message_bt);
    }

    @Test
    public void inboxDeletesAMessageAndADetailsProductLinkOpensTheShop() throws Exception {
        Main main = loginAs("shopper", "123456");
        fragmentContainer inbox = studentInbox(main);
        RecyclerView list = inbox.findViewById(R.id.recycler);
        // Both rows must be present before the delete, and row finds a row by its text.
        row(list, "Algebra Basics");
        row(list, "Class moves to Friday").findViewById(R.id.content_tv).performLongClick();
        // The first entry of the long-press dialog deletes the message, which must leave both the
        // server and the list.
        choose(0);
        waitFor(() -> server.find("messages", "id", 6102) == null);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, "Algebra Basics").performClick();
        fragmentContainer detail = follow(inbox, fragmentContainer.class);
        assertEquals("Wang Fang", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());
        TextView content = detail.findViewById(R.id.content_tv);
        // The message body holds a clickable span over the product name; its click must open the
        // shop tab at product 6301.
        ClickableSpan[] link = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals("Algebra Basics", content.getText().subSequence(((Spanned) content.getText()).getSpanStart(link[0]),
                ((Spanned) content.getText()).getSpanEnd(link[0])).toString());
        link[0].onClick(content);
        WebView shop = waitFor(() -> (WebView) ((ViewGroup) main.findViewById(R.id.shop_layout)).getChildAt(0));
        assertTrue(shadowOf(shop).getLastLoadedUrl().endsWith("&productId=6301"));
    }

    @Test
    public void aFailedDeleteLeavesTheInboxAsItWas() throws Exception {
        Main main = loginAs("shopper", "123456");
        fragmentContainer inbox = studentInbox(main);
        RecyclerView list = inbox.findViewById(R.id.recycler);
        View row = row(list, "Class moves to Friday");
        // With the server stopped the delete request fails, and after a second for it to fail the
        // list must still show both messages.
        server.stop();
        row.findViewById(R.id.content_tv).performLongClick();
        choose(0);
        Thread.sleep(1000);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void teacherWritesToAClassAndItsStudentFindsTheMessage() throws Exception {
        Main main = loginAs("teacher1", "123456");
        main.findViewById(R.id.nb_user).performClick();
        waitFor(() -> main.<View>findViewById(R.id.msg_teacher)).performClick();
        fragmentContainer box = follow(main, fragmentContainer.class);
        RecyclerView list = box.findViewById(R.id.list);
        row(list, "Staff meeting on Monday.");
        // Waits until the app has broadcast get_group_by_teacher, so the teacher's classes are
        // loaded before the class picker is opened; the broadcasts are copied before the stream
        // reads them.
        waitFor(() -> new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream()
                .anyMatch(i -> "get_group_by_teacher".equals(i.getAction())));
        idle();

        box.findViewById(R.id.create_msg).performClick();
        fragmentContainer write = follow(box, fragmentContainer.class);
        write.findViewById(R.id.rl_choose_class).performClick();
        fragmentContainer classes = follow(write, fragmentContainer.class);
        row(classes.findViewById(R.id.class_recycler), "Grade 7 Maths").performClick();
        classes.findViewById(R.id.sure).performClick();
        waitFor(() -> ((TextView) write.findViewById(R.id.choose_class_tv)).getText().toString().equals("Grade 7 Maths"));
        ((EditText) write.findViewById(R.id.msg_content)).setText("Bring a protractor tomorrow.");
        write.findViewById(R.id.send).performClick();
        waitFor(write::isFinishing);
        assertEquals(text(R.string.send_msg_succ), ShadowToast.getTextOfLatestToast());
        // The sent tab must now list the new message.
        box.findViewById(R.id.rl_send_msg).performClick();
        row(list, "Bring a protractor tomorrow.");

        // A second login as student1 finds the message in the inbox, signed with the teacher's
        // name.
        fragmentContainer inbox = studentInbox(loginAs("student1", "123456"));
        TextView from = row(inbox.findViewById(R.id.recycler), "Bring a protractor tomorrow.").findViewById(R.id.teacher_name);
        assertEquals("Wang Fang", from.getText().toString());
    }
}
