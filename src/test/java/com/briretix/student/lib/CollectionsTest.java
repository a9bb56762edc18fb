/*
 * Tests the favourites, recently-watched and quote-a-file screens, logging in through the ShopRun
 * helpers and checking what each screen starts or broadcasts through Robolectric shadows. Lists on
 * these screens fill after a delay, so listAfterAMoment advances the main looper before rows are
 * looked up by their titles. tap sends a raw touch for a view that needs one. The quote test walks
 * from the quote screen through the org's folders and then the user's collection. It checks that
 * the chosen file is handed back by broadcast and that CheckHomeWorkActivity is started.
 */
package com.briretix.student.lib;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.p403player_n;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.util.FileUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CollectionsTest extends ShopRun {

    /**
     * Sends a down and an up 50 ms apart at (1, 1). This real touch sequence reaches views that
     * react to touch events rather than to performClick.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The screen opens its list a moment after it shows. */
    static RecyclerView listAfterAMoment(fragmentContainer screen, int id) {
        // Advances the main looper's clock by 600 ms so the screen's delayed work runs before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return screen.findViewById(id);
    }

    /**
     * A play request is an intent for p403player_n that carries the file id as
     * P403_COMMON_FILE_ID.
     */
    static void assertPlays(Intent play, String fileId) {
        assertEquals(p403player_n.class.getName(), play.getComponent().getClassName());
        assertEquals(fileId, play.getStringExtra("P403_COMMON_FILE_ID"));
    }

    @Test
    public void myCollectionUnfavouritesAndOpensThePlayerAndSoDoRecentlyWatched() throws Exception {
        Main main = loginAs("student1", "123456");
        fragmentContainer favs = openFromUserTab(main, R.id.rl_collection);
        RecyclerView list = listAfterAMoment(favs, R.id.recycleView_collection);
        // The row's menu button removes the favourite: the server row fav4402 goes and the list
        // shrinks to two items.
        row(list, "Fractions: comparing").findViewById(R.id.rl_menu).performClick();
        waitFor(() -> server.find("favs", "_id", "fav4402") == null);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The row's sliding-menu view gets a raw touch, and that tap opens the player for file
        // c4001.
        tap(row(list, "Fractions: adding").findViewById(R.id.slidingMenu));
        assertPlays(shadowOf(favs).getNextStartedActivity(), "c4001");

        fragmentContainer recent = openFromUserTab(main, R.id.rl_recent_browse);
        row(listAfterAMoment(recent, R.id.recycleView_browse), "Fractions: adding").performClick();
        Intent play = shadowOf(recent).getNextStartedActivity();
        assertPlays(play, "c4001");
        // Opening a file from recently watched also passes its folder id.
        assertEquals("d4301", play.getStringExtra("P403_COMMON_FILE_DIRID"));
    }

    @Test
    public void quotingFindsFilesInFoldersAndHandsTheChosenOneBack() throws Exception {
        Main main = loginAs("teacher1", "123456");
        // A local file, f6004, is saved through FileUtil before the quote screen opens, so the
        // screen's first list shows it.
        FileUtil.getInstance().saveLocalFile(main, new Gson().fromJson("{\"myId\":\"f6004\",\"name\":\"Decimals drill\","
                + "\"type\":3,\"locationPath\":\"qa\",\"createTime\":1732000000000}", CommonFileEntity.class), AppLike.getAppLike());
        QuoteCollectionAcvity quote = open(QuoteCollectionAcvity.class, new Intent(main, QuoteCollectionAcvity.class));
        row(quote.findViewById(R.id.recycleView), "Decimals drill");

        // the org's files: a group, then the files in it
        quote.findViewById(R.id.browse_layout).performClick();
        // The places list only appears after browse is clicked, so it is polled; it stays in quote
        // for the second walk below.
        RecyclerView places = waitFor(() -> quote.findViewById(R.id.list));
        row(places, text(R.string.org_file)).performClick();
        fragmentContainer groups = follow(quote, fragmentContainer.class);
        row(groups.findViewById(R.id.recycleView), "Maths team").performClick();
        // The same file is listed inside the Maths team group.
        row(follow(groups, fragmentContainer.class).findViewById(R.id.recycleView), "Decimals drill");

        // my collection, searched, a folder found by the search, a file in it chosen
        row(places, text(R.string.my_collect)).performClick();
        fragmentContainer folder = follow(quote, fragmentContainer.class);
        row(folder.findViewById(R.id.recycleView), "Fractions warm-up");
        folder.findViewById(R.id.search).performClick();
        fragmentContainer search = follow(folder, fragmentContainer.class);
        ((EditText) search.findViewById(R.id.search_collect)).setText("Geo");
        row(search.findViewById(R.id.recycler_view), "Geometry").performClick();
        fragmentContainer geometry = follow(search, fragmentContainer.class);
        row(geometry.findViewById(R.id.recycleView), "Angles explained").performClick();
        geometry.findViewById(R.id.finish_tv).performClick();

        // The chosen file comes back as the last broadcast sent, with action CHECKED_COLLECTION
        // and the entity in its collection extra.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent handed = sent.get(sent.size() - 1);
        assertEquals(CheckHomeWorkActivity.CHECKED_COLLECTION, handed.getAction());
        assertEquals("f6003", ((CommonFileEntity) handed.getSerializableExtra("collection")).getMyId());
        // The screen where the file was chosen also starts CheckHomeWorkActivity.
        assertEquals(CheckHomeWorkActivity.class.getName(), shadowOf(geometry).getNextStartedActivity().getComponent().getClassName());
    }
}
