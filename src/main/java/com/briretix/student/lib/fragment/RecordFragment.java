/*
 * Shows a paged, pull-to-refresh list of past class recordings and lets the user play one, collect
 * it, or open its test report or blackboard screen from a popup. Requests go out through
 * DataService, and their replies come back as broadcasts. A receiver registered in onCreateView
 * routes those broadcasts to parseRecord or to the collection handlers, and onDestroyView
 * unregisters it. The fields page, loading and hasMore are shared by the scroll listener, getData
 * and the receiver. getData sets page and loading before each request, and the reply clears
 * loading; a failed reply also moves page back by one so the next scroll asks for the same page
 * again.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BlackboardWritingActivity;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.p403player_n;
import com.briretix.student.lib.adapter.RecordAdapter;
import com.briretix.student.lib.model.HistoryClassEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 课堂回看列表
 */
public class RecordFragment extends BaseFragment {
    /**
     * Rows asked for per request; a reply with fewer rows than this marks the last page.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Item ids of the popup built in showMore, matched again in its click listener.
     */
    static final int MENU_TEST_REPORT = 1;
    static final int MENU_BLACKBOARD = 2;

    Logger logger = Logger.getLogger(RecordFragment.class);
    Context mContext;
    BroadcastReceiver receiver;
    RecyclerView recycleView;
    SwipeRefreshLayout refreshLayout;
    View rlNoMessage;
    RecordAdapter adapter;
    /**
     * Zero-based page of the latest request; a refresh sets it back to 0.
     */
    int page = 0;
    /**
     * True from getData until the reply or error broadcast, so the scroll listener cannot send a
     * second request for the same page meanwhile.
     */
    boolean loading = false;
    /**
     * Cleared in parseRecord when a page comes back short or empty, which stops further paging
     * until a refresh.
     */
    boolean hasMore = true;
    /**
     * Row whose collection request is pending, read when collection_success arrives; a second tap
     * on another row before the first reply overwrites it, so only the later row gets marked.
     */
    HistoryClassEntity.RsBean collecting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        mContext = getActivity();
        recycleView = (RecyclerView) view.findViewById(R.id.recycleView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        rlNoMessage = view.findViewById(R.id.rl_no_message);
        // The adapter and receiver must exist before getData, because the reply is handled through
        // the receiver and parseRecord writes into the adapter and refreshLayout.
        initRecycleView();
        initBroadCast();
        getData(0);
        return view;
    }

