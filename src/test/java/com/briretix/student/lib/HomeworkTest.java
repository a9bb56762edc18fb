/*
 * Runs the homework features end to end. ZyFragmentNew hosts a web page, and the tests play that
 * page's part: they call the fragment's page-facing methods directly and read back the
 * __record_callback JavaScript it evaluates. Users log in through the app, but handIn posts a
 * submission straight to the server over HTTP. gradeScreen then has the teacher's fragment
 * download that submission into CheckHomeWorkActivity, and results are checked through
 * teachersWork, which reads the teacher's list endpoint. The field zy carries the teacher's
 * fragment from gradeScreen to the test that waits for its callbacks, and gesture helpers build
 * MotionEvents by hand.
 */
package com.briretix.student.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.p403recorder_n;
import com.briretix.student.lib.fragment.ZyFragmentNew;
import com.briretix.student.lib.fragment.navigationT;
import com.briretix.student.lib.fragment.zyFragmentg10;
import com.briretix.student.lib.view.AudioImageView;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.HomeWorkPopWindow;
import com.briretix.student.lib.view.ImageViewSign;
import com.briretix.student.lib.view.VideoImageView;
import com.briretix.student.lib.view.ZoomLayout;
import com.briretix.util.BriretixProp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homework, run from Login against the stand-in server; the page's part is played here. */
public class HomeworkTest extends AppRun {

    /** Recordings last three seconds for the media player (the recorder stand-in writes silent frames). */
    @Before
    public void knowRecordings() {
        // Every media source the player opens reports a length of 3000 ms and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void homeworkTabsLoadThePageWithTheirParameters() throws Exception {
        Main teacher = loginAs("teacher1", "123456");
        ZyFragmentNew zy = teacherTab(teacher, R.id.nb_zy, navigationT.TAG_Z);
        // The expected address has the token URL-encoded, teacher 501 as type t, and the server's
        // base URL for both hosts, the second with static/yxt/ appended.
        String page = "file:///android_asset/new_zy.html?appType=nhomework&token="
                + URLEncoder.encode(AppLike.getAppLike().getToken(), "UTF-8") + "&userid=501&userType=t&dhost="
                + server.url() + "&rhost=" + server.url() + "static/yxt/&androidVersion=" + BriretixProp.getApp_ver();
        assertEquals(page, url(zy));
        // The fragment itself is registered under both JavaScript interface names.
        assertSame(zy, shadowOf(web(zy)).getJavascriptInterface("p403"));
        assertSame(zy, shadowOf(web(zy)).getJavascriptInterface("upimeNative_"));
        // The homework-set tab loads the same page with iszuoyeji=true appended.
        assertEquals(page + "&iszuoyeji=true", url(teacherTab(teacher, R.id.nb_zyj, navigationT.TAG_ZYJ)));

        ZyFragmentNew mine = studentHomework(switchTo("student1"));
        // The message argument prints the URL if the student's parameters are missing.
        assertTrue(url(mine), url(mine).contains("&userid=1001&userType=s&dhost="));

        // The oem is set before logging in as the g10 student, whose homework entry then shows a
        // zyFragmentg10 with the exam page.
        BriretixProp.setOem("g10");
        StudyCenterActivity g10 = studyCenter(switchTo("g10student"), R.id.nb_homework_menu);
        zyFragmentg10 test = (zyFragmentg10) g10.getFragmentManager().findFragmentById(R.id.fl_container);
        waitFor(() -> "http://g10.example/exam/paper?examinee=9001".equals(lastUrl(test.getView())));
    }

