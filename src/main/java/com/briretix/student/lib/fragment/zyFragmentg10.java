/*
 * Shows a web page whose address is fetched from DataService and delivered back to this fragment
 * as a broadcast. The broadcast result and the WebViewWrapper's onCompleted callback can arrive in
 * either order: each saves its part (testAddr or the ready flag), and whichever comes second loads
 * the page. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.TestAddr;
import com.briretix.student.lib.view.WebViewWrapper;

import org.apache.log4j.Logger;

public class zyFragmentg10 extends BaseFragment {


    Context context;


    Logger logger = Logger.getLogger(zyFragmentg10.class);


    BroadcastReceiver recv;
    WebViewWrapper webViewWrapper;
    TestAddr testAddr;
    LinearLayout view;
    /**
     * Set only in onCompleted, so the receiver does not touch webViewWrapper before onCreateView
     * has created it and its web view is attached.
     */
    boolean ready = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get test addr".equals(action)) {
                    // Saved even when not ready, so onCompleted can load it later.
                    testAddr = (TestAddr) intent.getSerializableExtra("data");
                    if (ready) {
                        webViewWrapper.loadUrl(testAddr.getObj());
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get test addr");
        // From API 33 a runtime receiver must declare whether it is exported; older versions
        // instead require senders to hold DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(recv, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(recv, filter, DataService.BROADCAST_PERMISSION, null);
        }
        // Requested only after registration, so a quick reply is not broadcast before anyone
        // listens.
        DataService.getService().getTestAddr(appLike.getToken(), appLike.getExternalUserId());
    }

    @Override
    public void onDestroy() {
        if (recv != null) {
            getActivity().unregisterReceiver(recv);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        view = (LinearLayout) inflater.inflate(R.layout.fragment_zy, container,
                false);

        webViewWrapper = new WebViewWrapper();
        webViewWrapper.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }

            @Override
            public void onPageStart() {
                super.onPageStart();
            }

            @Override
            public void onCompleted() {
                ready = true;
                // -1 for width and height is MATCH_PARENT, so the web view fills the layout.
                view.addView(webViewWrapper.getWebView(), -1, -1);
                webViewWrapper.setWebContentsDebuggingEnabled(true);
                webViewWrapper.setJavaScriptEnabled(true);
                if (testAddr != null) {
                    webViewWrapper.loadUrl(testAddr.getObj());
                }
            }
        });
        webViewWrapper.init(getActivity());

        return view;
    }

    @Override
    public String getName() {
        // Fixed name for this fragment, independent of the loaded page.
        return "作业";
    }


}
