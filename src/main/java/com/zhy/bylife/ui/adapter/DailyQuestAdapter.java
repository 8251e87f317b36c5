/*
 * Shows daily tasks: a title with progress, the point reward and an action button whose style
 * shows whether the task is done. A task counts as done when do_count has reached total_count.
 * Tapping the button of a done task shows a toast. For an unfinished task it sends the task's
 * type, content and extra field to the optional listener set by setListener.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.SafeClickListener;
import com.zhy.bylife.model.DailyQuestModel;
import com.zhy.bylife.util.AppUtils;

import java.util.List;

public class DailyQuestAdapter extends BaseQuickAdapter<DailyQuestModel.Bean, BaseViewHolder> {
    private MessageSink listener;

    public DailyQuestAdapter(@Nullable List<DailyQuestModel.Bean> data) {
        super(R.layout.bs_adapter_daily_quest, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final DailyQuestModel.Bean item) {
        // Example: name "Share", do_count 1, total_count 3 and point 5 give "Share(1/3)" and "+5".
        holder.setText(R.id.tv_daily_quest_item_title,item.name+"("+item.do_count+"/"+item.total_count+")");
        holder.setText(R.id.tv_daily_quest_item_number,"+"+item.point);
        TextView tv = holder.getView(R.id.tv_daily_quest_item_button);
        // Uses >=, so a do_count above total_count still counts as finished.
        if (item.do_count>=item.total_count) {
            updateButtonStyle(true, tv);
        }else{
            updateButtonStyle(false,tv);
        }
        tv.setOnClickListener(new SafeClickListener(){
            @Override
            public void onSafeClick(View v) {
                // The check is repeated at click time against the bound item, so the button's
                // behaviour follows the same rule as its style.
                if (item.do_count>=item.total_count){
                    AppUtils.showToast("\u8be5\u4efb\u52a1\u5df2\u7ecf\u5b8c\u6210");
                }else{
                    // Unlike the other adapters, the listener is optional here: with none set the
                    // tap does nothing. The message joins item_type, item_content and ext with
                    // semicolons.
                    if (listener!=null)
                    listener.send(item.item_type+";"+item.item_content+";"+item.ext);
                }
            }
        });
    }

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }

    /**
     * Sets both fill and stroke in each branch, gray for finished and green for pending, so a
     * recycled button always shows the state of its current task.
     */
    private void updateButtonStyle(boolean isFinish, TextView tv) {
        // mutate() gives this button its own drawable state, so rows do not share one colour.
        GradientDrawable gd = (GradientDrawable) tv.getBackground().mutate();
        if (isFinish) {
            gd.setColor(mContext.getResources().getColor(R.color.gray));
            gd.setStroke(1, mContext.getResources().getColor(R.color.gray));
            tv.setText("");
        } else {
            gd.setColor(mContext.getResources().getColor(R.color.green));
            gd.setStroke(1, mContext.getResources().getColor(R.color.green));
            tv.setText("");
        }
    }
}
