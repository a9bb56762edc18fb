/*
 * Lists orders in a pull-to-refresh RecyclerView, loading them in pages of ten through DataService
 * with the token from appLike. Each row can open a detail screen, delete, cancel or pay. The
 * fragment never reads a return value from DataService; it only updates when its BroadcastReceiver
 * gets a matching action and hands the payload to parseData, dealDeleteOrder, dealCancleOrder or
 * buySucc. pageStart is shared: the scroll listener requests it and advances it, and the
 * load-failure branch steps it back. The receiver is registered in onCreateView and unregistered
 * in onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MyOrderAdapter;
import com.briretix.student.lib.model.MyOrderEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.PayPopWindowNew;
import com.briretix.student.lib.view.alertDialog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment{
    Context mContext;
    View view;
    SwipeRefreshLayout refreshLayout;
    TextView noDataTv;
    BroadcastReceiver receiver;
    MyOrderAdapter myOrderAdapter;
    /**
     * Holds the rows of the most recently parsed response, not the whole accumulated list the
     * adapter shows.
     */
    List<MyOrderEntity.ObjBean.ListBean> list;
    /**
     * Row index saved by a delete click so deleteOrder can look up its order; stays -1 until the
     * first delete.
     */
    private int clickPosition = -1;
    /**
     * Next start value the scroll listener will request. The first load always asks for 0, so
     * after a reset the next page requested is 1.
     */
    int pageStart = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mContext is set after inflation and before initView and initBroadCast, because both use
        // it for the adapter, the layout manager and receiver registration.
        view = inflater.inflate(R.layout.fragment_my_order_layout, container, false);
        mContext = getActivity();
        initView(view);
        initBroadCast();
        return view;
    }

    private void initView(View view){
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        noDataTv = (TextView)view.findViewById(R.id.no_data_tv);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycleView);
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        myOrderAdapter = new MyOrderAdapter(mContext);
        recyclerView.setAdapter(myOrderAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting pageStart before clearing the adapter means a scroll right after a
                // refresh asks for page 1, not some later page.
                pageStart = 1;
                myOrderAdapter.clearData();
                getData(0);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Read on every state change, but it only matters once scrolling has settled.
                int lastVisiblePosition = manager.findLastVisibleItemPosition();
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // load the next page once the last item is visible
                    if (lastVisiblePosition + 1 == myOrderAdapter.getItemCount()) {
                        getData(pageStart);
                        pageStart ++;
                    }
                }
            }


        });

        myOrderAdapter.setListener(new MyOrderAdapter.ClickListener() {
            @Override
            public void onClick(int position, int view_id) {
                // The row is read from the adapter's current data, so the position must still be
                // valid when the click arrives.
                MyOrderEntity.ObjBean.ListBean entity = (MyOrderEntity.ObjBean.ListBean) myOrderAdapter.getData().get(position);
                switch (view_id){
                    case R.id.item_rl:
                        Intent intent = new Intent(getActivity(), fragmentContainer.class);
                        intent.putExtra("title",getString(R.string.order_detail));
                        intent.putExtra("fragment_content",
                                "order_detail");
                        // The detail screen gets the whole row serialized with Gson rather than an
                        // id, so it can render without a new request.
                        intent.putExtra("fragment_param_info",myOrderAdapter.getData().size()>= position ?(new Gson()).toJson(entity) : "");
                        startActivity(intent);
                        break;
                    case R.id.delete_order_tv:
                        // Saved first because deleteOrder reads the row through clickPosition, not
                        // through the position argument.
                        clickPosition = position;
                        deleteOrder();
                        break;
                    case R.id.cancle_order_tv:
                        // The result arrives later as the cancle_stu_order or
                        // cancle_stu_order_fail broadcast.
                        DataService.getService().cancleOrder(appLike.getToken(),entity.getOrder_sn(),false);
                        break;
                    case R.id.instanly_pay:
                        payOrder(entity.getOrder_sn(),entity.getOrder_amount());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initBroadCast(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // getAction is dereferenced directly, so an intent without an action would throw
                // here; this filter always sets one.
                if(action.equals("get_my_order")){
                    String data = intent.getStringExtra("myOrderData");
                    parseData(data);
                }else if(action.equals("get_my_order_fail")){
                    // Undoes the increment made by the scroll listener so the failed page is
                    // requested again. Example: page 1 fails, pageStart goes from 2 back to 1.
                    // Page 1 itself is never stepped below 1.
                    if(pageStart != 1){
                        pageStart--;
                    }
                    ToastUtil.showNetErrorShort(mContext);
                }else if("delete_stu_order".equals(action)){
                    String data = intent.getStringExtra("deleteOrder");
                    dealDeleteOrder(data);
                }else if("cancle_stu_order".equals(action)){
                    String data = intent.getStringExtra("cancleOrder");
                    dealCancleOrder(data);
                }else if("cancle_stu_order_fail".equals(action) || "delete_stu_order_fail".equals(action)){
                    ToastUtil.showNetErrorShort(mContext);
                }else if("pay succ".equals(action)){
                    buySucc();
                }else if("pay_fail".equals(action)){
                    ToastUtil.showShort(mContext,R.string.pay_fail);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_my_order");
        filter.addAction("get_my_order_fail");
        filter.addAction("delete_stu_order");
        filter.addAction("delete_stu_order_fail");
        filter.addAction("cancle_stu_order");
        filter.addAction("cancle_stu_order_fail");
        filter.addAction("pay succ");
        filter.addAction("pay_fail");
        // On API 33 and later the receiver is marked not exported. Below that, only senders
        // holding DataService.BROADCAST_PERMISSION can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver,filter,DataService.BROADCAST_PERMISSION,null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen drops the shown rows and reloads from start 0, so deletions
        // or payments made elsewhere appear.
        myOrderAdapter.clearData();
        getData(0);
        // Set after the request is queued; the scroll listener will ask for page 1 next.
        pageStart = 1;
    }

    private void parseData(String data){
        MyOrderEntity entity = new Gson().fromJson(data,MyOrderEntity.class);
        // Ends the spinner started by a pull-to-refresh or by dealCancleOrder, whether the
        // response succeeds or not.
        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
        if(entity.getCode() == 0){
            list = entity.getObj().getList();
            // The empty text is shown only if this page is empty and the adapter holds nothing. An
            // empty later page, after earlier rows, leaves the list as it is.
            if(list.size() == 0 && myOrderAdapter.dataList.size() == 0){
                myOrderAdapter.notifyDataSetChanged();
                noDataTv.setVisibility(View.VISIBLE);
            }else{
                noDataTv.setVisibility(View.GONE);
                myOrderAdapter.setData(list);
            }
        }else{
            ToastUtil.showNetErrorShort(mContext);
        }
    }

    private void dealDeleteOrder(String data){
        try {
            JSONObject dataJson = new JSONObject(data);
            int code = dataJson.getInt("code");
            if(code == 0){
                // On success the list is cleared and reloaded from the first page instead of
                // removing just one row.
                myOrderAdapter.clearData();
                getData(0);
                ToastUtil.showShort(mContext,R.string.delete_order_success);
            }else{
                ToastUtil.showShort(mContext,R.string.delete_order_fail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dealCancleOrder(String data){
        try {
            JSONObject dataJson = new JSONObject(data);
            int code = dataJson.getInt("code");
            if(code == 0){
                ToastUtil.showShort(mContext,R.string.cancle_order_success);
                // Shows the spinner while the list reloads; parseData hides it when the new page
                // arrives.
                refreshLayout.setRefreshing(true);
                myOrderAdapter.clearData();
                getData(0);
            }else{
                ToastUtil.showShort(mContext,R.string.cancle_order_fail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteOrder(){
        DataService.getService().deleteOrder(appLike.getToken(),((MyOrderEntity.ObjBean.ListBean) myOrderAdapter.getData().get(clickPosition)).getOrder_sn(),false);
    }

    private void payOrder(String order_sn, double amount){
        List<String> payProvider = appLike.getPayProvider();
        // Converts the amount from hundredths to units, rounded to two decimals. Example: 1234
        // becomes 12.34, formatted as "12.34", then parsed back as 12.34. Locale.US keeps the dot
        // separator; a comma locale would produce "12,34", which parseDouble rejects.
        double amount_f = Double.parseDouble(String.format(Locale.US,"%.2f",amount / 100));
        PayPopWindowNew popWindow = new PayPopWindowNew();
        popWindow.showPopWindow(view, mContext,payProvider,amount_f,order_sn,false);
    }

    private void buySucc(){
        alertDialog dialog = new alertDialog(mContext,R.string.dialog_default_title,R.string.buy_succ_less,R.string.ok);
        dialog.show();
    }

    private void getData(int start){
        // Asks for 10 orders starting at start. The reply only comes back as a get_my_order or
        // get_my_order_fail broadcast.
        DataService.getService().getMyOrder(appLike.getToken(),start,10);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in onCreateView, so each created view registers and
        // unregisters the receiver once.
        mContext.unregisterReceiver(receiver);
    }
}
