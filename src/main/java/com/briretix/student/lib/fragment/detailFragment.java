/*
 * Shows a product's contents under two tabs, a list (detailListFragment) and a description
 * (detailDescFragment), and switches them by hiding one and showing the other. setDetailInfo
 * stores the info and the first item's dirId. initDetailFragment builds both child fragments only
 * once both the info and the view exist, so it works whichever of setDetailInfo and onCreateView
 * comes first. The list order is remembered per first dirId: a stored false reverses the items at
 * build time, and the sort bar reverses the live list and stores the new flag. CLASS products open
 * on the description tab with the list tab hidden.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TProductType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class detailFragment extends BaseFragment implements View.OnClickListener{
    View view;

    /**
     * The child currently shown; each tab switch hides this one, so it must always track the
     * visible child.
     */
    Fragment cur_fragment;

    static final String TAG_LIST = "list_fragment";
    static final String TAG_DESC = "desc";
    TextView tv_list,tv_desc,textSort,classNum;
    RelativeLayout rlSort;
    detailInfo detail_info;
    Logger logger = Logger.getLogger(detailFragment.class);

    ImageView imageSort;
    Context context;
    //升序降序标志，true为升序
    boolean sortFlag = true;
    /**
     * Key for the remembered sort order; it keeps its initial value when the list is empty or the
     * first item is from the shop.
     */
    String firstDirId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detail,container,false);
        tv_list = (TextView)view.findViewById(R.id.tv_list);
        tv_desc = (TextView)view.findViewById(R.id.tv_desc);
        view.findViewById(R.id.rl_sort).setOnClickListener(this);
        rlSort = (RelativeLayout)view.findViewById(R.id.rl_sort_bar);
        imageSort = (ImageView)view.findViewById(R.id.image_sort);
        textSort = (TextView)view.findViewById(R.id.text_sort);
        classNum = (TextView)view.findViewById(R.id.class_num);
        tv_list.setOnClickListener(this);
        tv_desc.setOnClickListener(this);

        // The list tab starts selected; initDetailFragment may switch this to the description tab
        // for CLASS products.
        tv_desc.setBackgroundResource(R.color.bdefault);
        tv_list.setBackgroundResource(R.drawable.detail_checked);

        initDetailFragment();
        return view;
    }

    //初始化第一个界面
    private void initDetailFragment(){
        // Returns until both the info and the view exist; the second of setDetailInfo and
        // onCreateView to run does the build.
        if (detail_info == null || view == null){return;}

        Fragment fragment = new detailListFragment();
        cur_fragment = fragment;
        Bundle b = new Bundle();

        List<detailItem> items = detail_info.getItems();
        // The sort bar and item count appear only for lists whose first item is not from the shop.
        if (!items.isEmpty()&&!items.get(0).isFromShop()){
            rlSort.setVisibility(View.VISIBLE);
            classNum.setText(context.getString(R.string.shop_detail_count,items.size()));
        }
        // The default true means a missing key counts as ascending. False reverses in place the
        // same list object that detail_info holds.
        if (!appLike.getShared().getBoolean(firstDirId ,true)) {
            sortFlag = false;
            Collections.reverse(items);
            imageSort.setImageResource(R.drawable.sort_order_down);
            textSort.setText(R.string.sort_error);
        }

        // The cast needs a List implementation that is Serializable, or it throws
        // ClassCastException.
        b.putSerializable("datalist", (Serializable) items);

        b.putString("list_group_id", detail_info.getFileGroupList());

        if (getArguments() != null){
            b.putSerializable("list_sisable",getArguments().getBoolean("list_sisable",false));
        }
        fragment.setArguments(b);

        Fragment fragment1 = new detailDescFragment();
        Bundle b1 = new Bundle();
        b1.putString("desc",detail_info.getDesc());
        fragment1.setArguments(b1);
        // Both children go into R.id.content, description first and then list.
        getFragmentManager().beginTransaction().add(R.id.content,fragment1,TAG_DESC).add(R.id.content,fragment,TAG_LIST).commitAllowingStateLoss();
        // For CLASS products the list tab is hidden and a second transaction swaps the visible
        // child to the description.
        if (detail_info.getType() == TProductType.CLASS){
            view.findViewById(R.id.tv_list).setVisibility(View.GONE);
            tv_list.setBackgroundResource(R.color.bdefault);
            tv_desc.setBackgroundResource(R.drawable.detail_checked);
            tv_list.setTextColor(Color.parseColor("#333333"));
            tv_desc.setTextColor(ContextCompat.getColor(context, R.color.pdefault));
            getFragmentManager().beginTransaction().hide(fragment).show(fragment1).commit();
            cur_fragment = fragment1;
        }else{
            tv_desc.setTextColor(Color.parseColor("#333333"));
            tv_list.setTextColor(ContextCompat.getColor(context, R.color.pdefault));
        }
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * Serializable item passed in the list bundle; preview defaults to true, type to 0 and
     * fromShop to false.
     */
    public static class detailItem implements Serializable{
        String title;
        String time;
        String url;
        String dirId;
        int duration;

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        boolean preview = true;

		public final static int TYPE_COMMON = 2;


        public String getDirId() {
            return dirId;
        }

        public void setDirId(String dirId) {
            this.dirId = dirId;
        }

        public boolean getPreview(){
            return preview;
        }

        public void setPreview(boolean preview) {
            this.preview = preview;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        int type = 0;

        boolean fromShop = false;

        public void setFromShop(boolean fromShop){
            this.fromShop = fromShop;
        }

        public boolean isFromShop(){
            return fromShop;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }


    }

    /**
     * Serializable holder for items, description, type and file group id; getItem relies on
     * List.get, so an out-of-range index throws.
     */
    public static class detailInfo implements Serializable{
        public String getFileGroupList() {
            return fileGroupList;
        }

        public void setFileGroupList(String fileGroupList) {
            this.fileGroupList = fileGroupList;
        }

        String fileGroupList;
        TProductType type;

        public void setType(TProductType type){
            this.type = type;
        }

        public TProductType getType() {
            return type;
        }

        public detailItem getItem(int index){
            return items.get(index);
        }
        public void setItems(List<detailItem> items) {
            this.items = items;
        }
        public List<detailItem> getItems() {
            return items;
        }
        List<detailItem> items;
        String desc;
        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * info and its item list must be non-null. Only a non-shop first item sets firstDirId before
     * the build is tried.
     */
    public void setDetailInfo(detailInfo info){
        detail_info = info;
        List<detailItem> items = info.getItems();
        if (!items.isEmpty()&&!items.get(0).isFromShop()){

            firstDirId = items.get(0).getDirId();
        }

        initDetailFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Tab styling changes even when no list fragment is found, and cur_fragment takes the lookup
     * result either way.
     */
    public void checkList(){
        tv_desc.setBackgroundResource(R.color.bdefault);
        tv_desc.setTextColor(Color.parseColor("#333333"));
        tv_list.setBackgroundResource(R.drawable.detail_checked);
        tv_list.setTextColor(ContextCompat.getColor(context, R.color.pdefault));
        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_LIST);
        if (fragment != null) {
            getFragmentManager().beginTransaction().hide(cur_fragment).show(fragment).commit();
        }
        cur_fragment = fragment;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_desc) {
            tv_list.setBackgroundResource(R.color.bdefault);
            tv_list.setTextColor(Color.parseColor("#333333"));
            tv_desc.setBackgroundResource(R.drawable.detail_checked);
            tv_desc.setTextColor(ContextCompat.getColor(context, R.color.pdefault));
            Fragment fragment = getFragmentManager().findFragmentByTag(TAG_DESC);
            if (fragment != null) {
                getFragmentManager().beginTransaction().hide(cur_fragment).show(fragment).commit();
            }
            cur_fragment = fragment;
        } else if (id == R.id.tv_list) {
            checkList();
        } else if (id == R.id.rl_sort) {
            // Sorting acts only while the list tab is showing, reversing the list fragment's data
            // in place. For example, starting ascending, one tap shows the down icon and stores
            // false; the next build then reads false and reverses the items again.
            if (cur_fragment instanceof detailListFragment){
                List<detailItem> datas = ((detailListFragment) cur_fragment).data;
                Collections.reverse(datas);
                ((detailListFragment) cur_fragment).adapter.setData(datas);
                if (sortFlag) {
                    imageSort.setImageResource(R.drawable.sort_order_down);
                    textSort.setText(R.string.sort_error);
                    sortFlag = !sortFlag;
                    appLike.setOrderSign(firstDirId, sortFlag);
                } else {
                    imageSort.setImageResource(R.drawable.sort_order_up);
                    textSort.setText(R.string.sort_right);
                    sortFlag = !sortFlag;
                    appLike.setOrderSign(firstDirId, sortFlag);
                }
            }
        }
    }

}
