/*
 * Full-screen web page loaded from the configured Ss_path followed by the session token; the page
 * can call close through the p403 bridge to finish the screen.
 */
package com.briretix.student.lib.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

public class SSActivity extends BaseActivity{
    WebView mXWalkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and fullscreen flags are set before super.onCreate and setContentView,
        // since requestWindowFeature must precede any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ss);
        mXWalkView = (WebView)findViewById(R.id.activity_main);
        mXWalkView.getSettings().setJavaScriptEnabled(true);
        //加载ssportal
        String token = appLike.getToken();
        String url = BriretixProp.getSs_path() + token;
        mXWalkView.loadUrl(url, null);
        mXWalkView.addJavascriptInterface(this,"p403");
    }
    @JavascriptInterface
    public void close(){
        finish();
    }

    @Override
    public String getName() {
        // A fixed label replaces the class name as the Umeng page name used by BaseActivity.
        return "速算";
    }
}
