/*
 * Renders coupon cards with the amount, the spending condition, the product scope, who may claim
 * the coupon and its validity period. setData replaces the list and the tab index together. Tab 0
 * shows full colours and the use area, while any other tab greys the texts and hides that area. A
 * tap on the use area passes the bound coupon to the Listener given at construction.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CouponsEntity;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    Context mContext;
    List<CouponsEntity> mValue = new ArrayList<>();
    int currentTab = 0;
    Listener mListener;

    public CouponAdapter(Context mContext, Listener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setData(List<CouponsEntity> mValue, int currentTab) {
        this.mValue = mValue;
        this.currentTab = currentTab;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CouponsEntity entity = mValue.get(position);
        // Amounts go through converMoneyToString before the ¥ sign is prefixed.
        holder.moneyTv.setText("¥" + ConstDef.converMoneyToString(entity.getPrice()));
        // Condition type 0 shows the price plus one as the minimum spend, and type 1 shows the
        // stored limit price; e.g. a price of 500 gives the formatted form of 501. Any other type
        // sets no text.
        switch (entity.getUseConditionType()) {
            case 0:
                holder.moneyNoteTv.setText(mContext.getString(R.string.coupon_money_can_use, ConstDef.converMoneyToString(entity.getPrice() + 1)));
                break;
            case 1:
                holder.moneyNoteTv.setText(mContext.getString(R.string.coupon_money_can_use, ConstDef.converMoneyToString(entity.getLimitPrice())));
                break;
        }
        // Types 0 and 1 pick the all or part wording; other values set nothing, as in the switches
        // around it.
        switch (entity.getApplyProductType()) {
            case 0:
                holder.couponTypeTv.setText(R.string.coupon_all_can_use);
                break;
            case 1:
                holder.couponTypeTv.setText(R.string.coupon_part_can_use);
                break;
        }
        switch (entity.getApplyUserType()) {
            case 0:
                holder.couponFromTypeTv.setText(R.string.coupon_all_can_get);
                break;
            case 1:
                holder.couponFromTypeTv.setText(R.string.coupon_new_can_get);
                break;
            case 2:
                holder.couponFromTypeTv.setText(R.string.coupon_nouse_user_can_get);
                break;
            case 3:
                holder.couponFromTypeTv.setText(R.string.coupon_part_can_get);
                break;
        }
        // Joins the validity label with the begin and end times, both formatted with
        // formatStringYMDd, as label begin - end.
        holder.couponTimeTv.setText(String.format("%s %s - %s", mContext.getString(R.string.coupon_validity_period), TimeUtil.format(entity.getActiveBegin(), TimeUtil.formatStringYMDd), TimeUtil.format(entity.getActiveEnd(), TimeUtil.formatStringYMDd)));
        // Colours and visibility are set in both branches because holders are recycled across
        // tabs.
        if (currentTab == 0) {
            holder.moneyTv.setTextColor(Color.parseColor("#ff6376"));
            holder.moneyNoteTv.setTextColor(Color.parseColor("#4a4a4a"));
            holder.couponTypeTv.setTextColor(Color.parseColor("#333333"));
            holder.rl_toUse.setVisibility(View.VISIBLE);
        } else {
            holder.moneyTv.setTextColor(Color.parseColor("#898989"));
            holder.moneyNoteTv.setTextColor(Color.parseColor("#9b9b9b"));
            holder.couponTypeTv.setTextColor(Color.parseColor("#9b9b9b"));
            // INVISIBLE keeps the area's space, so rows keep one layout. An invisible view
            // receives no touches, so the listener set below cannot fire on these tabs.
            holder.rl_toUse.setVisibility(View.INVISIBLE);
        }
        holder.rl_toUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // entity is captured per bind, so the callback reports the coupon that was bound
                // to this row.
                mListener.couponAdapterItemClicked(entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValue.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView moneyTv;
        TextView moneyNoteTv;
        TextView couponTypeTv;
        TextView couponFromTypeTv;
        TextView couponTimeTv;
        RelativeLayout rl_toUse;

        public ViewHolder(View itemView) {
            super(itemView);
            moneyTv = (TextView) itemView.findViewById(R.id.tv_money);
            moneyNoteTv = (TextView) itemView.findViewById(R.id.tv_money_note);
            couponTypeTv = (TextView) itemView.findViewById(R.id.tv_coupon_type);
            couponFromTypeTv = (TextView) itemView.findViewById(R.id.tv_coupon_from_type);
            couponTimeTv = (TextView) itemView.findViewById(R.id.tv_coupon_time);
            rl_toUse = (RelativeLayout) itemView.findViewById(R.id.rl_to_use);
        }
    }

    public interface Listener {
        void couponAdapterItemClicked(CouponsEntity entity);
    }
}
