/*
 * Shows class groups as cards with their name and student count, and keeps the chosen ones as
 * adapter positions in the public checkPosition list. The caller passes the data and the ids to
 * preselect through setChooseClassId, then registers a ClickListener. Tapping a card that has
 * students toggles its position in checkPosition, swaps the card background and then notifies the
 * listener. Because the choice is held by position, it matches the data only while the list keeps
 * its order.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.util.ToastUtil;

import java.util.ArrayList;

public class ChooseClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Context mContext;
    ArrayList<TeacherGroupEntity> mData = new ArrayList<>();
    /**
     * Indices into mData, not group ids; readers of the selection map them back through the data
     * list.
     */
    public ArrayList<Integer> checkPosition = new ArrayList<>();
    LayoutInflater inflater;
    ClickListener mListener;

    public ChooseClassAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.choose_class_item_layout,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        final TeacherGroupEntity tGroup = mData.get(position);
        myHolder.className.setText(tGroup.getGroupName());
        myHolder.stuNum.setText(mContext.getString(R.string.stu_num,tGroup.getSCount()));
        // The background is set on every bind because holders are recycled; a reused card would
        // otherwise keep the previous row's highlight.
        if (checkPosition.contains(position)){
            myHolder.rlClass.setBackgroundResource(R.drawable.class_choose_layout);
        }else {
            myHolder.rlClass.setBackgroundResource(R.drawable.corner_bg);
        }
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A class with zero students cannot be chosen: only a toast is shown,
                // checkPosition is left as it is and the listener is not called.
                if(tGroup.getSCount()>0){
                    if (!checkPosition.contains(position)){
                        myHolder.rlClass.setBackgroundResource(R.drawable.class_choose_layout);
                        checkPosition.add(position);
                    }else {
                        myHolder.rlClass.setBackgroundResource(R.drawable.corner_bg);
                        // The Integer cast selects remove(Object), so the value is removed rather
                        // than an index; with checkPosition [1, 3] and position 3 the list becomes
                        // [1], whereas remove(3) would throw.
                        checkPosition.remove((Integer)position);
                    }
                    mListener.onClick(position);
                }else {
                    ToastUtil.showShort(mContext,R.string.send_class_empty);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Stores the given list as is and adds the index of every entity whose id is in ids, e.g. ids
     * [7] over entities with ids 5, 7, 9 adds 1. Earlier entries are kept and no refresh is
     * issued, so a list already on screen needs a notify call.
     */
    public void setChooseClassId(ArrayList<Integer> ids,ArrayList<TeacherGroupEntity> data){
        mData = data;
        for (int i = 0; i < mData.size(); i++) {
            if(ids.contains(mData.get(i).getId())){
                checkPosition.add(i);
            }
        }
    }
    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rlClass;
        TextView className;
        TextView stuNum;

        public MyViewHolder(View itemView) {
            super(itemView);
            rlClass = (RelativeLayout) itemView.findViewById(R.id.rl_classInfo);
            className = (TextView) itemView.findViewById(R.id.class_name);
            stuNum = (TextView) itemView.findViewById(R.id.stu_num);
        }
    }

    public interface ClickListener{
        void onClick(int position);
    }
}
