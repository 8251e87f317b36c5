/*
 * Lists the user's browsing history, fetched whole from userPlayServlet with method get_program. A
 * pull-to-refresh reloads the full list. Each row reports taps through a MessageSink as an action
 * and a position. A delete action posts delete_program and removes the row once the server
 * answers. Any other action opens the detail screen at the saved episode and play time.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.BrowsingHistoryModel;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.adapter.PersonBrowse2Adapter;

import java.util.List;

/**
 * 浏览记录
 */

public class PersonBrowseActivity extends BaseActivity {
	
	private PersonBrowse2Adapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private ProgressDialogHelper loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_person_browse);
		
		loadingDialog = new ProgressDialogHelper(this);
		
		initViews();
		
		// Spinner turned on by hand, because the first load is not started by a pull.
		refreshLayout.setRefreshing(true);
		loadHistory();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
		titleView.setText("浏览记录");
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_browse);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads the full list; there is no paging.
				loadHistory();
			}
		});
		
		RecyclerView collectRecycle = (RecyclerView) findViewById(R.id.rv_person_browse);
		collectRecycle.setLayoutManager(new LinearLayoutManager(this));
		collectRecycle.setHasFixedSize(true);
		adapter = new PersonBrowse2Adapter(null, new MessageSink() {
			@Override
			public void send(String msg) {
				
				//消息格式：操作 + 分隔符 + 列表位置
				String[] strings = msg.split("@!BSL@if!e!@");
				BrowsingHistoryModel.PlayListBean playListBean = adapter.getItem(AppUtils.parseIntSafe(strings[1]));
				// getItem gives null for a position outside the list, and the message is then
				// dropped.
				if (playListBean == null) {
					return;
				}
				
				// Any action other than 删除 opens the program, resuming at the stored episode index
				// and play time.
				if ("删除".equals(strings[0])) {
					//执行删除请求
					deleteHistory(playListBean.program_id, AppUtils.parseIntSafe(strings[1]));
				} else {
					//跳转播放页面
					Intent intent = new Intent(PersonBrowseActivity.this, ShowDetailActivity.class);
					intent.putExtra("program_id", playListBean.program_id);
					intent.putExtra("column_id", playListBean.from_column_id);
					intent.putExtra("video_index", playListBean.video_index);
					intent.putExtra("play_time", playListBean.play_time);
					startActivity(intent);
				}
			}
		});
		View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, collectRecycle, false);
		((ImageView) emptyView.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_collect);
		((TextView) emptyView.findViewById(R.id.tv_data_empty_title)).setText("空空如也，快去发现精彩");
		adapter.setEmptyView(emptyView);
		// Hidden until the first response arrives, so the empty placeholder does not flash during
		// the initial load.
		adapter.getEmptyView().setVisibility(View.GONE);
		collectRecycle.setAdapter(adapter);
	}
	
	/**
	 * 删除浏览记录
	 */
	private void deleteHistory(String programId, final int position) {
		loadingDialog.show();
		
		HttpParams params = ApiRequest.buildCommonParams();
		params.put("method", "delete_program");
		params.put("program_id", programId);
		ApiRequest.postRequest(this, "userPlayServlet", params, new JsonCallback<GeneralModel>() {
			@Override
			public void onSuccess(Response<GeneralModel> response) {
				
				// Removes by the position captured when the row was tapped, and only after the
				// server confirms.
				adapter.remove(position);
				AppUtils.showToast("删除成功");
				// Sets the is_refresh_person preference flag once a delete succeeds.
				PreferenceHelper.getInstance().put("is_refresh_person", true);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * 加载浏览记录
	 */
	private void loadHistory() {
		HttpParams params = ApiRequest.buildCommonParams();
		params.put("method", "get_program");
		ApiRequest.postRequest(this, "userPlayServlet", params, new JsonCallback<BrowsingHistoryModel>() {
			@Override
			public void onSuccess(Response<BrowsingHistoryModel> response) {
				
				// The empty view is enabled on any successful response, even when the body turns
				// out to be null.
				if (adapter.getEmptyView().getVisibility() == View.GONE) {
					adapter.getEmptyView().setVisibility(View.VISIBLE);
				}
				
				BrowsingHistoryModel historyModel = response.body();
				if (historyModel == null) {
					return;
				}
				List<BrowsingHistoryModel.PlayListBean> playListBeans = historyModel.play_list;
				adapter.setNewData(playListBeans);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the spinner after success or error, whether the load was the initial one
				// or a pull.
				refreshLayout.setRefreshing(false);
			}
		});
	}
}
