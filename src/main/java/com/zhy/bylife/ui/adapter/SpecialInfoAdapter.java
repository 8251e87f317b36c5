/*
 * Lists join entries for a special, showing each entry's ext_name as the title, its image as the
 * cover and its description below.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.SpecialInfoModel;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class SpecialInfoAdapter extends BaseQuickAdapter {

    public SpecialInfoAdapter(@Nullable List<SpecialInfoModel.JoinListBean> data) {
        super(R.layout.bs_adapter_special_info, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // The raw adapter passes items as Object; each must be a JoinListBean.
        bindItem(holder, (SpecialInfoModel.JoinListBean) o);
    }

    protected void bindItem(BaseViewHolder holder, SpecialInfoModel.JoinListBean bean) {
        holder.setText(R.id.tv_special_info_item_title, bean.ext_name);

        ImageView iv = holder.getView(R.id.iv_special_info_item_cover);
        ImageLoader.loadImage(mContext, bean.image, iv, -1);

        holder.setText(R.id.tv_special_info_item_content, bean.description);
    }
}
