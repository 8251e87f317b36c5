/*
 * Binds author records to rows of a quick-adapter list that all use one layout. convert hands each
 * row to bindUserItem, which loads the portrait, shows the nickname run through
 * AppUtils.toHighlightHtml and passes the teacher flag and level to a shared status helper. It
 * also passes three label views with the column labels to another helper and hides the attention
 * view. The row's look therefore rests on those AppUtils helpers as much as on this class.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.AuthorInfoModel;

import java.util.List;

public class UserFragmentAdapter extends BaseQuickAdapter<AuthorInfoModel, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, AuthorInfoModel item) {
        bindUserItem(helper, item);
    }

    public UserFragmentAdapter(@Nullable List<AuthorInfoModel> data) {
        super(R.layout.bs_adapter_user, data);
    }

    protected void bindUserItem(BaseViewHolder helper, AuthorInfoModel item) {
        ImageView portrait = helper.getView(R.id.iv_person_include_portrait);
        ImageLoader.loadImage(mContext, item.head_portrait, portrait, 0);
        helper.setText(R.id.tv_person_include_name, AppUtils.toHighlightHtml(item.nike_name));
        View levelLayout = helper.getView(R.id.iv_include_level);
        TextView levelText = helper.getView(R.id.tv_include_level);
        View logo = helper.getView(R.id.iv_include_logo);
        // The teacher flag, level and three views all go to one helper, which decides what each of
        // them shows.
        AppUtils.bindStatusViews(item.is_teacher, levelLayout, levelText, item.level, logo);
        List<AuthorInfoModel.ColumnLabelsBean> labels = item.column_labels;
        // Three fixed label views are passed together with the whole label list; how many labels
        // get shown is left to the helper.
        AppUtils.showColumnLabels(mContext,
                helper.<TextView>getView(R.id.tv_person_include_one),
                helper.<TextView>getView(R.id.tv_person_include_two),
                helper.<TextView>getView(R.id.tv_person_include_three),
                labels);
        // The attention view in the shared row layout is hidden on every row of this list.
        helper.setVisible(R.id.include_person_include_attention, false);
    }
}
