/*
 * Binds a user's course orders and reports two actions back to the owner through listener, as
 * strings joined with the separator "@!BSL@if!e!@". Delete is allowed only after one day has
 * passed since time_finish; otherwise a toast is shown instead. Renewal sends the item id and
 * type. Binding also sets the cover, the title, a type or price line, and an expiry line whose
 * text and color depend on status and the same one-day rule.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.SafeClickListener;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.CourseOrderModel;

import java.util.List;

public class PersonCourseAdapter extends BaseQuickAdapter<CourseOrderModel.OrderListBean, BaseViewHolder> {
    /**
     * Set by setListener. It must be set before the first tap, since both click handlers call it
     * without a check.
     */
    private MessageSink listener;

    public PersonCourseAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_person_course2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseOrderModel.OrderListBean item) {
        bindItem(helper, item);
    }

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }

    protected void bindItem(final BaseViewHolder helper, final CourseOrderModel.OrderListBean order) {
        helper.getView(R.id.tv_person_course2_item).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // One day in milliseconds (86,400,000) is added to the parsed finish time, and
                // delete is allowed only when that moment is earlier than now. For example, an
                // order that finished at midnight becomes deletable after midnight of the next
                // day.
                long finishTime = AppUtils.parseDate(order.time_finish) + 24 * 60 * 60 * 1000;
                if (finishTime < System.currentTimeMillis()) {
                    // The message holds three fields: "删除", the order id and the row's current
                    // layout position.
                    listener.send("删除@!BSL@if!e!@" + order.id +
                            "@!BSL@if!e!@" + helper.getLayoutPosition());
                } else {
                    AppUtils.showToast("");
                }
            }
        });
        helper.getView(R.id.i_person_course2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message holds "续订", the item id and the item type.
                listener.send("续订@!BSL@if!e!@" + order.item_id + "@!BSL@if!e!@" + order.item_type);
            }
        });

        ImageView iv_cover = helper.getView(R.id.iv_person_course_item_cover);
        ImageLoader.loadImage(mContext, order.image, iv_cover, -1);
        helper.setText(R.id.tv_person_course_item_title, order.content);
        if ("".equals(order.order_type)) {
            helper.setText(R.id.tv_person_course_item_type, "" + order.order_type_name + "");
        } else {
            if ("".equals(order.price)) {
                helper.setText(R.id.tv_person_course_item_type, "" + order.item_time + "");
            } else {
                helper.setText(R.id.tv_person_course_item_type, "" + order.price + "" + order.item_time + "");
            }
        }

        TextView tv_time = helper.getView(R.id.tv_person_course_item_time);
        // This is the same one-day cutoff as in the delete check, recomputed on each bind so the
        // expiry line follows the current clock.
        long finishTime = AppUtils.parseDate(order.time_finish) + 24 * 60 * 60 * 1000;
        if ("".equals(order.status)) {
            if (finishTime < System.currentTimeMillis()) {
                tv_time.setText("");
                tv_time.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                // Before the cutoff the raw time_finish string is shown in black4; past it the
                // line is drawn in red.
                tv_time.setText(order.time_finish);
                tv_time.setTextColor(mContext.getResources().getColor(R.color.black4));
            }
        } else {
            tv_time.setText("");
            tv_time.setTextColor(mContext.getResources().getColor(R.color.red));
        }
    }
}
