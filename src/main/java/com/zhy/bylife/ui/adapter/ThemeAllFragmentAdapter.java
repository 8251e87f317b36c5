/*
 * A multi-type list for a theme's "all" page: type 1 rows hold a horizontal strip of micro
 * programs, and type 0 rows show one program as a course card. Call setMicroPrograms with the
 * strip data and the column id before the header row binds, because the strip reads those fields
 * at bind time. convert casts every item to ThemeModel.ProgramListBean, including the header item,
 * whose fields the header branch does not read.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.ThemeModel;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.widget.FlowLayout;

import java.util.List;

public class ThemeAllFragmentAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Null until setMicroPrograms runs. The header strip is built from whatever value this field
     * holds when the header binds.
     */
    private List<ThemeModel.MicroProgramListBean> microPrograms;
    private String columnId;

    public ThemeAllFragmentAdapter(List data) {
        super(data);
        // View type 0 maps to the course card layout and type 1 to the header strip layout. The
        // item type each data item reports selects between them.
        addItemType(0, R.layout.bs_adapter_course);
        addItemType(1, R.layout.bs_head_theme_all_adapter);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindProgramItem(helper, (ThemeModel.ProgramListBean) item);
    }

    public void setMicroPrograms(List<ThemeModel.MicroProgramListBean> microPrograms, String columnId) {
        // Only stores the values and does not notify the adapter, so a header already on screen
        // keeps its old strip until it is rebound.
        this.microPrograms = microPrograms;
        this.columnId = columnId;
    }

    protected void bindProgramItem(BaseViewHolder helper, final ThemeModel.ProgramListBean item) {
        if (helper.getItemViewType() == 1) {
            RecyclerView mRecyclerView = (RecyclerView) helper.getView(R.id.rv_theme_all_adapter_head);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,
                    false));
            // A new small adapter is created on each header bind, so the strip always reflects the
            // current microPrograms field.
            mRecyclerView.setHasFixedSize(true);
            ThemeAllFragmentSmallAdapter themeAllFragmentSmallAdapter = new ThemeAllFragmentSmallAdapter(microPrograms);
            mRecyclerView.setAdapter(themeAllFragmentSmallAdapter);

            themeAllFragmentSmallAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reads the clicked entry through getData().get(position). Opens
                    // ShowDetailActivity with program_id and the stored columnId.
                    ThemeModel.MicroProgramListBean microProgram = (ThemeModel.MicroProgramListBean) adapter.getData().get
                            (position);
                    Intent intent = new Intent(mContext, ShowDetailActivity.class);
                    intent.putExtra("program_id", microProgram.id);
                    intent.putExtra("column_id", columnId);
                    mContext.startActivity(intent);
                }
            });
        } else {
            ImageView imageView = (ImageView) helper.getView(R.id.iv_course_item_cover);
            ImageLoader.loadImage(mContext, item.image_web, imageView, -1);
            View type = helper.getView(R.id.iv_course_item_type);
            // Only the type string "0" hides the type badge. Null or any other value shows it, and
            // both paths set visibility so recycled rows reset.
            if ("0".equals(item.type)) {
                type.setVisibility(View.GONE);
            } else {
                type.setVisibility(View.VISIBLE);
            }
            ((TextView) helper.getView(R.id.tv_course_item_title)).setText(item.name);
            ((TextView) helper.getView(R.id.tv_course_item_content)).setText(item.description);
            FlowLayout star = (FlowLayout) helper.getView(R.id.fl_course_item_star);
            // The star row is driven by FlowLayout.setScore with item.star, and the visit count
            // below is formatted by AppUtils.formatCountWithUnit.
            star.setScore(item.star);
            ((TextView) helper.getView(R.id.tv_course_item_number)).setText(AppUtils
                    .formatCountWithUnit(item.total_visit));
        }
    }

}
