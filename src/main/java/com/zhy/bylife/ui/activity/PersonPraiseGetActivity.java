/*
 * Lists the praise the user has received, with the same paging scheme: refresh resets page to 0
 * and clears loadingMore, reaching the end of the list sets loadingMore, and both go through
 * loadData, which requests the next page of ten rows. The callback appends or replaces rows and
 * always clears the refresh spinner. Unlike the praise-given list, it sends the request without
 * checking the stored login flag. A successful refresh also updates a red-dot entry through
 * PushUtils.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.PushUtils;
import com.zhy.bylife.model.PersonPraiseModel;
import com.zhy.bylife.ui.adapter.PersonPraiseAdapter;

import java.util.List;

public class PersonPraiseGetActivity extends BaseActivity {

    /**
     * Chooses between appending and replacing in the response and gates the page rollback on
     * error; refresh sets it false, load-more true.
     */
    private boolean loadingMore;
    /**
     * Zero-based counter incremented before each request, so the first request and every refreshed
     * request send page 1.
     */
    private int page;

    private SwipeRefreshLayout refreshLayout;

    private PersonPraiseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_praise_get);
        initViews();
        refreshLayout.setRefreshing(true);
        loadData();
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView viewById = (TextView) findViewById(R.id.tv_title_back_include_middle);
        viewById.setText("");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_praise_get);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 here becomes page 1 in loadData, and the returned rows replace the list.
                page = 0;
                loadingMore = false;
                loadData();
            }
        });

        RecyclerView rv_person_praise_get = (RecyclerView) findViewById(R.id.rv_person_praise_get);
        rv_person_praise_get.setLayoutManager(new LinearLayoutManager(this));
        // Declares that adapter changes never resize the RecyclerView itself, letting it skip a
        // full relayout when rows are inserted.
        rv_person_praise_get.setHasFixedSize(true);

        adapter = new PersonPraiseAdapter(null, new ProgressDialogHelper(this),2);
        adapter.bindToRecyclerView(rv_person_praise_get);
        // Load-more stays off while the first page doesn't fill the screen, so binding doesn't
        // trigger a second request.
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                loadData();
            }
        }, rv_person_praise_get);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, rv_person_praise_get, false);
        ImageView iv_data_empty_cover = (ImageView) emptyView.findViewById(R.id.iv_data_empty_cover);
        iv_data_empty_cover.setImageResource(R.drawable.bs_empty_message);
        TextView tv_data_empty_title = (TextView) emptyView.findViewById(R.id.tv_data_empty_title);
        tv_data_empty_title.setText("嘘，这里很安静");
        adapter.setEmptyView(emptyView);
        // Hidden until a refresh succeeds with a result, so the placeholder doesn't show during
        // the first load.
        adapter.getEmptyView().setVisibility(View.GONE);
    }

    private void loadData() {
        // No login check comes before this, so the request is sent whatever the stored login
        // state.
        page += 1;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments", new boolean[0]);
        params.put("method", "receive_goods", new boolean[0]);
        params.put("page", page + "", new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<PersonPraiseModel>() {
            @Override
            public void onSuccess(Response<PersonPraiseModel> response) {
                PersonPraiseModel listModel = response.body();
                // A missing body or result_list ends paging during load-more; on a refresh nothing
                // changes, including the red-dot entry.
                if (listModel == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                PersonPraiseModel.ResultListBean resultInfo = listModel.result_list;
                if (resultInfo == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                List<PersonPraiseModel.ResultListBean.RowBean> rows = resultInfo.row;
                if (loadingMore) {
                    // Non-empty pages are appended and the footer re-armed; an empty or null page
                    // ends paging.
                    if (rows != null && rows.size() > 0) {
                        adapter.addData(rows);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    if (adapter.getEmptyView().getVisibility() == View.GONE) {
                        adapter.getEmptyView().setVisibility(View.VISIBLE);
                    }
                    // Runs only for a refresh whose response carried a result, before the rows are
                    // replaced, and never for load-more pages.
                    PushUtils.updateRedDot("s_d_d_z", 0L);
                    adapter.setNewData(rows);
                }
            }

            @Override
            public void onError(Response<PersonPraiseModel> response) {
                super.onError(response);
                if (loadingMore) {
                    // Rolls back a failed load-more, e.g. 4 to 3, so the retry offered by
                    // loadMoreFail asks for page 4 again.
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the spinner never stays on.
                refreshLayout.setRefreshing(false);
            }
        });
    }

}
