/*
 * Shared helpers for the tests of Main's shell and its "Me" pages: resource strings, user records
 * from the fake server, Main's bottom bar and the red dots on its tabs, taps, typing and toast
 * checks. Each tap calls idle() after the click, so work the click posts has run before a test
 * asserts anything. me() chains the login with a tap on whichever "Me" tab the bar has, and
 * meView() then reads the page that tap opened.
 */
package com.briretix.student.lib;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.fragment.navigationT;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Steps the tests of Main's shell and the "Me" pages share. */
public abstract class MainRun extends AppRun {
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000. The L suffix makes the product a
     * long.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    static AppLike app() {
        return AppLike.getAppLike();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    JsonObject user(String loginName) {
        return server.find("users", "loginName", loginName);
    }

    /** The bottom bar Main shows. */
    static Fragment bar(Main main) {
        return main.getFragmentManager().findFragmentById(R.id.fl_navigation);
    }

    static boolean dot(Fragment bar, int tab) {
        // True only when the tab's R.id.remind child is VISIBLE, so a dot that is INVISIBLE or
        // GONE both count as absent. The bar must already have its view.
        return bar.getView().findViewById(tab).findViewById(R.id.remind).getVisibility() == View.VISIBLE;
    }

    /** Logs in and taps the bar's "Me" tab. */
    static Main me(String name, String password) throws Exception {
        Main main = loginAs(name, password);
        // A navigationT bar has its "Me" tab under nb_user. Any other bar is tapped at
        // nb_user_pop.
        tap(bar(main).getView(), bar(main) instanceof navigationT ? R.id.nb_user : R.id.nb_user_pop);
        return main;
    }

    /** The view of the "Me" tab. */
    static View meView(Main main) {
        // Looked up by navigationT.TAG_USER, so the "Me" tab must have been opened first, for
        // example by me().
        return main.getFragmentManager().findFragmentByTag(navigationT.TAG_USER).getView();
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), id);
    }

    /**
     * Unlike tap, this does not idle. Callers tap a button afterwards, and that tap runs the
     * queued work.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void assertToast(int id, Object... args) {
        assertEquals(string(id, args), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the fragmentContainer screen the activity started and gives the fragment it shows. */
    static Fragment screen(Activity from) throws Exception {
        // follow gives the fragmentContainer that the activity started. Its fragment sits in
        // fl_container.
        fragmentContainer c = follow(from, fragmentContainer.class);
        return c.getFragmentManager().findFragmentById(R.id.fl_container);
    }
}
