/*
 * Binds CircleModel items into rows of a draggable list, each showing the author header, an
 * evaluation icon, a column label, and the text and media chosen by the post type. Highlight
 * markup in the article title and the body text is rendered through AppUtils.toHighlightHtml,
 * while the label has its tags stripped. A row click, registered once in the constructor, and a
 * finger lift on the photo grid both reach openDetail, which starts the video, post or article
 * screen for the item's type. showContent decides how many lines to show and whether to add the
 * tvHide marker or a "...全文" tail.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.model.ImageModel;
import com.zhy.bylife.ui.activity.CircleArticleActivity;
import com.zhy.bylife.ui.activity.CirclePostActivity;
import com.zhy.bylife.ui.activity.CircleVideoActivity;
import com.zhy.bylife.ui.widget.MyTextView;
import com.zhy.bylife.ui.widget.PhotoGridHelper;

import java.util.ArrayList;
import java.util.List;

public class CircleFragmentAdapter extends BaseItemDraggableAdapter {

    private MessageSink listener;

    /**
     * The row click is registered once here, not per bind, and looks the item up by position at
     * click time; openDetail ignores a null item.
     */
    public CircleFragmentAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_circle, data);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CircleModel circle = (CircleModel) adapter.getItem(position);
                openDetail(circle);
            }
        });
    }

    /**
     * The base adapter is raw-typed, so each item arrives as Object and is cast; an item that is
     * not a CircleModel throws ClassCastException.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object obj) {
        bindCircle(helper, (CircleModel) obj);
    }

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }

    /**
     * Fills one recycled row; when author_info is null it returns before any view is set.
     */
    protected void bindCircle(BaseViewHolder holder, final CircleModel circle) {
        AuthorInfoModel author_info = circle.author_info;
        if (author_info == null) {
            return;
        }
        ImageView civPortrait = holder.getView(R.id.iv_person_include_portrait);
        ImageLoader.loadImage(mContext, author_info.head_portrait, civPortrait, 0);

        ImageView ivType = holder.getView(R.id.iv_circle_item_type);
        // An empty or null evaluate_type hides the icon in the else branch; a non-empty one shows
        // it only for the four codes listed, and the default case hides it again.
        if (!TextUtils.isEmpty(circle.evaluate_type)) {
            ivType.setVisibility(View.VISIBLE);
            switch (circle.evaluate_type) {
                case "3":
                    ivType.setImageResource(R.drawable.bs_evaluate_type3);
                    break;
                case "6":
                    ivType.setImageResource(R.drawable.bs_evaluate_type1);
                    break;
                case "9":
                    ivType.setImageResource(R.drawable.bs_evaluate_type2);
                    break;
                case "12":
                    ivType.setImageResource(R.drawable.bs_evaluate_type4);
                    break;
                default:
                    ivType.setVisibility(View.GONE);
                    break;
            }
        } else {
            ivType.setVisibility(View.GONE);
        }

        holder.setText(R.id.tv_person_include_name, author_info.nike_name);
        View ivStatus = holder.getView(R.id.iv_include_level);
        TextView tvStatus = holder.getView(R.id.tv_include_level);
        View ivLogo = holder.getView(R.id.iv_include_logo);

        // Passes the author's teacher flag and level so AppUtils sets the status icon, level text
        // and logo together.
        AppUtils.bindStatusViews(circle.author_info.is_teacher, ivStatus, tvStatus, circle.author_info.level, ivLogo);


        List<AuthorInfoModel.ColumnLabelsBean> column_labels = circle.author_info.column_labels;
        TextView tvTag1 = holder.getView(R.id.tv_person_include_one);
        TextView tvTag2 = holder.getView(R.id.tv_person_include_two);
        TextView tvTag3 = holder.getView(R.id.tv_person_include_three);
        AppUtils.showColumnLabels(mContext, tvTag1, tvTag2, tvTag3, column_labels);

        TextView attention = holder.getView(R.id.include_person_include_attention);
        // While hideAttention is true the follow button is GONE and its styling is skipped;
        // otherwise it is styled from is_focus.
        if (hideAttention) {
            attention.setVisibility(View.GONE);
        } else {
            // The cast requires the button background to be a GradientDrawable; any other drawable
            // throws ClassCastException.
            GradientDrawable background = (GradientDrawable) attention.getBackground();
            // is_focus "1" gives the filled green "取消关注" style; any other value, null included,
            // gives the white outlined "+关注" style.
            if ("1".equals(author_info.is_focus)) {
                background.setColor(mContext.getResources().getColor(R.color.green));
                background.setStroke(1, mContext.getResources().getColor(R.color.green));
                attention.setTextColor(mContext.getResources().getColor(R.color.white));
                attention.setText("取消关注");
            } else {
                background.setColor(mContext.getResources().getColor(R.color.white));
                background.setStroke(1, mContext.getResources().getColor(R.color.green));
                attention.setTextColor(mContext.getResources().getColor(R.color.green));
                attention.setText("+关注");
            }
        }

        // The label is wrapped in # marks after AppUtils.stripHighlightTags, and an empty or null
        // column_label shows "#无#"; showContent also puts it in front of the body text.
        String label = TextUtils.isEmpty(circle.column_label) ? "#无#" : "#" + AppUtils.stripHighlightTags(circle.column_label) + "#";
        holder.setText(R.id.tv_circle_label, label);

        MyTextView tvContent = holder.getView(R.id.tv_circle_item);
        String content = AppUtils.cleanHtmlBreaks(circle.introduction);

        View tvHide = holder.getView(R.id.tv_circle_item_hide);
        TextView tvTitle = holder.getView(R.id.tv_circle_item_title);
        // Hidden up front because the view is reused; only the type "3" branch shows the title
        // again.
        tvTitle.setVisibility(View.GONE);
        RecyclerView rvPhotoView = holder.getView(R.id.rv_circle_item);
        View llCover = holder.getView(R.id.fl_circle_item);
        View ivCoverIcon = holder.getView(R.id.iv_circle_item_video);
        ImageView ivCover = holder.getView(R.id.iv_circle_item);

        // All media views start hidden, and each type branch shows only its own.
        rvPhotoView.setVisibility(View.GONE);
        llCover.setVisibility(View.GONE);
        ivCoverIcon.setVisibility(View.GONE);
        // Type "1" shows the cover with the video icon over it and allows five lines of text.
        if ("1".equals(circle.type)) {
            llCover.setVisibility(View.VISIBLE);
            ivCoverIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(mContext, circle.cover, ivCover, -1);
            showContent(tvContent, tvHide, content, label, 5, false);
        } else if ("2".equals(circle.type)) {
            try {
                List<CircleModel.Content2> contentList = circle.content;
                ArrayList<ImageModel> photoList = new ArrayList<>();
                // A null content list throws here; the empty catch leaves the grid hidden and the
                // text is still shown after the try.
                int len = contentList.size();
                for (int i = 0; i < len; i++) {
                    CircleModel.Content2 content2 = contentList.get(i);
                    // Each content entry's url fills all three fields of its ImageModel.
                    photoList.add(new ImageModel(content2.url, content2.url, content2.url));
                }
                // An empty list also leaves the grid hidden.
                if (photoList.size() > 0) {
                    PhotoGridHelper photoGridHelper = new PhotoGridHelper(rvPhotoView, false);
                    // Lifting a finger anywhere on the grid opens the post; returning false lets
                    // the RecyclerView still handle the event, so it can scroll.
                    rvPhotoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                openDetail(circle);
                            }
                            return false;
                        }
                    });
                    photoGridHelper.setData(photoList);
                    rvPhotoView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }
            // Runs outside the try, so the text appears whether or not the grid was built.
            showContent(tvContent, tvHide, content, label, 5, false);
        } else if ("3".equals(circle.type)) {
            llCover.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            // The title goes through toHighlightHtml, so highlight markup in it is rendered and
            // not shown as raw tags.
            tvTitle.setText(AppUtils.toHighlightHtml(circle.title));
            ImageLoader.loadImage(mContext, circle.cover, ivCover, -1);
            // Three lines for articles, with more=true so text that fits gets a "...全文" tail.
            showContent(tvContent, tvHide, content, label, 3, true);
        } else {
            // A type other than "1", "2" or "3" shows no media, an empty text view and no tvHide.
            tvContent.setText("");
            tvHide.setVisibility(View.GONE);
        }
    }

    /**
     * Maps type "1", "2" and "3" to the video, post and article screens, passing the post id under
     * the extra key "id"; a null circle or any other type does nothing.
     */
    private void openDetail(CircleModel circle) {
        if (circle != null) {
            if ("1".equals(circle.type)) {
                Intent intent = new Intent(mContext, CircleVideoActivity.class);
                intent.putExtra("id", circle.id);
                mContext.startActivity(intent);
            } else if ("2".equals(circle.type)) {
                Intent intent = new Intent(mContext, CirclePostActivity.class);
                intent.putExtra("id", circle.id);
                mContext.startActivity(intent);
            } else if ("3".equals(circle.type)) {
                Intent intent = new Intent(mContext, CircleArticleActivity.class);
                intent.putExtra("id", circle.id);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Estimates whether the text runs past maxLine lines, then either clamps it and shows tvHide
     * or, when it fits and more is true, appends a coloured "...全文".
     */
    private void showContent(MyTextView tvContent, View tvHide,
                             String content, String label,
                             int maxLine, boolean more) {
        AppApplication app = AppApplication.getInstance();
        Resources resources = app.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Usable line width is the screen width minus the width_80 dimension; a 720 px screen with
        // a 160 px dimension gives 560 px per line, so three lines allow 1680 px.
        int width = dm.widthPixels - resources.getDimensionPixelSize(R.dimen.width_80);
        int maxWidth = width * maxLine;
        // Measures the raw content string, not the text toHighlightHtml renders, on a single line
        // that ignores wrapping.
        int useWidth = (int) tvContent.getPaint().measureText(content + label);

        // Reset first because the view is recycled, so text that fits never keeps the previous
        // row's tvHide.
        tvHide.setVisibility(View.GONE);
        tvContent.setText("");
        // The label is appended as plain text and the body as rendered highlight HTML; setText("")
        // above clears the recycled text first, since append adds to what is already there.
        tvContent.append(label);
        tvContent.append(AppUtils.toHighlightHtml(content));
        // Lifts any line limit left from the previous row before deciding on a new one.
        tvContent.setMaxLines(Integer.MAX_VALUE);
        if (useWidth > maxWidth) {
            tvContent.setMaxLines(maxLine);
            tvHide.setVisibility(View.VISIBLE);
        } else if (more) {
            // Reached only when the text fits; Html.fromHtml turns the font tag into the colour of
            // "全文".
            tvContent.append(Html.fromHtml(String.format("...<font color=\"%s\">%s", "#18C3CC", "全文")));
        }
    }

    /**
     * Sets hideAttention, which takes effect on the next bind of each row; rows already on screen
     * keep their state until rebound.
     */
    public void resetAttention() {
        hideAttention = true;
    }

    /**
     * Checked in every bindCircle call, starting as true.
     */
    private boolean hideAttention = true;
}
