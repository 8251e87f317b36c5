/*
 * Lists related shops, each with a cover image, an optional label over the cover, a highlighted
 * name, a star rating, the address and the distance.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.OrganizationModel;
import com.zhy.bylife.ui.widget.FlowLayout;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class ShopRelatedAdapter extends BaseQuickAdapter {

    public ShopRelatedAdapter(@Nullable List<OrganizationModel.ShopDetailBean.ShopListBean> data) {
        super(R.layout.bs_adapter_shop_related, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindItem(holder, (OrganizationModel.ShopDetailBean.ShopListBean) o);
    }

    protected void bindItem(BaseViewHolder holder, OrganizationModel.ShopDetailBean.ShopListBean bean) {
        ImageView iv = holder.getView(R.id.iv_theme_list_item_cover);
        ImageLoader.loadImage(mContext, bean.image, iv, -1);
        // is_default_cover is compared as the string "true". In that case the label shows the shop
        // name with highlight tags stripped, while the title below renders the same name with
        // highlighting. Any other value, null included, hides the label, which also resets reused
        // rows.
        if ("true".equals(bean.is_default_cover)) {
            holder.setVisible(R.id.ll_theme_list_label, true);
            holder.setText(R.id.tv_theme_list_item_label, AppUtils.stripHighlightTags(bean.shop_name));
        } else {
            holder.setVisible(R.id.ll_theme_list_label, false);
        }
        holder.setText(R.id.tv_theme_list_item_title, AppUtils.toHighlightHtml(bean.shop_name));
        FlowLayout fl = holder.getView(R.id.fl_theme_list_item_star);
        // The star value is passed straight to FlowLayout.setStarRating.
        fl.setStarRating(bean.star);
        holder.setText(R.id.tv_theme_list_item_site, bean.address);
        holder.setText(R.id.tv_theme_list_item_distance, bean.geo_distance);
    }
}
