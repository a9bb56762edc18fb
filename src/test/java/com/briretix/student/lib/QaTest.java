/*
 * Robolectric tests that drive the question-and-answer screens from login against a server object.
 * The tests seed its qaThreads and groups tables, then inspect them to check what the app sent.
 * Each test adds threads through question, which copies seeded thread 5202, and logs in as a
 * student or a teacher. It then clicks through lists, dialogs, player and recorder screens and
 * reads list rows through rows and row, which skip the pull-to-refresh header and footer. Player
 * pages are driven by calling their playerReply or playerQuote methods directly with "[]", and
 * HomeworkTest.record finishes each recording.
 */
package com.briretix.student.lib;

import java.util.ArrayList;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appeaser.deckview.views.DeckView;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.ask;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.p403player_n;
import com.briretix.student.lib.activity.p403recorder_n;
import com.briretix.student.lib.activity.qaDetail;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import server.StandInServer;

import static com.briretix.student.lib.HomeworkTest.drag;
import static com.briretix.student.lib.HomeworkTest.inWindows;
import static com.briretix.student.lib.HomeworkTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Questions and answers, run from Login against the stand-in server. */
public class QaTest extends AppRun {

    /**
     * Runs before every test, so any recording a media player is prepared with reports a 3000 ms
     * duration and no preparation delay.
     */
    @Before
    public void knowRecordings() {
        // MediaInfo takes the duration first and the preparation delay second; the provider
        // ignores the source, so every file gets the same info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void studentPagesRefreshesHidesSearchesOpensAndFollowsUpTheirQuestions() throws Exception {
        // Adds threads 5210 to 5220 in class 11, titled Exercise 1 to Exercise 11, one hour apart,
        // so Exercise 11 (id 5220) is the newest.
        for (int i = 0; i < 11; i++) {
            question(5210 + i, 11, "Exercise " + (i + 1), 1727000000000L + i * 3600000L);
        }
        // An older thread in class 5002; it ends up as the last row and is the one shown as
        // expired.
        question(5230, 5002, "A question from last term", 1700000000000L);
        StudyCenterActivity center = HomeworkTest.studyCenter(loginAs("student1", "123456"), R.id.nb_tutor_menu);
        PullToRefreshListView pull = (PullToRefreshListView) center.findViewById(R.id.lv_qa);
        ListView list = pull.getRefreshableView();
        // With 12 threads added plus the seeded ones, only a first page of 10 rows is shown,
        // newest first.
        waitFor(() -> rows(list) == 10);
        assertEquals("Exercise 11", row(list, 0, R.id.title));
        assertEquals(center.getString(R.string.teacher_not_replied), row(list, 0, R.id.status));

        // Status 5 has bit 1 set, the same bit the teacher test checks after a reply, so after a
        // refresh Exercise 11 must show as replied.
        server.find("qaThreads", "id", 5220).addProperty("status", 5);
        // A downward drag from y 60 to 460 pulls the list to refresh; idling the main looper for
        // two seconds lets the posted refresh steps run.
        drag(pull, 160, 60, 160, 460);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> center.getString(R.string.teacher_replied).equals(row(list, 0, R.id.status)));

        // Up to three upward drags are tried, stopping as soon as the row count moves off 10, to
        // trigger loading the next page.
        for (int i = 0; i < 3 && rows(list) == 10; i++) {
            drag(list, 160, 400, 160, 20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // All 14 threads are now shown; the last three rows cover the not-replied, replied and
        // expired states.
        waitFor(() -> rows(list) == 14);
        assertEquals(center.getString(R.string.teacher_not_replied), row(list, 11, R.id.status));
        assertEquals(center.getString(R.string.teacher_replied), row(list, 12, R.id.status));
        assertEquals(center.getString(R.string.question_expire), row(list, 13, R.id.status));
        // a question's cover: that of its newest file
        ImageView cover = list.getAdapter().getView(12 + list.getHeaderViewsCount(), null, list).findViewById(R.id.img);
        // A non-null drawable means the cover image has been loaded into the row.
        waitFor(cover::getDrawable);

        // Raw position 14 is row 13 (the expired thread 5230) plus the one header row.
        list.getAdapter().getView(14, null, list).findViewById(R.id.more_image).performClick();
        inWindows(R.id.delete).performClick();
        // The delete needs confirming in the latest dialog; the server then records the thread as
        // hidden rather than removing it, as the assertion below checks.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), center.getString(R.string.ok)).performClick();
        idle();
        waitFor(() -> rows(list) == 13);
        assertTrue(server.find("qaThreads", "id", 5230).get("hidden").getAsBoolean());

        drain();
        center.findViewById(R.id.search).performClick();
        fragmentContainer search = follow(center, fragmentContainer.class);
        ((EditText) search.findViewById(R.id.search_qa)).setText("0.1");
        search.findViewById(R.id.bt_search_qa).performClick();
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.lv_shop)).getRefreshableView();
        waitFor(() -> rows(found) == 1);
        assertEquals("Why is 0.1 + 0.2 not 0.3?", row(found, 0, R.id.title));

