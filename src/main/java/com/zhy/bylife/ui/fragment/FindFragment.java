/*
 * Builds the discovery tab: a city label from LocationManager and a pull-to-refresh list whose
 * header cover opens the first recommended item, followed by five fixed sections.
 * createContentView wires views and asks for location, and fetchData starts the first load with
 * the spinner on. loadRecommendList posts one request; on success it rebuilds recommendItems,
 * which the cover click reads, and replaces every section, while onFinish stops the spinner
 * whatever the outcome.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.FindModel;
import com.zhy.bylife.model.RecommendFindModel;
import com.zhy.bylife.ui.activity.CitySelectActivity;
import com.zhy.bylife.ui.adapter.FindFragmentAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseLazyFragment implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private FindFragmentAdapter findAdapter;

    private ImageView coverView;
    private TextView cityView;
    private View headView;

    /**
     * Each entry holds image, item_type, target id or link, and an image or null; it stays null
     * until a response carries a recommendation list.
     */
    private ArrayList<String[]> recommendItems;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_find, container, false);

        cityView = (TextView) view.findViewById(R.id.tv_find_fragment_city);
        cityView.setOnClickListener(this);
        // Shows the stored province at once; a successful location result refreshes it through
        // updateCity.
        cityView.setText(LocationManager.getInstance().getProvince());

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_find_fragment);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecommendList();
            }
        });

        RecyclerView rvFind = (RecyclerView) view.findViewById(R.id.rv_find_fragment);
        rvFind.setLayoutManager(new LinearLayoutManager(context));
        findAdapter = new FindFragmentAdapter(null);
        rvFind.setAdapter(findAdapter);

        // Inflated now but only added as a header once recommendations exist.
        headView = inflater.inflate(R.layout.bs_head_find, rvFind, false);

        coverView = (ImageView) headView.findViewById(R.id.iv_find_head_cover);
        coverView.setOnClickListener(this);

        LocationManager.getInstance().requestLocation(getActivity(), new MessageSink() {
            @Override
            public void send(String message) {
                // Only a "成功" result updates the city; other messages leave the label as is.
                if ("成功".equals(message)) {
                    updateCity();
                }
            }
        }, true);

        return view;
    }

    @Override
    protected void fetchData() {
        ImageView signalView = (ImageView) headView.findViewById(R.id.iv_find_head_signal);

        // Setting the spinner from code does not call onRefresh, so the load is started directly.
        // The spinner is cleared in the onFinish() override.
        refreshLayout.setRefreshing(true);
        loadRecommendList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_find_fragment_city:
            /* 点击切换所在城市 */
                startActivity(new Intent(context, CitySelectActivity.class));
                break;

            case R.id.iv_find_head_cover:
            /* 点击发现顶部图,跳转到对应页面 */
                if (recommendItems.size() > 0) {
                    String[] arr = recommendItems.get(0);
                    AppUtils.openTargetPage(context, arr[1], arr[2], arr[3]);
                }
                break;
        }
    }

    public void updateCity() {
        // Public so it can be called again after the city changes elsewhere.
        cityView.setText(LocationManager.getInstance().getProvince());
    }

    /**
     * 加载推荐列表, 列表第一项供顶图点击时跳转
     */
    private void loadRecommendList() {
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("page_type", "4", new boolean[0]);
        params.put("style", "2", new boolean[0]);

        ApiRequest.postRequest(context, "getRecommendProgramList", params, new JsonCallback<RecommendFindModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<RecommendFindModel> response) {
                RecommendFindModel model = response.body();
                if (model == null) {
                    return;
                }

                List<RecommendFindModel.RecProgramListBean> rpList = model.rec_program_list;
                // A missing list keeps the previous recommendItems and header untouched.
                if (rpList != null) {
                    recommendItems = new ArrayList<>();
                    for (RecommendFindModel.RecProgramListBean bean : rpList) {

                        // 按item_type决定跳转参数: 8和3使用recommend_link, 1和8带上图片
                        String[] data = new String[4];
                        data[0] = bean.image;
                        data[1] = bean.item_type;
                        data[2] = bean.item_id;

                        // Traces: type "1" keeps item_id and adds the image; "8" swaps in
                        // recommend_link and adds the image; "3" swaps in recommend_link with null
                        // extra; any other type keeps item_id with null extra.
                        if ("1".equals(data[1])) {
                            data[3] = bean.image;
                        } else if ("8".equals(data[1])) {
                            data[2] = bean.recommend_link;
                            data[3] = bean.image;
                        } else if ("3".equals(data[1])) {
                            data[2] = bean.recommend_link;
                        }

                        recommendItems.add(data);
                    }

                    int itemCount = recommendItems.size();
                    // 有推荐时显示顶图, 先移除以免重复添加
                    if (itemCount > 0) {
                        // Remove then add keeps exactly one header across refreshes; an empty list
                        // leaves an earlier header in place.
                        findAdapter.removeHeaderView(headView);
                        findAdapter.addHeaderView(headView);
                        ImageLoader.loadImage(context, recommendItems.get(0)[0], coverView, -1);
                    }
                }

                // Five sections are built in a fixed order, tagged with type strings 1, 2, 4, 5
                // and 3, each carrying only its own part of the response.
                List<FindModel> findModels = new ArrayList<>();
                FindModel nearbySection = new FindModel();
                nearbySection.type = "1";
                nearbySection.title = "发现附近";
                nearbySection.content = "找到附近的好场子";
                nearbySection.shop_column = model.shop_column;
                findModels.add(nearbySection);

                FindModel teacherSection = new FindModel();
                teacherSection.type = "2";
                teacherSection.title = "良师推荐";
                teacherSection.content = "找到各领域的好老师";
                teacherSection.teacher_list = model.teacher_list;
                findModels.add(teacherSection);

                FindModel posterSection = new FindModel();
                posterSection.type = "4";
                // The poster section has no title or subtitle, only the second recommendation
                // list.
                posterSection.list2 = model.rec_program_list2;
                findModels.add(posterSection);

                FindModel themeSection = new FindModel();
                themeSection.type = "5";
                themeSection.title = "专题推荐";
                themeSection.content = "找到大家都爱看的好内容";
                themeSection.program_theme_list = model.program_theme_list;
                findModels.add(themeSection);

                FindModel goodsSection = new FindModel();
                goodsSection.type = "3";
                goodsSection.title = "好物推荐";
                goodsSection.content = "找到大家都在用的好物";
                goodsSection.commodity_list = model.commodity_list;
                findModels.add(goodsSection);
                // Every successful refresh replaces all sections at once.
                findAdapter.setNewData(findModels);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the spinner set in fetchData or by the pull
                // gesture always stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }

}
