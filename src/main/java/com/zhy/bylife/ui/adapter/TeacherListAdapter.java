/*
 * Binds each teacher row and does all the work in bindTeacherItem after convert casts the item to
 * TeacherListBean.RowBean. A row shows a cover image loaded asynchronously, the name and label,
 * and the description after AppUtils.cleanHtmlBreaks. It also shows a block of up to three program
 * names, with a "more" view when there are more programs. The one piece of state a bind leaves
 * behind is the tag on the cover ImageView, which marks the bind a pending image load belongs to.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.TeacherListModel;

import java.util.List;

public class TeacherListAdapter extends BaseQuickAdapter {

    public TeacherListAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_teacher_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindTeacherItem(helper, (TeacherListModel.TeacherListBean.RowBean) item);
    }

    protected void bindTeacherItem(BaseViewHolder helper, TeacherListModel.TeacherListBean.RowBean item) {
        final ImageView imageView = (ImageView) helper.getView(R.id.iv_teacher_list_item_cover);
        // A fresh token is made per bind, because a recycled ImageView can be rebound before an
        // earlier Glide load finishes. Only the load whose token is still the view's tag may set
        // the image. Since the tokens are compared by reference, each token matches only its own
        // bind.
        final Object loadToken = new Object();
        imageView.setTag(R.id.iv_teacher_list_item_cover, loadToken);
        // The image goes to a SimpleTarget rather than straight into the view, which is why the
        // stale-result check in the callback is needed.
        ImageLoader.loadImageTarget(mContext, item.image, new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super
                    GlideDrawable> glideAnimation) {
                // Example: a row is bound for teacher A, then recycled for B. When A's image
                // arrives later, it finds B's token on the view and is dropped.
                if (imageView.getTag(R.id.iv_teacher_list_item_cover) != loadToken) {
                    return;
                }
                imageView.setImageDrawable(resource);
            }
        });
        ((TextView) helper.getView(R.id.tv_teacher_list_item_name)).setText(item.shop_name);
        ((TextView) helper.getView(R.id.tv_teacher_list_item_type)).setText(item.label);
        ((TextView) helper.getView(R.id.tv_teacher_list_item_intro)).setText(AppUtils
                .cleanHtmlBreaks(item.description));

        List<TeacherListModel.TeacherListBean.RowBean.ProgramListBean> programList = item.program_list;
        View video = helper.getView(R.id.ll_teacher_list_item_video);

        // A null or empty program list hides the whole program block. Otherwise the block is shown
        // and filled according to the list size.
        if (programList == null || programList.size() == 0) {
            video.setVisibility(View.GONE);
        } else {
            video.setVisibility(View.VISIBLE);
            // Slots are filled by count: 1 shows slot 1 only, 2 shows slots 1 and 2, 3 shows all
            // three, and 4 or more shows all three plus the more view. Each branch sets the
            // visibility of slot 2, slot 3 and the more view explicitly, because a recycled row
            // may carry another teacher's settings.
            int size = programList.size();
            if (size == 1) {
                View video1 = helper.getView(R.id.ll_teacher_list_item_video1);
                // The background must be a GradientDrawable or this cast throws. Fill and the
                // 1-pixel stroke both use gray_background, so the border matches the fill.
                GradientDrawable drawable1 = (GradientDrawable) video1.getBackground();
                drawable1.setColor(mContext.getResources().getColor(R.color.gray_background));
                drawable1.setStroke(1, mContext.getResources().getColor(R.color.gray_background));
                ((TextView) helper.getView(R.id.tv_teacher_list_item_video1)).setText(programList
                        .get(0).program_name);

                // With one program, slot 2, slot 3 and the more view are hidden.
                helper.setVisible(R.id.ll_teacher_list_item_video2, false);
                helper.setVisible(R.id.ll_teacher_list_item_video3, false);
                helper.setVisible(R.id.tv_teacher_list_item_more, false);

            } else if (size == 2) {
                View video1 = helper.getView(R.id.ll_teacher_list_item_video1);
                GradientDrawable drawable1 = (GradientDrawable) video1.getBackground();
                drawable1.setColor(mContext.getResources().getColor(R.color.gray_background));
                drawable1.setStroke(1, mContext.getResources().getColor(R.color.gray_background));
                ((TextView) helper.getView(R.id.tv_teacher_list_item_video1)).setText(programList
                        .get(0).program_name);

                View video2 = helper.getView(R.id.ll_teacher_list_item_video2);
                GradientDrawable drawable2 = (GradientDrawable) video2.getBackground();
                drawable2.setColor(mContext.getResources().getColor(R.color.gray_background));
                drawable2.setStroke(1, mContext.getResources().getColor(R.color.gray_background));
                ((TextView) helper.getView(R.id.tv_teacher_list_item_video2)).setText(programList
                        .get(1).program_name);

                // Slot 2 is shown explicitly, since an earlier bind of this view may have hidden
                // it.
                helper.setVisible(R.id.ll_teacher_list_item_video2, true);
                helper.setVisible(R.id.ll_teacher_list_item_video3, false);
                helper.setVisible(R.id.tv_teacher_list_item_more, false);

            } else if (size == 3) {
                View video1 = helper.getView(R.id.ll_teacher_list_item_video1);
                GradientDrawable drawable1 = (GradientDrawable) video1.getBackground();
                drawable1.setColor(mContext.getResources().getColor(R.color.gray_background));
                drawable1.setStroke(1, mContext.getResources().getColor(R.color.gray_background));
                ((TextView) helper.getView(R.id.tv_teacher_list_item_video1)).setText(programList
                        .get(0).program_name);

                View video2 = helper.getView(R.id.ll_teacher_list_item_video2);
                GradientDrawable drawable2 = (GradientDrawable) video2.getBackground();
                drawable2.setColor(mContext.getResources().getColor(R.color.gray_background));
                drawable2.setStroke(1, mContext.getResources().getColor(R.color.gray_background));
                ((TextView) helper.getView(R.id.tv_teacher_list_item_video2)).setText(programList
                        .get(1).program_name);

                View video3 = helper.getView(R.id.ll_teacher_list_item_video3);
                GradientDrawable drawable3 = (GradientDrawable) video3.getBackground();
                drawable3.setColor(mContext.getResources().getColor(R.color.gray_background));
                drawable3.setStroke(1, mContext.getResources().getColor(R.color.gray_background));
                ((TextView) helper.getView(R.id.tv_teacher_list_item_video3)).setText(programList
                        .get(2).program_name);

                helper.setVisible(R.id.ll_teacher_list_item_video2, true);
                helper.setVisible(R.id.ll_teacher_list_item_video3, true);
                helper.setVisible(R.id.tv_teacher_list_item_more, false);

            } else {
                // With four or more programs, only indices 0 to 2 are displayed and the more view
                // stands for the rest. For example, 5 programs show names 0, 1 and 2 plus more.
                View video1 = helper.getView(R.id.ll_teacher_list_item_video1);
                GradientDrawable drawable1 = (GradientDrawable) video1.getBackground();
                drawable1.setColor(mContext.getResources().getColor(R.color.gray_background));
                drawable1.setStroke(1, mContext.getResources().getColor(R.color.gray_background));
                ((TextView) helper.getView(R.id.tv_teacher_list_item_video1)).setText(programList
                        .get(0).program_name);

                View video2 = helper.getView(R.id.ll_teacher_list_item_video2);
                GradientDrawable drawable2 = (GradientDrawable) video2.getBackground();
                drawable2.setColor(mContext.getResources().getColor(R.color.gray_background));
                drawable2.setStroke(1, mContext.getResources().getColor(R.color.gray_background));
                ((TextView) helper.getView(R.id.tv_teacher_list_item_video2)).setText(programList
                        .get(1).program_name);

                View video3 = helper.getView(R.id.ll_teacher_list_item_video3);
                GradientDrawable drawable3 = (GradientDrawable) video3.getBackground();
                drawable3.setColor(mContext.getResources().getColor(R.color.gray_background));
                drawable3.setStroke(1, mContext.getResources().getColor(R.color.gray_background));
                ((TextView) helper.getView(R.id.tv_teacher_list_item_video3)).setText(programList
                        .get(2).program_name);

                helper.setVisible(R.id.ll_teacher_list_item_video2, true);
                helper.setVisible(R.id.ll_teacher_list_item_video3, true);
                // This is the only branch that makes the more view visible.
                helper.setVisible(R.id.tv_teacher_list_item_more, true);

            }
        }
    }


}
