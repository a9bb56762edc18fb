package com.briretix.student.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the study-centre tests share: finding the pages the app opens and playing their part. */
@Config(shadows = StudyRun.Page.class)
public abstract class StudyRun extends AppRun {

    /** A WebView that keeps every script the app evaluates in it, with its callback, as the page would receive them. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Both lists grow together, so a script and its callback share the same index.
         */
        public final List<String> scripts = new ArrayList<>();
        public final List<ValueCallback<String>> callbacks = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            callbacks.add(callback);
            // The call is still passed on so the base shadow records it as usual.
            super.evaluateJavascript(script, callback);
        }

        /** The callback of the last script that contains the text. */
        public ValueCallback<String> callbackOf(String text) {
            // The search runs from the end, so the latest matching script wins.
            for (int i = scripts.size() - 1; i >= 0; i--) {
                if (scripts.get(i).contains(text)) {
                    return callbacks.get(i);
                }
            }
            throw new AssertionError("the page was not asked " + text + ": " + scripts);
        }

        /** Whether the app has evaluated a script that contains the text. */
        public boolean got(String text) {
            for (String s : scripts) {
                if (s.contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Like waitFor, but lets the app's clock run as well (100 ms a step), so that what the app posts with a delay
     * happens too.
     */
    public static <T> T waitLong(Callable<T> condition) throws Exception {
        return waitFor(() -> {
            // The clock advances 100 ms before every check, so posted delays elapse only as the
            // tries go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Opens the screen the activity started last, keeping its controller to play the system's part later. */
    public static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> screen) throws Exception {
        Intent next = nextScreen(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup drives the activity through create, start and resume. The caller keeps the
        // controller for later lifecycle steps.
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        idle();
        return controller;
    }

    /** The next screen of this app that was started, passing over what other apps are asked (permissions, camera). */
    public static Intent nextScreen(Activity from) throws Exception {
        return waitFor(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            // Intents without a component and an empty queue both give null, so polling goes on.
            // Each poll uses up one started intent.
            return started == null || started.getComponent() != null ? started : null;
        });
    }

    /** The address the screen's web page was loaded from, once it has one. */
    public static String webUrl(Activity screen) throws Exception {
        // The result stays null until the screen holds a WebView.
        return waitLong(() -> webOf(screen) == null ? null : shadowOf(webOf(screen)).getLastLoadedUrl());
    }

    /**
     * This walks the tree depth first, and the root itself counts when it matches.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The position of the list's row whose text view shows the text, or null. */
    public static Integer rowWith(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Rows that are not bound are skipped, so only laid-out rows can match.
            if (row != null && text.equals(((TextView) row.itemView.findViewById(id)).getText().toString())) {
                return i;
            }
        }
        return null;
    }

    /** The web page a screen shows. */
    public static WebView webOf(Activity screen) {
        return find(screen.getWindow().getDecorView(), WebView.class);
    }

    public static Page page(WebView web) {
        // The cast works only while Page is the active WebView shadow, as the @Config on this
        // class sets it.
        return (Page) shadowOf(web);
    }
}
