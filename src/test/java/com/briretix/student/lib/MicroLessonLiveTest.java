/*
 * Runs the question-and-answer, homework and course screens that are built on WebViews, calling
 * their JavaScript bridge objects directly as the page scripts would and watching the scripts the
 * app sends back through a Page recorder. The in-test server is seeded with question threads by
 * addThread; question and openPlayer reach the teacher's question deck and its player, and record
 * plays the recorder page, leaving a zip the app uploads. Each test then checks the server's
 * tables, the files on disk and the callback scripts to the page. waitLong and waitFor poll
 * because uploads and list loads finish on other threads.
 */
package com.briretix.student.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.p403player_n;
import com.briretix.student.lib.activity.p403recorder_n;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.fragment.SinglePageFragment;
import com.briretix.student.lib.fragment.ZyFragmentNew;
import com.briretix.student.lib.fragment.navigationT;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.view.alertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MicroLessonLiveTest extends StudyRun {

    @Test
    public void playerOpensTheFileAndRepliesOrQuotesForClassMembersOnly() throws Exception {
        // Thread 4701 comes from student 1001 and 4702 from student 1002; only the first student's
        // reply is allowed below, since only that student is in the class.
        addThread(4701, 1001, "Why do fractions need a common denominator?", "c4005");
        addThread(4702, 1002, "Is zero even?", "c4006");
        Main main = loginAs("teacher1", "123456");
        QAListEntity asked = question(4701);

        // the deck opens the question in the player, with the teacher's reply and quote buttons
        p403player_n player = openPlayer(main, asked);
        Uri url = Uri.parse(webUrl(player));
        assertEquals("c4005", url.getQueryParameter("fileId"));
        // The btns parameter is a JSON array of button pairs, and the second pair's second item
        // names the quote action.
        assertEquals("playerQuote", new org.json.JSONArray(url.getQueryParameter("btns")).getJSONArray(1).getString(1));

        // reply: the student is in the class, so the recorder opens; the recorded reply answers the thread
        ((p403player_n) shadowOf(webOf(player)).getJavascriptInterface("p403")).playerReply("[]");
        // Replying closes the player and opens the recorder for the answer.
        ActivityController<p403recorder_n> recorder = launch(player, p403recorder_n.class);
        assertTrue(player.isFinishing());
        record(recorder.get());
        waitLong(() -> recorder.get().isFinishing());
        JsonObject thread = server.find("qaThreads", "id", 4701);
        // After the reply the thread's status has its lowest bit set.
        assertEquals(1, thread.get("status").getAsInt() & 1);
        JsonArray files = thread.getAsJsonArray("files");
        // The reply is the thread's newest file, with genFrom 108 where the asked file has 107.
        assertEquals(108, files.get(files.size() - 1).getAsJsonObject().get("genFrom").getAsInt());

        // quote: the collection to quote from, for this question
        p403player_n again = openPlayer(main, asked);
        ((p403player_n) shadowOf(webOf(again)).getJavascriptInterface("p403")).playerQuote("[]");
        Intent quote = nextScreen(again);
        assertEquals(QuoteCollectionAcvity.class.getName(), quote.getComponent().getClassName());
        assertEquals(4701, ((QAListEntity) quote.getSerializableExtra("qa")).getThread().getId());

        // a student who is not in the class cannot be answered
        p403player_n other = openPlayer(main, question(4702));
        ((p403player_n) shadowOf(webOf(other)).getJavascriptInterface("p403")).playerReply("[]");
        // Waits until the newest dialog is the app's own alertDialog and checks that its texts
        // carry the message that the student is not in the class.
        alertDialog alert = waitLong(() -> ShadowDialog.getLatestDialog() instanceof alertDialog ? (alertDialog) ShadowDialog.getLatestDialog() : null);
        assertTrue(texts(alert).contains(other.getString(R.string.dialog_group_student_not_exists)));
        assertFalse(other.isFinishing());
    }

    @Test
    public void recorderAsksANewQuestionThatShowsInTheQuestionListAndFollowsUpAReply() throws Exception {
        addThread(4703, 1001, "How do I round 2.45?", "c4007");
        // Marks thread 4703 with status 1 instead of the 2 that addThread sets, so it is the
        // replied thread that the follow-up below sets back to 2.
        server.find("qaThreads", "id", 4703).addProperty("status", 1);
        Main main = loginAs("student1", "123456");
        // A question starts from a group holding the class id, the teacher id and name, plus the
        // asking student's id and the topic, all passed to the recorder as intent extras.
        TeacherGroupEntity group = new TeacherGroupEntity();
        group.setId(11);
        group.setTeacherId(501);
        group.setTeacherName("Wang Fang");
        Intent ask = new Intent();
        ask.putExtra("extra_group", group);
        ask.putExtra("extra_myid", 1001);
        ask.putExtra("extra_topic", "What is a prime?");
        WebWrapper.startP403Record(main, ask);
        ActivityController<p403recorder_n> recorder = launch(main, p403recorder_n.class);
        String workPath = record(recorder.get());
        waitLong(() -> recorder.get().isFinishing());

        JsonObject thread = server.find("qaThreads", "topic", "What is a prime?");
        assertEquals(1001, thread.get("studentId").getAsInt());
        assertEquals(501, thread.get("teacherId").getAsInt());
        assertEquals(11, thread.get("groupId").getAsInt());
        // The new thread's first file is looked up by its _id in the server's file table.
        JsonObject file = server.find("files", "_id", thread.getAsJsonArray("files").get(0).getAsJsonObject().get("_id").getAsString());
        assertEquals(107, file.get("genFrom").getAsInt());
        assertTrue(file.get("duration").getAsInt() >= 0);
        // The uploaded zip must hold exactly the recorded audio and the whiteboard commands;
        // zipEntries sorts the names so the order in which they were zipped does not matter.
        assertEquals("[audio.mp3, cmds.json]", zipEntries(blob("qa/" + file.get("_id").getAsString() + ".zip")).toString());
        // The recorder's work folder stays on disk after the upload.
        assertTrue(new File(workPath).isDirectory());

        // the question list of the tutoring screen shows it
        main.findViewById(R.id.nb_tutor_menu).performClick();
        Activity tutor = follow(main, StudyCenterActivity.class);
        // Polls the tutoring screen's first ListView until one of its items is the new question's
        // thread.
        waitLong(() -> {
            ListView list = views(tutor.getWindow().getDecorView(), ListView.class).get(0);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof QAListEntity && ((QAListEntity) item).getThread().getTopic().equals("What is a prime?")) {
                    return true;
                }
            }
            return false;
        });

        // a follow-up question on a replied thread, from its detail page's button, waits for a reply again
        QAListEntity replied = waitLong(() -> {
            for (QAListEntity q : new ArrayList<>(DataService.getService().dataNew)) {
                if (q.getThread().getId() == 4703) {
                    return q;
                }
            }
            return null;
        });
        Intent detail = new Intent();
        detail.putExtra(p403player_n.P403_URL, "c4007");
        detail.putExtra(p403player_n.P403_COMMON_FILE_ID, "c4007");
        detail.putExtra(p403player_n.P403_TITLE, replied.getThread().getTopic());
        detail.putExtra(p403player_n.EXTRA_QA, replied);
        // The answered extra makes the player offer playerReply, which here sends a follow-up
        // question.
        detail.putExtra("answered", true);
        WebWrapper.startP403Player(tutor, detail);
        p403player_n player = launch(tutor, p403player_n.class).get();
        assertTrue(Uri.parse(webUrl(player)).getQueryParameter("btns").contains("playerReply"));
        ((p403player_n) shadowOf(webOf(player)).getJavascriptInterface("p403")).playerReply("[]");
        ActivityController<p403recorder_n> followUp = launch(player, p403recorder_n.class);
        record(followUp.get());
        waitLong(() -> followUp.get().isFinishing());
        JsonObject again = server.find("qaThreads", "id", 4703);
        // The follow-up sets the status to 2 and adds a second file to the thread.
        assertEquals(2, again.get("status").getAsInt());
        assertEquals(2, again.getAsJsonArray("files").size());
    }

    @Test
    public void recorderSendsAnswersAndHomeworkVideosFromTheHomeworkPage() throws Exception {
        Main main = loginAs("teacher1", "123456");
        main.findViewById(R.id.nb_zy).performClick();
        idle();
        // The homework tab's WebView is found under the fragment tagged navigationT.TAG_Z, and its
        // upimeNative_ bridge is a ZyFragmentNew.
        WebView web = find(main.getFragmentManager().findFragmentByTag(navigationT.TAG_Z).getView(), WebView.class);
        Page page = page(web);
        ZyFragmentNew homework = (ZyFragmentNew) shadowOf(web).getJavascriptInterface("upimeNative_");

        // the answer to an assignment goes to zuoye/luzhianswer
        homework.publishAnswer("[\"5000\",\"cbAnswer\"]");
        ActivityController<p403recorder_n> answer = launch(main, p403recorder_n.class);
        record(answer.get());
        waitLong(() -> answer.get().isFinishing() && page.got("\"cbAnswer\""));
        assertTrue(server.find("zuoye", "id", 5000).has("answer"));

        // a video to assign with homework goes to bigDir/uploadZuoyeUpime and back into the page
        homework.upimeRecorder("[\"cbUpime\"]");
        ActivityController<p403recorder_n> upime = launch(main, p403recorder_n.class);
        record(upime.get());
        waitLong(() -> page.got("window.__record_callback(\"cbUpime\",{"));
        JsonArray upimes = server.table("upimes");
        // The page must receive the _id of the newest row in the upimes table, that is, the video
        // just sent.
        assertTrue(page.got(upimes.get(upimes.size() - 1).getAsJsonObject().get("_id").getAsString()));
    }

    @Test
    public void myCoursesEditorUploadsHomeworkZipAndPunchInWithItsVideo() throws Exception {
        Main main = loginAs("student1", "123456");
        main.findViewById(R.id.nb_less_menu).performClick();
        StudyCenterActivity courses = launch(main, StudyCenterActivity.class).get();
        WebView web = webOf(courses);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The course page is a local asset page that receives the token in its query.
        assertTrue(url.toString().startsWith("file:///android_asset/new_zy.html?appType=mycourse&token="));
        Page page = page(web);
        SinglePageFragment bridge = (SinglePageFragment) shadowOf(web).getJavascriptInterface("upimeNative_");

        // a homework editor: its pages are zipped and handed in to the page's requireUrl
        bridge.startEditor("[[\"pages\",\"cmds\",\"rcmds\"]]");
        bridge.finishEditor("[\"\",\"<plist>pages</plist>\",{\"requireUrl\":\"yxt/servlet/zuoye/submit\","
                + "\"zuoyesId\":\"5001\",\"duration\":\"40\"},\"cbHomework\"]");
        waitLong(() -> server.find("homework", "id", 5001).get("status").getAsInt() == 1);
        // the next homework editor finds its folders already there and still records into them
        bridge.startEditor("[[\"pages\",\"cmds\",\"rcmds\"]]");
        // Recording into cmds answers 0 on its callback and, on stop, names a folder under the
        // app's files dir.
        bridge.startRecord("[\"cmds\",\"cbNext\"]");
        idle();
        assertTrue(page.got("__record_callback(\"cbNext\",0);"));
        bridge.finishRecord("[\"cmds\",\"cbNextStop\"]");
        waitFor(() -> page.got("\"cbNextStop\",\"" + courses.getFilesDir().getAbsolutePath() + "/12138/cmds/"));

        // a punch-in editor: a picture from the gallery and a recording, the first take thrown away
        bridge.startEditor("[[\"punch4801\",\"cmds\",\"rcmds\"],\"cbEdit\"]");
        idle();
        String root = courses.getFilesDir().getAbsolutePath() + "/punch4801";
        assertTrue(page.got("window.__record_callback(\"cbEdit\",\"" + root + "\")"));
        bridge.insertImages("[\"gallery\",\"\",\"cbImage\"]");
        // The picture file is written before the gallery result is delivered, so the app can read
        // it; the page then receives an image path under the punch-in root.
        File picture = new File(courses.getCacheDir(), "board.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent gallery = shadowOf(courses).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(courses).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitLong(() -> page.got("window.__record_callback(\"cbImage\",[\"" + root + "/"));
        // Two takes are recorded and the first deleted through the bridge; the submission below
        // must carry the second take's file name.
        String firstTake = takeRecording(bridge, page);
        String secondTake = takeRecording(bridge, page);
        bridge.deleteFile("[\"" + firstTake + "\"]");
        assertFalse(new File(firstTake).exists());

        // its video is recorded, sent to daka/upime and handed to the page
        bridge.upimeRecorder("[\"cbUpime\"]");
        ActivityController<p403recorder_n> recorder = launch(courses, p403recorder_n.class);
        // A video started from the course page opens the recorder with punch_clock set, and the
        // upload lands in the files table with locationPath daka.
        assertTrue(recorder.get().getIntent().getBooleanExtra("punch_clock", false));
        record(recorder.get());
        waitLong(() -> page.got("window.__record_callback(\"cbUpime\",{"));
        JsonObject upime = server.find("files", "locationPath", "daka");
        assertTrue(page.got(upime.get("_id").getAsString()));

        // finishing sends the punch-in, with its notes, recording and picture, to the page's requireUrl
        bridge.finishEditor("[\"" + root + "\",\"<plist>punch</plist>\",{\"requireUrl\":\"yxt/servlet/daka/submit\","
                + "\"productId\":7,\"xfgId\":\"x7\",\"isPublic\":1,\"taskId\":\"t7\",\"upimeId\":\""
                + upime.get("_id").getAsString() + "\"},\"cbDone\"]");
        waitLong(() -> page.got("window.__record_callback(\"cbDone\",{"));
        JsonObject punch = server.table("punchIns").get(0).getAsJsonObject();
        assertEquals(upime.get("_id").getAsString(), punch.get("upimeId").getAsString());
        assertEquals("<plist>punch</plist>", punch.get("info").getAsString());
        assertEquals(new File(secondTake).getName(), punch.get("audio").getAsString());
        assertTrue(punch.get("image").getAsString().endsWith(".jpg"));
    }

    @Test
    public void myCoursesPageLaunchesSharesSavesGoesFullScreenAndBack() throws Exception {
        Main main = loginAs("student1", "123456");
        main.findViewById(R.id.nb_less_menu).performClick();
        StudyCenterActivity courses = launch(main, StudyCenterActivity.class).get();
        WebView web = webOf(courses);
        Page page = page(web);
        SinglePageFragment bridge = (SinglePageFragment) shadowOf(web).getJavascriptInterface("upimeNative_");

        // upimeBridge_player opens the player on the file id given second in its arguments.
        bridge.upimeBridge_player("[5,\"c4002\"]");
        assertEquals("c4002", Uri.parse(webUrl(launch(courses, p403player_n.class).get())).getQueryParameter("fileId"));
        bridge.upimeBridge_launch("[{\"myid\":71,\"groupIds\":[11],\"teacherObj\":{\"loginName\":\"teacher1\","
                + "\"name\":\"Wang Fang\",\"avatarUrl\":\"\"},\"mediaType\":6,\"endTime\":4102444800000}]");
        // The clsinfo query holds the class info as JSON, with endTime carried over as ret.
        JSONObject cls = new JSONObject(Uri.parse(webUrl(launch(courses, upimeActivity.class).get())).getQueryParameter("clsinfo"));
        assertEquals(4102444800000L, cls.getLong("ret"));
        assertEquals("teacher1", cls.getJSONObject("teacherObj").getString("loginName"));

        // sharing: neither WeChat nor QQ is installed, and the app says so
        String picture = server.url() + "upime/qa/cover.jpg";
        // The share picture is served by the test server as a small JPEG, so the share can fetch
        // it before failing on the missing app.
        server.on("upime/qa/cover.jpg", r -> jpeg());
        // Share type 0 needs WeChat and type 2 needs QQ; with neither installed, each shows its
        // install toast.
        bridge.share("[{\"type\":0,\"imgUrl\":\"" + picture + "\",\"url\":\"http://example.com/p?id=1\",\"title\":\"My punch-in\"},\"cbShare\"]");
        waitLong(() -> courses.getString(R.string.install_wechat_share).equals(ShadowToast.getTextOfLatestToast()));
        bridge.share("[{\"type\":2,\"imgUrl\":\"" + picture + "\",\"url\":\"http://example.com/p?id=1\",\"title\":\"My punch-in\"},\"cbShare\"]");
        waitLong(() -> courses.getString(R.string.install_qq_share).equals(ShadowToast.getTextOfLatestToast()));

        // a photo saved to the album (storage allowed)
        shadowOf(courses.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.savePhotoToAlbum("[\"" + Base64.encodeToString(jpeg(), Base64.NO_WRAP) + "\",\"punch7.jpg\",\"cbSave\"]");
        idle();
        assertTrue(page.got("window.__record_callback('cbSave',true);"));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "punch7.jpg").length() > 0);

        // full screen: back goes back within the page, not out of the screen
        bridge.requireFullscreen("[true]");
        courses.onBackPressed();
        assertTrue(page.got("window.nativeBack();"));
        assertFalse(courses.isFinishing());

        // a token the server no longer knows sends the user to Login
        bridge.tokenError("[]");
        idle();
        assertEquals(Login.class.getName(), nextScreen(courses).getComponent().getClassName());
        assertTrue(courses.isFinishing());
    }

    /**
     * Starts a recording with no folder named, waits for the 0 start callback, records for 100 ms
     * and stops; the stop callback's script is cut at double quotes, so for
     * javascript:window.__record_callback("cbStop","/f/a.mp3"... the fourth piece, index 3, is the
     * returned path /f/a.mp3.
     */
    static String takeRecording(SinglePageFragment bridge, Page page) throws Exception {
        bridge.startRecord("[\"\",\"cbRecord\"]");
        idle();
        assertTrue(page.got("__record_callback(\"cbRecord\",0);"));
        Thread.sleep(100);
        bridge.finishRecord("[\"\",\"cbStop\"]");
        idle();
        String script = page.scripts.get(page.scripts.size() - 1);
        assertTrue(script.startsWith("javascript:window.__record_callback(\"cbStop\",\""));
        return script.split("\"")[3];
    }

    /**
     * Builds a 40x30 bitmap compressed as JPEG at quality 80, used as image data for covers,
     * shares and saved photos.
     */
    static byte[] jpeg() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        return bytes.toByteArray();
    }

    /** Adds a question of a student of class 11 to teacher1, waiting for a reply. */
    void addThread(int id, int studentId, String topic, String fileId) {
        // The thread waits for a reply (status 2) in class 11 of teacher 501 and holds one asked
        // file with genFrom 107; the student's login name and name are copied from the server's
        // user record.
        JsonObject t = JsonParser.parseString("{\"status\":2,\"groupId\":11,\"teacherId\":501,\"tlname\":\"teacher1\","
                + "\"createTime\":" + System.currentTimeMillis() + ",\"files\":[{\"_id\":\"" + fileId + "\",\"genFrom\":107,"
                + "\"createTime\":1,\"updateTime\":1,\"cover\":\"\",\"locationPath\":\"qa\"}]}").getAsJsonObject();
        t.addProperty("id", id);
        t.addProperty("dirid", "qa" + id);
        t.addProperty("studentId", studentId);
        t.add("slname", server.user(studentId).get("loginName"));
        t.add("sname", server.user(studentId).get("name"));
        t.addProperty("topic", topic);
        server.table("qaThreads").add(t);
    }

    /** The question as the teacher's question deck loaded it. */
    static QAListEntity question(int id) throws Exception {
        // Polls the teacher deck's dataNewQ list, scanning a copy each time, until the thread with
        // this id has loaded.
        return waitLong(() -> {
            for (QAListEntity q : new ArrayList<>(DataService.getService().dataNewQ)) {
                if (q.getThread().getId() == id) {
                    return q;
                }
            }
            return null;
        });
    }

    /** Opens the player as the question deck does. */
    static p403player_n openPlayer(Activity from, QAListEntity q) throws Exception {
        // The player gets the question's first file id both as its URL and as its common file id,
        // with the topic as title and the question itself.
        Intent intent = new Intent();
        intent.putExtra("p403url", q.getDetail().get(0).get_id());
        intent.putExtra("P403_COMMON_FILE_ID", q.getDetail().get(0).get_id());
        intent.putExtra("p403title", q.getThread().getTopic());
        intent.putExtra("extra_qa", q);
        WebWrapper.startP403Player(from, intent);
        return launch(from, p403player_n.class).get();
    }

    /**
     * Plays the recorder page: when loaded it is handed its folder, records a little audio and a whiteboard stroke,
     * then has it all zipped and sent. Returns the folder.
     */
    static String record(p403recorder_n recorder) throws Exception {
        WebView web = webOf(recorder);
        Page page = page(web);
        // Loading is completed by hand through onPageFinished; the app then sends
        // window.recorderInit with the work folder as its first single-quoted argument, so for
        // window.recorderInit('/w/qa1',...) the split at quotes gives /w/qa1.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitLong(() -> page.got("window.recorderInit("));
        String init = page.scripts.get(page.scripts.size() - 1);
        String workPath = init.split("'")[1];
        p403recorder_n p403 = (p403recorder_n) shadowOf(web).getJavascriptInterface("p403");
        // Prepares the audio file and the folder, records 300 ms, then writes one whiteboard line
        // as the commands file.
        p403.prepareRecord(workPath + "/audio.mp3");
        p403.mkdirSync(workPath);
        assertTrue(p403.startRecord());
        Thread.sleep(300);
        p403.stopRecord();
        idle();
        p403.writeFileSync(workPath + "/cmds.json", "{\"c\":[[0,2,1,\"line\",[10,10,200,80]]]}");
        // the device's decoder tells the length of the silent MP3 frames the recorder wrote
        File mp3 = new File(workPath + "/audio.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) (mp3.length() / 104 * 1152 * 1000 / 44100), 0));
        // zzip packs the work folder into the sibling .zip with a JPEG cover passed as base64,
        // which starts the upload.
        p403.zzip(workPath, workPath + ".zip", Base64.encodeToString(jpeg(), Base64.NO_WRAP));
        return workPath;
    }

    byte[] blob(String path) {
        // The server keeps uploads as base64 text in its blobs table under their path, decoded
        // here back to bytes.
        return java.util.Base64.getDecoder().decode(server.find("blobs", "path", path).get("data").getAsString());
    }

    static List<String> zipEntries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            names.add(e.getName());
        }
        names.sort(null);
        return names;
    }

    /**
     * Collects the text of every TextView in the dialog's window, so a test can check that a
     * message is shown anywhere in it.
     */
    static List<String> texts(android.app.Dialog dialog) {
        List<String> all = new ArrayList<>();
        for (TextView t : views(dialog.getWindow().getDecorView(), TextView.class)) {
            all.add(t.getText().toString());
        }
        return all;
    }
}
