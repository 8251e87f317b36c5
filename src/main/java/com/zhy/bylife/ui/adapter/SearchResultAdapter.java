/*
 * Lists search result strings in the single-text row layout, passing each one through
 * AppUtils.toHighlightHtml so that markup in the string shapes how the text is shown.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseQuickAdapter {

    public SearchResultAdapter(@Nullable ArrayList<String> data) {
        super(R.layout.bs_adapter_result, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // The constructor takes ArrayList<String>, so each item is cast back to String.
        bindItem(holder, (String) o);
    }

    protected void bindItem(BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_result_item, AppUtils.toHighlightHtml(item));
    }
}