        drain();
        // After hiding, 13 rows remain; position 13 includes the header, so this opens the last
        // row, thread 5201, whose follow-up is checked at the end.
        list.performItemClick(null, 13, 13);
        qaDetail detail = follow(center, qaDetail.class);
        ListView items = ((PullToRefreshListView) detail.findViewById(R.id.lv_qa_detail)).getRefreshableView();
        // The detail lists the student's question and then the teacher's answer.
        waitFor(() -> rows(items) == 2);
        assertEquals("Li Lei", row(items, 0, R.id.user_name));
        assertEquals("Wang Fang", row(items, 1, R.id.user_name));
        // Adapter position 2 is the answer row, behind the header; only it is expected to offer
        // the follow-up button.
        View reply = items.getAdapter().getView(2, null, items).findViewById(R.id.zhuiwen);
        assertEquals(View.VISIBLE, reply.getVisibility());
        drain();
        reply.performClick();
        p403player_n player = follow(detail, p403player_n.class);
        // The player page receives the file id and a JSON list of buttons in its URL; here one
        // button, labelled with the zhuiwen string, calls playerReply.
        String url = shadowOf(find(player.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("&fileId=f5302&btns=[[\"" + player.getString(R.string.zhuiwen)
                + "\",\"playerReply\"]]"));
        player.playerReply("[]");
        record(follow(player, p403recorder_n.class));
        JsonObject thread = server.find("qaThreads", "id", 5201);
        JsonArray files = thread.getAsJsonArray("files");
        assertEquals(3, files.size());
        // The follow-up adds a third file, and the low two bits of the status must read 2
        // afterwards.
        assertEquals(2, thread.get("status").getAsInt() & 3);
    }

    @Test
    public void studentAsksInAClassWithQuotaLeftAndTheQuestionIsRecordedAndSent() throws Exception {
        // A copy of class 11 with a quota of one question, which question 5231 then uses up, so
        // asking in it must be refused.
        JsonObject used = server.find("groups", "id", 11).deepCopy();
        used.addProperty("id", 5003);
        used.addProperty("groupName", "Maths club");
        used.addProperty("questionTotal", 1);
        used.addProperty("createAt", "2025-03-01 08:00:00");
        server.table("groups").add(used);
        question(5231, 5003, "Is zero even?", 1740000000000L);
        StudyCenterActivity center = HomeworkTest.studyCenter(loginAs("student1", "123456"), R.id.nb_tutor_menu);
        ask screen = ask(center);
        ListView classes = (ListView) screen.findViewById(R.id.lv_class);
        waitFor(() -> rows(classes) == 2);
        // The class name is shown with a leading space and in parentheses.
        assertEquals(" (Maths club)", row(classes, 0, R.id.tv_groupname));
        assertEquals("Wang Fang", row(classes, 1, R.id.teacherName));
        classes.performItemClick(null, 0, 0);
        // Choosing the full class brings up the exceeded-quota dialog instead of selecting it.
        assertTrue(dialogText().contains(screen.getString(R.string.dialog_content_exceed_quota_class)));
        Button next = (Button) screen.findViewById(R.id.next);
        // The next button stays unclickable until a title is typed.
        assertFalse(next.isClickable());
        ((EditText) screen.findViewById(R.id.et_title)).setText("How do I divide fractions?");
        assertTrue(next.isClickable());
        drain();
        next.performClick();
        record(follow(screen, p403recorder_n.class));
        JsonObject asked = server.find("qaThreads", "topic", "How do I divide fractions?");
        // The question lands in class 11, so the refused click left the other class selected.
        assertEquals(11, asked.get("groupId").getAsInt());
        assertEquals(501, asked.get("teacherId").getAsInt());
        assertEquals(1001, asked.get("studentId").getAsInt());
    }

    @Test
    public void withoutAClassToAskInTheNextButtonStaysDisabled() throws Exception {
        // student2 has no class to ask in.
        ask none = ask(HomeworkTest.studyCenter(loginAs("student2", "123456"), R.id.nb_tutor_menu));
        ((EditText) none.findViewById(R.id.et_title)).setText("Anyone there?");
        // the class list came (the tutor page's and the ask page's own) and was handled
        waitFor(() -> new ArrayList<>(shadowOf(none.getApplication()).getBroadcastIntents()).stream()
                .filter(i -> "get_group_by_teacher".equals(i.getAction())).count() >= 2);
        // Lets the receivers of those broadcasts run before the list is read.
        idle();
        assertEquals(0, rows((ListView) none.findViewById(R.id.lv_class)));
        // Even with a title typed, there is no class to send to, so next stays off.
        assertFalse(none.findViewById(R.id.next).isClickable());
    }

