/*
 * Draws one program thumbnail per row for the nested horizontal list in SpecialAdapter; the owning
 * adapter sets the click handling.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.SpecialModel;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class SpecialChildAdapter extends BaseQuickAdapter {

    public SpecialChildAdapter(@Nullable List<SpecialModel.ProgramThemeListBean.RowBean.ProgramListBean> data) {
        super(R.layout.bs_adapter_special_child, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // Items must be ProgramListBean entries from a theme's program_list; anything else fails
        // this cast.
        bindItem(holder, (SpecialModel.ProgramThemeListBean.RowBean.ProgramListBean) o);
    }

    protected void bindItem(BaseViewHolder holder, SpecialModel.ProgramThemeListBean.RowBean.ProgramListBean bean) {
        ImageView iv = holder.getView(R.id.iv_special_child_item);
        // Loads image_thumb with -1 as the final argument, as the other list covers here do.
        ImageLoader.loadImage(mContext, bean.image_thumb, iv, -1);
    }
}
