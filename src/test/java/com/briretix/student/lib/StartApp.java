package com.briretix.student.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;

import org.junit.Test;

/**
 * The host's part of the README's start command: boots the app under Robolectric against the stand-in server,
 * logs in on Login with the account given as -Daccount and -Dpassword, and prints what the screen then shows.
 */
public class StartApp extends AppRun {

    @Test
    public void start() throws Exception {
        Login login = startApp();
        // Without -Daccount or -Dpassword, the test logs in as student1 with 123456.
        typeLogin(login, System.getProperty("account", "student1"), System.getProperty("password", "123456"));
        Activity screen = login;
        // A failed follow is caught rather than failing the run, so the screen that stayed open is
        // still printed.
        try {
            screen = follow(login, Main.class);
        } catch (AssertionError e) {
            System.out.println("Login stays open: " + e.getMessage());
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are skipped, so the output shows only lines with words.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
