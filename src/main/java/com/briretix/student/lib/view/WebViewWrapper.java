/*
 * Wraps one of two web engines, the platform android.webkit.WebView or the com.tencent.smtt.sdk
 * WebView, behind a single API. Callers optionally set a Listener, then call init(activity), which
 * picks the engine and stores it in isSystemCore. Next they call getWebView to inflate the
 * matching view, then apply settings and call loadUrl. Every later call branches on isSystemCore
 * and uses only the matching field, so the other engine field stays null. loadUrl installs the
 * clients that report page start and finish to the Listener, and destroy releases whichever engine
 * was created.
 */
package com.briretix.student.lib.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.util.ToastUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class WebViewWrapper {

    /**
     * Set only by getWebView when the library engine is chosen, and cleared by destroy.
     */
    WebView tbsWebview;
    /**
     * Set only by getWebView when the platform engine is chosen, and cleared by destroy.
     */
    android.webkit.WebView webView;
    View view;
    Activity mActivity;
    /**
     * Becomes true in either page-finished callback before the listener is told, and nothing in
     * this class sets it back to false.
     */
    public boolean isLoadFinish = false;
    Logger logger = Logger.getLogger(WebViewWrapper.class);

    public android.webkit.WebView getSystemWebView() {
        return webView;
    }

    public WebView getTbsWebView() {
        return tbsWebview;
    }

    /**
     * Inflates once and caches the result, so the engine is fixed by the isSystemCore value at the
     * first call and init must come first. The platform view is inflated with the application
     * context and the library view with mActivity. Each cast relies on the root of that layout
     * being the matching WebView type.
     */
    public View getWebView() {
        if (view != null)
            return view;
        if (isSystemCore) {
            view = View.inflate(AppLike.getAppLike().getApplicationContext(), R.layout.view_webview, null);
            webView = (android.webkit.WebView) view;
        } else {
            view = View.inflate(mActivity, R.layout.tbs_webview, null);
            tbsWebview = (WebView) view;
        }
        return view;
    }

    //获取核心是否是系统自带核心
    public boolean isSystemCore = true;

    /**
     * If the library engine failed to initialise, this always returns true. Otherwise it builds a
     * throwaway platform WebView just to read its user agent and pulls out the Chrome major
     * version. For example, "... Chrome/74.0.3729.136 Mobile ..." splits to "74.0.3729.136 Mobile
     * ...", then to "74.0.3729.136", then to "74", and 74 > 42 gives true. Any parse exception is
     * logged and also gives true. A user agent without "Chrome/", or a device below KitKat, gives
     * false and selects the library engine. It needs mActivity, so only init calls it.
     */
    public boolean isSystemCore() {
        if (!AppLike.getAppLike().isInitX5Succ) {
            return true;
        }
        //获得userAgent的值，根据userAgent的值来判断
        String userAgent = new android.webkit.WebView(mActivity).getSettings().getUserAgentString();
        try {
            boolean isChromeV42 = userAgent.contains("Chrome/") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (Integer.parseInt(userAgent.split("Chrome/")[1].split("\\s")[0].split("\\.")[0]) > 42);
            return isChromeV42;
        } catch (Exception e) {
            logger.error(e);
        }
        return true;
    }

    //设置属性
    public void setProperty() {
        // Picks the engine by whether webView exists, not by isSystemCore, so getWebView must
        // already have run or the else branch has no view to configure.
        if (webView != null) {
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            // Fixes text scaling at 100 percent so page text ignores the system font-size setting.
            webView.getSettings().setTextZoom(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an https page load some http subresources, as decided by
                // the platform.
                webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets media start without a user tap. The version check guards the API level
                // where this setter exists.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            webView.getSettings().setUseWideViewPort(true);
        } else {
            tbsWebview.getSettings().setAllowFileAccess(true);
            tbsWebview.getSettings().setAllowContentAccess(true);
            tbsWebview.getSettings().setAllowFileAccessFromFileURLs(true);
            tbsWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
            tbsWebview.getSettings().setTextZoom(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tbsWebview.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tbsWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            tbsWebview.getSettings().setUseWideViewPort(true);

        }

    }

    //销毁时调用
    public void destroy() {
        // The library view is only destroyed. The platform view is first emptied: its history is
        // cleared, it moves to a blank page, then it is paused and stripped of children before
        // destroy. Both fields are then nulled, so the null-guarded evaluateJavascript and goBack
        // do nothing afterwards.
        if (tbsWebview != null) {
            tbsWebview.destroy();
            tbsWebview = null;
        }
        if (webView != null) {
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Optional receiver for init completion and page start and finish events. When it is null, no
     * callbacks are made.
     */
    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Stores the activity before choosing the engine, because isSystemCore() builds a WebView from
     * it. onCompleted fires synchronously at the end, so the listener must be set before this call
     * to receive it.
     */
    public void init(Activity activity) {
        mActivity = activity;
        isSystemCore = isSystemCore();
        if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * Branches on isSystemCore, so it must follow init. For example, passing true in a build
     * without FLAG_DEBUGGABLE ends up passing false. On the platform engine below KitKat nothing
     * is called.
     */
    public void setWebContentsDebuggingEnabled(boolean enable) {
        // 调试开关对整个进程有效, 只在可调试的包里打开
        enable &= (AppLike.getAppLike().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isSystemCore) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                android.webkit.WebView.setWebContentsDebuggingEnabled(enable);  //如果要关闭，这里填false
            }
        } else {
            com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(enable); //如果要关闭，这里填false
        }
    }


    /**
     * Plain class with empty bodies so a caller overrides only the events it cares about.
     */
    public static class Listener {
        public void onCompleted() {

        }

        public void onPageFinished() {

        }

        public void onPageStart() {

        }
    }


    /**
     * Needs getWebView to have created the view for the chosen engine.
     */
    public void setDomStorageEnabled(boolean isEnable) {
        if (isSystemCore) {
            webView.getSettings().setDomStorageEnabled(isEnable);
        } else {
            tbsWebview.getSettings().setDomStorageEnabled(isEnable);
        }
    }

    /**
     * Also switches DOM storage on in either branch, whatever an earlier setDomStorageEnabled call
     * chose.
     */
    public void setJavaScriptEnabled(boolean isEnable) {
        if (isSystemCore) {
            webView.getSettings().setJavaScriptEnabled(isEnable);
            webView.getSettings().setDomStorageEnabled(true);
        } else {
            tbsWebview.getSettings().setDomStorageEnabled(true);
            tbsWebview.getSettings().setJavaScriptEnabled(true);
        }
    }

    /**
     * Installs new clients on every call, replacing any earlier ones, and only then starts the
     * load. A WebChromeClient is installed only in the platform branch.
     */
    public void loadUrl(final String url) {
        if (isSystemCore) {
            webView.setWebChromeClient(new android.webkit.WebChromeClient() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onPermissionRequest(PermissionRequest request) {
                    // Grants exactly the resources the page asked for, with no prompt to the user.
                    request.grant(request.getResources());
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Sends page console output, including the console.log markers injected in the
                    // page callbacks below, to the debug log.
                    logger.debug(consoleMessage.message());
                    return super.onConsoleMessage(consoleMessage);
                }
            });
            webView.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, final String url) {
                    logger.debug(url);
                    // Web and file links are reloaded in this same view with an extra Referer
                    // header. Returning true stops the view from also loading the original
                    // request.
                    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file://")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://www.app.example");
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                    // 其他协议交给外部应用处理
                    try {
                        // Any other scheme is parsed as an intent URI. The BROWSABLE category is
                        // added and the explicit component and selector are cleared, so only
                        // activities that accept browsable links can receive it. A malformed URI
                        // or a missing handler lands in the catch and shows the web_pay_error
                        // toast. Both paths return true, so the view never tries to load the
                        // scheme itself.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        logger.error(e);
                        ToastUtil.showShort(mActivity, mActivity.getString(R.string.web_pay_error));
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public void onPageFinished(android.webkit.WebView webView, String s) {
                    // Set before the listener runs, so a listener reading isLoadFinish already
                    // sees true.
                    isLoadFinish = true;
                    webView.evaluateJavascript("console.log('onPageFinished')", null);
                    if (listener != null)
                        listener.onPageFinished();
                    super.onPageFinished(webView, s);
                    webView.evaluateJavascript("console.log('onPageFinished2')", null);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public void onPageStarted(android.webkit.WebView webView, String s, Bitmap bitmap) {
                    webView.evaluateJavascript("console.log('onPageStarted')", null);
                    super.onPageStarted(webView, s, bitmap);
                    webView.evaluateJavascript("console.log('onPageStarted2')", null);
                    if (listener != null)
                        listener.onPageStart();
                }
            });
            webView.loadUrl(url);
        } else {
            // Mirrors the platform WebViewClient above with the library's types. No chrome client
            // is set here, so this class grants no permissions and logs no console messages for
            // this engine.
            tbsWebview.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, final String url) {
                    logger.debug(url);
                    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file://")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://www.app.example");
                        webView.loadUrl(url, extraHeaders);
                        return true;
                    }
                    // 其他协议交给外部应用处理
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        logger.error(e);
                        ToastUtil.showShort(mActivity, mActivity.getString(R.string.web_pay_error));
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                    isLoadFinish = true;
                    webView.evaluateJavascript("console.log('onPageFinished')", null);
                    if (listener != null)
                        listener.onPageFinished();
                    super.onPageFinished(webView, s);
                    webView.evaluateJavascript("console.log('onPageFinished2')", null);
                }

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    webView.evaluateJavascript("console.log('onPageStarted')", null);
                    super.onPageStarted(webView, s, bitmap);
                    webView.evaluateJavascript("console.log('onPageStarted2')", null);
                    if (listener != null)
                        listener.onPageStart();
                }
            });
            Log.d("zh", "tbsLoad");
            tbsWebview.loadUrl(url);
        }

    }

    /**
     * Binds the object to the view of the chosen engine under the given name, for scripts in pages
     * it loads.
     */
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        if (isSystemCore) {
            webView.addJavascriptInterface(object, name);
        } else {
            tbsWebview.addJavascriptInterface(object, name);
        }
    }

    @SuppressLint("NewApi")
    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        if (isSystemCore) {
            if (webView != null)
                webView.evaluateJavascript(script, callback);
        } else {
            if (tbsWebview != null)

                tbsWebview.evaluateJavascript(script, new com.tencent.smtt.sdk.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (callback != null)
                            callback.onReceiveValue(s);
                    }
                });
        }
    }

    @SuppressLint("NewApi")
    public void goBack() {
        if (isSystemCore) {
            if (webView != null)
                webView.goBack();
        } else {
            if (tbsWebview != null)
                tbsWebview.goBack();
        }
    }


    /**
     * Overrides the value that setProperty forces to true, so call it after setProperty for the
     * new value to stick.
     */
    public void setAllowUniversalAccessFromFileURLs(boolean isEnable) {
        if (isSystemCore) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(isEnable);
        } else {
            tbsWebview.getSettings().setAllowUniversalAccessFromFileURLs(isEnable);
        }
    }
}
