/*
 * Starts payment for an order: payOrder fetches payment.jsp on a worker thread, then on the UI
 * thread either hands the returned action to the Alipay SDK or opens payFragment with a WeChat
 * web-pay URL. For Alipay, the blocking SDK call runs on another thread, after which
 * checkAliPayState polls checkpay.do while parseResult reads the SDK status; either can clear the
 * shared unPay flag to stop polling. Outcomes go out as broadcasts chosen by isDetaillPay.
 * payOrder must run first, since it sets the context and activity the other methods use.
 */
package com.briretix.student.lib.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.fragment.payFragment;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PayService {

    /**
     * Value of payOrder's type selecting the WeChat web-pay path; ALI_PAY_TYPE selects the Alipay
     * app path.
     */
    public final static int WECHAT_PAY_TYPE = 0;

    public final static int ALI_PAY_TYPE = 1;

    public final static String ALIPAY_PAY = "ALIPAY";

    public final static String WECHAT_PAY = "WEIXIN";

    Context mContext;

    Activity mActivity;

    boolean isDetaillPay;

    /**
     * Keeps the polling loop running; cleared on a final server status or on Alipay result 4000 or
     * 6001, and never set back to true in this class.
     */
    Boolean unPay = true;

    /**
     *
     * @param type         1ali支付类型,0微信支付类型
     * @param orderSn      订单号码
     * @param context      调用支付类的上下文
     * @param isDetailPay  是否是详情页面调用支付
     */
    public void payOrder(int type, String orderSn, Context context, boolean isDetailPay){

        // The cast requires a fragmentContainer context, whose runOnUiThread and fragment manager
        // are used later.
        mActivity = (fragmentContainer) context;

        mContext = context;

        this.isDetaillPay = isDetailPay;

        String typeQuery = null;

        //拼接支付url
        if (type == ALI_PAY_TYPE){
            typeQuery = "&type=APP&provider=" + ALIPAY_PAY;
        }else if (type == WECHAT_PAY_TYPE){
            typeQuery = "&type=MWEB&provider=" + WECHAT_PAY;
        }

        final String payUrl = BriretixProp.getThrift_server() + "briretix_mall/payment.jsp" + "?access_token="
                + AppLike.getAppLike().getEncodeToken() + typeQuery + "&orderSn=" + orderSn;

        // The request runs off the UI thread; its reply is handled back on the UI thread because
        // handling it adds a fragment or shows a dialog.
        new Thread(new Runnable() {

            @Override
            public void run() {

                final String fromUrl = Http.getDataFromUrl(payUrl);
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            JSONObject object = new JSONObject(fromUrl);

                            int result = object.getInt("result");


                            // Result 0 means the order was accepted; requestid then identifies the
                            // payment for polling and for payFragment.
                            if (result == 0){

                                final String requestId = object.getString("requestid");
                                final String action = object.getString("action");
                                if (type == ALI_PAY_TYPE){

                                    AliPay(action, requestId);

                                }else if (type == WECHAT_PAY_TYPE){

                                    // For WeChat, action is JSON text whose mweb_url array holds
                                    // the web-pay page; its first entry goes to payFragment as
                                    // url.
                                    JSONObject jsonObject = (JSONObject) new JSONTokener(action).nextValue();
                                    final String mwebUrl = jsonObject.getJSONArray("mweb_url").get(0).toString();

                                    payFragment payFragment = new payFragment();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", mwebUrl);
                                    bundle.putString("reqId", requestId);
                                    bundle.putString("tag", PayService.WECHAT_PAY);
                                    bundle.putBoolean("isDetailPay", isDetailPay);

                                    payFragment.setArguments(bundle);

                                    mActivity.getFragmentManager().beginTransaction()
                                            .add(R.id.fl_order_pay, payFragment)
                                            .show(payFragment)
                                            .commit();

                                }

                            }else{

                                int messageId = R.string.buy_err;

                                // Example: 1 gives buy_err_repeat, 2 gives buy_err_sold_out,
                                // anything else keeps buy_err.
                                if (result == 1){
                                    messageId = R.string.buy_err_repeat;
                                }else if (result == 2){
                                    messageId = R.string.buy_err_sold_out;
                                }


                                new alertDialog(context, R.string.dialog_default_title, messageId, R.string.ok)
                                        .show();
                            }

                        } catch (JSONException e) {
                            // A malformed reply or missing key only logs; the user sees no dialog.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * payV2 blocks until the Alipay flow returns, so it runs on its own thread; orderInfo is the
     * action string from the payment reply.
     */
    private void AliPay(final String orderInfo, final String reqId){

        Thread payThread = new Thread(new Runnable() {

            public void run() {
                //利用alipay的提供的方法进行支付
                PayTask alipay = new PayTask(mActivity);
                //调用支付宝支付，同时由我方服务器轮询支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                //异步检测是否支付成功
                checkAliPayState(reqId);
                //检测是否安装支付宝
                parseResult(result);
            }
        });

        payThread.start();


    }

    /**
     * 处理支付宝支付结果
     * */
    public void parseResult(Map<String, String> result) {

        // Only 4000 and 6001 are handled; any other status leaves the outcome to polling.
        String resultStatus = result.get("resultStatus");

        if (resultStatus.equals("4000")){
            //没有安装支付宝
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared on the UI thread, so the polling loop stops at its next check and
                    // may make one more request first.
                    unPay = false;
                    ToastUtil.showShort(mContext, R.string.install_alpay);
                }
            });

        }else if (resultStatus.equals("6001")){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unPay = false;
                    ToastUtil.showShort(mContext, R.string.cancle_pay);
                }
            });

        }
    }

    /**
     * 检查订单支付结果
     * */
    public void checkAliPayState(final String reqId) {

        // Polls until a final status arrives or unPay is cleared; for example statuses 1, 1, 3
        // give two one-second waits, then a success broadcast carrying reqId.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (unPay){
                    String checkUrl = BriretixProp.getThrift_server() + "briretix_mall/pay/checkpay.do" + "?"
                            + "requestid=" + reqId + "&token=" + AppLike.getAppLike().getEncodeToken();
                    String date = Http.getDataFromUrl(checkUrl, 10000);
                    try {
                        JSONObject jsonObject = new JSONObject(date);
                        int code = jsonObject.getInt("code");
                        int status = jsonObject.getInt("status");
                        if (code == 0 && status == 1){//支付中,每隔一秒钟进行一次接口调用

                            Thread.sleep(1000);
                        }else if (code == 0 && status == 3){//交易成功
                            unPay = false;
                            // The action follows isDetaillPay and the request id travels as the
                            // data extra.
                            if (isDetaillPay){
                                mContext.sendBroadcast(new Intent("pay succ detail").putExtra("data", reqId));
                            }else {
                                mContext.sendBroadcast(new Intent("pay succ").putExtra("data", reqId));
                            }
                            break;
                        }else if (code == 2){//支付失败
                            unPay = false;
                            payError();
                            break;
                        }else if (code == 0 && status == 2){
                            unPay = false;
                            payError();
                            break;
                        }else {//其他状态结束轮询
                            // Other codes end polling with no broadcast and leave unPay true.
                            break;
                        }

                    } catch (Exception e) {
                        // Network or parse errors are retried after one second; an interrupt
                        // during that wait ends the loop.
                        e.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            break;
                        }
                    }
                }
            }
        }).start();

    }


    /**
     * Failure broadcasts carry no extras, unlike the success one.
     */
    private void payError(){

        if (isDetaillPay){
            mContext.sendBroadcast(new Intent("pay_fail_detail"));
        }else {
            mContext.sendBroadcast(new Intent("pay_fail"));
        }
    }
}
