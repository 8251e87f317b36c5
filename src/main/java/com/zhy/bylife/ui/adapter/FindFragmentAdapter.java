/*
 * Renders the discovery page as a vertical list of sections, each with a title, a content line, a
 * "more" view and a horizontal child list. The section's type string decides everything else:
 * which child adapter and data list are used, the grid shape and padding, where "more" and child
 * item clicks navigate, and whether "more" is visible. Each bind builds a fresh child adapter and
 * attaches it to the row's RecyclerView.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.FindModel;
import com.zhy.bylife.model.RecommendFindModel;
import com.zhy.bylife.ui.activity.NearbyListActivity;
import com.zhy.bylife.ui.activity.RecommendListActivity;
import com.zhy.bylife.ui.activity.SpecialActivity;
import com.zhy.bylife.ui.activity.SpecialInfoActivity;
import com.zhy.bylife.ui.activity.TeacherListActivity;
import com.zhy.bylife.ui.activity.ThemeListActivity;
import com.zhy.bylife.ui.activity.WebViewActivity;
import com.zhy.bylife.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindFragmentAdapter extends BaseQuickAdapter<FindModel, BaseViewHolder> {

    public FindFragmentAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_find, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, FindModel findModel) {
        bindFindItem(baseViewHolder, findModel);
    }

    protected void bindFindItem(BaseViewHolder baseViewHolder, FindModel findModel) {
        baseViewHolder.setText(R.id.tv_find_item_title, findModel.title);
        baseViewHolder.setText(R.id.tv_find_item_content, findModel.content);

        View viewMore = baseViewHolder.getView(R.id.ll_find_item);
        RecyclerView rvContent = baseViewHolder.getView(R.id.rv_find_item);
        // All child list setup is delegated so that one method decides layout, data and navigation
        // from findModel.type.
        setupChildList(viewMore, rvContent, findModel);
    }

    private void setupChildList(View viewMore, RecyclerView rvContent, FindModel findModel) {
        // Shown again on every bind because type "4" hides it and rows are recycled between
        // sections of different types.
        viewMore.setVisibility(View.VISIBLE);

        // This stays null for an unrecognised type. rvContent then keeps whatever layout manager,
        // padding and adapter its last binding gave it.
        BaseQuickAdapter childAdapter = null;
        // Comparing from the literal side means a null type matches no branch instead of throwing.
        if ("1".equals(findModel.type)) {
            viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, NearbyListActivity.class));
                }
            });
            // In a horizontal grid, a span count of 2 gives two rows that scroll sideways. Items
            // fill column by column, so positions 0 and 1 form the first column.
            rvContent.setLayoutManager(new GridLayoutManager(mContext, 2, LinearLayoutManager.HORIZONTAL, false));
            // Only left and right padding are set here. Other types also add bottom padding, so
            // each branch sets all four values itself.
            rvContent.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.width_20), 0,
                    mContext.getResources().getDimensionPixelSize(R.dimen.width_20), 0);
            //child adapter
            childAdapter = new FindNearbyAdapter(findModel.shop_column);
            childAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // getItem returns null for a position outside the data, and the check below
                    // skips navigation in that case.
                    RecommendFindModel.ShopColumnBean item = (RecommendFindModel.ShopColumnBean) adapter.getItem(position);
                    if (item != null) {
                        // The entry named "全部" opens the full nearby list. Every other entry opens
                        // ThemeListActivity with its name passed as the "name" extra.
                        if ("全部".equals(item.name)) {
                            mContext.startActivity(new Intent(mContext, NearbyListActivity.class));
                        } else {
                            Intent intent = new Intent(mContext, ThemeListActivity.class);
                            intent.putExtra("name", item.name);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });

        } else if ("2".equals(findModel.type)) {
            viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, TeacherListActivity.class));
                }
            });
            rvContent.setLayoutManager(new GridLayoutManager(mContext, 2, LinearLayoutManager.HORIZONTAL, false));
            rvContent.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.width_32), 0,
                    mContext.getResources().getDimensionPixelSize(R.dimen.width_32),
                    mContext.getResources().getDimensionPixelSize(R.dimen.height_20));
            //child adapter
            List<RecommendFindModel.TeacherListBean> list = findModel.teacher_list;
            // The reorder runs only for exactly six teachers; any other count keeps the server
            // order. Copying first leaves findModel.teacher_list untouched, so a later rebind
            // starts from the original order and does not swap twice. Example: [a,b,c,d,e,f]
            // becomes [a,d,c,b,e,f], then [a,d,b,c,e,f], then [a,d,b,e,c,f]. Filled column by
            // column into two rows, that shows a,b,c on the top row and d,e,f below, which is the
            // original order read across.
            if (list != null && list.size() == 6) {
                list = new ArrayList<>(list);
                //调换顺序
                Collections.swap(list, 1, 3);
                Collections.swap(list, 2, 3);
                Collections.swap(list, 3, 4);
            }
            childAdapter = new FindTeacherAdapter(list);
            childAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    RecommendFindModel.TeacherListBean item = (RecommendFindModel.TeacherListBean) adapter.getItem(position);
                    if (item != null) {
                        // Opens the teacher's page through AppUtils.openUserPage, with "1" and an
                        // empty string passed ahead of the teacher id.
                        AppUtils.openUserPage(mContext, "1", "",item.id);
                    }
                }
            });

        } else if ("3".equals(findModel.type)) {
            viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, RecommendListActivity.class));
                }
            });
            rvContent.setLayoutManager(new GridLayoutManager(mContext, 2, LinearLayoutManager.HORIZONTAL, false));
            rvContent.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.width_22), 0,
                    mContext.getResources().getDimensionPixelSize(R.dimen.width_22),
                    mContext.getResources().getDimensionPixelSize(R.dimen.height_4));
            //child adapter
            childAdapter = new FindRecommendAdapter(findModel.commodity_list);
            childAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    RecommendFindModel.CommodityListBean item = (RecommendFindModel.CommodityListBean) adapter.getItem(position);
                    if (item != null) {
                        // Commodity items carry a url and open it in WebViewActivity.
                        WebViewActivity.open(mContext, item.url);
                    }
                }
            });

        } else if ("4".equals(findModel.type)) { // 4=海报图
            // Poster sections have no "more" entry, so this view is hidden instead of given a
            // listener.
            viewMore.setVisibility(View.GONE);
            // Posters use a single-row linear list rather than the two-row grid of the other
            // types.
            rvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            //child adapter
            childAdapter = new FindPosterAdapter(findModel.list2);
            childAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    RecommendFindModel.RecProgramListBean2 item = (RecommendFindModel.RecProgramListBean2) adapter.getItem(position);
                    if (item != null) {
                        // The destination is chosen by AppUtils.openTargetPage from the item's
                        // type, link and ext2 values, not by this adapter.
                        AppUtils.openTargetPage(mContext, item.item_type, item.recommend_link, item.ext2);
                    }
                }
            });


        } else if ("5".equals(findModel.type)) { // 5=主题系列
            viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, SpecialActivity.class));
                }
            });
            rvContent.setLayoutManager(new GridLayoutManager(mContext, 2, LinearLayoutManager.HORIZONTAL, false));
            rvContent.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.width_22), 0,
                    mContext.getResources().getDimensionPixelSize(R.dimen.width_22),
                    mContext.getResources().getDimensionPixelSize(R.dimen.height_4));
            //child adapter
            childAdapter = new FindSpecialAdapter(findModel.program_theme_list);
            childAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    RecommendFindModel.ProgramThemeListBean item = (RecommendFindModel.ProgramThemeListBean) adapter.getItem(position);
                    if (item != null) {
                        Intent intent = new Intent(mContext, SpecialInfoActivity.class);
                        // SpecialInfoActivity receives the theme id as the "id" extra.
                        intent.putExtra("id", item.id);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        // The adapter is attached only when a type matched. A fresh child adapter is created on
        // each bind, so rebinding the row replaces its child list entirely.
        if (childAdapter != null) {
            rvContent.setAdapter(childAdapter);
        }
    }
}
