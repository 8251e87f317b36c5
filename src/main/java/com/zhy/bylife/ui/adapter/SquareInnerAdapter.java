/*
 * Binds each child column in a square card's strip to a cover image and a name in
 * bs_adapter_square_inner. convert casts each item to ChildColumnBean and bindChildItem fills the
 * views.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.SquareModel;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class SquareInnerAdapter extends BaseQuickAdapter {


    public SquareInnerAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_square_inner, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindChildItem(helper, (SquareModel.ColumnListBean.ChildColumnBean) item);
    }

    protected void bindChildItem(BaseViewHolder helper, final SquareModel.ColumnListBean.ChildColumnBean item) {
        ImageView imageView = (ImageView) helper.getView(R.id.iv_square_inner_item_cover);
        // Loads item.image through ImageLoader with 0 as the last argument, where the theme
        // adapters pass -1.
        ImageLoader.loadImage(mContext, item.image, imageView, 0);
        ((TextView) helper.getView(R.id.tv_square_inner_item_name)).setText(item.name);
    }


}
