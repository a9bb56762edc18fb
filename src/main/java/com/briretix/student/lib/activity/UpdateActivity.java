/*
 * Shows an update prompt for the Version passed in the launching intent, and on confirm opens
 * version.getApkPhone() as a URI with ACTION_VIEW. onCreate decides force once. That flag hides
 * the cancel button, keeps the screen open after confirming, and makes back do nothing, so a
 * forced prompt offers no way to leave this activity.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.Version;
import com.briretix.util.BriretixProp;

/**
 * 版本升级提示
 */
public class UpdateActivity extends Activity implements View.OnClickListener {
    Version version;
    boolean force; // 当前版本低于 minVer 时必须升级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // The intent must carry a Version under "version", because the next line reads from it
        // straight away.
        version = (Version) getIntent().getSerializableExtra("version");
        // The imported Version is the lib.util model, so the comparer class is named in full; any
        // result above 0 sets force.
        force = com.briretix.util.Version.versionCompare(version.getMinVer(), BriretixProp.getApp_ver()) > 0;

        ((TextView) findViewById(R.id.update_title)).setText(getString(R.string.update_found, version.getAppName()));
        ((TextView) findViewById(R.id.update_content)).setText(version.getUpdateContent());
        findViewById(R.id.update_ok).setOnClickListener(this);
        findViewById(R.id.update_cancel).setOnClickListener(this);
        if (force) {
            findViewById(R.id.update_cancel).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.update_ok) {
            // 下载新版安装包
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getApkPhone())));
            // Under force the prompt stays open, so coming back from the viewer lands on this
            // screen again.
            if (!force) {
                finish();
            }
        } else if (id == R.id.update_cancel) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!force) {
            super.onBackPressed();
        }
    }
}
