/*
 * Drives the live-class flow under Robolectric. A live class is put into the server's table and a
 * student opens it from the study centre. The test then plays the web page's part by calling the
 * JavaScript interfaces the app registers on its WebView and by answering its script callbacks.
 * Results are checked in the launch URL, in the tile views and in the engine's log file, which
 * engineLog reads. A second test checks that the teaching-centre page's bridge opens the player
 * and the live-class screen with the data it is handed.
 */
package com.briretix.student.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.p403player_n;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.fragment.TeachingFragment;
import com.briretix.student.lib.fragment.navigationT;
import com.briretix.util.BriretixProp;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveClassLiveTest extends StudyRun {

    @Test
    public void joinLiveClassSetsUpEngineLaysOutTilesTogglesSharesPhotoAndLeaves() throws Exception {
        // Times are relative to now: the class starts in three minutes and ends in an hour, and
        // that end time comes back as ret in the launch data.
        long now = System.currentTimeMillis();
        JsonObject live = new JsonObject();
        live.addProperty("id", 4611);
        live.addProperty("groupId", 11);
        live.addProperty("teacherId", 501);
        live.addProperty("assistantId", 4001);
        live.addProperty("mediaType", 6);
        live.addProperty("title", "Starting soon");
        live.addProperty("startMs", now + 3 * 60000);
        live.addProperty("endMs", now + 3600000);
        // Put into the server's liveClasses table, the class shows up as a row in the student's
        // study-centre list.
        server.table("liveClasses").add(live);
        Main main = loginAs("student1", "123456");
        main.findViewById(R.id.nb_nowclass_menu).performClick();
        StudyCenterActivity list = follow(main, StudyCenterActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycleView);
        // Polls until a row titled Starting soon is bound and gives its adapter position, which is
        // then clicked.
        int row = waitLong(() -> rowWith(rows, R.id.class_name, "Starting soon"));
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();

        // the live-class page, with the token and the class: teacher and assistant
        ActivityController<upimeActivity> screen = launch(list, upimeActivity.class);
        upimeActivity room = screen.get();
        Uri url = Uri.parse(webUrl(room));
        assertTrue(url.toString().startsWith(BriretixProp.getThrift_server() + "static/yxt/?appType=liveclassroom"));
        // The token in the URL is the app's encoded token, and clsinfo carries the class as JSON,
        // with teacher and assistant records in place of the ids 501 and 4001.
        assertEquals(AppLike.getAppLike().getEncodeToken(), url.getQueryParameter("token"));
        JSONObject cls = new JSONObject(url.getQueryParameter("clsinfo"));
        assertEquals(4611, cls.getInt("myid"));
        assertEquals(11, cls.getJSONArray("groupIds").getInt(0));
        assertEquals("teacher1", cls.getJSONObject("teacherObj").getString("loginName"));
        assertEquals("Zhao Min", cls.getJSONObject("assistantObj").getString("name"));
        assertEquals(now + 3600000, cls.getLong("ret"));

        // the page sets up the engine; asked who the user is, it answers: a listener with audio and video
        WebView web = webOf(room);
        Page page = page(web);
        // The page reaches the app through the object registered as upimeNative_, so calls it
        // would make from JavaScript are made here directly, with JSON-array strings as arguments.
        BriretixVideoLiveClassManager manager = (BriretixVideoLiveClassManager) shadowOf(web).getJavascriptInterface("upimeNative_");
        // The argument carries media id 1001 and channel live4611, which reappear in the log line
        // joined live4611 as 1001.
        manager.setupAgoreSDK("[\"[0,0,1001,\\\"tok4611\\\",\\\"live4611\\\",\\\"app1\\\"]\",0,2]");
        idle();
        // idle() first runs the work that setup posted; then the page's answers to the app's
        // script evaluations are given through their callbacks.
        page.callbackOf("statusDom").onReceiveValue("120");
        page.callbackOf("getUserInfoByMediaId(1001)").onReceiveValue(
                "{\"__status\":[\"student1\",\"Li Lei\",0,0,0,5,0,\"listener\"]}");
        idle();
        ViewGroup tiles = web.findViewById(R.id.view_container);
        // Only the user's own tile exists, and it is labelled with the myself string rather than a
        // name.
        assertEquals(1, tiles.getChildCount());
        View mine = tiles.getChildAt(0);
        assertEquals(room.getString(R.string.myself), ((TextView) mine.findViewById(R.id.stu_name_text)).getText().toString());
        assertEquals(View.VISIBLE, mine.getVisibility());
        File log = new File(room.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ago.log");
        // The engine writes ago.log in the app's documents folder; polling waits for the join
        // before the order of the last three lines is checked.
        waitLong(() -> engineLog(log).contains("joined live4611 as 1001"));
        assertTrue(engineLog(log).endsWith("local audio on\nlocal video on\njoined live4611 as 1001\n"));

        // microphone and camera switched off from the page
        manager.voiceStatusChanged("[false]");
        manager.cameraStatusChanged("[false]");
        idle();
        // With the camera off the own tile is hidden, and the voice-disabled marker inside it is
        // shown.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.vedio_voice_disable).getVisibility());
        assertEquals(View.GONE, mine.getVisibility());
        assertTrue(engineLog(log).endsWith("local audio muted\nlocal video muted\n"));

        // a photo taken goes into the page
        ((upimeActivity) shadowOf(web).getJavascriptInterface("upimeBridge")).onTakePhoto();
        idle();
        Intent camera = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // A 64 by 48 bitmap in the data extra serves as the camera's result; the app passes it on
        // to the page as a base64 PNG data URL.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitLong(() -> page.got("player.prepareImage(\"data:image/png;base64,"));
        // Video is switched off while the camera runs and back on afterwards, so the log ends with
        // video enabled.
        assertTrue(engineLog(log).contains("video disabled\n"));
        assertTrue(engineLog(log).endsWith("video enabled\n"));

        // leaving closes the channel and the room
        ((upimeActivity) shadowOf(web).getJavascriptInterface("upimeBridge")).onClose();
        assertTrue(room.isFinishing());
        // Finishing does not destroy the activity under Robolectric; driving the lifecycle to
        // destroy is what lets the log end with the leave and destroy lines.
        screen.pause().stop().destroy();
        // (?s) lets the leading .* run over earlier lines, and the time spent in the channel
        // varies, so it is matched as digits.
        assertTrue(engineLog(log).matches("(?s).*\nleft live4611 after \\d+ ms\ndestroyed\n"));
    }

    @Test
    public void teachingCentrePageLaunchesPlayerAndLiveClass() throws Exception {
        Main main = loginAs("teacher1", "123456");
        main.findViewById(R.id.nb_student).performClick();
        idle();
        TeachingFragment teaching = (TeachingFragment) main.getFragmentManager().findFragmentByTag(navigationT.TAG_S);
        WebView web = find(teaching.getView(), WebView.class);
        // teacher1 has id 501, so the teaching-centre URL carries userType t and userId 501.
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("teachingcenter", url.getQueryParameter("appType"));
        assertEquals("t", url.getQueryParameter("userType"));
        assertEquals("501", url.getQueryParameter("userId"));

        // The fragment registers itself as BriretixJSBridge; its player call opens p403player_n
        // with the list string passed through unchanged.
        TeachingFragment bridge = (TeachingFragment) shadowOf(web).getJavascriptInterface("BriretixJSBridge");
        bridge.upimeBridge_player(5, "[\"c4001\",\"c4002\"]");
        Uri player = Uri.parse(webUrl(follow(main, p403player_n.class)));
        assertEquals("[\"c4001\",\"c4002\"]", player.getQueryParameter("list"));

        // The launch call takes the class JSON as it is and opens upimeActivity with it as
        // clsinfo.
        bridge.upimeBridge_launch("{\"myid\":71,\"groupIds\":[11]}");
        Uri room = Uri.parse(webUrl(follow(main, upimeActivity.class)));
        assertEquals("liveclassroom", room.getQueryParameter("appType"));
        assertEquals(71, new JSONObject(room.getQueryParameter("clsinfo")).getInt("myid"));
    }

    /**
     * Reads the engine log as it stands. A missing file gives an empty string, so polling callers
     * keep waiting. Each line loses its first space-separated field and ends with a newline, so
     * "prefix joined live4611 as 1001" becomes "joined live4611 as 1001\n", which endsWith and
     * matches rely on. A line with no space is kept whole, because indexOf gives -1 and the
     * substring starts at 0.
     */
    static String engineLog(File log) throws Exception {
        if (!log.exists()) {
            return "";
        }
        StringBuilder lines = new StringBuilder();
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            lines.append(line.substring(line.indexOf(' ') + 1)).append('\n');
        }
        return lines.toString();
    }
}
