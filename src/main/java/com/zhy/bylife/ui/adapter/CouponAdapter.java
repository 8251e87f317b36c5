/*
 * Shows the user's coupons: image, gift name, finish time and a status line. The state comes from
 * is_used and from comparing the parsed finish time with the current clock. Used or expired
 * coupons get a grey image and red status text; unused, unexpired ones show in colour with gray4
 * text.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.CouponModel;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class CouponAdapter extends BaseQuickAdapter<CouponModel.UserCardListBean, BaseViewHolder> {
    /**
     * Built once in the constructor and shared by every row. A saturation of 0 turns the cover
     * image into greyscale.
     */
    private final ColorMatrixColorFilter grayFilter;

    public CouponAdapter(@Nullable List<CouponModel.UserCardListBean> data) {
        super(R.layout.bs_adapter_coupon, data);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
         grayFilter = new ColorMatrixColorFilter(cm);
    }

    @Override
    protected void convert(BaseViewHolder holder, CouponModel.UserCardListBean item) {
        ImageView ivCover = holder.getView(R.id.iv_coupon_item_cover);
        ImageLoader.loadImage(mContext,item.image,ivCover,-1);
        holder.setText(R.id.tv_coupon_item_title,item.gift_name);
        // time_finish is shown as received, so the displayed text and the value parsed for the
        // expiry check come from the same field.
        holder.setText(R.id.tv_coupon_item_time,""+item.time_finish);
        TextView tvStatus = holder.getView(R.id.tv_coupon_item_status);
        if ("0".equals(item.is_used)){
            // AppUtils.parseDate gives milliseconds that are compared with
            // System.currentTimeMillis(); a finish time before now counts as expired, e.g.
            // yesterday's date greys the coupon.
            if (AppUtils.parseDate(item.time_finish)<System.currentTimeMillis()){
                ivCover.setColorFilter(grayFilter);
                tvStatus.setText("");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            }else{
                // The filter is cleared explicitly because a recycled ImageView may still carry
                // the grey filter from an expired or used coupon.
                ivCover.clearColorFilter();
                tvStatus.setText("");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.gray4));
            }
        }else {
            tvStatus.setText("");
            ivCover.setColorFilter(grayFilter);
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        }

    }

}
