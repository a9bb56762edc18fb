/*
 * Shows the login-expired notice; pressing its OK button opens Login and finishes this screen, so
 * Back from Login does not return to the notice.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briretix.student.lib.R;

/**
 * 登录失效提示, 确定后重新登录
 */
public class TokenErrorActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_error);
        findViewById(R.id.token_error_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id is checked because the activity itself is the click listener.
        if (v.getId() == R.id.token_error_ok) {
            startActivity(new Intent(this, Login.class));
            finish();
        }
    }
}
