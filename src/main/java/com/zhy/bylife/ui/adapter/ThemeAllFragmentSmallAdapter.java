/*
 * Binds each micro program in the theme header strip to a cover image and a description in
 * bs_adapter_small. convert casts each item to MicroProgramListBean.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.ThemeModel;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class ThemeAllFragmentSmallAdapter extends BaseQuickAdapter {


    public ThemeAllFragmentSmallAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_small, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMicroProgramItem(helper, (ThemeModel.MicroProgramListBean) item);
    }

    protected void bindMicroProgramItem(BaseViewHolder helper, ThemeModel.MicroProgramListBean item) {
        ImageView imageView = (ImageView) helper.getView(R.id.iv_small_item_cover);
        // Loads item.image_web with -1 as ImageLoader's last argument, the same call the course
        // cards make.
        ImageLoader.loadImage(mContext, item.image_web, imageView, -1);

        ((TextView) helper.getView(R.id.tv_small_item_content)).setText(item.description);

    }


}
