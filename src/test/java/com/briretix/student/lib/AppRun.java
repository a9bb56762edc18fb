package com.briretix.student.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.PrePath;
import com.briretix.util.BriretixProp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;

import server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its start against the stand-in server, as a user would: the steps the tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.TextToastView.class)
public abstract class AppRun {

    /** A text toast keeps its view, as on the targetSdk (below 30) the app is built for; Robolectric leaves it out. */
    @Implements(Toast.class)
    public static class TextToastView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }
    protected StandInServer server;

    /**
     * What a thread of the app left uncaught while the test ran: the app's own handler would end the process, so the
     * test fails. Threads that outlive their test meet a torn-down host and are not the app's fault.
     */
    private static volatile Throwable crash;
    private static volatile boolean running;

    @Before
    public void startServer() throws Exception {
        // Installed before the server or any screen starts, so no app thread runs before it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Once running is false, failures are dropped, since they belong to threads that
            // outlived the test.
            if (running) {
                crash = e;
            }
        });
        running = true;
        server = StandInServer.start();
        pointAt(server);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() throws Exception {
        // Calls are cancelled and drained while crashes still count and before the server stops.
        // So no call fails just because the server went away.
        Dispatcher calls = DataService.getService().getHttpClient().dispatcher();
        calls.cancelAll();
        waitFor(() -> calls.runningCallsCount() == 0);
        running = false;
        server.stop();
        // Read and reset, so the next test starts with no crash recorded.
        Throwable e = crash;
        crash = null;
        if (e != null) {
            throw new AssertionError("a thread of the app crashed", e);
        }
    }

    /**
     * Points the started app's servers at the stand-in, through the app's own settings. The app changes servers only
     * in a new process (its server switch ends in System.exit), so the file prefixes it kept of the last one go.
     */
    public static void pointAt(StandInServer server) throws Exception {
        // Private field reached by reflection. Renaming preMap in PrePath breaks this at run time,
        // not at compile time.
        Field prefixes = PrePath.class.getDeclaredField("preMap");
        prefixes.setAccessible(true);
        ((Map<?, ?>) prefixes.get(PrePath.getInstance())).clear();
        BriretixProp.setThrift_server(server.url());
        BriretixProp.setOem_server(server.url());
        BriretixProp.setFile_server(server.url() + "nc/");
        BriretixProp.setOssPath(server.url());
        BriretixProp.setSs_path(server.url() + "smalltool/susuan/index.html?token=");
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume. idle then runs what those posted to the main
        // thread.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return c.get();
    }

    /** Opens the screen that the activity started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
        // Fails at once, naming the screen that did open, rather than opening the wrong one.
        if (!next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("opened " + next.getComponent() + ", not " + screen.getName());
        }
        return open(screen, next);
    }

    /** Forgets the screens started so far (and the permission requests), so that the next one can be followed. */
    static void drain() {
        // Idles between takes, so screens started by posted work are taken as well.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** Lets the app's calls in flight end and what they hand to the main thread run. */
    public static void settle() throws Exception {
        Dispatcher calls = DataService.getService().getHttpClient().dispatcher();
        // Running and queued calls are checked together with the main looper. A finished call may
        // post work that starts another call, so one check alone can pass too early.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the server work until the condition gives a value (not null, not false). */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // Gives up after 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            T value = condition.call();
            // Only null and FALSE keep waiting. Any other value, 0 and empty text included, is
            // returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The sleep gives background threads and the server time to run.
            Thread.sleep(20);
        }
    }

    /** The first view of that type under root (root included), depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root (root included), depth first, showing exactly this text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Types a name and a password on Login and presses its button. With a password remembered, Login logs in by itself
     * at start: that login ends first and the screens it opened are passed over, so the next one is this login's.
     */
    public static void typeLogin(Login login, String name, String password) throws Exception {
        // The login started by itself must end before drain, or the screen it opens arrives later
        // and gets followed instead.
        settle();
        drain();
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    public static Login startApp() {
        // Launched with the launcher action and category, as from the home screen.
        Login login = open(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Proves Login shows its login form and has not moved straight on.
        assertNotNull(login.findViewById(R.id.bt_login));
        return login;
    }

    /** Starts the app, logs in on Login as a user would and opens Main. */
    public static Main loginAs(String name, String password) throws Exception {
        Login login = startApp();
        typeLogin(login, name, password);
        return follow(login, Main.class);
    }
}
