/*
 * Shows the user's system notices in a pull-to-refresh list and lets them be deleted in bulk.
 * onCreate builds the views and starts the first load; loadNotices posts get_notice to
 * userInfoServlet and replaces the adapter's data. The right-hand title text switches edit mode:
 * it shows the bottom bar, turns pull-to-refresh off and makes item taps flip each notice's
 * isDelete flag. Delete joins the flagged ids with commas, leaves edit mode through a synthetic
 * click, then posts delete_notice and reloads the list once the server confirms.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PushUtils;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.SystemMessageModel;
import com.zhy.bylife.ui.adapter.SystemMessageAdapter;

import java.util.List;

/**
 * 系统消息
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private SystemMessageAdapter adapter;
    /**
     * Select-all toggle state; each tap on tv_system_all flips it and writes it to every loaded
     * notice, and each successful load resets it to false, so the first tap after a reload selects
     * everything.
     */
    private boolean allSelected;
    /**
     * True while the bottom bar is shown; it is passed to the adapter through setEditMode, and
     * item taps change selection only while it is set.
     */
    private boolean editMode;
    private TextView manageText;
    private View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_system_setting);
        initViews();
        // Setting the spinner from code does not call the refresh listener, so the first load is
        // started explicitly on the next line and loadNotices' onFinish hides the spinner again.
        swipeRefresh.setRefreshing(true);
        loadNotices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.iv_title_back_include_right:
                // Each branch sets the views for the mode being entered, before editMode itself is
                // flipped below.
                if (editMode) {
                    bottomBar.setVisibility(View.GONE);
                    manageText.setText("管理");
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                    bottomBar.setVisibility(View.VISIBLE);
                    manageText.setText("取消");
                }
                editMode = !editMode;
                adapter.setEditMode(editMode);
                break;
            case R.id.tv_system_all:
                allSelected = !allSelected;
                // Applies the new select-all state to every notice in the adapter, then redraws
                // the whole list.
                for (SystemMessageModel.NoticeListBean bean : (List<SystemMessageModel.NoticeListBean>) adapter.getData()) {
                    bean.isDelete = allSelected;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_system_delete:
                List<SystemMessageModel.NoticeListBean> data = adapter.getData();
                // Collects the ids of the flagged notices, for example ids 3 and 7 give "3,7," and
                // the trailing comma is cut below to send "3,7".
                String ids = "";
                for (SystemMessageModel.NoticeListBean bean : data) {
                    if (bean.isDelete) {
                        ids += bean.id + ",";
                    }
                }
                // An empty string means nothing was flagged, so a toast is shown and the screen
                // stays in edit mode.
                if (TextUtils.isEmpty(ids)) {
                    AppUtils.showToast("请先选择");
                    return;
                }
                ids = ids.substring(0, ids.length() - 1);
                // Runs the editMode branch of onClick, which hides the bottom bar and turns
                // pull-to-refresh back on before the delete request starts.
                manageText.performClick();
                deleteNotices(ids);
                break;
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("系统消息");
        manageText = (TextView) findViewById(R.id.iv_title_back_include_right);
        manageText.setText("管理");
        manageText.setOnClickListener(this);
        findViewById(R.id.tv_system_all).setOnClickListener(this);
        findViewById(R.id.tv_system_delete).setOnClickListener(this);
        bottomBar = findViewById(R.id.ll_system);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_system_setting);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotices();
            }
        });
        RecyclerView listRecycler = (RecyclerView) findViewById(R.id.rv_system_setting);
        listRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; setNewData fills it after each successful load.
        adapter = new SystemMessageAdapter(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Outside edit mode a tap does nothing.
                if (editMode) {
                    SystemMessageModel.NoticeListBean data = (SystemMessageModel.NoticeListBean) adapter.getItem(position);
                    if (data != null) {
                        data.isDelete = !data.isDelete;
                        SystemSettingActivity.this.adapter.notifyItemChanged(position);
                    }
                }
            }
        });
        listRecycler.setAdapter(adapter);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, listRecycler, false);
        ((ImageView) emptyView.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_message);
        ((TextView) emptyView.findViewById(R.id.tv_data_empty_title)).setText("嘘，这里很安静");
        // The empty view stays hidden until the first successful response, so the placeholder does
        // not show while the first load is still running.
        adapter.setEmptyView(emptyView);
        adapter.getEmptyView().setVisibility(View.GONE);
    }

    private void loadNotices() {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "get_notice", new boolean[0]);
        ApiRequest.postRequest(this, "userInfoServlet", params, new JsonCallback<SystemMessageModel>() {

            @Override
            public void onSuccess(Response<SystemMessageModel> response) {
                if (adapter.getEmptyView().getVisibility() == View.GONE) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                // Calls PushUtils.updateRedDot with zero on every successful response, before the
                // body is checked.
                PushUtils.updateRedDot("x_t_x_x", 0L);
                SystemMessageModel data = response.body();
                if (data == null) {
                    return;
                }
                adapter.setNewData(data.notice_list);
                // The list has just been replaced, so the next select-all tap starts from the
                // unselected state.
                allSelected = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the spinner started by onCreate, by pull-to-refresh or by deleteNotices.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void deleteNotices(String ids) {
        // On success the spinner stays on until the reload in loadNotices finishes; on error it is
        // hidden below, because this callback has no onFinish.
        swipeRefresh.setRefreshing(true);
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "delete_notice", new boolean[0]);
        params.put("ids", ids, new boolean[0]);
        ApiRequest.postRequest(this, "userInfoServlet", params, new JsonCallback<GeneralModel>() {

            @Override
            public void onSuccess(Response<GeneralModel> response) {
                AppUtils.showToast("删除成功");
                loadNotices();
            }

            @Override
            public void onError(Response<GeneralModel> response) {
                super.onError(response);
                swipeRefresh.setRefreshing(false);
            }
        });
    }
}
