/*
 * Shows the contents of one collection folder: a common folder, the list of teaching-group
 * folders, or the files inside one group, chosen by the "type" argument. onCreateView builds the
 * views and both adapters, then switchShowStyleType picks the grid or list adapter. onResume
 * registers a receiver and requests data once. Each response broadcast is parsed into dataList,
 * and sortAndShowData shows a sorted copy. Tapping a folder opens a nested instance of this
 * screen; tapping a file marks it. The finish button then either quotes the file into a Q&A thread
 * or broadcasts it and opens the homework check screen.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.QuoteZyAdapter;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.model.MyCollectionEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ToastUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFolerFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set to the hosting activity in onCreateView; every later receiver registration, resource
	 * lookup and broadcast goes through it.
	 */
	Context mContext;

	/**
	 * Never assigned, so it holds 0, which matches case 0 in sortAndShowData.
	 */
	static int SortTypeDefault;
	static int SortTypeName = 1;
	static int SortTypeDate = 2;

	/**
	 * Unassigned, so 0; the field type starts with this value before the argument overwrites it.
	 */
	static int commonFileListType;
	static int xFileGroupListType = 1;
	// 组内文件夹列表
	static int xFileListType = 2;
	int type = commonFileListType;  // 0表示公共资料列表， 1表示教研组资料组列表 2表示教研组资料组内列表
	/**
	 * Date order is the default, except for group file lists, where initView switches to
	 * SortTypeDefault.
	 */
	int sortType = SortTypeDate;

	RecyclerView recyclerView;
	RelativeLayout noDataRl;
	ImageView switchStyleIv;
	TextView finishTv;

	QuoteZyAdapter gridAdapter;
	QuoteZyAdapter listAdapter;
	/**
	 * Whichever of gridAdapter and listAdapter is attached to the RecyclerView; item clicks,
	 * checkedPosition and setData all use this reference.
	 */
	QuoteZyAdapter quoteZyAdapter;

	/**
	 * The list as received from the server, in server order. It stays null until a successful
	 * response, and onResume uses that null to decide whether to request data.
	 */
	List<CommonFileEntity> dataList;

	String folderId;

	BroadcastReceiver receiver;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// The "type" argument must be a decimal string, since it is parsed with Integer.parseInt.
		View view = inflater.inflate(R.layout.collection_folder_layout, container, false);
		mContext = getActivity();
		type = Integer.parseInt(getArguments().getString("type"));
		folderId = getArguments().getString("folderId");
		initView(view, getArguments().getString("folderName"));
		// Must run after initView, because switchShowStyleType uses switchStyleIv and both
		// adapters. It also sets quoteZyAdapter before any data can arrive.
		switchShowStyleType(ConstDef.recyclerViewShowStyleType);
		return view;
	}

	private void initView(View v,String foldername) {
		//初始化布局组件
		v.findViewById(R.id.finish_iv).setOnClickListener(this);//设置事件
		finishTv = v.findViewById(R.id.finish_tv);
		TextView titleTv = v.findViewById(R.id.title_tv);
		recyclerView = v.findViewById(R.id.recycleView);
		noDataRl = v.findViewById(R.id.no_data_rl);
		v.findViewById(R.id.search).setOnClickListener(this);
		switchStyleIv = v.findViewById(R.id.img_switch_style);
		v.findViewById(R.id.layout_switch_style).setOnClickListener(this);


		SegmentedGroup segmented = v.findViewById(R.id.segmented);


		LayoutInflater inflater = LayoutInflater.from(mContext);

		// Only group file lists get a "default" button, which keeps server order; it is added
		// first so it sits leftmost and starts selected.
		if (type == xFileListType) {
			// 默认选中
			sortType = SortTypeDefault;
			RadioButton def = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, segmented, false);
			def.setId(R.id.radio_button_default);
			def.setText(R.string.sort_default);
			segmented.addView(def);
			segmented.check(R.id.radio_button_default);
		}

		RadioButton date = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, segmented, false);
		date.setId(R.id.radio_button_date);
		date.setText(R.string.sort_date);
		segmented.addView(date);
		if (sortType == SortTypeDate) {
			segmented.check(R.id.radio_button_date);
		}


		RadioButton a_z = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, segmented, false);
		a_z.setId(R.id.radio_button_name);
		a_z.setText(R.string.sort_name);
		segmented.addView(a_z);
		if (sortType == SortTypeName) {
			segmented.check(R.id.radio_button_name);
		}
		// Called after all buttons are added so the segmented styling covers the buttons added in
		// code.
		segmented.updateBackground();
		// The listener is attached after the initial check() calls, so those calls do not trigger
		// a sort before data exists.
		segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radio_button_default:
						sortType = SortTypeDefault;

						break;
					case R.id.radio_button_name:
						sortType = SortTypeName;
						break;
					case R.id.radio_button_date:
						sortType = SortTypeDate;
						break;
				}
				sortAndShowData(sortType);
			}
		});

		// One GridLayoutManager serves both display styles; switchShowStyleType only changes its
		// span count (3 for grid, 1 for list).
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		gridAdapter = new QuoteZyAdapter(mContext, ConstDef.RecyclerViewShowStyleType.GRID);
		gridAdapter.setListener(new QuoteZyAdapter.ClickListener() {
			@Override
			public void click(int position) {
				itemClicked(position);
			}
		});
		listAdapter = new QuoteZyAdapter(mContext, ConstDef.RecyclerViewShowStyleType.LIST);
		listAdapter.setListener(new QuoteZyAdapter.ClickListener() {
			@Override
			public void click(int position) {
				itemClicked(position);
			}
		});
		titleTv.setText(foldername);
		finishTv.setOnClickListener(this);
	}

	void itemClicked(int position) {
		// Reads from the adapter's own list, which is the sorted copy, so the position matches
		// what is on screen rather than dataList order.
		CommonFileEntity entity = quoteZyAdapter.dataList.get(position);
		if (entity.getType() == ConstDef.CommonFileType.Dir.getValue()) {
			// A folder opened from the group list (type 1) opens as a group file list (type 2);
			// from any other type the child opens as a common folder (type 0).
			int folderType = 0;
			if (type == 1) {
				folderType = xFileListType;
			}
			Intent intent = new Intent(getActivity(), fragmentContainer.class);
			intent.putExtra("type", String.valueOf(folderType));
			intent.putExtra("folderId", entity.getMyId());
			intent.putExtra("folderName", entity.getName());
			intent.putExtra("fragment_content", "collection_folder");
			intent.putExtra("no_title_bar", true);
			startActivity(intent);
		} else {

			// Non-folder items only update the finish text: green when the adapter reports a
			// checked position of 0 or more, grey otherwise.
			finishTv.setTextColor(quoteZyAdapter.checkedPosition >= 0 ? mContext.getResources().getColor(R.color.green_navigation_t) :
					mContext.getResources().getColor(R.color.collection_grey));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered on every resume and unregistered in onPause, so broadcasts
		// that arrive while paused are not handled.
		initBroadcaset();
		// Data is fetched only until a response succeeds; after an error code dataList stays null
		// and the next resume asks again.
		if (dataList == null) {
			getData(folderId);
		}
	}

	private void initBroadcaset() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Each action carries its JSON payload in a string extra named the same as the
				// action.
				if ("get_bir_content".equals(action)) {
					String data = intent.getStringExtra("get_bir_content");
					parseData(data);
				}else if("get_xfile_group".equals(action)){
					String data = intent.getStringExtra("get_xfile_group");
					responseXfileGroup(data);
				}else if("get_xfile_group_info".equals(action)){
					String data = intent.getStringExtra("get_xfile_group_info");
					responseXfileList(data);
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("get_bir_content");
		intentFilter.addAction("get_xfile_group");
		intentFilter.addAction("get_xfile_group_info");
		registerAppReceiver(receiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On Android 13 and later the receiver is registered as not exported, so other apps cannot
		// deliver these actions to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 获取文件夹下内容
	 */
	private void getData(String folderId) {
		// Nothing is returned here; results reach this fragment only through the receiver's three
		// actions. The group list request ignores folderId.
		if (type == xFileGroupListType) {
			DataService.getService().getXFileGroup(appLike.getToken());
		} else if (type == xFileListType) {
			DataService.getService().getXFileList(appLike.getToken(), folderId);
		} else {
			DataService.getService().getBirContent(appLike.getToken(), folderId);
		}
	}

	private void parseData(String data) {
		Gson gson = new Gson();
		MyCollectionEntity myCollectionEntity = gson.fromJson(data, MyCollectionEntity.class);
		//获取数据然后显示
		if (myCollectionEntity.getCode() == 0) {
			dataList = myCollectionEntity.getObj();
			// The no-data layout is shown only on this path, for common folders; the group
			// responses do not touch it.
			if(dataList.size()==0){
				noDataRl.setVisibility(View.VISIBLE);
			}
			sortAndShowData(sortType);
		} else {
			ToastUtil.showNetErrorShort(mContext);
		}
	}

	private void responseXfileGroup(String data) {
		try {
			JSONObject object = new JSONObject(data);
			int code = object.getInt("code");
			if (code == 0) {
				// Each entity is filled by hand because the group list uses different keys (myid,
				// img, taskNum, bindDate, updateAt). A missing key throws JSONException, which is
				// only logged, so dataList is left unchanged.
				List<CommonFileEntity> list = new ArrayList<CommonFileEntity>();
				JSONObject obj = object.getJSONObject("obj");
				JSONArray array = obj.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject fileObj = (JSONObject) array.get(i);
					CommonFileEntity entity = new CommonFileEntity();
					entity.setMyId(fileObj.getString("myid"));//设置文件夹id
					entity.setName(fileObj.getString("name"));//设置文件夹名
					entity.setCover(fileObj.getString("img"));//设置文件夹img
					entity.setFileCount(fileObj.getInt("taskNum"));//设置文件夹内的文件数
					entity.setCreateTime(fileObj.getLong("bindDate"));//设置文件夹创建时间
					entity.setUpdateTime(fileObj.getLong("updateAt"));//设置文件夹更新时间
					list.add(entity);
				}
				dataList = list;
				sortAndShowData(sortType);
			} else {
				ToastUtil.showNetErrorShort(mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void responseXfileList(String data) {
		try {
			JSONObject object = new JSONObject(data);
			int code = object.getInt("code");
			if (code == 0) {
				List<CommonFileEntity> list = new ArrayList<>();
				JSONObject obj = object.getJSONObject("obj");
				JSONArray array = obj.getJSONArray("fileList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject fileObj = (JSONObject) array.get(i);
					Gson gson = new Gson();
					// File entries are mapped by Gson, so JSON keys must match the
					// CommonFileEntity field names.
					CommonFileEntity entity = gson.fromJson(fileObj.toString(), CommonFileEntity.class);
					list.add(entity);
				}
				dataList = list;
				sortAndShowData(sortType);
			} else {
				ToastUtil.showNetErrorShort(mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter is a sort type (0, 1 or 2) and hides the field named type; any other value
	 * leaves server order.
	 */
	private void sortAndShowData(int type) {

		if (dataList == null) {
			return;
		}
		// Sorts a copy so that dataList keeps server order; the search screen receives dataList in
		// that order.
		List<CommonFileEntity> list = new ArrayList<>(dataList);
		switch (type) {
			case 0: // SortTypeDefault
				break;
			case 1: // SortTypeName
				Collections.sort(list, new Comparator<CommonFileEntity>() {
							Collator instance = Collator.getInstance(Locale.CHINA);
							@Override
							public int compare(CommonFileEntity o1, CommonFileEntity o2) {
								// Arguments are swapped, so names run in reverse collation order:
								// for "a" and "b", compare(a, b) returns collator.compare("b",
								// "a") > 0, giving b before a.
								return instance.compare(o2.name, o1.name);
							}
						}
				);
				break;
			case 2: // SortTypeDate
				Collections.sort(list, new Comparator<CommonFileEntity>() {
					@Override
					public int compare(CommonFileEntity HDentity1, CommonFileEntity HDentity2) {
						// Newest first: with create times 100 and 200, compare returns 1 for (100,
						// 200), so 200 is shown first; equal times keep their relative order
						// because Collections.sort is stable.
						return HDentity1.getCreateTime() < HDentity2.getCreateTime() ? 1
								: (HDentity1.getCreateTime() > HDentity2.getCreateTime() ? -1 : 0);
					}
				});
				break;
		}
		// Positions change after sorting, so any previous selection is cleared and the finish text
		// goes grey before the new list is set.
		quoteZyAdapter.checkedPosition = -1;
		finishTv.setTextColor(quoteZyAdapter.checkedPosition >= 0 ?
				mContext.getResources().getColor(
						R.color.green_navigation_t) :
				mContext.getResources().getColor(
						R.color.collection_grey));
		quoteZyAdapter.setData(list);
	}


	/**
	 * 布局显示模式切换
	 */
	void switchShowStyleType(ConstDef.RecyclerViewShowStyleType showStyleType) {
		if (showStyleType == ConstDef.RecyclerViewShowStyleType.LIST) {
			// Writes the shared ConstDef value, so the chosen style is also the starting style for
			// later instances of this screen.
			ConstDef.recyclerViewShowStyleType = ConstDef.RecyclerViewShowStyleType.LIST;
			switchStyleIv.setImageResource(R.drawable.switch_list);
			// The checked position is copied across, but sortAndShowData resets it to -1 whenever
			// dataList is loaded.
			listAdapter.checkedPosition = gridAdapter.checkedPosition;
			quoteZyAdapter = listAdapter;
			recyclerView.setAdapter(quoteZyAdapter);

			GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
			layoutManager.setSpanCount(1);
			sortAndShowData(sortType);
		} else {
			ConstDef.recyclerViewShowStyleType = ConstDef.RecyclerViewShowStyleType.GRID;
			switchStyleIv.setImageResource(R.drawable.switch_grid);
			gridAdapter.checkedPosition = listAdapter.checkedPosition;
			quoteZyAdapter = gridAdapter;
			recyclerView.setAdapter(quoteZyAdapter);
			GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
			layoutManager.setSpanCount(3);
			sortAndShowData(sortType);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.finish_iv:
				getActivity().finish();
				break;
			case R.id.finish_tv:
				// In Q&A quote mode, a checked file is quoted and the app returns to Main with
				// FLAG_ACTIVITY_CLEAR_TOP. Otherwise the checked file is broadcast and the
				// homework check screen opens. With no file checked, nothing happens.
				if (QuoteCollectionAcvity.isQaQuote) {
					if (quoteZyAdapter.checkedPosition >= 0) {
						CommonFileEntity entity = quoteZyAdapter.dataList.get(quoteZyAdapter.checkedPosition);
						quoteQaFile(entity);
						intent = new Intent(mContext, Main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else if (quoteZyAdapter.checkedPosition >= 0) {
					sendData();
					intent = new Intent(getActivity(), CheckHomeWorkActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.layout_switch_style:
				if (ConstDef.recyclerViewShowStyleType == ConstDef.RecyclerViewShowStyleType.LIST) {
					switchShowStyleType(ConstDef.RecyclerViewShowStyleType.GRID);
				} else {
					switchShowStyleType(ConstDef.RecyclerViewShowStyleType.LIST);
				}
				break;
			case R.id.search:
				if(dataList==null || dataList.size()==0){
					ToastUtil.showShort(getActivity(),R.string.collect_folder_empty);
				}else {
					intent = new Intent(getActivity(), fragmentContainer.class);
					// Passes the unsorted dataList and the current folder type to the search
					// screen.
					intent.putExtra("dataBean", (Serializable) dataList);
					intent.putExtra("type", String.valueOf(type));

					intent.putExtra("fragment_content", "search_collection");
					intent.putExtra("no_title_bar", true);
					startActivity(intent);
				}
				break;
		}
	}

	private void sendData(){
		CommonFileEntity entity = quoteZyAdapter.dataList.get(quoteZyAdapter.checkedPosition);
		Intent intent = new Intent("checked_collection");
		// setPackage limits delivery of the selection broadcast to receivers in this app.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("collection",entity);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		mContext.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private void quoteQaFile(CommonFileEntity entity) {
		if (QuoteCollectionAcvity.qaEntity != null) {
			// Saves the file locally first, then sends the reply that links the file's id to the
			// quoted thread's id.
			FileUtil.getInstance().saveLocalFile(mContext, entity, AppLike.getAppLike());

			DataService.getService().replyQuoteFile(appLike.getToken(),
					QuoteCollectionAcvity.qaEntity.getThread().getId(), entity.getMyId());
		} else
			ToastUtil.showShort(mContext, R.string.quote_error);

	}
}
