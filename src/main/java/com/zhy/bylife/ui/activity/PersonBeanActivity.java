/*
 * Shows the user's gold bean balance and a paged list of bean records. It also links to daily
 * tasks and to the conversion screen. The balance label is filled from cached user info, then
 * rewritten when the conversion screen returns. loadBeanRecords is the single entry for fetching
 * records. The refresh listener and the load-more listener first set page and isLoadMore, and that
 * shared state decides whether a response replaces or appends list data. Every click is handled
 * only for a logged-in user.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.PushUtils;
import com.zhy.bylife.model.BeanInfoModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.adapter.PersonBeanAdapter;

import java.util.List;

/**
 * 我的金豆
 */

public class PersonBeanActivity extends BaseActivity implements View.OnClickListener {
	
	private PersonBeanAdapter adapter;
	private TextView beansView;
	private SwipeRefreshLayout refreshLayout;
	private View messageLayout;
	
	/**
	 * Last page number requested. Refresh resets it to 0 and loadBeanRecords increments it before
	 * each request, so the first request asks for page 1.
	 */
	private int page;
	/**
	 * Tells loadBeanRecords how to apply its response: true appends to the list, false replaces
	 * it.
	 */
	private boolean isLoadMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_person_bean);
		
		initViews();
		initData();
	}
	
	@Override
	public void onClick(View v) {
		// Every click, including back, checks the stored login flag first; a logged-out user is
		// sent to login and this screen closes.
		if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
			
			startActivity(new Intent(this, PersonLoginActivity.class));
			finish();
			
			return;
		}
		
		switch (v.getId()) {
			case R.id.iv_title_back_include_left:
				finish();
				break;
			case R.id.tv_person_bean_get:
				startActivity(new Intent(this, DailyQuestActivity.class));
				break;
			case R.id.tv_person_bean_convert:
				Intent intent = new Intent(this, BeanConvertActivity.class);
				// Passes the balance currently shown in the label, parsed to an int, to the
				// conversion screen.
				intent.putExtra("beans", AppUtils.parseIntSafe(beansView.getText().toString()));
				// Request code 101 is matched in onActivityResult.
				startActivityForResult(intent, 101);
				break;
			case R.id.tv_person_bean_cancel:
				messageLayout.setVisibility(View.GONE);
				// Persisted, so initViews hides the banner on every later visit.
				PreferenceHelper.getInstance().put("is_bean_message_close", true);
				break;
			
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 from request 101 updates the label.
		if (requestCode == 101 && resultCode == 200) {
			int beans = AppUtils.parseIntSafe(beansView.getText().toString());
			// Takes the new balance from the beans extra, and keeps the value already shown if the
			// extra is absent.
			beans = data.getIntExtra("beans", beans);
			beansView.setText("" + beans);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		findViewById(R.id.v_top_view_include).setBackgroundColor(getResources().getColor(R.color.transparent));
		ImageView backImage = (ImageView) findViewById(R.id.iv_title_back_include_left);
		backImage.setImageResource(R.drawable.bs_back_white);
		backImage.setOnClickListener(this);
		
		TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
		titleView.setText("我的金豆");
		titleView.setTextColor(getResources().getColor(R.color.white));
		
		beansView = (TextView) findViewById(R.id.tv_person_bean_beans);
		findViewById(R.id.tv_person_bean_get).setOnClickListener(this);
		TextView convertView = (TextView) findViewById(R.id.tv_person_bean_convert);
		GradientDrawable gradientDrawable = (GradientDrawable) convertView.getBackground();
		gradientDrawable.setStroke(1, getResources().getColor(R.color.white1));
		gradientDrawable.setColor(getResources().getColor(R.color.white1));
		convertView.setOnClickListener(this);
		
		messageLayout = findViewById(R.id.ll_person_bean_message);
		// The cancel listener is attached only while the banner is shown.
		if ((boolean) PreferenceHelper.getInstance().get("is_bean_message_close", false)) {
			messageLayout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_person_bean_cancel).setOnClickListener(this);
		}
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_bean);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reset to 0 so the increment in loadBeanRecords requests page 1 and the response
				// replaces the list.
				page = 0;
				isLoadMore = false;
				loadBeanRecords();
			}
		});
		
		RecyclerView beansRecycle = (RecyclerView) findViewById(R.id.rv_person_bean);
		beansRecycle.setLayoutManager(new LinearLayoutManager(this));
		beansRecycle.setHasFixedSize(true);
		adapter = new PersonBeanAdapter(null);
		adapter.bindToRecyclerView(beansRecycle);
		adapter.disableLoadMoreIfNotFullPage();
		adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				// Marks this request as an append, so its result is added below the current rows.
				isLoadMore = true;
				loadBeanRecords();
			}
		}, beansRecycle);
	}
	
	/**
	 * 业务初始化
	 */
	private void initData() {
		UserInfoModel.UserInfoBean userInfoBean = AppUtils.getCurrentUserInfo().user_info;
		// The initial balance comes from cached user info, not the network; only the record list
		// is fetched here.
		beansView.setText(userInfoBean.available_points);
		
		refreshLayout.setRefreshing(true);
		loadBeanRecords();
	}
	
	/**
	 * 加载金豆记录
	 */
	private void loadBeanRecords() {
		// Incremented before the request is built: after a refresh page goes 0 to 1, then to 2 and
		// 3 on each load-more.
		page++;
		HttpParams params = ApiRequest.buildCommonParams();
		params.put("event", "search_user_point");
		params.put("method", "search");
		params.put("page", "" + page);
		params.put("page_size", "10");
		ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<BeanInfoModel>() {
			@Override
			public void onSuccess(Response<BeanInfoModel> response) {
				BeanInfoModel infoModel = response.body();
				// A null body ends paging during load-more; on a refresh the existing list is left
				// as it is.
				if (infoModel == null) {
					if (isLoadMore) {
						adapter.loadMoreEnd();
					}
					return;
				}
				List<BeanInfoModel.RowBean> infoBeans = infoModel.row;
				if (isLoadMore) {
					if (infoBeans != null && infoBeans.size() > 0) {
						adapter.addData(infoBeans);
						adapter.loadMoreComplete();
					} else {
						adapter.loadMoreEnd();
					}
				} else {
					// On a first load or refresh the j_f red dot is cleared and the page replaces
					// the list.
					PushUtils.updateRedDot("j_f", 0L);
					adapter.setNewData(infoBeans);
				}
			}
			
			@Override
			public void onError(Response<BeanInfoModel> response) {
				super.onError(response);
				if (isLoadMore) {
					// Rolls page back so the retry after loadMoreFail asks for the same page: page
					// 3 fails, page returns to 2, and the next request is page 3 again.
					page--;
					adapter.loadMoreFail();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or error and stops the spinner started by initData or by the
				// pull gesture.
				refreshLayout.setRefreshing(false);
			}
		});
	}
}