    @Test
    public void studentSubmitsPicturesAndAudioAndTheTeachersListShowsThem() throws Exception {
        ZyFragmentNew zy = studentHomework(loginAs("student1", "123456"));
        // The editor is opened with one page, given as a JSON array of arrays holding the page id
        // and its cmds and rcmds folders.
        zy.startEditor("[[\"zy5001\",\"zy5001/cmds\",\"zy5001/rcmds\"]]");
        // The callback's argument is a JSON array whose first item is the inserted photo's path.
        String photo = new JSONArray(insertPicture(zy, "rcmds")).getString(0);
        zy.startRecord("[\"rcmds\",\"rec1\"]");
        // Starting the recording reports 0 as its callback argument.
        assertTrue(callback(zy, "rec1").endsWith(",0);"));
        // Real time passes so the recorder writes frames before it is stopped.
        Thread.sleep(300);
        zy.finishRecord("[\"rcmds\",\"rec2\"]");
        // The arguments are wrapped in brackets so they parse as a JSON array; the first item is
        // the mp3 path.
        String mp3 = new JSONArray("[" + args(callback(zy, "rec2")) + "]").getString(0);
        assertTrue(new File(mp3).length() > 0);
        String image = new File(photo).getName();
        String audio = new File(mp3).getName();
        // The plist names files by their bare names: the photo in a 201 command under cmds, and
        // the audio in a 209 command under rcmds.
        String plist = "{\"cmds\":[[0,201,1,0,[\"" + image + "\"]]],\"rcmds\":[[0,209,\"a1\",1,[\"" + audio
                + "\",\"" + audio + "\",\"\",\"\",\"\",1],[100,150],[280,80]]]}";
        JSONObject params = new JSONObject().put("requireUrl", "yxt/servlet/zuoye/submit").put("zuoyesId", "5001")
                .put("type", "1").put("duration", "95");
        // finishEditor takes four items: an empty first item, the plist, the request parameters
        // with the endpoint in requireUrl, and the callback name.
        zy.finishEditor(new JSONArray().put("").put(plist).put(params.toString()).put("fin").toString());
        JSONObject reply = new JSONObject(args(callback(zy, "fin")));
        assertEquals(0, reply.getInt("code"));

        // The teacher's list shows the work as handed in (status 1), with three files: the plist,
        // the audio and the photo.
        JsonObject work = teachersWork(5001);
        assertEquals(1, work.get("status").getAsInt());
        assertEquals("Li Lei", work.get("sname").getAsString());
        JsonArray files = work.getAsJsonArray("files");
        assertEquals(3, files.size());
        assertEquals(plist, download(work, "/info.plist"));
        // get decodes bytes as ISO-8859-1, one char per byte, so the downloaded length equals the
        // file's byte count.
        assertEquals(new File(mp3).length(), download(work, "/rcmds/" + audio).length());
        assertTrue(download(work, "/rcmds/" + image).length() > 0);
    }

    @Test
    public void teacherOpensASubmissionFromItsDownloadedFiles() throws Exception {
        handIn();
        CheckHomeWorkActivity check = gradeScreen();
        // The download lands under the app's files folder in a pg5001 folder, matching the page id
        // gradeScreen passed to startEditor.
        File folder = new File(check.getFilesDir(), "12138/pg5001");
        assertEquals(PLIST, new String(Files.readAllBytes(new File(folder, "info.plist").toPath()), "UTF-8"));
        assertTrue(new File(folder, "rcmds/p2.jpg").length() > 0);
        // The first of the two photographed pages is shown, with its two marks from PLIST.
        assertEquals("1/2", text(check, R.id.page_sign));
        assertEquals(2, count(check.imageLayer, ImageViewSign.class));
        // The earlier grading counted 2 right and 1 wrong; 2/3 is shown truncated as 66%.
        assertEquals("1", text(check, R.id.error_count));
        assertEquals("66%", text(check, R.id.accuracy_text));
    }