    @Test
    public void teacherPlaysRepliesByRecordingAndAnswersByQuotingFromTheDeck() throws Exception {
        question(5240, 11, "What is a prime number?", 1727000000000L);
        Main main = loginAs("teacher1", "123456");
        // The deck is ready once it shows two cards, the new question and a seeded one; the later
        // child, index 1, is the front card.
        DeckView deck = waitFor(() -> {
            DeckView d = (DeckView) main.findViewById(R.id.dv_qa);
            return d != null && d.getChildCount() == 2 ? d : null;
        });
        View front = deck.getChildAt(1);
        assertNotNull(withText(front, "What is a prime number?"));
        drain();
        withText(front, main.getString(R.string.teacher_reply)).performClick();
        p403player_n player = follow(main, p403player_n.class);
        String url = shadowOf(find(player.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // A teacher's player offers two buttons, reply and quote, each naming the method it calls.
        assertTrue(url, url.contains("&fileId=f5240&btns=[[\"" + player.getString(R.string.teacher_reply)
                + "\",\"playerReply\"],[\"" + player.getString(R.string.teacher_quote) + "\",\"playerQuote\"]]"));
        player.playerReply("[]");
        record(follow(player, p403recorder_n.class));
        JsonObject replied = server.find("qaThreads", "id", 5240);
        // Bit 1 of the status is set once the teacher has replied; the reply is stored as the
        // thread's second file.
        assertEquals(1, replied.get("status").getAsInt() & 1);
        assertEquals(108, replied.getAsJsonArray("files").get(1).getAsJsonObject().get("genFrom").getAsInt());

        HomeworkTest.recentCollection(main);
        drain();
        // The remaining card is thread 5202; its play button is found by its literal label.
        withText(deck.getChildAt(0), "播放").performClick();
        p403player_n second = follow(main, p403player_n.class);
        second.playerQuote("[]");
        QuoteCollectionAcvity quote = follow(second, QuoteCollectionAcvity.class);
        HomeworkTest.quoteRecent(quote);
        quote.findViewById(R.id.finish).performClick();
        JsonObject quoted = server.find("qaThreads", "id", 5202);
        // The quoted item arrives as the thread's second file, with the id of the recent
        // collection item.
        waitFor(() -> quoted.getAsJsonArray("files").size() == 2);
        assertEquals("v5401", quoted.getAsJsonArray("files").get(1).getAsJsonObject().get("_id").getAsString());
        assertEquals(1, quoted.get("status").getAsInt() & 1);

        main.sendBroadcast(new Intent("refresh_teacher_qa"));
        // With both questions answered, a refresh leaves no cards and shows the empty view.
        waitFor(() -> main.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void teacherWhoLeavesBeforeTheClassCheckAnswersIsNotCrashedByIt() throws Exception {
        question(5240, 11, "What is a prime number?", 1727000000000L);
        Login login = startApp();
        typeLogin(login, "teacher1", "123456");
        // Built through a controller, unlike loginAs, so the test can destroy the screen itself.
        ActivityController<Main> screen = Robolectric.buildActivity(Main.class,
                waitFor(() -> shadowOf(login).getNextStartedActivity())).setup();
        DeckView deck = waitFor(() -> {
            DeckView d = (DeckView) screen.get().findViewById(R.id.dv_qa);
            return d != null && d.getChildCount() == 2 ? d : null;
        });
        CountDownLatch left = new CountDownLatch(1);
        // The class-info request is held on the latch, so its answer can only arrive after the
        // screen is destroyed.
        server.on("gt/servlet/group/groupInfo", r -> {
            left.await();
            return StandInServer.code(0);
        });
        withText(deck.getChildAt(1), screen.get().getString(R.string.teacher_reply)).performClick();
        // The screen goes through pause, stop and destroy while the request is still pending.
        screen.pause().stop().destroy();
        left.countDown();
        // Gives the released answer a second to be delivered; the test has no assertions, so
        // passing means nothing threw.
        Thread.sleep(1000);
    }

    /**
     * Clicks the tutor page's ask button and returns the ask screen it starts.
     */
    static ask ask(StudyCenterActivity center) throws Exception {
        drain();
        center.findViewById(R.id.tv_ask).performClick();
        return follow(center, ask.class);
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown.
        return dialog == null ? null : texts(dialog.getWindow().getDecorView());
    }

    /**
     * Collects the text of every TextView under root, depth first, each followed by "|"; a dialog
     * with title "A" and message "B" gives "A|B|", which callers search with contains.
     */
    static String texts(View root) {
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** A question of student1's to teacher1, asked at that time in that class, with the question's recording. */
    void question(int id, int groupId, String topic, long time) {
        // A deep copy, so the seeded thread 5202 is left unchanged while its student, teacher and
        // status are reused.
        JsonObject t = server.find("qaThreads", "id", 5202).deepCopy();
        t.addProperty("id", id);
        t.addProperty("dirid", "qa" + id);
        t.addProperty("groupId", groupId);
        t.addProperty("topic", topic);
        t.addProperty("createTime", time);
        // Gives the recording the file id "f" plus the thread id, which is how the teacher test
        // finds f5240 in the player URL.
        t.getAsJsonArray("files").get(0).getAsJsonObject().addProperty("_id", "f" + id);
        server.table("qaThreads").add(t);
    }

    /** The rows the list shows (its adapter without the pull-to-refresh header and footer). */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter counts as 0 rows; an adapter of 12 with one header and one footer gives
        // 10.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String row(ListView list, int position, int id) {
        // Offsets the position past the headers and builds a fresh row view each call; id must
        // name a TextView in that row.
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
