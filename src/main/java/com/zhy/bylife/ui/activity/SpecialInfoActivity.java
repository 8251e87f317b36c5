/*
 * Shows one theme's detail. The theme id from the launching intent is sent to the gateway, and the
 * returned model both fills the list of joined programmes and supplies the share button. The model
 * is kept in detail, so sharing and row taps read the latest successful response. Tapping a
 * programme opens ShowDetailActivity with its program id and the theme's column id, which makes
 * that page load by id instead of by scan.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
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
import com.umeng.socialize.UMShareAPI;
import com.zhy.bylife.R;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ShareUtils;
import com.zhy.bylife.model.SpecialInfoModel;
import com.zhy.bylife.ui.adapter.SpecialInfoAdapter;

/**
 * 专题详情
 */
public class SpecialInfoActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;

    private String themeId;
    /**
     * Replaced on every successful response, even by a null body. While it is null, the share
     * button only shows a toast.
     */
    private SpecialInfoModel detail;
    private SpecialInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_special_info);
        themeId = getIntent().getStringExtra("id");
        initViews();
        refreshLayout.setRefreshing(true);
        loadDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back2_include_left:
                finish();
                break;
            case R.id.iv_title_back2_include_right:
                if (detail == null) {
                    AppUtils.showToast("");
                    return;
                }
                // The shared link and metadata all come from the loaded theme, which is why
                // sharing is stopped above until a response has arrived.
                ShareUtils.openShare(this, null, "share_fresh_express", detail.id,
                        detail.name, detail.name, detail.rec_image,
                        "https://www.video-portal.example/pageServlet?url=share_program_theme&id=" + detail.id);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share SDK complete a share started by openShare.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //没有参数的UMENG解绑方法
        UMShareAPI.get(this).release();
    }

    private void initViews() {
        TextView middle = (TextView) findViewById(R.id.tv_title_back2_include_middle);
        middle.setText("");
        findViewById(R.id.iv_title_back2_include_left).setOnClickListener(this);
        ImageView ivShare = (ImageView) findViewById(R.id.iv_title_back2_include_right);
        ivShare.setImageDrawable(getResources().getDrawable(R.drawable.bs_share1));
        ivShare.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_special_info);
        // A refresh requests the whole detail again; this list has no paging.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_special_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new SpecialInfoAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SpecialInfoModel.JoinListBean join = (SpecialInfoModel.JoinListBean) adapter.getItem(position);
                if (join != null) {
                    Intent intent = new Intent(SpecialInfoActivity.this, ShowDetailActivity.class);
                    intent.putExtra("program_id", join.program_id);
                    // Rows come from detail.join_list, so this is the column id of the theme that
                    // produced the list. ShowDetailActivity uses it in preference to the
                    // programme's own column id.
                    intent.putExtra("column_id", detail.column_id);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadDetail() {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "program_theme");
        params.put("method", "get_program_theme_detail");
        params.put("id", themeId);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<SpecialInfoModel>() {
            @Override
            public void onSuccess(Response<SpecialInfoModel> response) {
                detail = response.body();
                // A null body leaves the list as it was, but detail is still set to null.
                if (detail == null)
                    return;
                adapter.setNewData(detail.join_list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