    @Test
    public void teacherGradesMarksStampsCommentsAndSendsThePages() throws Exception {
        handIn();
        CheckHomeWorkActivity check = gradeScreen();
        // The guide shows on the first grading and its button dismisses it; the reopened screen
        // below no longer shows it.
        assertEquals(View.VISIBLE, check.findViewById(R.id.rl_guide).getVisibility());
        check.findViewById(R.id.tip_know_rl).performClick();
        assertEquals(View.GONE, check.findViewById(R.id.rl_guide).getVisibility());

        DrawingView page = check.drawViewList.get(0);
        // A drag draws one path on the page. Undo removes it, and a second drag leaves one path to
        // send.
        drag(page, 50, 300, 130, 340);
        assertEquals(1, page.drawPathList.size());
        check.findViewById(R.id.undo_bt).performClick();
        assertEquals(0, page.drawPathList.size());
        drag(page, 50, 300, 130, 340);
        // The sizes are taken before rotating so the quarter turns can be compared against them.
        int width = check.imageLayer.getLayoutParams().width;
        int height = check.imageLayer.getLayoutParams().height;
        // One press turns the page to 270, so the layer's height drops below its old width. Three
        // more presses make four quarter turns and restore the height.
        check.findViewById(R.id.rotate_bt).performClick();
        assertEquals(270f, page.getRotatex(), 0);
        assertTrue(check.imageLayer.getLayoutParams().height < width);
        for (int i = 0; i < 3; i++) {
            check.findViewById(R.id.rotate_bt).performClick();
        }
        assertEquals(height, check.imageLayer.getLayoutParams().height);

        // With the right tool a tap adds a correct mark: 3 right and 1 wrong give 75%. With the
        // error tool a second tap makes 3 and 2, so 60% and an error count of 2.
        check.findViewById(R.id.right_bt).performClick();
        tap(check.imageLayer, 150, 250);
        assertEquals("75%", text(check, R.id.accuracy_text));
        check.findViewById(R.id.error_bt).performClick();
        tap(check.imageLayer, 150, 320);
        assertEquals("2", text(check, R.id.error_count));
        assertEquals("60%", text(check, R.id.accuracy_text));

        // The more menu opens pop-ups that inWindows finds. One gives the stamp, and the other
        // records a voice comment over 3 seconds of looper time between two presses of the record
        // button.
        check.findViewById(R.id.more_bt).performClick();
        inWindows(R.id.pigai_gaiz).performClick();
        inWindows(R.id.good_layout).performClick();
        check.findViewById(R.id.more_bt).performClick();
        inWindows(R.id.pigai_mic).performClick();
        inWindows(R.id.record_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        inWindows(R.id.record_image).performClick();
        HomeWorkPopWindow.getInstance().popupWindow.dismiss();
        assertEquals(1, count(check.imageLayer, AudioImageView.class));

        // The recent-collection file is written so that the quote screen's Recent tab has the
        // video to offer.
        recentCollection(check);
        drain();
        check.findViewById(R.id.quote_my_collect).performClick();
        QuoteCollectionAcvity quote = follow(check, QuoteCollectionAcvity.class);
        quoteRecent(quote);
        quote.findViewById(R.id.finish).performClick();
        // Quoting the video adds one video mark to the page.
        waitFor(() -> count(check.imageLayer, VideoImageView.class) == 1);

        ZoomLayout zoom = check.zoomDrawLayout;
        // The error tool stays on during the zoom gestures; the sent errNum of 2 below shows they
        // add no error mark.
        check.findViewById(R.id.error_bt).performClick();
        // The fingers start 100 px apart and end 280 apart, a 2.8-fold spread; the zoom only has
        // to pass 1.2.
        pinch(zoom, 50, 140);
        assertTrue(zoom.getZoom() > 1.2f);
        float panX = zoom.getPanX();
        // Dragging 100 px to the left lowers the pan's x.
        drag(zoom, 200, 200, 100, 200);
        assertTrue(zoom.getPanX() < panX);
        // Two taps at the same point bring the zoom back to 1 once the looper has run a second.
        tap(zoom, 160, 200);
        tap(zoom, 160, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, zoom.getZoom(), 0.01f);

        // The second page carries only m3 from PLIST.
        check.findViewById(R.id.next_page).performClick();
        assertEquals("2/2", text(check, R.id.page_sign));
        assertEquals(1, count(check.imageLayer, ImageViewSign.class));
        check.findViewById(R.id.send_homework).performClick();
        // Sending runs after a short delay, so 300 ms of looper time is given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The result comes back on the pg callback named in gradeScreen's download request.
        String sent = callback(zy, "pg");
        assertEquals(0, new JSONObject(args(sent)).getInt("code"));
        assertTrue(check.isFinishing());
        JsonObject work = teachersWork(5001);
        // The work now has status 2 and the same counts as the last 301 command: 3 right and 2
        // wrong.
        assertEquals(2, work.get("status").getAsInt());
        assertEquals(3, work.get("grade").getAsInt());
        assertEquals(2, work.get("errNum").getAsInt());
        assertEquals(3, work.get("correctNum").getAsInt());
        assertEquals("[\"v5401\"]", work.get("refFiles").toString());
        JSONArray marks = new JSONObject(download(work, "/info.plist")).getJSONArray("rcmds");
        // Command 301 holds the right and wrong counts, 203 holds the voice comment's mp3 name,
        // and 208 holds the quoted video's id.
        assertEquals("[0,301,3,2]", find(marks, 301).toString());
        assertEquals("[0,300,3]", find(marks, 300).toString());
        assertTrue(find(marks, 203).getJSONArray(4).getString(0).endsWith(".mp3"));
        assertEquals("v5401", find(marks, 208).getJSONArray(4).getString(3));

        drain();
        // Reopening with the same intent reloads the graded pages: the guide stays hidden, and the
        // five marks and the video come back.
        CheckHomeWorkActivity again = open(CheckHomeWorkActivity.class, check.getIntent());
        assertEquals(View.GONE, again.findViewById(R.id.rl_guide).getVisibility());
        assertEquals(5, count(again.imageLayer, ImageViewSign.class));
        assertEquals(1, count(again.imageLayer, VideoImageView.class));
        again.onBackPressed();
        // Backing out asks for confirmation; after OK the page gets a back event on the pg
        // callback.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), again.getString(R.string.ok)).performClick();
        idle();
        waitFor(() -> shadowOf(web(zy)).getLastEvaluatedJavascript().endsWith("(\"pg\",\"back\");"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void teacherPublishesAnAnswerVideoAndAssignsHomeworkWithARecordedVideo() throws Exception {
        // The field zy is set here too, so callback() reads this teacher's fragment.
        zy = teacherTab(loginAs("teacher1", "123456"), R.id.nb_zy, navigationT.TAG_Z);
        drain();
        // publishAnswer for set 5000 opens the recorder, and the result comes back on the ans
        // callback.
        zy.publishAnswer("[\"5000\",\"ans\"]");
        record(follow(zy.getActivity(), p403recorder_n.class));
        JSONObject answer = new JSONObject(args(callback(zy, "ans"))).getJSONObject("obj");
        JsonObject published = server.find("zuoye", "id", 5000).getAsJsonObject("answer");
        assertEquals(answer.getString("_id"), published.get("_id").getAsString());
        assertEquals(3, answer.getInt("duration"));

        drain();
        ((ZyFragmentNew) shadowOf(web(zy)).getJavascriptInterface("upimeNative_")).upimeRecorder("[\"up\"]");
        record(follow(zy.getActivity(), p403recorder_n.class));
        String video = new JSONObject(args(callback(zy, "up"))).getString("_id");
        // An editor page as1 is opened before assigning, and finishEditor is then given an empty
        // command list.
        zy.startEditor("[[\"as1\",\"as1/cmds\",\"as1/rcmds\"]]");
        JSONObject params = new JSONObject().put("requireUrl", "yxt/servlet/zuoye/assign").put("groupId", "11")
                .put("title", "Watch and answer").put("endTime", "4102444800000")
                .put("refFiles", "[\"" + video + "\"]");
        zy.finishEditor(new JSONArray().put("").put("{\"cmds\":[]}").put(params.toString()).put("set").toString());
        // The new set's id comes back in obj.zuoyeId, and student 1001 of group 11 gets a homework
        // row for it.
        int zuoyeId = new JSONObject(args(callback(zy, "set"))).getJSONObject("obj").getInt("zuoyeId");
        assertEquals("[\"" + video + "\"]", server.find("zuoye", "id", zuoyeId).get("refFiles").toString());
        JsonObject homework = server.find("homework", "zuoyeId", zuoyeId);
        assertEquals(1001, homework.get("studentId").getAsInt());
        assertEquals("Watch and answer", homework.get("title").getAsString());
    }

    /** Plays the recorder's page: it loads, records a little, writes its commands and zips the lesson. */
    static void record(p403recorder_n recorder) throws Exception {
        WebView view = find(recorder.getWindow().getDecorView(), WebView.class);
        // onPageFinished is called by hand, and the looper is advanced so the recorder evaluates
        // its init script.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String init = waitFor(() -> {
            String js = shadowOf(view).getLastEvaluatedJavascript();
            return js != null && js.contains("recorderInit('") ? js : null;
        });
        // The work folder is the first single-quoted argument: for recorderInit('w1', ...), the
        // split gives w1 at index 1.
        String work = init.split("'")[1];
        p403recorder_n page = (p403recorder_n) shadowOf(view).getJavascriptInterface("p403");
        // The calls follow the page's order: prepare the mp3 path, make the folder, start, stop,
        // write cmds.json, and then zip the folder beside itself.
        page.prepareRecord(work + "/audio.mp3");
        page.mkdirSync(work);
        assertTrue(page.startRecord());
        // Real time passes so the recording is not empty.
        Thread.sleep(200);
        page.stopRecord();
        idle();
        page.writeFileSync(work + "/cmds.json", "{\"c\":[],\"images\":[],\"duration\":3000}");
        page.zzip(work, work + ".zip", "");
        // The recorder closes itself once the zip is made.
        waitFor(recorder::isFinishing);
    }

    /**
     * The three 206 marks are m1 and m2 on page 1 and m3 on page 2; the closing 301 command holds
     * the earlier grading's 2 right and 1 wrong.
     */
    static final String PLIST = "{\"cmds\":[[0,201,1,0,[\"p1.jpg\"]],[0,201,2,0,[\"p2.jpg\"]]],\"rcmds\":["
            + "[0,206,\"m1\",1,0,[100,120],[50,50]],[0,206,\"m2\",1,1,[300,120],[50,50]],"
            + "[0,206,\"m3\",2,0,[100,100],[50,50]],[0,301,2,1]]}";

    /**
     * Set by gradeScreen and by the publishing test; the grading test reads its callbacks after
     * the grading screen is open.
     */
    ZyFragmentNew zy;

    /** The student's work, made here: two photographed pages, with marks from an earlier grading. */
    void handIn() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds info.plist and two blank 300 by 400 JPEGs under rcmds, the names PLIST
        // refers to.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("info.plist"));
            out.write(PLIST.getBytes("UTF-8"));
            for (String name : new String[]{"rcmds/p1.jpg", "rcmds/p2.jpg"}) {
                out.putNextEntry(new ZipEntry(name));
                ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", out);
            }
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("zuoyesId", "5001")
                .addFormDataPart("zip", "zip", RequestBody.create(MediaType.parse("application/zip"),
                        zip.toByteArray())).build();
        // The post is made as student 1001, with a fresh session token in the access-token header,
        // without going through the app.
        String token = server.openSession(server.user(1001), BriretixProp.getApp_ver());
        Request post = new Request.Builder().url(server.url() + "yxt/servlet/zuoye/submit")
                .addHeader("access-token", token).post(body).build();
        // The reply must open with code 0.
        assertTrue(new OkHttpClient().newCall(post).execute().body().string().startsWith("{\"code\":0"));
    }

    /** The teacher's page lists the work, has it downloaded and opens it for grading (pigaiType "pizhu"). */
    CheckHomeWorkActivity gradeScreen() throws Exception {
        zy = teacherTab(loginAs("teacher1", "123456"), R.id.nb_zy, navigationT.TAG_Z);
        JsonObject work = teachersWork(5001);
        // startEditor with pg5001 comes first; the download below reuses that page id, and the
        // files land in a pg5001 folder.
        zy.startEditor("[[\"pg5001\",\"pg5001/cmds\",\"pg5001/rcmds\"]]");
        drain();
        // The download request holds the work's file list, pizhu twice, an empty item, the zuoyes
        // id, the work's fileId, the callback name pg and the current time.
        zy.downloadThreadFile(new JSONArray().put(new JSONArray(work.getAsJsonArray("files").toString())).put("pizhu")
                .put("pizhu").put("").put("5001").put(work.get("fileId").getAsString()).put("pg")
                .put(System.currentTimeMillis()).toString());
        return follow(zy.getActivity(), CheckHomeWorkActivity.class);
    }

    /** The teacher's recently quoted collection (kept on the device): one interactive video. */
    static void recentCollection(Context context) throws IOException {
        // mkdirs comes first because Files.write does not create missing folders; 501 is the
        // teacher's user id.
        new File(context.getFilesDir(), "collection").mkdirs();
        Files.write(new File(context.getFilesDir(), "collection/501.txt").toPath(), ("[{\"myId\":\"v5401\",\"name\":"
                + "\"Adding fractions\",\"type\":3,\"duration\":95,\"location\":\"v5401.upime\","
                + "\"locationPath\":\"nmini\",\"createTime\":1726000000000}]").getBytes("UTF-8"));
    }

    /** Picks the first file on the quote screen's Recent tab, once the tab shows it. */
    static void quoteRecent(QuoteCollectionAcvity quote) throws Exception {
        // Polls until the Recent tab's RecyclerView is in the window and, once laid out, has a
        // holder for position 0.
        RecyclerView.ViewHolder first = waitFor(() -> {
            RecyclerView recent = find(quote.getWindow().getDecorView(), RecyclerView.class);
            return recent == null ? null : layOut(recent).findViewHolderForAdapterPosition(0);
        });
        first.itemView.performClick();
    }

    /**
     * Returns the first command whose second item equals the type, or null if there is none.
     */
    static JSONArray find(JSONArray cmds, int type) throws Exception {
        for (int i = 0; i < cmds.length(); i++) {
            if (cmds.getJSONArray(i).getInt(1) == type) {
                return cmds.getJSONArray(i);
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts direct children only; views nested deeper are not counted.
     */
    static int count(ViewGroup group, Class<?> type) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            n += type.isInstance(group.getChildAt(i)) ? 1 : 0;
        }
        return n;
    }

    static RecyclerView layOut(RecyclerView rows) {
        // An exact 1080 by 1920 layout makes the RecyclerView bind holders for the rows that fit.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    /** The view of a popup window (or any other window) with the id, in the latest window that has one. */
    static View inWindows(int id) {
        // Idles first so any pending pop-up is attached, then searches every root and keeps the
        // last match.
        idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View found = null;
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            found = view != null ? view : found;
        }
        return found;
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, followed by idle so the tap's effects
        // run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Twenty moves 10 ms apart along a straight line, then the up at 220 ms. For a drag from
        // 200,200 to 100,200, the tenth move is at x 150.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** Two fingers on a horizontal line through the middle of the view, moving from this far apart to that far. */
    static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Pointer index 1 is shifted into the action, so the second finger's down and up are
        // reported for that finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger goes down alone and the second joins 10 ms later. Six moves over 120 ms
        // then spread them around the centre from the start gap to the end gap.
        view.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, cy, cx - from));
        view.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, cy, cx - from, cx + from));
        for (int i = 1; i <= 6; i++) {
            float d = from + (to - from) * i / 6;
            view.dispatchTouchEvent(fingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, cy, cx - d, cx + d));
        }
        view.dispatchTouchEvent(fingers(t, t + 150, MotionEvent.ACTION_POINTER_UP | second, cy, cx - to, cx + to));
        view.dispatchTouchEvent(fingers(t, t + 160, MotionEvent.ACTION_UP, cy, cx - to));
        idle();
    }

    /**
     * Builds one pointer per x, all at height y, with ids from 0; y comes before the xs.
     */
    static MotionEvent fingers(long down, long time, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta and button state are 0, precision is 1, and device, edge flags, source and flags
        // are 0.
        return MotionEvent.obtain(down, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The page asks for a picture from the gallery; the user picks one; returns the page's callback argument. */
    static String insertPicture(ZyFragmentNew zy, String folder) throws Exception {
        drain();
        // Asks for one picture from the gallery into the folder, with pic as the callback name.
        zy.insertImages("[\"gallery\",\"" + folder + "\",\"pic\",1]");
        Activity host = zy.getActivity();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(host.getCacheDir(), "page.jpg");
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The photo, a 60 by 80 JPEG in the cache folder, is returned as the picker's result.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return args(callback(zy, "pic"));
    }

    /** Waits for the native side to call the page's callback and returns the whole call. */
    static String callback(ZyFragmentNew zy, String name) throws Exception {
        return waitFor(() -> {
            // Only the last evaluated script is looked at, so each callback is read before the
            // page is called again.
            String js = shadowOf(web(zy)).getLastEvaluatedJavascript();
            return js != null && js.contains("__record_callback(\"" + name + "\"") ? js : null;
        });
    }

    /** The arguments after the callback's name in a __record_callback call. */
    static String args(String js) {
        // Takes what lies between the first comma and the last ");". For
        // __record_callback("fin",{...}); it yields the JSON object.
        return js.substring(js.indexOf(',') + 1, js.lastIndexOf(");"));
    }

    /** A student's work as the teacher's homework page lists it. */
    JsonObject teachersWork(int zuoyesId) throws Exception {
        // Opens a session as teacher 501 and walks each set in obj and each work in its homework
        // array; returns null if no work has the id.
        String token = server.openSession(server.user(501), BriretixProp.getApp_ver());
        for (JsonElement z : page("yxt/servlet/zuoye/list?token=" + token).getAsJsonArray("obj")) {
            for (JsonElement w : z.getAsJsonObject().getAsJsonArray("homework")) {
                if (w.getAsJsonObject().get("zuoyesId").getAsInt() == zuoyesId) {
                    return w.getAsJsonObject();
                }
            }
        }
        return null;
    }

    JsonObject page(String path) throws IOException {
        return JsonParser.parseString(get(server.url() + path)).getAsJsonObject();
    }

    /** A file of a work, fetched from the address the list gives. */
    static String download(JsonObject work, String name) throws IOException {
        for (JsonElement f : work.getAsJsonArray("files")) {
            if (f.getAsJsonObject().get("name").getAsString().equals(name)) {
                return get(f.getAsJsonObject().get("url").getAsString());
            }
        }
        return null;
    }

    static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            // Reads up to 8192 bytes at a time until read returns -1 at the end.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // ISO-8859-1 maps each byte to one char, so binary files keep their byte length.
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Logs out as the settings' logout does (the saved password goes), then logs in as another account. */
    static Main switchTo(String name) throws Exception {
        AppLike.getAppLike().setPwdMd5("");
        AppLike.getAppLike().setLastLoginOrgid(-1);
        return loginAs(name, "123456");
    }

    /** Opens one of the teacher's homework tabs (作业 / 作业集). */
    static ZyFragmentNew teacherTab(Main main, int tab, String tag) throws Exception {
        main.findViewById(tab).performClick();
        // Polls until the tagged fragment is visible and its web view has loaded a page.
        return waitFor(() -> {
            Fragment f = main.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.isVisible() && url((ZyFragmentNew) f) != null ? (ZyFragmentNew) f : null;
        });
    }

    /** The student's homework: the study center's homework entry opens StudyCenterActivity with the page. */
    static ZyFragmentNew studentHomework(Main main) throws Exception {
        StudyCenterActivity center = studyCenter(main, R.id.nb_homework_menu);
        return (ZyFragmentNew) center.getFragmentManager().findFragmentById(R.id.fl_container);
    }

    static StudyCenterActivity studyCenter(Main main, int entry) throws Exception {
        drain();
        // The entry is polled because the main screen may not have built it yet.
        android.view.View item = waitFor(() -> main.findViewById(entry));
        item.performClick();
        return follow(main, StudyCenterActivity.class);
    }

    static WebView web(ZyFragmentNew zy) {
        // The fragment's webView wraps the system WebView, whose shadow records loaded pages and
        // evaluated scripts.
        return zy.webView.getSystemWebView();
    }

    static String url(ZyFragmentNew zy) {
        // Null while the web view does not exist yet or nothing has loaded, which lets teacherTab
        // poll.
        return zy.webView == null || web(zy) == null ? null : shadowOf(web(zy)).getLastLoadedUrl();
    }

    static String lastUrl(android.view.View root) {
        WebView view = find(root, WebView.class);
        // Null when no WebView is found under root.
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }
}
