/*
 * Binds each article block to its layout by view type; any type other than 1 takes the image
 * branch and reads item.path.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.ui.activity.ImageActivity;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

/**
 * 文章正文(只读): 类型 1 文字段, 2 图片, 图片点击查看大图
 */
public class CircleContentAdapter extends BaseMultiItemQuickAdapter<CircleModel.Content2, BaseViewHolder> {

    public CircleContentAdapter(List<CircleModel.Content2> data) {
        super(data);
        addItemType(1, R.layout.bs_adapter_circle_content_text);
        addItemType(2, R.layout.bs_adapter_circle_content_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CircleModel.Content2 item) {
        // The item's type decides which field is read: desc for text paragraphs, path for images.
        if (helper.getItemViewType() == 1) {
            helper.setText(R.id.tv_circle_content_item, item.desc);
        } else {
            // A new listener is set on every bind so a recycled image row opens the path of the
            // item it now shows.
            ImageView image = helper.getView(R.id.iv_circle_content_item);
            ImageLoader.loadImage(mContext, item.path, image, -1);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageActivity.class);
                    intent.putExtra("path", item.path);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
