/*
 * Renders one price option per row, with a label image, price line, optional description and
 * title, and styles the row as chosen or not from the item's isSelect flag. The isLoad flag is
 * stored on the item itself, so the label image request goes out only on the first bind of each
 * item.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.PriceBagModel;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<PriceBagModel.ProductListBean.PriceArrayBean, BaseViewHolder> {

    public OrderAdapter(@Nullable List<PriceBagModel.ProductListBean.PriceArrayBean> data) {
        super(R.layout.bs_adapter_order, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, PriceBagModel.ProductListBean.PriceArrayBean item) {
        bindPriceItem(holder, item);
    }

    protected void bindPriceItem(BaseViewHolder holder, PriceBagModel.ProductListBean.PriceArrayBean item) {
        if (!item.isLoad) {
            ImageView iv_label = holder.getView(R.id.iv_order_item_label);
            ImageLoader.loadImage(mContext, item.label, iv_label, 12);
            item.isLoad = true;
        }

        // Price, slash and duration are joined behind the escaped currency sign, so new_price 30
        // and time 90 read as that sign followed by "30/90天".
        holder.setText(R.id.tv_order_item_price, "\uffe5" + item.new_price + "/" + item.time + "天");
        if (TextUtils.isEmpty(item.description)) {
            holder.setVisible(R.id.tv_order_item_content, false);
        }else {
            holder.setVisible(R.id.tv_order_item_content, true);
            holder.setText(R.id.tv_order_item_content, item.description);
        }
        holder.setText(R.id.tv_order_item_title, item.name);

        View ll_order_item = holder.getView(R.id.ll_order_item);
        TextView tv_select_label_text = holder.getView(R.id.tv_select_label_text);
        tv_select_label_text.setVisibility(View.VISIBLE);

        // Both casts need the two views' backgrounds to be GradientDrawable shapes, and any other
        // drawable throws ClassCastException here.
        GradientDrawable textView = (GradientDrawable) tv_select_label_text.getBackground();
        GradientDrawable linearLayout = (GradientDrawable) ll_order_item.getBackground();
        // Selected rows get a 3px green card border and a green-filled label. Unselected rows get
        // a 1px white border and a white label with a gray outline. Both branches set every stroke
        // and fill, so no styling carries over between recycled rows.
        if (item.isSelect) {
            textView.setStroke(1, mContext.getResources().getColor(R.color.green));
            linearLayout.setStroke(3, mContext.getResources().getColor(R.color.green));
            textView.setColor(mContext.getResources().getColor(R.color.green));
            linearLayout.setColor(mContext.getResources().getColor(R.color.white));
        } else {
            textView.setStroke(1, mContext.getResources().getColor(R.color.gray));
            linearLayout.setStroke(1, mContext.getResources().getColor(R.color.white));
            textView.setColor(mContext.getResources().getColor(R.color.white));
            linearLayout.setColor(mContext.getResources().getColor(R.color.white));
        }
    }
}
