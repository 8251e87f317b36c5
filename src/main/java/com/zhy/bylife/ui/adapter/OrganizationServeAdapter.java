/*
 * Lists plain strings and, when deletable is on, shows a button on each row that removes that
 * string from the adapter's own data list.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;

import java.util.List;

public class OrganizationServeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * This flag is read only while binding, so after setDeletable the rows change only once the
     * list is rebound, for instance by notifyDataSetChanged.
     */
    private boolean deletable;

    public OrganizationServeAdapter(@Nullable List<String> data) {
        super(R.layout.bs_adapter_organization_serve, data);
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        bindServeItem(holder, item);
    }

    protected void bindServeItem(final BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_organization_item, item);
        TextView include = holder.getView(R.id.include_organization_item);
        if (deletable) {
            GradientDrawable background = (GradientDrawable) include.getBackground();
            background.setColor(mContext.getResources().getColor(R.color.gray));
            background.setStroke(1, mContext.getResources().getColor(R.color.gray));
            include.setVisibility(View.VISIBLE);
            include.setText(R.string.error);
            include.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it gives the row's
                    // current place even after earlier rows were removed. The whole list is then
                    // redrawn.
                    getData().remove(holder.getLayoutPosition());
                    notifyDataSetChanged();
                }
            });
        }else {
            include.setVisibility(View.GONE);
        }
    }
}
