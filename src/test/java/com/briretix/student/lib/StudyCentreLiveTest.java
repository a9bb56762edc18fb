/*
 * Drives a logged-in student's study centre under Robolectric. Tests put rows into the server's
 * tables (liveClasses, favs) through the inherited server field, log in with loginAs, tap views on
 * Main and follow the activity each tap starts. Loads that finish later are awaited with waitLong,
 * which also moves the main looper's clock forward so delayed posts run. Results are checked on
 * adapters, dialogs, the calendar's marked days and the URL each screen's WebView loaded. The
 * helpers at the end add live classes, read the calendar's marks by reflection, tap a calendar day
 * by coordinates, and read or click rows by adapter position.
 */
package com.briretix.student.lib;

import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.briretix.student.lib.activity.BlackboardWritingActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.p403player_n;
import com.briretix.student.lib.adapter.MyCollectionAdapter;
import com.briretix.student.lib.adapter.RecentBrowseAdapter;
import com.briretix.student.lib.fragment.LessFragmentNew;
import com.briretix.student.lib.fragment.LiveAndRecordFragment;
import com.briretix.student.lib.fragment.ZyFragmentNew;
import com.briretix.student.lib.fragment.tutorFragment;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.InvalidDialog;
import com.briretix.student.lib.view.StickyScrollView;
import com.google.gson.JsonObject;
import com.necer.calendar.Miui9Calendar;
import com.necer.painter.InnerPainter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudyCentreLiveTest extends StudyRun {

    @Test
    public void studyCentreListsPageOpenRowsAndUnfavourite() throws Exception {
        Main main = loginAs("student1", "123456");
        RecyclerView recent = main.findViewById(R.id.rc_recentwatch);
        RecentBrowseAdapter browsed = (RecentBrowseAdapter) recent.getAdapter();
        // Waits for both the count of ten and the last row's class name, so the assertions below
        // never read a row whose fields have not been filled yet.
        waitLong(() -> browsed.getItemCount() == 10 && browsed.dataList.get(9).getClassName() != null);
        assertEquals("Fractions: adding", browsed.dataList.get(0).getClassName());
        assertEquals("Wang Fang", browsed.dataList.get(0).getTeacher());
        // scrolling to the end of the page loads the next one
        StickyScrollView scroll = main.findViewById(R.id.nestedscrollview);
        // The largest scroll offset is the content's measured height minus the viewport's, e.g.
        // 3000 - 1800 = 1200 px; the wait below expects the count to grow from 10 to 12.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitLong(() -> browsed.getItemCount() == 12 && browsed.dataList.get(11).getClassName() != null);
        assertEquals("Mean and median", browsed.dataList.get(11).getClassName());

        // a row plays its lesson; one whose file is gone says so
        clickRow(recent, 0);
        // follow returns the player screen Main started, and webUrl waits for its WebView to load
        // a URL; that URL's query must name row 0's file and directory.
        Uri played = Uri.parse(webUrl(follow(main, p403player_n.class)));
        assertEquals("c4001", played.getQueryParameter("fileId"));
        assertEquals("d4301", played.getQueryParameter("dirId"));
        // Row 11 arrived with the second page and must open an InvalidDialog instead of a player;
        // the dialog is dismissed before the collection tab is opened.
        clickRow(recent, 11);
        assertTrue(ShadowDialog.getLatestDialog() instanceof InvalidDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // my collection: un-favouriting removes the row here and on the server
        main.findViewById(R.id.tv_mycollection).performClick();
        RecyclerView collection = main.findViewById(R.id.rc_my_collection);
        MyCollectionAdapter collected = (MyCollectionAdapter) collection.getAdapter();
        waitLong(() -> collected.getItemCount() == 3 && collected.getData().get(2).getClass_name() != null);
        assertEquals("Decimals and money", collected.getData().get(2).getClass_name());
        // Tapping row 0's menu un-favourites it: the adapter drops to two rows, an
        // AutoDismissDialog appears, the former second row moves up to position 0, and the favs
        // table no longer holds file c4001.
        collection.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_menu).performClick();
        waitLong(() -> collected.getItemCount() == 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoDismissDialog);
        assertEquals("Fractions: comparing", collected.getData().get(0).getClass_name());
        assertNull(server.find("favs", "fileId", "c4001"));
    }

    @Test
    public void menuButtonsOpenTheirScreensAndClearTheirDots() throws Exception {
        Main main = loginAs("student1", "123456");
        // The three arrays are parallel: index i pairs a news key with its menu button and with
        // the fragment class that the opened StudyCenterActivity must host.
        String[] news = {"action show news less", "action show news ZY", "action show news liveclass", "action show news tutor"};
        int[] buttons = {R.id.nb_less_menu, R.id.nb_homework_menu, R.id.nb_nowclass_menu, R.id.nb_tutor_menu};
        Class<?>[] screens = {LessFragmentNew.class, ZyFragmentNew.class, LiveAndRecordFragment.class, tutorFragment.class};
        for (String n : news) {
            AppLike.getAppLike().setShowNews(n, true);
        }
        // Runs the main looper so the flags just set reach the buttons' dots before the loop
        // checks them.
        idle();
        for (int i = 0; i < 4; i++) {
            View button = main.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.findViewById(R.id.remind).getVisibility());
            button.performClick();
            // One click must both hide the dot and clear the stored flag for that key.
            assertEquals(View.GONE, button.findViewById(R.id.remind).getVisibility());
            assertFalse(AppLike.getAppLike().getShowNews(news[i]));
            StudyCenterActivity screen = follow(main, StudyCenterActivity.class);
            assertTrue(screens[i].isInstance(screen.getFragmentManager().findFragmentById(R.id.fl_container)));
            screen.finish();
        }
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void scheduleMarksLessonDaysListsTeachersAndTurnsMonths() throws Exception {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        LocalDate next = first.plusMonths(1);
        // Days are offsets from the first of this month: plusDays(19) is the 20th and plusDays(9)
        // the 10th, so two days of this month carry lessons; next.plusDays(14) is the 15th of next
        // month.
        addLive(4601, 501, "Fractions", first.plusDays(19));
        addLive(4602, 4002, "Reading", first.plusDays(9));
        addLive(4603, 501, "Decimals", next.plusDays(14));
        Main main = loginAs("student1", "123456");
        main.findViewById(R.id.image_schedule).performClick();
        fragmentContainer screen = follow(main, fragmentContainer.class);
        Miui9Calendar calendar = screen.findViewById(R.id.miui9Calendar);
        // Exactly two marks means this month's two lessons are marked and next month's lesson is
        // not.
        waitLong(() -> points(calendar).size() == 2);
        assertTrue(points(calendar).contains(first.plusDays(9).toString()));

        tapDay(calendar, first.plusDays(9));
        RecyclerView lessons = screen.findViewById(R.id.recyclerView);
        // The wait needs the lesson's name as well as the count, because text returns null until
        // the row is laid out.
        waitLong(() -> lessons.getAdapter().getItemCount() == 1 && text(lessons, 0, R.id.class_name_tv) != null);
        assertEquals("Reading", text(lessons, 0, R.id.class_name_tv));
        assertEquals("Chen Jie", text(lessons, 0, R.id.tv_classTeacher));

        // the month picker turns to the next month, whose lessons are loaded and marked
        screen.findViewById(R.id.select_month).performClick();
        // The dialog's first NumberPicker is taken as the year wheel and the second as the month
        // wheel; the month is 1-based, as LocalDate.getMonthValue gives it.
        List<NumberPicker> wheels = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        wheels.get(0).setValue(next.getYear());
        wheels.get(1).setValue(next.getMonthValue());
        // The confirm button is found by matching the text of R.string.ok among every TextView in
        // the dialog, and each match is clicked.
        for (TextView t : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(screen.getString(R.string.ok))) {
                t.performClick();
            }
        }
        // After the turn only next month's day may be marked, so the wait fails if the old month's
        // marks were kept alongside the new one.
        waitLong(() -> points(calendar).size() == 1 && points(calendar).contains(next.plusDays(14).toString()));
        tapDay(calendar, next.plusDays(14));
        waitLong(() -> "Decimals".equals(text(lessons, 0, R.id.class_name_tv)));
        assertEquals("Wang Fang", text(lessons, 0, R.id.tv_classTeacher));
    }

    @Test
    public void playbackTabPlaysCollectsAndOffersNotesAndReport() throws Exception {
        // Times are epoch ms relative to now: one class starts in 3 minutes (180000 ms) and ends
        // an hour from now; the other ran from 24 h (86400000) to 23 h (82800000) ago, so only the
        // first may appear on the live tab.
        long now = System.currentTimeMillis();
        addLive(4611, 501, "Starting soon", now + 3 * 60000, now + 3600000);
        addLive(4612, 501, "Ended yesterday", now - 86400000, now - 82800000);
        Main main = loginAs("student1", "123456");
        main.findViewById(R.id.nb_nowclass_menu).performClick();
        StudyCenterActivity screen = follow(main, StudyCenterActivity.class);
        RecyclerView live = screen.findViewById(R.id.recycleView);
        waitLong(() -> rowWith(live, R.id.class_name, "Starting soon"));
        assertNull(rowWith(live, R.id.class_name, "Ended yesterday"));
        // The header must show the adapter's count as text, e.g. an adapter of 1 row shows "1".
        assertEquals(String.valueOf(live.getAdapter().getItemCount()),
                ((TextView) screen.findViewById(R.id.header_total_count)).getText().toString());

        screen.findViewById(R.id.ll_record).performClick();
        // Switching to records adds a second RecyclerView under rl_container_live; returning null
        // until it exists and holds three rows keeps waitLong polling.
        RecyclerView records = waitLong(() -> {
            View v = screen.findViewById(R.id.rl_container_live);
            List<RecyclerView> lists = views(v, RecyclerView.class);
            return lists.size() == 2 && lists.get(1).getAdapter().getItemCount() == 3 ? lists.get(1) : null;
        });
        assertEquals("Live: Fractions review", text(records, 0, R.id.textview_title_record));
        ImageView cover = records.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_cover_history);
        // The cover must stop showing the placeholder: its drawable has to come from some resource
        // other than defaultcourseover2.
        waitLong(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.defaultcourseover2);
        clickRow(records, 0);
        assertEquals("h4101", Uri.parse(webUrl(follow(screen, p403player_n.class))).getQueryParameter("fileId"));

        // the star adds the lesson to my collection
        ImageView star = records.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_collection);
        // Starring row 1 must turn its icon to collection_yellow and store a favs record for file
        // h4102 whose sourceWay is 3.
        star.performClick();
        waitLong(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.collection_yellow);
        assertEquals(3, server.find("favs", "fileId", "h4102").get("sourceWay").getAsInt());

        // more: the blackboard notes and the class test report of the lesson
        records.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_image).performClick();
        // Row 0's more menu has two items; the listener is called through the shadow, item 1
        // opening the blackboard notes and item 0 the class test report.
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, more.getMenu().size());
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().getItem(1));
        Uri notes = Uri.parse(webUrl(follow(screen, BlackboardWritingActivity.class)));
        // The notes page gets the lesson as JSON in the liveClassInfo query parameter, and its _id
        // must be the record's id.
        assertEquals("h4101", new JSONObject(notes.getQueryParameter("liveClassInfo")).getString("_id"));
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().getItem(0));
        Uri report = Uri.parse(webUrl(follow(screen, fragmentContainer.class)));
        assertEquals("livereport", report.getQueryParameter("appType"));
        assertEquals("h4101", report.getQueryParameter("recordId"));
        assertEquals("Live: Fractions review", report.getQueryParameter("name"));
    }

    /** A live class of class 11, as the server keeps it. */
    void addLive(int id, int teacherId, String title, long startMs, long endMs) {
        JsonObject live = new JsonObject();
        live.addProperty("id", id);
        live.addProperty("groupId", 11);
        live.addProperty("teacherId", teacherId);
        live.addProperty("title", title);
        live.addProperty("startMs", startMs);
        live.addProperty("endMs", endMs);
        server.table("liveClasses").add(live);
    }

    void addLive(int id, int teacherId, String title, LocalDate day) {
        // The lesson runs from 10:00 to 11:00 local time on that day: 10:00 is turned into epoch
        // ms through the system zone and 3600000 ms is added for the end.
        long start = day.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        addLive(id, teacherId, title, start, start + 3600000);
    }

    @SuppressWarnings("unchecked")
    static Set<String> points(Miui9Calendar calendar) throws Exception {
        // Reads InnerPainter's private mPointSet by reflection; its strings are compared with
        // LocalDate.toString() values, and Field.get throws if the calendar's painter is not an
        // InnerPainter.
        Field set = InnerPainter.class.getDeclaredField("mPointSet");
        set.setAccessible(true);
        return (Set<String>) set.get(calendar.getCalendarPainter());
    }

    /** Taps a day of the month the calendar shows, as a finger would. */
    static void tapDay(Miui9Calendar calendar, LocalDate day) {
        View grid = calendar.getChildAt(0);
        float density = grid.getResources().getDisplayMetrics().density;
        // The day's cell in a grid whose weeks start on Sunday: getDayOfWeek().getValue() runs 1
        // (Monday) to 7 (Sunday), and % 7 moves Sunday to 0. If the 1st is a Wednesday (3), the
        // 10th is cell 9 + 3 = 12, row 1, column 5.
        int index = day.getDayOfMonth() - 1 + day.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        float x = grid.getWidth() / 7f * (index % 7 + 0.5f);
        // y skips a 30 dp strip at the top and takes the centre of a 48 dp row; at density 2, row
        // 1 gives 60 + 96 * 1.5 = 204 px.
        float y = 30 * density + 48 * density * (index / 7 + 0.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point form a tap, and idle then lets the
        // calendar act on it.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // null while the row at that position is not laid out, which lets waitLong conditions keep
        // polling until it is.
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    static void clickRow(RecyclerView list, int position) {
        // Throws NullPointerException if the row is not laid out, so the row must be awaited
        // first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

}
