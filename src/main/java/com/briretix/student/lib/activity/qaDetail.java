/*
 * Shows the entries of one QA thread passed in under qa_list_detail, with the thread topic as
 * title. onCreate registers a receiver, then asks DataService for the details of the thread's
 * directory. The answer arrives as a get_qa_detail broadcast carrying a QADetailResponse, or as
 * get_qa_detail_error, which shows a network toast. Tapping an entry plays it in p403player_n,
 * while an entry's zhuiwen button opens the player with the thread attached and closes this
 * screen.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.QADetailAdapterNew;
import com.briretix.student.lib.model.QADetailEntity;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.QADetailResponse;
import com.briretix.student.lib.util.ToastUtil;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class qaDetail extends BaseActivity implements View.OnClickListener{
	TextView title;
	Logger logger = Logger.getLogger(qaDetail.class);
	PullToRefreshListView detaillist;
	
	QAListEntity qaListEntity;
	List<QADetailEntity> qaDetailList;
	QADetailAdapterNew adapterNew;
	public static final String QA_LIST_DETAIL = "qa_list_detail";
	Context context;
	/**
	 * Registered in onCreate and unregistered in onDestroy; keep the two calls paired.
	 */
	BroadcastReceiver receiver;
	
	@Override
	public String getName() {
		return "辅导详情";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_detail);
		context=this;
		 receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				String action = arg1.getAction();

				if("get_qa_detail".equals(action)){
					QADetailResponse res =(QADetailResponse) arg1.getSerializableExtra("data");
					qaDetailList = res.qaDetailList;
					setDataNew(qaDetailList);
				}else if("get_qa_detail_error".equals(action)){
					ToastUtil.showShort(arg0, R.string.dialog_content_network_err);
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("get_qa_detail");
		filter.addAction("get_qa_detail_error");
		context.registerReceiver(receiver, filter);
		
		qaListEntity = (QAListEntity) getIntent().getExtras().get(QA_LIST_DETAIL);
	    title = (TextView) findViewById(R.id.title);
		detaillist = (PullToRefreshListView) findViewById(R.id.lv_qa_detail);
		title.setText(qaListEntity.getThread().getTopic());
		adapterNew = new QADetailAdapterNew(context);
		adapterNew.setOnClickListener(this);
		detaillist.getRefreshableView().setAdapter(adapterNew);
		detaillist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions run one ahead of the data index, so position 1 plays
				// qaDetailList[0]; this is the list reversed in setDataNew, so its order matches
				// the adapter.
				QADetailEntity d = qaDetailList.get(position-1);
				String p = d.get_id();
				String fid = d.get_id();
				String topic = qaListEntity.getThread().getTopic();
				Intent intent = new Intent();
				// The entry id serves as both the URL extra and the common file id, and
				// STU_NORMAL_PLAY makes the player add no buttons.
				intent.putExtra("p403url", p);
				intent.putExtra(p403player_n.STU_NORMAL_PLAY, true);
				intent.putExtra(p403player_n.P403_COMMON_FILE_ID, fid);
				intent.putExtra(p403player_n.P403_TITLE, topic);
				WebWrapper.startP403Player(mContext, intent);
				
			}
		});
		
		findViewById(R.id.bt_back).setOnClickListener(this);
		// The receiver above is registered first, since the answer comes back as a broadcast.
		DataService.getService().getQADetail(appLike.getToken(), qaListEntity.getThread().getDirid());
	}
	
	private void setDataNew(List<QADetailEntity> qaDetailList) {
		// Reverses in place, so the field qaDetailList ends up in display order too: received a,
		// b, c shows c, b, a.
		Collections.reverse(qaDetailList);
		adapterNew.setData(qaDetailList,qaListEntity.getThread());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.zhuiwen) {
			Intent intent = new Intent();
			QADetailEntity data = (QADetailEntity) v.getTag();
			intent.putExtra(p403player_n.P403_URL, data.get_id());
			intent.putExtra(p403player_n.P403_COMMON_FILE_ID, data.get_id());
			intent.putExtra(p403player_n.P403_TITLE, qaListEntity.getThread().getTopic());
			intent.putExtra(p403player_n.EXTRA_QA, qaListEntity);
			// mode is not set, so a reply from the player goes through its group check with this
			// thread.
			intent.putExtra("answered", true);
			WebWrapper.startP403Player(mContext, intent);
			this.finish();
		} else if (id == R.id.bt_back) {
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	
}
