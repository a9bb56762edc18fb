/*
 * Checks that the AppLike instance exists before any login, then that startApp opens Login with a
 * visible username EditText, a password EditText and a login Button.
 */
package com.briretix.student.lib;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briretix.student.lib.activity.Login;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppRun {

    @Test
    public void appStartsFromAppAndLoginShowsItsForm() {
        assertTrue(AppLike.getAppLike() != null);
        Login login = startApp();
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_username).getVisibility());
        assertTrue(login.findViewById(R.id.et_username) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_pwd) instanceof EditText);
        assertTrue(login.findViewById(R.id.bt_login) instanceof Button);
    }
}
