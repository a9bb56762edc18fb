/*
 * Lists organisations with a name and a logo fetched from a URL built from the server address and
 * the entry's OEM name, and lets the user check at most one of them. checkedPosition decides how
 * the check icon is drawn on each bind, while selectPosition remembers the last chosen row for
 * getSelect. map links each bound position to its check ImageView, so a tap can uncheck the other
 * visible icons through unSelectAll.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.ChooseOrgActivity;
import com.briretix.util.BriretixProp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseOrgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<ChooseOrgActivity.OrgBean> dataList = new ArrayList<>();
    public Map<Integer,ImageView> map = new HashMap<>();
    /**
     * Starts at 0, so getSelect returns the first entry before any tap; it is only updated when a
     * tap checks a row.
     */
    int selectPosition = 0;
    /**
     * -1 means no row is checked.
     */
    int checkedPosition = -1;

    public ChooseOrgAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the screen.
     */
    public void setData(List<ChooseOrgActivity.OrgBean> data) {
        this.dataList.clear();
        this.dataList.addAll(data);
        this.notifyDataSetChanged();
    }

    public ChooseOrgActivity.OrgBean getSelect(){
        return dataList.get(selectPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.choose_org_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myHolder = (MyViewHolder) holder;
        final ChooseOrgActivity.OrgBean bean = dataList.get(position);
        myHolder.nameTv.setText(bean.getName());
        String url = BriretixProp.getOem_server() + "static/oeminfo/" + bean.getOemName() + "/ipad/logon.png";
        UrlImageViewHelper.setUrlDrawable(myHolder.orgIv, url);
        // A recycled holder arrives with a check view still mapped to its old position; removing
        // that mapping first keeps unSelectAll from touching a view that now shows another row.
        map.values().remove(myHolder.checkImage);
        map.put(position, myHolder.checkImage);
        myHolder.checkImage.setSelected(position == checkedPosition);
        myHolder.checkImage.setImageResource(myHolder.checkImage.isSelected()?R.drawable.check_org:R.drawable.uncheck_org);
        myHolder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other mapped icons are cleared first, then this icon toggles; tapping a checked
                // icon unchecks it and resets checkedPosition to -1, while selectPosition keeps
                // its value.
                unSelectAll(position);
                myHolder.checkImage.setSelected(!myHolder.checkImage.isSelected());
                checkedPosition = myHolder.checkImage.isSelected() ? position : -1;
                myHolder.checkImage.setImageResource(myHolder.checkImage.isSelected()?R.drawable.check_org:R.drawable.uncheck_org);
                if(myHolder.checkImage.isSelected()){
                    selectPosition =  position;
                    if (!map.containsKey(position)){
                        map.put(position,myHolder.checkImage);
                    }
                }
            }
        });
    }


    /**
     * Only rows currently bound are in map; rows scrolled away get their state from
     * checkedPosition when they are bound again.
     */
    private void unSelectAll(int pos){
        for (int i : map.keySet()) {
            if (i != pos){
                map.get(i).setSelected(false);
                map.get(i).setImageResource(R.drawable.uncheck_org);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView orgIv;
        TextView nameTv;
        ImageView checkImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            orgIv = (ImageView) itemView.findViewById(R.id.org_iv);
            nameTv = (TextView) itemView.findViewById(R.id.org_name);
            checkImage = (ImageView) itemView.findViewById(R.id.check_iv);
        }
    }
}
