/*
 * Lists program themes, each with a cover, a name and a horizontal nested list of program
 * thumbnails drawn by SpecialChildAdapter. Tapping a thumbnail opens ShowDetailActivity for that
 * program's id. The nested list is rebuilt on every bind, so a reused row shows only the current
 * theme's programs.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.SpecialModel;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class SpecialAdapter extends BaseQuickAdapter {

    public SpecialAdapter(@Nullable List<SpecialModel.ProgramThemeListBean.RowBean> data) {
        super(R.layout.bs_adapter_special, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindItem(holder, (SpecialModel.ProgramThemeListBean.RowBean) o);
    }

    protected void bindItem(BaseViewHolder holder, SpecialModel.ProgramThemeListBean.RowBean bean) {
        ImageView iv = holder.getView(R.id.iv_special_item_cover);
        ImageLoader.loadImage(mContext, bean.rec_image_web, iv, -1);
        holder.setText(R.id.tv_special_item_title, bean.name);

        RecyclerView rvChild = holder.getView(R.id.rv_special_item_child);
        // Each bind creates a new layout manager and child adapter, replacing whatever a reused
        // holder had.
        rvChild.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Fixed size tells the nested RecyclerView that its own size does not change with its
        // adapter's content.
        rvChild.setHasFixedSize(true);

        SpecialChildAdapter adapter = new SpecialChildAdapter(bean.program_list);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter here is the child adapter passed to the callback, which shadows the
                // outer one. getItem yields null for a position outside its data, and the next
                // line skips that case.
                SpecialModel.ProgramThemeListBean.RowBean.ProgramListBean item = (SpecialModel.ProgramThemeListBean.RowBean.ProgramListBean) adapter.getItem(position);
                if (item == null) return;

                Intent intent = new Intent(mContext, ShowDetailActivity.class);
                intent.putExtra("program_id", item.id);
                mContext.startActivity(intent);
            }
        });
        rvChild.setAdapter(adapter);
    }
}
