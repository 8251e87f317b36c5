/*
 * Binds each programme video to one list row, showing an ordinal, an optional tag label, a status
 * icon, the title and a formatted duration. A caller sets mode through setMode, and every bind
 * reads it, so rows pick up a new mode only once they are rebound.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.ProgrammeModel;
import com.zhy.bylife.util.AppUtils;

import java.util.List;

public class DetailFragmentAdapter extends BaseQuickAdapter<ProgrammeModel.ProgramBean.VideoListBean, BaseViewHolder> {

    /**
     * Picks the label in bindVideoItem. A value of 2 or 4 labels every row "免费", 0 or 3 labels
     * only the row at layout position 1 "预览", and any other value shows no label. It defaults to
     * 0.
     */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public DetailFragmentAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ProgrammeModel.ProgramBean.VideoListBean videoListBean) {
        bindVideoItem(baseViewHolder, videoListBean);
    }

    /**
     * 绑定节目列表视频项
     */
    protected void bindVideoItem(BaseViewHolder baseViewHolder, ProgrammeModel.ProgramBean.VideoListBean video) {
        // This is the holder's layout position, not the data index, so it also counts any header
        // views added to this adapter.
        int itemPosition = baseViewHolder.getLayoutPosition();

        TextView tvLabel = baseViewHolder.getView(R.id.include_detail_item_label);
        // The cast requires the label's background to be a GradientDrawable, or binding throws
        // ClassCastException. The fill and the 1px stroke get the same colour.
        GradientDrawable gradientDrawable = (GradientDrawable) tvLabel.getBackground();
        gradientDrawable.setColor(mContext.getResources().getColor(R.color.green1));
        gradientDrawable.setStroke(1, mContext.getResources().getColor(R.color.green1));
        // The label is hidden first because rows are recycled. Otherwise a label shown for an
        // earlier item would stay visible on a row whose mode shows none.
        tvLabel.setVisibility(View.GONE);

        if (mode == 2 || mode == 4) {
            tvLabel.setText("免费");
            tvLabel.setVisibility(View.VISIBLE);
        } else if (mode == 0 || mode == 3) {
            if (itemPosition == 1) {
                tvLabel.setText("预览");
                tvLabel.setVisibility(View.VISIBLE);
            }
        }

        // Concatenating with "" makes the text overload apply. A bare int would be read as a
        // string resource id.
        baseViewHolder.setText(R.id.tv_detail_item_ordinal, "" + itemPosition);

        ImageView imageView = baseViewHolder.getView(R.id.iv_detail_item_status);
        // A status other than 0, 1 or 2 sets no image, so the recycled view keeps its previous
        // icon.
        if (video.status == 0) {
            imageView.setImageResource(R.drawable.bs_video_status1);
        } else if (video.status == 1) {
            imageView.setImageResource(R.drawable.bs_annular);
        } else if (video.status == 2) {
            imageView.setImageResource(R.drawable.bs_video_status2);
        }

        baseViewHolder.setText(R.id.tv_detail_item_title, video.name);
        // Integer.parseInt throws NumberFormatException when time is null or not a whole number,
        // which aborts the bind.
        baseViewHolder.setText(R.id.tv_detail_item_time, AppUtils.formatSeconds(Integer.parseInt(video.time)));
    }
}
