/*
 * Shows one order passed as JSON in the fragment_param_info argument: product name, amounts stored
 * in hundredths and divided by 100 for display, creation time, order number, and a status that
 * decides which of the pay and cancel/delete buttons appear. Taps either call DataService to
 * cancel or delete, or open a payment popup. The results come back as broadcasts that update the
 * status and buttons, show a toast or close the activity. The receiver is registered in
 * onCreateView and removed in onDestroyView, so it lives only as long as the view.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.MyOrderEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.PayPopWindowNew;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.TimeUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout payRl;
    RelativeLayout cancleRl;
    TextView cancelTv;
    View view;
    Context mContext;
    BroadcastReceiver receiver;
    MyOrderEntity.ObjBean.ListBean listBean;
    TextView orderStatus;
    boolean waitingToDelete = false;//是否是取消订单后再点击删除

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order_detail_layout, container, false);
        mContext = getActivity();
        Bundle bundle = getArguments();
        // The arguments must hold the order JSON under fragment_param_info. initBroadCast runs
        // after initView because the receiver writes to the views found there.
        String orderJson = bundle.getString("fragment_param_info");
        initView(view, orderJson);
        initBroadCast();
        return view;
    }

    private void initView(View root, String orderJson) {

        payRl = (RelativeLayout) root.findViewById(R.id.pay_order_rl);
        cancleRl = (RelativeLayout) root.findViewById(R.id.cancle_order_rl);
        orderStatus = (TextView) root.findViewById(R.id.order_status_tv);
        TextView courseName = (TextView) root.findViewById(R.id.course_name_tv);
        TextView orderPrice = (TextView) root.findViewById(R.id.order_price_tv);
        RelativeLayout discountRl = (RelativeLayout) root.findViewById(R.id.discount_rl);
        TextView discountPrice = (TextView) root.findViewById(R.id.discount_tv);
        TextView realPayPrice = (TextView) root.findViewById(R.id.real_pay_tv);
        TextView createTime = (TextView) root.findViewById(R.id.create_time_tv);
        TextView orderNum = (TextView) root.findViewById(R.id.order_num_tv);
        ImageView orderPriceIcon = (ImageView) root.findViewById(R.id.order_price_icon);
        ImageView discountIcon = (ImageView) root.findViewById(R.id.discount_icon);
        ImageView realPayIcon = (ImageView) root.findViewById(R.id.real_pay_icon);
        cancelTv = (TextView) root.findViewById(R.id.cancel_tv);

        payRl.setOnClickListener(this);
        cancleRl.setOnClickListener(this);
        listBean = new Gson().fromJson(orderJson, MyOrderEntity.ObjBean.ListBean.class);
        courseName.setText(listBean.getProduct_name());

        // indexOf(...) == 0 means the payment method starts with TCOIN, so TCOIN_PAY matches but
        // PAY_TCOIN does not. Coin orders hide the discount row and keep their price icons except
        // in the free case.
        if (listBean.getPayment_method() != null && listBean.getPayment_method().indexOf("TCOIN") == 0) {

            int tcoinAmount = listBean.getTcoin_amount();
            if (tcoinAmount <= 0) {
                orderPriceIcon.setVisibility(View.INVISIBLE);
                orderPrice.setText(mContext.getResources().getString(R.string.shop_free));
            } else {
                // A coin amount of 1250 gives 12.5, written with the default locale's number
                // format, for example 12.5 in US English.
                orderPrice.setText(NumberFormat.getInstance().format(tcoinAmount / 100f));
            }
            discountRl.setVisibility(View.GONE);
            realPayPrice.setText(NumberFormat.getInstance().format(tcoinAmount / 100f));
        } else {
            // The list price is rebuilt as the paid amount plus the discount: 9900 + 1000 = 10900
            // shows ￥109, the discount row shows -￥10 and the paid row ￥99. A total of zero or
            // less shows the free label instead.
            int orderAmount = listBean.getOrder_amount() + listBean.getDiscountAmount();
            if (orderAmount <= 0) {
                orderPrice.setText(mContext.getResources().getString(R.string.shop_free));
            } else {
                orderPrice.setText("￥" + NumberFormat.getInstance().format(orderAmount / 100f));
            }
            discountPrice.setText("-￥" + NumberFormat.getInstance().format(listBean.getDiscountAmount() / 100f));
            if (listBean.getDiscountAmount() <= 0) {
                discountRl.setVisibility(View.GONE);
            }
            realPayPrice.setText("￥" + NumberFormat.getInstance().format(listBean.getOrder_amount() / 100f));

            orderPriceIcon.setVisibility(View.INVISIBLE);
            discountIcon.setVisibility(View.INVISIBLE);
            realPayIcon.setVisibility(View.INVISIBLE);
        }

        createTime.setText(TimeUtil.format(listBean.getDate_added(), TimeUtil.formatStringYMDHM_POINT));
        orderNum.setText(listBean.getOrder_sn());
        // Any status other than 0, 2 or 10 keeps the layout's own status text and button
        // visibility.
        if (listBean.getPay_status() == 0) {//等待支付
            orderStatus.setText(mContext.getResources().getString(R.string.waiting_pay_order));
            payRl.setVisibility(View.VISIBLE);
            cancleRl.setVisibility(View.VISIBLE);

        } else if (listBean.getPay_status() == 2) {//已关闭
            orderStatus.setText(mContext.getResources().getString(R.string.close_order));
            payRl.setVisibility(View.GONE);
            cancleRl.setVisibility(View.VISIBLE);
            // For a closed order the cancel button is relabelled as delete; onClick chooses the
            // action by status, not by this label.
            cancelTv.setText(R.string.delete_order);

        } else if (listBean.getPay_status() == 10) {//已支付
            orderStatus.setText(mContext.getResources().getString(R.string.order_pay_success));

        }
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // After a successful cancel, the screen switches to the closed state locally
                // without reloading, and waitingToDelete makes the next tap on the same button
                // delete the order.
                if ("cancle_stu_order_detail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.cancle_order_success);
                    waitingToDelete = true;//标记成删除状态
                    orderStatus.setText(R.string.close_order);
                    cancelTv.setText(R.string.delete_order);
                    payRl.setVisibility(View.GONE);
                } else if ("cancle_stu_order_detail_fail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.cancle_order_fail);
                } else if ("delete_stu_order_detail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.delete_order_success);
                    // A successful delete closes the hosting activity.
                    getActivity().finish();
                } else if ("delete_stu_order_detail_fail".equals(action)) {
                    ToastUtil.showShort(mContext, R.string.delete_order_fail);
                }else if("pay succ detail".equals(action)){
                    orderStatus.setText(R.string.order_pay_success);
                    // INVISIBLE keeps the buttons' space in the layout, unlike the GONE used in
                    // initView.
                    payRl.setVisibility(View.INVISIBLE);
                    cancleRl.setVisibility(View.INVISIBLE);
                    buySucc();
                }else if("pay_fail_detail".equals(action)){
                    ToastUtil.showShort(mContext, R.string.pay_fail);
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("delete_stu_order_detail");
        filter.addAction("delete_stu_order_detail_fail");
        filter.addAction("cancle_stu_order_detail");
        filter.addAction("cancle_stu_order_detail_fail");
        filter.addAction("pay succ detail");
        filter.addAction("pay_fail_detail");
        // Registered on the activity context; onDestroyView unregisters it with the same context.
        mContext.registerReceiver(receiver, filter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancle_order_rl:
                // The status comes from the parsed JSON and is not updated after a cancel, so
                // waitingToDelete is what sends a cancelled pending order to delete. A paid order
                // (status 10) matches no branch.
                if (waitingToDelete) {
                    DataService.getService().deleteOrder(appLike.getToken(), listBean.getOrder_sn(), true);
                } else if (listBean.getPay_status() == 2) {//已关闭，直接删除该订单
                    DataService.getService().deleteOrder(appLike.getToken(), listBean.getOrder_sn(), true);
                } else if (listBean.getPay_status() == 0) {//待支付，取消订单叉掉直接取消该订单
                    DataService.getService().cancleOrder(appLike.getToken(), listBean.getOrder_sn(), true);
                }

                break;
            case R.id.pay_order_rl:
                // Pays the amount after the discount, in hundredths.
                payOrder(listBean.getOrder_sn(), listBean.getOrder_amount());
                break;
        }
    }

    private void payOrder(String out_trade_no, int fee) {
        List<String> payProvider = appLike.getPayProvider();
        // Rounds through a two-decimal string so float error does not reach the popup: a fee of
        // 1999 gives 19.99f, which formats as "19.99" and parses back to 19.99. Locale.US keeps a
        // dot as the decimal point, which parseDouble accepts.
        double money = Double.parseDouble(String.format(Locale.US, "%.2f", fee / 100f));
        new PayPopWindowNew().showPopWindow(view, mContext, payProvider, money, out_trade_no, true);

    }

    private void buySucc() {
        new alertDialog(mContext,  R.string.dialog_default_title,
                R.string.buy_succ_less, R.string.ok).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view registers a fresh
        // receiver and the old one is already removed.
        mContext.unregisterReceiver(receiver);
    }
}
