/*
 * Drives the class-management screens through Robolectric, logging in through the app and checking
 * each change both on screen and in the tables of the shared `server` object from AppRun. The
 * teacher tests start from teacherClasses, which opens the list holding group 11 ("Grade 7
 * Maths"). Edits go through that row's pop-up; each entry starts a fragmentContainer screen, which
 * is followed with follow and closed by its done button. Helpers seed server tables before a
 * screen opens, and the view helpers at the bottom read results back. Screen work is asynchronous,
 * so checks poll with waitFor or run after idle.
 */
package com.briretix.student.lib;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.fragment.Navigation2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's and the student's classes, run from Login against the stand-in server. */
public class ClassesTest extends AppRun {

    @Test
    public void teacherListsEditsAndDeletesAClass() throws Exception {
        // The returned list already has row 0 bound, so row(list, 0) below is not null.
        fragmentContainer list = teacherClasses();
        assertEquals("Grade 7 Maths", text(row(list, 0), R.id.class_name));

        // fromPopup clicks the pop-up entry on row 0 and returns the screen it starts; name and
        // remarks are edited on the same screen.
        fragmentContainer edit = fromPopup(list, R.id.modify_class_name);
        type(edit, R.id.group_name, "Grade 7 Algebra");
        type(edit, R.id.group_remarks, "Room 12");
        edit.findViewById(R.id.done).performClick();
        // The test first waits for the edit screen to finish and then polls the row, because the
        // row only updates some time after done is clicked.
        waitFor(edit::isFinishing);
        waitFor(() -> "Grade 7 Algebra".equals(text(row(list, 0), R.id.class_name)));
        // Remarks are checked in the server's groups table, since only the name is asserted on the
        // list row here.
        assertEquals("Room 12", group(11).get("groupRemarks").getAsString());

        fragmentContainer date = fromPopup(list, R.id.modify_class_date);
        // The date picker's months are zero-based, so month 5 appears as 06 in the field.
        pickEnd(date, 2031, 5, 30);
        assertEquals("2031-06-30", text(date, R.id.group_active_end));
        date.findViewById(R.id.done).performClick();
        waitFor(date::isFinishing);
        // The row shows the end date dot-separated after other text, hence endsWith rather than
        // equals.
        waitFor(() -> text(row(list, 0), R.id.expire_date).endsWith("2031.06.30"));

        fragmentContainer quota = fromPopup(list, R.id.modify_ask_times);
        type(quota, R.id.group_question_per, "5");
        type(quota, R.id.group_question_total, "50");
        quota.findViewById(R.id.done).performClick();
        waitFor(quota::isFinishing);
        assertEquals(5, group(11).get("questionPerDay").getAsInt());
        assertEquals(50, group(11).get("questionTotal").getAsInt());

        // Deletion asks for confirmation in a dialog; clickText presses its OK button by its
        // label.
        popup(list, R.id.delete_class);
        clickText(ShadowDialog.getLatestDialog(), list.getString(R.string.ok));
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.class_recycler)).getAdapter().getItemCount() == 0);
        // server.find returns null once the group row is gone.
        assertNull(group(11));
    }

    @Test
    public void classEditsThatBreakTheRulesAreRefused() throws Exception {
        // deepCopy leaves group 11 untouched. The copy gets a new id and the name the edit will
        // try to take, and it loses groupCode so it does not share 11's invite code.
        JsonObject other = group(11).deepCopy();
        other.addProperty("id", 7002);
        other.addProperty("groupName", "Grade 8 Maths");
        other.remove("groupCode");
        server.table("groups").add(other);
        fragmentContainer list = teacherClasses();

        fragmentContainer edit = fromPopup(list, R.id.modify_class_name);
        type(edit, R.id.group_name, "Grade 8 Maths");
        edit.findViewById(R.id.done).performClick();
        // The name clash toast is polled rather than read at once, and the stored name must still
        // be the old one.
        waitFor(() -> edit.getString(R.string.group_name_equal).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Grade 7 Maths", group(11).get("groupName").getAsString());

        fragmentContainer date = fromPopup(list, R.id.modify_class_date);
        // An end date before the class's start is refused on the screen itself, so the toast is
        // checked at once with no waiting.
        pickEnd(date, 2020, 0, 1);
        date.findViewById(R.id.done).performClick();
        assertEquals(date.getString(R.string.group_err_begin_g_end), ShadowToast.getTextOfLatestToast());

        fragmentContainer quota = fromPopup(list, R.id.modify_ask_times);
        // 40 questions a day brings up the per-day-above-total message; the total field is left as
        // loaded.
        type(quota, R.id.group_question_per, "40");
        quota.findViewById(R.id.done).performClick();
        assertEquals(quota.getString(R.string.group_err_per_g_total), ShadowToast.getTextOfLatestToast());
        // After the queue drains, none of the three refused screens may have closed, and the
        // server still holds the seeded end time and a daily quota of 3.
        idle();
        assertFalse(edit.isFinishing() || date.isFinishing() || quota.isFinishing());
        assertEquals(4102444800000L, group(11).get("activeEndMs").getAsLong());
        assertEquals(3, group(11).get("questionPerDay").getAsInt());
    }

    @Test
    public void teacherCreatesAClass() throws Exception {
        fragmentContainer list = teacherClasses();
        // Creating takes two screens: the name screen's next button opens the date screen, whose
        // done closes both.
        list.findViewById(R.id.group_add).performClick();
        fragmentContainer name = follow(list, fragmentContainer.class);
        type(name, R.id.group_name, "Grade 9 Chemistry");
        type(name, R.id.group_remarks, "Lab 3");
        name.findViewById(R.id.next).performClick();
        fragmentContainer date = follow(name, fragmentContainer.class);
        // The date step is the same activity class, told apart by its fragment_content extra.
        assertEquals(fragmentContainer.FRAGMENT_CREATE_GROUP_DATE, date.getIntent().getStringExtra("fragment_content"));
        date.findViewById(R.id.done).performClick();
        waitFor(() -> date.isFinishing() && name.isFinishing());
        // The new class is added after the existing one, so it shows up as row 1.
        waitFor(() -> row(list, 1));
        assertEquals("Grade 9 Chemistry", text(row(list, 1), R.id.class_name));
        assertEquals("Lab 3", text(row(list, 1), R.id.desc));
    }

    @Test
    public void teacherRemovesAStudentResetsAPasswordAndNotesAStudent() throws Exception {
        // Student 1002 joins group 11 by code, so the grid holds two students.
        joinedByCode(11, 1002);
        // Student 1001's stored password is changed, so the later login with 123456 only works if
        // the reset took effect.
        server.user(1001).addProperty("password", "0000");
        fragmentContainer students = studentsOfClass(teacherClasses());
        GridView grid = (GridView) students.findViewById(R.id.gv_student);
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // The code-joined student at position 1 is offered two choices, removal among them.
        assertEquals(2, longPress(grid, 1).getCount());
        pick(students.getString(R.string.group_remove_student));
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The students array holds plain ids, so its text form is searched for 1002.
        assertFalse(group(11).getAsJsonArray("students").toString().contains("1002"));

        // Once 1002 is gone, student 1001 at position 0 gets a single choice, the password reset.
        assertEquals(1, longPress(grid, 0).getCount());
        pick(students.getString(R.string.group_resetpwd_student));
        waitFor(() -> students.getString(R.string.group_resetpwd_succ).equals(ShadowToast.getTextOfLatestToast()));

        // The week's activity must be on the server before the info screen loads its figures.
        lastWeekOfStudent1();
        // A plain click on a student opens that student's info screen.
        grid.performItemClick(null, 0, 0);
        fragmentContainer info = follow(students, fragmentContainer.class);
        assertEquals("student1", text(info, R.id.loginname));
        // last week: 637 s of lessons in 2 views, 1 question, a 45-minute live class, 2 of 3 homework handed in and
        // the answer of 1 of them watched (this week)
        waitFor(() -> "11".equals(text(info, R.id.less_watch_duration_tv)));
        assertEquals("2", text(info, R.id.less_watch_nums_tv));
        assertEquals("1", text(info, R.id.ask_nums_tv));
        assertEquals("45", text(info, R.id.liveclass_watch_duration_tv));
        assertEquals("1", text(info, R.id.liveclass_watch_num_tv));
        assertEquals("2", text(info, R.id.submit_num_tv));
        assertEquals("1", text(info, R.id.unsubmit_num_tv));
        // Rates are truncated, not rounded: 2 of 3 handed in is 66.6, shown as 66%, and 1 of 3 is
        // shown as 33%.
        assertEquals("66%", text(info, R.id.submit_rate_tv));
        assertEquals("33%", text(info, R.id.unsubmit_rate_tv));
        assertEquals("33%", text(info, R.id.answer_read_tv));
        TextView bz = (TextView) info.findViewById(R.id.bz);
        // The remark is saved when the field loses focus, so the field gets focus, the text is
        // set, and focus then moves to the image before it is cleared.
        bz.requestFocus();
        bz.setText("sits at the front");
        info.findViewById(R.id.img).requestFocus();
        bz.clearFocus();
        // The remark lands in the server's studentRemarks table, keyed by studentId.
        waitFor(() -> server.find("studentRemarks", "studentId", 1001));
        assertEquals("sits at the front", server.find("studentRemarks", "studentId", 1001).get("bz").getAsString());

        // Logging in with 123456 only succeeds if the reset replaced the 0000 set above; the
        // student's main screen carries a Navigation2 fragment.
        Login login = startApp();
        typeLogin(login, "student1", "123456");
        Main main = follow(login, Main.class);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_navigation) instanceof Navigation2);
    }

    @Test
    public void inviteCodeIsShownAndSavedToTheGallery() throws Exception {
        fragmentContainer students = studentsOfClass(teacherClasses());
        students.findViewById(R.id.group_invite).performClick();
        fragmentContainer invite = follow(students, fragmentContainer.class);
        assertEquals("MATHSEVN", text(invite, R.id.group_code));
        // Storage permissions are granted before save is pressed, because saving writes to public
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        invite.findViewById(R.id.save).performClick();
        assertEquals(invite.getString(R.string.group_invite_save_succ), ShadowToast.getTextOfLatestToast());
        // The image is named after the class and written to the public Pictures folder; a
        // non-empty file proves bytes were written.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Grade 7 Maths.png").length() > 0);
    }

    @Test
    public void studentSeesTheirClassesNewestFirst() throws Exception {
        // Student 1001 joins group 7001 with a join time of now, so Science is the newer class and
        // must come first.
        joinedByCode(7001, 1001);
        ListView list = (ListView) studentClasses(loginAs("student1", "123456")).findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // getView builds each row straight from the adapter, so no layout pass is needed.
        assertEquals("Grade 7 Science", text(list.getAdapter().getView(0, null, list), R.id.class_name));
        assertEquals("Grade 7 Maths", text(list.getAdapter().getView(1, null, list), R.id.class_name));
    }

    @Test
    public void studentJoinsAClassByItsCode() throws Exception {
        Main main = loginAs("student1", "123456");
        fragmentContainer classes = studentClasses(main);
        classes.findViewById(R.id.add).performClick();
        fragmentContainer join = follow(classes, fragmentContainer.class);
        // type sets the text directly, so the code lookup runs from the text change with no button
        // press; an unknown code shows the invalid marker.
        type(join, R.id.group_code, "NOSUCHCODE");
        waitFor(() -> join.findViewById(R.id.invalid).getVisibility() == View.VISIBLE);
        type(join, R.id.group_code, "SCIENCEA");
        waitFor(() -> join.findViewById(R.id.succ).getVisibility() == View.VISIBLE);
        // The success text is the formatted string filled with the teacher's name and the class
        // name.
        assertEquals(join.getString(R.string.group_code_succ, "Zhao Min", "Grade 7 Science"), text(join, R.id.succ));
        join.findViewById(R.id.ok).performClick();
        waitFor(join::isFinishing);
        assertTrue(group(7001).getAsJsonArray("students").toString().contains("1001"));

        // The classes screen is opened again so its list reloads with the joined class.
        ListView list = (ListView) studentClasses(main).findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Grade 7 Science", text(list.getAdapter().getView(0, null, list), R.id.class_name));
    }

    /** Logs in as teacher1 and opens "my classes" from the user tab, showing the teacher's one class. */
    private fragmentContainer teacherClasses() throws Exception {
        Main main = loginAs("teacher1", "123456");
        main.findViewById(R.id.nb_user).performClick();
        // The user tab builds its items after the click, so ll_class is polled.
        View item = waitFor(() -> main.findViewById(R.id.ll_class));
        item.performClick();
        fragmentContainer list = follow(main, fragmentContainer.class);
        // The method returns only once row 0 is bound, which every caller relies on.
        waitFor(() -> row(list, 0));
        return list;
    }

    /** Picks the class's end date in the date picker. */
    private static void pickEnd(fragmentContainer screen, int year, int month, int day) {
        screen.findViewById(R.id.group_active_end).performClick();
        // The picker is the latest dialog. updateDate followed by the positive button hands the
        // date to the screen as a user would.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the screen handle the date-set callback before the caller reads the field.
        idle();
    }

    /** Opens a class's students from the teacher's list. */
    private static fragmentContainer studentsOfClass(fragmentContainer list) throws Exception {
        // Clicking the row itself, not its more button, opens the class's students.
        row(list, 0).performClick();
        return follow(list, fragmentContainer.class);
    }

    /** Opens "my classes" from the user tab. */
    private static fragmentContainer studentClasses(Main main) throws Exception {
        // The student's user tab uses different view ids from the teacher's.
        main.findViewById(R.id.nb_user_pop).performClick();
        View item = waitFor(() -> main.findViewById(R.id.rl_my_class));
        item.performClick();
        return follow(main, fragmentContainer.class);
    }

    /** Test input: a student who joined a class with its code, and so may be removed from it. */
    private void joinedByCode(int groupId, int studentId) {
        // The id goes into the group's students array, and a matching groupMembers row is added.
        // The tests then see the student in the class grid and the class in the student's list.
        group(groupId).getAsJsonArray("students").add(studentId);
        JsonObject m = new JsonObject();
        m.addProperty("groupId", groupId);
        m.addProperty("studentId", studentId);
        m.addProperty("grouptype", 2);
        m.addProperty("joinTime", System.currentTimeMillis());
        server.table("groupMembers").add(m);
    }

    /** Test input: what student1 did on Tuesday of last week, and an answer he watched this week. */
    private void lastWeekOfStudent1() {
        // This is Tuesday 10:00 of last week in the local zone. with(MONDAY) moves to this week's
        // Monday (from a Sunday it goes back six days, since weeks start on Monday), minusWeeks(1)
        // gives last Monday, and plusDays(1) gives Tuesday.
        long at = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1).atTime(10, 0).plusDays(1)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The answer watch is stamped now, so it falls in this week while everything else falls in
        // last week.
        long now = System.currentTimeMillis();
        add("watches", "{userId: '1001', fileId: 'c4001', createTime: " + at + "}");
        add("watches", "{userId: '1001', fileId: 'c4002', createTime: " + at + "}");
        add("watches", "{userId: '1001', fileId: 'ans5100', createTime: " + now + "}");
        // One question thread, status 2, from student 1001 to teacher 501 in group 11, gives the
        // single question on the info screen.
        add("qaThreads", "{id: 5290, studentId: 1001, teacherId: 501, groupId: 11, status: 2, createTime: " + at + "}");
        // The live class ends 45 × 60000 ms, that is 45 minutes, after its start.
        add("liveClasses", "{id: 4690, groupId: 11, teacherId: 501, title: 'Ratios', startMs: " + at
                + ", endMs: " + (at + 45 * 60000) + "}");
        // Homework set 5100 carries an answer whose id matches the ans5100 file watched this week.
        add("zuoye", "{id: 5100, title: 'Ratios', groupId: 11, teacherId: 501, createTime: " + at
                + ", answer: {_id: 'ans5100'}}");
        // The loop makes three homework rows. i = 0 gives 5101 for set 5100 with status 1, i = 1
        // gives 5102 for set 5000 with status 1, and i = 2 gives 5103 for set 5000 with status 0,
        // so two of three are handed in.
        for (int i = 0; i < 3; i++) {
            add("homework", "{id: " + (5101 + i) + ", zuoyeId: " + (i == 0 ? 5100 : 5000) + ", studentId: 1001,"
                    + " teacherId: 501, groupId: 11, createTime: " + at + ", status: " + (i < 2 ? 1 : 0) + "}");
        }
    }

    private void add(String table, String row) {
        // JsonParser reads leniently, so rows may use single quotes and unquoted keys.
        server.table(table).add(JsonParser.parseString(row));
    }

    /** Long-presses a student and returns the choices offered. */
    private static ListAdapter longPress(GridView grid, int position) {
        // The long-click listener is called directly, with no item view and the position also
        // passed as the id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        idle();
        // The choices are in the ListView of the latest dialog; its adapter is returned so callers
        // can count them.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getAdapter();
    }

    /** Picks a choice in the open list dialog. */
    private static void pick(String choice) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared to the choice with equals, so only exact labels match, and every
            // match is clicked.
            if (choice.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static View row(fragmentContainer list, int position) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.class_recycler);
        // The RecyclerView gets an exact 1080 by 1920 measure and layout so it binds holders; only
        // rows that fit in that height can be found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        // Returns null while the position has no holder, so callers can poll it.
        return holder == null ? null : holder.itemView;
    }

    /** Opens the first class's pop-up and picks an entry. */
    private static void popup(fragmentContainer list, int entry) {
        row(list, 0).findViewById(R.id.more_image).performClick();
        // The pop-up is the application's latest popup window, and the entry is looked up in its
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        idle();
    }

    private static fragmentContainer fromPopup(fragmentContainer list, int entry) throws Exception {
        popup(list, entry);
        return follow(list, fragmentContainer.class);
    }

    private JsonObject group(int id) {
        // Returns null when no group has the id.
        return server.find("groups", "id", id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * This overload searches through the screen's own findViewById, because fragmentContainer is
     * not a View.
     */
    private static String text(fragmentContainer screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The text is set directly with no key events, so text watchers still fire.
     */
    private static void type(fragmentContainer screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void clickText(Dialog dialog, String text) {
        View view = withText(dialog.getWindow().getDecorView(), text);
        // The assertion fails if no view shows the label, or if its click has no listener, since
        // performClick then returns false.
        assertTrue(view != null && view.performClick());
        idle();
    }
}
