/*
 * Binds course-product rows with a cover, name and description, and adds the price only once
 * setShowPrice has been called.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.PersonCourseOrderModel;

import java.util.List;

public class PersonCourseOrderAdapter extends BaseQuickAdapter<PersonCourseOrderModel.ProductListBean, BaseViewHolder> {
    // 是否展示价格
    private boolean showPrice;

    public PersonCourseOrderAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_person_course_order, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonCourseOrderModel.ProductListBean productListBean) {
        bindItem(helper, productListBean);
    }

    public void setShowPrice() {
        this.showPrice = true;
    }

    protected void bindItem(final BaseViewHolder helper, final PersonCourseOrderModel.ProductListBean bean) {
        ImageView iv_cover = helper.getView(R.id.iv_person_course_order_item_cover);
        ImageLoader.loadImage(mContext, bean.image, iv_cover, -1);
        helper.setText(R.id.tv_person_course_order_item_title, bean.name);
        helper.setText(R.id.tv_person_course_order_item_content, bean.description.replaceAll("", "\n"));
        if (showPrice) {
            // The price string is parsed as a double, multiplied by 100 and rounded before
            // formatting. For example, "12.34" becomes 1234. A price that is not a number throws
            // NumberFormatException.
            double price = Double.parseDouble(bean.price) * 100;
            helper.setText(R.id.tv_person_course_order_item_money, AppUtils.formatCountWithUnit("" + Math.round(price)));
        }
    }
}