    private void initRecycleView() {
        adapter = new RecordAdapter(mContext);
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(manager);
        recycleView.setAdapter(adapter);
        adapter.setListener(new RecordAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int type, View view) {
                // The position indexes the adapter's own data list, so it stays valid only while
                // that list matches what is drawn.
                HistoryClassEntity.RsBean record = adapter.getData().get(position);
                if (type == RecordAdapter.ITEM_CLICK) {
                    play(record);
                } else if (type == RecordAdapter.MORE_IMAGE) {
                    showMore(record, view);
                } else if (type == RecordAdapter.COLLECTION && !record.isCollection()) {
                    collecting = record;
                    DataService.getService().collection(appLike.getToken(), record.getFileCommon().get_id(), record.getMeetingId());
                }
            }
        });
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 最后一条可见时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore && !loading
                        && manager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    // Example: 20 rows loaded and position 19 the last one visible gives 19 + 1 ==
                    // 20, so page + 1 is requested once scrolling stops.
                    getData(page + 1);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading page 0 makes parseRecord clear the adapter before adding the fresh
                // rows.
                getData(0);
            }
        });
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each action tested here must also be added to the filter below, or its broadcast
                // never reaches this receiver.
                if ("get record".equals(action)) {
                    parseRecord(intent.getStringExtra("data"));
                } else if ("get_record_error".equals(action)) {
                    loading = false;
                    // Moving back one page means the next scroll asks for the failed page again; a
                    // failed page 0 stays at 0.
                    if (page > 0) {
                        page--;
                    }
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showNetErrorShort(mContext);
                } else if ("collection_success".equals(action)) {
                    collecting.setCollection(true);
                    // Collecting changes only a flag inside the row, so the whole list is redrawn
                    // to show the new state.
                    adapter.notifyDataSetChanged();
                } else if ("collection_failed".equals(action)) {
                    ToastUtil.showNetErrorShort(mContext);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get record");
        filter.addAction("get_record_error");
        filter.addAction("collection_success");
        filter.addAction("collection_failed");
        // On API 33 and later the receiver is registered as not exported; older versions instead
        // require the sender to hold DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    private void getData(int page) {
        this.page = page;
        loading = true;
        // The page size and page sent here are the same values parseRecord later uses to decide
        // hasMore and whether to clear the list.
        DataService.getService().getRecord(appLike.getToken(), PAGE_SIZE, page, 0, System.currentTimeMillis());
    }

    private void parseRecord(String data) {
        // Flags are reset before parsing, so even a reply that cannot be read lets the user
        // refresh or scroll again.
        loading = false;
        refreshLayout.setRefreshing(false);
        HistoryClassEntity entity = null;
        try {
            entity = new Gson().fromJson(data, HistoryClassEntity.class);
        } catch (Exception e) {
            logger.error(e);
        }
        // The entity is null when Gson throws or the data is null; a non-zero code is treated the
        // same way, with a network-error toast and the page moved back.
        if (entity == null || entity.getCode() != 0) {
            if (page > 0) {
                page--;
            }
            ToastUtil.showNetErrorShort(mContext);
            return;
        }
        // Only a first-page reply clears the adapter first, so a refresh does not keep the old
        // rows.
        if (page == 0) {
            adapter.clearData();
        }
        List<HistoryClassEntity.RsBean> list = entity.getRs();
        if (list != null) {
            adapter.setData(list);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Example: 10 rows gives hasMore true, while 7 rows or a null list gives false, and past
        // page 0 that also shows the load-over toast.
        hasMore = list != null && list.size() >= PAGE_SIZE;
        if (page > 0 && !hasMore) {
            ToastUtil.showShort(mContext, R.string.load_data_over);
        }
        // The empty-state view follows the adapter's item count after each successful reply, so a
        // refresh that returns nothing shows it.
        rlNoMessage.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void play(HistoryClassEntity.RsBean record) {
        Intent intent = new Intent();
        // The player needs only the file id and the title of the record.
        intent.putExtra(p403player_n.P403_COMMON_FILE_ID, record.getFileCommon().get_id());
        intent.putExtra(p403player_n.P403_TITLE, record.getShortDesc());
        WebWrapper.startP403Player(mContext, intent);
    }

    // 更多: 课堂评测报告 / 板书
    private void showMore(final HistoryClassEntity.RsBean record, View anchor) {
        PopupMenu menu = new PopupMenu(mContext, anchor);
        // Items are added only when the record has them; when neither applies, the popup opens
        // with no items.
        if (record.isExistClassExam()) {
            menu.getMenu().add(0, MENU_TEST_REPORT, 0, R.string.record_test_report);
        }
        if (record.getFileCommon().getAttachment() != 0) {
            menu.getMenu().add(0, MENU_BLACKBOARD, 0, R.string.record_blackboard);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_TEST_REPORT) {
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("fragment_content", fragmentContainer.FRAGMENT_TEST_REPORTER);
                    intent.putExtra("no_title_bar", true);
                    intent.putExtra("recordName", record.getShortDesc());
                    intent.putExtra("recordId", record.getFileCommon().get_id());
                    intent.putExtra("createTime", record.getCreateTime());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), BlackboardWritingActivity.class);
                    intent.putExtra("fileCommon", record.getFileCommon());
                    startActivity(intent);
                }
                return true;
            }
        });
        menu.show();
    }

    @Override
    public String getName() {
        return "课堂回看";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new receiver, and this unregisters it, so the two stay
        // paired when the view is rebuilt.
        mContext.unregisterReceiver(receiver);
    }
}
