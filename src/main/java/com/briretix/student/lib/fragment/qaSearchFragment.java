/*
 * Searches question-and-answer entries by keyword and shows the results in a pull-to-refresh list.
 * A search starts from the search button, the keyboard action or a pull, and each goes through
 * loadData, which asks DataService for up to 999 matches. The answer arrives later as a broadcast;
 * the receiver registered in onCreate turns it into list contents through setData. Tapping a row
 * opens its detail screen, and a row's more icon opens a popup whose delete entry, after
 * confirmation, hides that entry and searches again. The receiver stays registered from onCreate
 * until onDestroy.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.qaDetail;
import com.briretix.student.lib.adapter.qaListAdapterNew;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.FontUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.searchView;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class qaSearchFragment extends BaseFragment implements View.OnClickListener,TextView.OnEditorActionListener {
    Logger logger = Logger.getLogger(qaSearchFragment.class);

    View view;
    Context context;

    qaListAdapterNew adapterNew;

    PullToRefreshListView lv_shop;

    /**
     * Same list object for the fragment's lifetime; broadcasts clear and refill it, so the
     * row-click handler always reads the current results.
     */
    List<QAListEntity> listEntities = new ArrayList<>();
    ImageView topMoreImage;
    ImageView bottomMoreImage;
    PopupWindow popupWindow;
    /**
     * Adapter index of the row whose more icon was last tapped, read when the delete confirmation
     * is accepted.
     */
    int delPosition;
    TextView no_content;
    searchView search;
    BroadcastReceiver recv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // Handles three search outcomes: a result list, an empty result, or a network error that
        // only shows a toast and leaves the current list as it was.
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                if ("get_qa_search_list".equals(act)){
                    ArrayList<QAListEntity> data = (ArrayList<QAListEntity>) intent.getSerializableExtra("data");

                    // Clearing before adding replaces the previous search instead of appending to
                    // it.
                    listEntities.clear();
                    listEntities.addAll(data);

                    setData(listEntities);
                }else if ("qa_search_null".equals(act)){
                    listEntities.clear();
                    setData(listEntities);
                }else if ("deal_qa_error_stu_list_search".equals(act)) {
                    ToastUtil.showShort(context,R.string.dialog_content_network_err);
                }

            }
        };
        IntentFilter f = new IntentFilter();
        f.addAction("get_qa_search_list");
        f.addAction("deal_qa_error_stu_list_search");
        f.addAction("qa_search_null");
        context.registerReceiver(recv,f);

    }

    @Override
    public void onDestroy() {
        // The null check and reset keep a second onDestroy from unregistering the receiver twice.
        if (recv != null) {
            context.unregisterReceiver(recv);
            recv = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qa_layout,container,false);
        no_content = (TextView) view.findViewById(R.id.tv_no_content);
        lv_shop = (PullToRefreshListView) view.findViewById(R.id.lv_shop);
        search = (searchView) view.findViewById(R.id.search_qa);
        lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The pull-to-refresh list counts its header row as position 0, so row i maps to
                // entry i - 1.
                QAListEntity qaListEntity = listEntities.get(i - 1);
                Intent intent = new Intent(context,qaDetail.class);
                intent.putExtra("qa_list_detail",qaListEntity);
                startActivity(intent);
            }
        });
        // Pulling down repeats the search with the last key instead of loading further pages.
        lv_shop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                logger.debug("refresh...");
                loadData();
            }
        });

        view.findViewById(R.id.search_qa).setOnClickListener(this);
        view.findViewById(R.id.bt_search_qa).setOnClickListener(this);
        view.findViewById(R.id.bt_back_qa).setOnClickListener(this);
        search.setOnEditorActionListener(this);
        // Opens the search field at once so the user can type on arrival.
        search.showSearchEditText();

        // initData must run after lv_shop is found, since it attaches the adapter to that list.
        initData();
        return view;
    }

    /**
     * Shows the empty-state text for a null or empty list, hands the list to the adapter and ends
     * any refresh animation still running.
     */
    private void setData(List<QAListEntity> datas){
        if (datas == null||datas.size() == 0){
            no_content.setVisibility(View.VISIBLE);
        } else {
            no_content.setVisibility(View.GONE);
        }

        logger.debug(datas);
        adapterNew.setData(datas);
        lv_shop.onRefreshComplete();
    }

    /**
     * Last submitted search text; it is null until the first search, and loadData then sends a
     * null key.
     */
    String key;
    /**
     * Hides the keyboard, then asks DataService for entries matching key from index 0, up to 999;
     * results come back only through the broadcasts handled in onCreate.
     */
    private void loadData(){
        searchView search = (searchView) view.findViewById(R.id.search_qa);
        search.hideKeyBoard();
        String token = appLike.getToken();
        DataService.getService().getQaListSearch(token,key,0,999);

    }
    private void initData(){

        adapterNew = new qaListAdapterNew(context);
        lv_shop.getRefreshableView().setAdapter(adapterNew);
        // The adapter reports clicks on a row's more icon back to onClick, which is why
        // R.id.more_image is handled there.
        adapterNew.setListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_qa:
                searchView search = (searchView) view.findViewById(R.id.search_qa);
                search.showSearchEditText();
                break;
            case R.id.bt_search_qa:
                searchView search1 = (searchView) view.findViewById(R.id.search_qa);
                // Reads the key from the search view before loadData so the request uses the
                // freshly typed text.
                key = search1.getSearchKey();
                loadData();
                break;
            case R.id.bt_back_qa:
                getActivity().finish();
                break;
            case R.id.delete:
                confirmDialog dialog = new confirmDialog(getActivity(), R.string.tip, R.string.dialog_del_tutor_confirm, R.string.ok, R.string.cancel);//新建对话框，参数依次为上下文，标题，内容，按钮一二名称
                dialog.setOnClickListener(new confirmDialog.OnClickListener() {
                    @Override
                    public void onOk(confirmDialog dialog) {
                        dialog.dismiss();
                        // Hides the entry at delPosition in the adapter's current data, then
                        // dismisses the popup and reruns the search so the hidden entry drops out.
                        DataService.getService().hideQa(appLike.getToken(),adapterNew.getData().get(delPosition).getThread().getId());
                        popupWindow.dismiss();
                        loadData();
                    }

                    @Override
                    public void onCancel(confirmDialog dialog) {
                        dialog.dismiss();
                        popupWindow.dismiss();
                    }

                });
                dialog.show();
                break;
            case R.id.more_image:
                // The adapter stores each row's position under R.id.tag_position; it is kept so
                // the delete confirmation knows which entry to hide.
                delPosition = (int)v.getTag(R.id.tag_position);
                showPopWindow(v);
                break;
            case R.id.bottom_more_image:
            case R.id.top_more_image:
                // Either arrow image just closes the popup; the case then falls through to
                // default, which does nothing more.
                popupWindow.dismiss();
            default:
                break;
        }
    }

    /**
     * Builds the popup anew each time and places it beside the tapped icon. measure(0, 0) gives
     * its natural size. If more screen height remains below the icon than the popup needs, it
     * opens downward with the top arrow. Otherwise the top arrow is hidden, the bottom arrow
     * shown, and the popup lifted by its height minus 44 dp.
     */
    private void showPopWindow(View v){
        View  popView = LayoutInflater.from(context).inflate(R.layout.qa_stu_pop,null);
        topMoreImage = (ImageView) popView.findViewById(R.id.top_more_image);
        bottomMoreImage = (ImageView) popView.findViewById(R.id.bottom_more_image);
        popView.findViewById(R.id.delete).setOnClickListener(this);
        topMoreImage.setOnClickListener(this);
        bottomMoreImage.setOnClickListener(this);
        popupWindow = new PopupWindow();
        popupWindow.setContentView(popView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.measure(0, 0);
        int[] location = new int[2];
        v.getLocationInWindow(location);//获得ImageView的坐标
        // Example: on a 1920 px screen with the icon at y = 1700 and a 300 px popup, 220 is not
        // greater than 300, so the upward branch runs.
        if ((FontUtil.getScreenHeight(context) - location[1]) > popView.getMeasuredHeight()){

            // With the icon at x = 600, a popup 400 px wide and 44 dp converting to 132 px, the
            // popup's left edge is 600 - 400 + 132 = 332.
            popupWindow.showAtLocation(search, Gravity.TOP | Gravity.LEFT, location[0] -
                    popView.getMeasuredWidth() + Res.dp2px(context, 44), location[1]);// 使用绝对位置显示

        }else {
            topMoreImage.setVisibility(View.GONE);
            bottomMoreImage.setVisibility(View.VISIBLE);
            popupWindow.showAtLocation(search, Gravity.TOP | Gravity.LEFT, location[0] -
                    popView.getMeasuredWidth() + Res.dp2px(context, 44), location[1] -
                    popView.getMeasuredHeight() + Res.dp2px(context, 44));// 使用绝对位置显示
        }
    }

    @Override
    public String getName() {
        return "辅导搜索";
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action, not only the search key, takes the field's text as the key and
        // searches; returning true marks the event as handled.
        key = v.getText().toString();
        loadData();
        return true;
    }
}
