/*
 * Binds one user per row in a friend list, showing the portrait from head_portrait, the nike_name
 * text and a set of status views. AppUtils.bindStatusViews receives is_teacher, level and the
 * level, user and logo views, and sets those views itself.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.CommonInterestModel;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class FindFriendAdapter extends BaseQuickAdapter<CommonInterestModel.CommonInterestBean.RowBean, BaseViewHolder> {

    public FindFriendAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_find_friend, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CommonInterestModel.CommonInterestBean.RowBean rowBean) {
        bindFriendItem(baseViewHolder, rowBean);
    }

    protected void bindFriendItem(BaseViewHolder baseViewHolder, CommonInterestModel.CommonInterestBean.RowBean rowBean) {
        ImageView ivFriendItem = baseViewHolder.getView(R.id.iv_find_friend_item); //头像图片
        ImageLoader.loadImage(mContext, rowBean.head_portrait, ivFriendItem, 0);

        baseViewHolder.setText(R.id.tv_find_friend_item, rowBean.nike_name);

        View ivUser = baseViewHolder.getView(R.id.iv_include_level);
        View ivLogo = baseViewHolder.getView(R.id.iv_include_logo);
        // Despite its name, this is a TextView. It is passed where bindStatusViews expects the
        // level text.
        TextView ivLevel = baseViewHolder.getView(R.id.tv_include_level);
        AppUtils.bindStatusViews(rowBean.is_teacher, ivUser, ivLevel, rowBean.level, ivLogo);
    }
}
