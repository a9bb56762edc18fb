/*
 * Shows a bottom-anchored payment popup with the order price, a list of payment methods and a pay
 * button. showPopWindow stores the order data, builds a separate PopupWindow held in the
 * popupWindow field, and calls initPopView to bind the views and dim the calling activity's
 * window. Every dismissal restores full opacity through DismissListener. The adapter tracks one
 * selected row. On pay, the selected method string becomes a type code that is passed with the
 * order number to PayService.payOrder, and then the popup closes.
 */
package com.briretix.student.lib.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.service.PayService;

import java.util.List;

/**
 * 充值界面的弹出框
 * 包括微信和支付宝充值界面
 */

public class PayPopWindowNew extends PopupWindow implements View.OnClickListener {
    /** 弹框 */
    public PopupWindow popupWindow;
    private ImageView closePop;                     // 关闭弹窗
    private RelativeLayout rlBuyLayout;             // 点击购买按钮(包裹的布局)
    private TextView payText;                       // 支付按钮文字
    private Context mContext;
    private Activity mActivity;                     // 打开弹窗的上一个activity
    private double shopPrice;                       // 商品的价格
    private String orderSn;                         // 订单的编号
    boolean isDetailPay;                            // 是否是直接购买(区别于购物车支付)
    List<String> payProvider;                  // 支付宝和微信两种支付方式(存储的是字符串 WEIXIN/ALIPAY)
    PayMethodAdapter adapter;
    /**
     * Does no setup. Everything is built in showPopWindow on each call.
     */
    public PayPopWindowNew () {}

    public void showPopWindow(View button, Context mContext, List<String> payMethodList, double shopPrice, String orderSns, boolean isDetailPay){
        this.shopPrice = shopPrice;
        this.mContext = mContext;
        orderSn = orderSns;
        this.isDetailPay = isDetailPay;
        // The cast throws ClassCastException unless the context is a fragmentContainer activity.
        // The activity is needed to change its window alpha.
        this.mActivity = (fragmentContainer) mContext;
        payProvider = payMethodList;
        popupWindow = new PopupWindow();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        View menuView = RelativeLayout.inflate(mContext, R.layout.shop_pay_layout,null);
        // Must run after the fields above are assigned, because it reads mContext, shopPrice,
        // payProvider and mActivity.
        initPopView(menuView);
        popupWindow.setContentView(menuView);
        //设置弹框出现的位置
        popupWindow.showAtLocation(button, Gravity.BOTTOM,0,0);


        // The listener is attached after showing. It runs on every dismissal path (close button,
        // pay button or outside touch), so the dimming set in initPopView is always undone.
        popupWindow.setOnDismissListener(new DismissListener());
    }

    public void initPopView(View v){
        /** 初始化界面控件 */
        closePop  = v.findViewById(R.id.close_pop);
        TextView priceText = v.findViewById(R.id.price_pop);
        rlBuyLayout = v.findViewById(R.id.rl_buy_pop);
        payText = v.findViewById(R.id.buy_text_pop);


        // The price is passed as a double to the format string from shop_detail_price.
        priceText.setText(String.format(mContext.getResources().getString(R.string.shop_detail_price),shopPrice));
        /** 马上支付 */

            payText.setText(R.string.to_pay);
        rlBuyLayout.setOnClickListener(this);
        closePop.setOnClickListener(this);

        // Dims the activity behind the popup to 0.7 alpha. restoreAlpha, called from
        // DismissListener, sets it back to 1.0.
        setAlpha();


        // 充值方式的RecyclerView
        RecyclerView rc = (RecyclerView) v.findViewById(R.id.rc_pay_method);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rc.setLayoutManager(layoutManager);
        // The adapter holds the same list as payProvider, so its selectPositon indexes payProvider
        // directly in onClick.
        adapter =  new PayMethodAdapter(mContext, payProvider);
        rc.setAdapter(adapter);
    }



    public void setAlpha(){
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().setAttributes(lp);
    }

    public void restoreAlpha(){
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 关闭弹窗
        if (id == R.id.close_pop) {
            popupWindow.dismiss();
        } else if (id == R.id.rl_buy_pop) {
            // 马上支付,先调用接口服务器，获取到支付所需要的参数，再进行微信支付或支付宝支付
            int payType = 1;
            // selectPositon starts at 0, so the first method is used if the user taps no row. This
            // step needs a non-empty list, or get throws IndexOutOfBoundsException.
            String payWay = payProvider.get(adapter.selectPositon);
            if(payWay.equals("WEIXIN")){
                payType = 0;
            }
            else if(payWay.equals("ALIPAY")){
                payType = 1;
            }
            PayService payService = new PayService();
            payService.payOrder(payType, orderSn, mContext, isDetailPay);
            // Dismissing here also fires DismissListener, which restores the activity's alpha.
            popupWindow.dismiss();
        }
    }
    class DismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            restoreAlpha();
        }
    }
    /**
     * Renders one row per method string. For "WEIXIN" and "ALIPAY" it replaces the title with a
     * localized string and sets an icon. It marks only the row at selectPositon as checked.
     */
    class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.ViewHolder> {
        Context mContext;
        List<String> mValue;
        public int selectPositon = 0;// 标记被选中的微信或支付宝支付方法
        public PayMethodAdapter(Context context, List<String> payProvider){
            mContext = context;
            mValue = payProvider;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //这里做View的加载
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_pay_method, parent, false);
            return new PayMethodAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            String value = mValue.get(position);
            // The raw string is set first, so an unrecognized method still shows its text. The two
            // known values overwrite it below.
            holder.tv_title.setText(value);
            // 需要判断是支付宝还是微信
            if(value.equals("WEIXIN")){
                holder.tv_title.setText(R.string.wechat_pay);
                holder.iv_icon.setImageResource(R.drawable.pay_wechat);
            }
            else if(value.equals("ALIPAY")){
                holder.tv_title.setText(R.string.alipay_pay);
                holder.iv_icon.setImageResource(R.drawable.alipay_image);
            }
            // Both branches are set explicitly because recycled holders keep the checked state
            // from their previous row.
            if(selectPositon == position){
                holder.nb_select.setChecked(true);
            }else{
                holder.nb_select.setChecked(false);
            }
            // The listener captures the position from bind time. notifyDataSetChanged rebinds
            // every row, so the new selection becomes checked and the old one unchecked.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPositon = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValue.size();
        }

        /**
         * The NavigButton with id select_wechat is the selection indicator in every row, whatever
         * method the row shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public NavigButton nb_select;
            public TextView tv_title;
            public ImageView iv_icon;
            public ViewHolder(View itemView) {
                super(itemView);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                nb_select = (NavigButton) itemView.findViewById(R.id.select_wechat);
            }
        }
    }
}
