/*
 * Shows a user's orders as RecyclerView rows. Each row gets the product name, a formatted date, a
 * status text and the action buttons that fit its pay status code, plus a price in either coins or
 * money. Callers append entries with setData, read them with getData and empty them with
 * clearData. The row and its three action buttons all use the adapter's single onClick, which
 * reads the row position stored under tag_position and passes it, with the clicked view's id, to
 * the ClickListener. That means setListener must be called before a row can be tapped.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.MyOrderEntity;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {

    private Context mContext;
    /**
     * Public and shared with callers through getData, so changes made outside the adapter only
     * show after a notify.
     */
    public ArrayList<MyOrderEntity.ObjBean.ListBean> dataList = new ArrayList<>();
    /**
     * These values match the pay_status codes that onBindViewHolder compares: 0, 2, 3 and 10.
     */
    public static final int WAITING_PAY_ORDER = 0;
    public static final int CANCLE_ORDER = 2;
    public static final int DELETE_ORDER = 3;
    public static final int FINISHI_ORDER = 10;

    public MyOrderAdapter(Context context) {
        this.mContext = context;

    }

    /**
     * Appends rather than replaces, so a page of results adds to the rows already shown; call
     * clearData first to start over.
     */
    public void setData(List<MyOrderEntity.ObjBean.ListBean> data) {
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public ArrayList<MyOrderEntity.ObjBean.ListBean> getData() {
        return dataList;

    }

    /**
     * Empties the list without notifying the RecyclerView; the notifyDataSetChanged in the next
     * setData call redraws the rows.
     */
    public void clearData() {
        dataList.clear();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_order_item_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        final MyOrderEntity.ObjBean.ListBean listBean = dataList.get(position);

        myHolder.orderName.setText(listBean.getProduct_name());
        myHolder.orderTime.setText(TimeUtil.format(listBean.getDate_added(), TimeUtil.formatStringYMDHM_POINT));
        // A recycled holder may have been hidden by a status 3 row, so visibility is reset before
        // the status decides it again.
        myHolder.itemView.setVisibility(View.VISIBLE);
        // Status 0 offers pay and cancel, 2 offers delete, 3 hides the whole row and 10 hides all
        // actions. Any other value leaves the status text and buttons as the recycled view last
        // had them.
        if (listBean.getPay_status() == 0) {
            myHolder.instanlyPay.setVisibility(View.VISIBLE);
            myHolder.cancleOrder.setVisibility(View.VISIBLE);
            myHolder.deleteOrder.setVisibility(View.GONE);
            myHolder.orderStatus.setText(mContext.getResources().getString(R.string.waiting_pay_order));
        } else if (listBean.getPay_status() == 2) {
            myHolder.orderStatus.setText(mContext.getResources().getString(R.string.close_order));
            myHolder.deleteOrder.setVisibility(View.VISIBLE);
            myHolder.instanlyPay.setVisibility(View.GONE);
            myHolder.cancleOrder.setVisibility(View.GONE);

        } else if (listBean.getPay_status() == 3) {
            myHolder.itemView.setVisibility(View.GONE);
            myHolder.orderStatus.setText(mContext.getResources().getString(R.string.delete_order));
        } else if (listBean.getPay_status() == 10) {
            myHolder.orderStatus.setText(mContext.getResources().getString(R.string.payed_order));
            myHolder.cancleOrder.setVisibility(View.GONE);
            myHolder.instanlyPay.setVisibility(View.GONE);
            myHolder.deleteOrder.setVisibility(View.GONE);
        }

        // indexOf == 0 means the payment method starts with "TCOIN". Such orders show tcoin_amount
        // with the coin icon, and the money unit is always hidden.
        if (listBean.getPayment_method() != null && listBean.getPayment_method().indexOf("TCOIN") == 0) {
            int tcoin_amount = listBean.getTcoin_amount();
            // A zero or negative amount shows the free-of-charge text, with no icon.
            if (tcoin_amount <= 0) {
                myHolder.orderPrice.setText(mContext.getResources().getString(R.string.shop_free));
                myHolder.priceIcon.setVisibility(View.INVISIBLE);
            } else {
                String coinPrice = ConstDef.converMoneyToString(tcoin_amount);
                myHolder.orderPrice.setText(coinPrice);

                myHolder.priceIcon.setVisibility(View.VISIBLE);
            }
            myHolder.priceUnit.setVisibility(View.INVISIBLE);

        } else {

            // Non-coin orders price from order_amount. The unit label shows only for a positive
            // amount, and the coin icon is always hidden on this path.
            int order_amount = listBean.getOrder_amount();
            if (order_amount <= 0) {
                myHolder.orderPrice.setText(mContext.getResources().getString(R.string.shop_free));
                myHolder.priceUnit.setVisibility(View.INVISIBLE);

            } else {
                String price = ConstDef.converMoneyToString(order_amount);
                myHolder.orderPrice.setText(price);
                myHolder.priceUnit.setVisibility(View.VISIBLE);
            }
            myHolder.priceIcon.setVisibility(View.INVISIBLE);

        }

        // One adapter instance handles every click and tells the views apart by view id in
        // onClick.
        myHolder.itemView.setOnClickListener(this);
        myHolder.cancleOrder.setOnClickListener(this);
        myHolder.instanlyPay.setOnClickListener(this);
        myHolder.deleteOrder.setOnClickListener(this);
        myHolder.itemRl.setOnClickListener(this);

        // onClick reads the position back from this tag. The root itemView is never tagged.
        myHolder.cancleOrder.setTag(R.id.tag_position, position);
        myHolder.instanlyPay.setTag(R.id.tag_position, position);
        myHolder.deleteOrder.setTag(R.id.tag_position, position);
        myHolder.itemRl.setTag(R.id.tag_position, position);

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    ClickListener mlistener;

    public interface ClickListener {
        void onClick(int position, int type);
    }

    public void setListener(ClickListener mlistener) {
        this.mlistener = mlistener;
    }

    /**
     * For example, tapping the pay button on row 3 calls mlistener.onClick(3, R.id.instanly_pay).
     * Views whose id is not one of the four cases are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_rl:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position), R.id.item_rl);
                break;
            case R.id.instanly_pay:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position), R.id.instanly_pay);
                break;

            case R.id.cancle_order_tv:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position), R.id.cancle_order_tv);
                break;
            case R.id.delete_order_tv:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position), R.id.delete_order_tv);
                break;

        }
    }

    /**
     * Looks up the row's child views once, so each bind can set them without searching the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView orderStatus;
        TextView orderName;
        TextView orderTime;

        TextView cancleOrder;
        TextView deleteOrder;

        TextView instanlyPay;
        TextView orderPrice;

        RelativeLayout itemRl;

        ImageView priceIcon;
        TextView priceUnit;

        public MyViewHolder(View itemView) {
            super(itemView);
            orderStatus = (TextView) itemView.findViewById(R.id.order_status_tv);
            orderName = (TextView) itemView.findViewById(R.id.order_name_tv);

            orderTime = (TextView) itemView.findViewById(R.id.order_time_tv);
            cancleOrder = (TextView) itemView.findViewById(R.id.cancle_order_tv);
            deleteOrder = (TextView) itemView.findViewById(R.id.delete_order_tv);
            instanlyPay = (TextView) itemView.findViewById(R.id.instanly_pay);
            orderPrice = (TextView) itemView.findViewById(R.id.order_price);
            itemRl = (RelativeLayout) itemView.findViewById(R.id.item_rl);

            priceIcon = (ImageView) itemView.findViewById(R.id.price_icon);
            priceUnit = (TextView) itemView.findViewById(R.id.price_unit);
        }
    }
}
