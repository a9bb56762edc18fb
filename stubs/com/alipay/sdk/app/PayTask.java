// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). The served SDK loads and runs under
// Robolectric, but with no Alipay app installed it sends the order to Alipay's live gateway (mobilegw.alipay.com), so
// its answer depends on the machine's network (offline: resultStatus 4000; within 3 s of boot: 5000). Here no Alipay
// app is installed and no gateway is reached: no order is paid through it, and payV2 answers as the SDK does offline.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "系统繁忙，请稍后再试");
        return result;
    }
}
