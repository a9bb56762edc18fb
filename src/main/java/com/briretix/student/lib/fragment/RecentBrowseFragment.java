/*
 * Shows a paged list of recently browsed items and opens a player for the one tapped. Requests go
 * out through DataService, and results come back as broadcasts to a receiver registered in
 * onCreateView and unregistered in onDestroyView. A success broadcast is parsed into beans in
 * list, and their fileIds are sent in a second request. The detail broadcast for that request
 * fills in each bean's name and teacher, and compare then pushes list to the adapter. The fields
 * page and loading, shared by the scroll listener and the receiver, drive load-more paging.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.adapter.RecentBrowseAdapter;
import com.briretix.student.lib.model.RecentBrowseBean;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.InvalidDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentBrowseFragment extends BaseFragment implements View.OnClickListener {
	Context mContext;
	private SwipeRefreshLayout refreshBrowseLayout;
	private RecyclerView recycleViewBrowse;
	private BroadcastReceiver receiver;
	/**
	 * Items currently handed to the adapter; compare refills it from list.
	 */
	private ArrayList<RecentBrowseBean> dataList = new ArrayList<>();
	private RecentBrowseAdapter adapter;
	public LinearLayoutManager layoutManager;
	private RelativeLayout rlRecordTip;
	/**
	 * Next page number sent when the list is scrolled to its end; the first load and each refresh
	 * request page 0, and a refresh also resets this to 1.
	 */
	private int page = 1;
	/**
	 * Stops duplicate load-more requests: it is set by the scroll listener and cleared by either
	 * recent_browse broadcast.
	 */
	private boolean loading = false;
	private JSONArray myJsonArray;
	/**
	 * Beans from the latest response, in server order, so index i lines up with index i of the
	 * detail array.
	 */
	private List<RecentBrowseBean> list = new ArrayList<>();
	int clickPosition;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_recent_browse, container, false);
		mContext = getActivity();
		initView(view);
		initRecycleView();
		initReceiver();
		// The spinner is turned on before the delayed request, so that the first broadcast to
		// arrive turns it off.
		refreshBrowseLayout.setRefreshing(true);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getBrowseData(0);
			}
		}, 500);
		return view;
	}


	private void initView(View view) {
		recycleViewBrowse = (RecyclerView) view.findViewById(R.id.recycleView_browse);
		refreshBrowseLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_recent_browse);
		rlRecordTip = (RelativeLayout) view.findViewById(R.id.rl_browse_tip);
	}


	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Each of the four actions stops the spinner, whichever request finished.
				if (refreshBrowseLayout.isRefreshing()) {
					refreshBrowseLayout.setRefreshing(false);
				}
				if ("recent_browse_failed".equals(action)) {
					loading = false;
					// Undoes the scroll listener's increment so the same page is asked for again;
					// for example, page 3 becomes 2 after a failed request for page 2.
					if (page > 1) {
						page--;
					}
					Toast.makeText(context, "获取最近浏览信息失败", Toast.LENGTH_SHORT).show();
				} else if ("recent_browse_success".equals(action)) {
					loading = false;
					String data = intent.getStringExtra("data");
					Log.e("最近浏览", String.valueOf(data));
					// A missing payload leaves list and the display unchanged.
					if (data == null) {
						return;
					}
					parseData(data);
				} else if ("get_my_collection_detail_failed".equals(action)) {
					Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				} else if ("get_my_collection_detail_success".equals(action)) {
					String detail = intent.getStringExtra("detail");
					Log.e("最近浏览", String.valueOf(detail));
					try {
						// Details are matched to list by position, so the reply must follow the
						// order of the fileIds sent. Extra entries make list.get throw, which is
						// caught, and beans updated before that keep their names.
						JSONArray array = new JSONArray(detail);
						if (array.length() > 0)
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = (JSONObject) array.get(i);
								String className = object.getString("name");
								String teacher = object.getString("createdBy");
								RecentBrowseBean recentBrowseBean = list.get(i);
								recentBrowseBean.setClassName(className);
								recentBrowseBean.setTeacher(teacher);
								list.set(i, recentBrowseBean);
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even if parsing failed, showing whatever names were filled in.
					compare();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("recent_browse_failed");
		intentFilter.addAction("recent_browse_success");
		intentFilter.addAction("get_my_collection_detail_failed");
		intentFilter.addAction("get_my_collection_detail_success");
		// Registered on the activity context; onDestroyView must unregister it with the same
		// context.
		mContext.registerReceiver(receiver, intentFilter);
	}


	/**
	 * Only code 0 leads on to initData; any other code shows a network-error toast, and malformed
	 * JSON is only logged.
	 */
	private void parseData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int code = jsonObject.optInt("code");
			if (code == 0) {
				String obj = jsonObject.optString("obj");
				initData(obj);
			} else {
				ToastUtil.showNetErrorShort(mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	private void initRecycleView() {
		adapter = new RecentBrowseAdapter(mContext);
		adapter.setListener(new RecentBrowseAdapter.OnClickListener() {
			@Override
			public void onClick(int position, int type, View view) {

				// Taps are ignored while a refresh may be clearing the data.
				if (refreshBrowseLayout.isRefreshing()) {
					return;
				}
				// Guards against a position that no longer exists after the adapter's data
				// changed.
				if (position >= adapter.dataList.size()) {
					return;
				}
				clickPosition = position;
				switch (type) {
					case 0:
						// 跳转播放详情页
						Intent intent1 = new Intent();
						RecentBrowseBean recentBrowseBean = adapter.dataList.get(position);
						// Only validState 1 opens the player; any other state shows the invalid
						// dialog.
						if (recentBrowseBean.getValidState() == 1) {
							intent1.putExtra("P403_COMMON_FILE_ID", recentBrowseBean.getFileId());
							intent1.putExtra("p403title", recentBrowseBean.getClassName());
							intent1.putExtra("p403type", "1");
							String externalDirId = recentBrowseBean.getExternalDirId();
							// initData defaults externalDirId to an empty string, so the extra is
							// sent only when the server supplied one.
							if (!externalDirId.equals("")) {
								intent1.putExtra("P403_COMMON_FILE_DIRID", externalDirId);
							}
							WebWrapper.startP403Player(mContext, intent1);
						} else {
							clickDialogIos();
						}
						break;
				}
			}
		});
		// Uses the layout manager below, which swallows IndexOutOfBoundsException during layout.
		layoutManager = new SelfDefined_Manager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recycleViewBrowse.setAdapter(adapter);
		recycleViewBrowse.setLayoutManager(layoutManager);
		refreshBrowseLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//刷新
				forbiddenScroll();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Clears both lists and resets page to 1, then requests page 0, as the
						// first load does.
						dataList.clear();
						adapter.clearData();
						page = 1;
						getBrowseData(0);
					}
				}, 100);
			}
		});

		recycleViewBrowse.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				int lastPosition = layoutManager.findLastVisibleItemPosition();
				if (!loading && newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Loads more only when the scroll is idle and the last visible item is the
					// adapter's last item.
					if (lastPosition + 1 == adapter.getItemCount()) {
						loading = true;
						//加载
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Requests the current page, then advances it; for example, page 1
								// is requested and page becomes 2.
								getBrowseData(page);
								page++;
							}
						}, 200);
					}
				}
			}
		});
	}


	private void getBrowseData(int page) {
		// Asks for 10 records per page.
		DataService.getService().getRecentBrowse(AppLike.getAppLike().getToken(), 10, page);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	class SelfDefined_Manager extends LinearLayoutManager {

		public SelfDefined_Manager(Context context) {
			super(context);
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			try {
				// Layout errors are printed instead of crashing the app.
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Installs a touch listener that consumes every touch while refreshing, so the list can't be
	 * scrolled until the refresh finishes.
	 */
	private void forbiddenScroll() {
		recycleViewBrowse.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (refreshBrowseLayout.isRefreshing()) {
					return true;
				}
				return false;
			}
		});
	}

	private void initData(String obj) {
		try {
			JSONObject jsonObject1 = new JSONObject(obj);
			int total = jsonObject1.getInt("total");
			// An empty history hides the list and shows the tip view.
			if(total ==0 ){
				rlRecordTip.setVisibility(View.VISIBLE);
				recycleViewBrowse.setVisibility(View.GONE);
				return;
			}
			if (total > 0) {
				// The list is cleared so it holds only this response, and myJsonArray collects
				// fileIds in the same order.
				list.clear();
				myJsonArray = new JSONArray();
				String list1 = jsonObject1.optString("list");
				JSONArray array = new JSONArray(list1);
				int length = array.length();
				if (length > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = (JSONObject) array.get(i);
						String id = jsonObject.getString("_id");
						String userId = jsonObject.getString("userId");
						String userType = jsonObject.getString("userType");
						String fileId = jsonObject.getString("fileId");
						int validstate = jsonObject.getInt("validState");
						long createTime = jsonObject.getLong("createTime");
						int sourceWay = jsonObject.getInt("sourceWay");
						// Optional fields default to an empty string or -1; a missing required
						// field throws, the rest of the array is skipped, and no detail request is
						// sent.
						String externalMeetingId = jsonObject.optString("externalMeetingId", "");
						int expireTime = jsonObject.optInt("expireTime", -1);
						String externalXfgId = jsonObject.optString("externalXfgId", "");
						String externalDirId = jsonObject.optString("externalDirId", "");
						int version = jsonObject.getInt("__v");
						RecentBrowseBean bean = new RecentBrowseBean();
						bean.set_id(id);
						bean.setUserId(userId);
						bean.setUserType(userType);
						bean.setFileId(fileId);
						bean.setValidState(validstate);
						bean.setCreateTime(createTime);
						bean.setSourceWay(sourceWay);
						bean.setExternalMeetingId(externalMeetingId);
						bean.setExpireTime(expireTime);
						bean.setExternalXfgId(externalXfgId);
						bean.setExternalDirId(externalDirId);
						bean.set__v(version);
						list.add(bean);
						myJsonArray.put(fileId);
					}
					//  myJsonArray: 拼接的fileId数组
					getMessage(myJsonArray);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getMessage(JSONArray myJsonArray) {
		DataService.getService().hasCollectionDetail(appLike.getToken(), myJsonArray);
	}

	// 用已获取到名称的列表更新显示, 没有新数据时提示已加载完
	private void compare() {
		// Hides the tip view if it was showing, then replaces dataList with the beans in list.
		if (list.size() > 0) {
			if (rlRecordTip.getVisibility() == View.VISIBLE) {
				rlRecordTip.setVisibility(View.GONE);
				recycleViewBrowse.setVisibility(View.VISIBLE);
			}
			dataList.clear();
			dataList.addAll(list);
			adapter.setData(dataList);
		} else if (list.size() == 0) {
			// An empty list while items are already shown gives the load-finished toast.
			if (dataList.size() > 0)
				ToastUtil.showShort(mContext, R.string.load_data_over);
		}
	}


	/**
	 * Shown for items whose validState is not 1; its OK button only dismisses it.
	 */
	public void clickDialogIos() {
		final InvalidDialog dialog = new InvalidDialog(mContext, R.style.customDialog, R.layout.layout_invalid);
		dialog.show();
		TextView ok = (TextView) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
