/*
 * Binds each CircleModel into a list row showing the author header, an evaluation icon, a column
 * label, the post text and media chosen by the post type, plus a button that removes the post. The
 * constructor's circleType picks what that button does: 1 clears the favorite and 2 deletes the
 * post through GatewayActions, and the row is dropped from the adapter once the reply allows it.
 * Progress messages go to the MessageSink given to setListener, so it must be set before any
 * button is tapped. Tapping the content block or the photo grid calls openDetail, which starts a
 * detail screen chosen by type. showContent decides how much text to show.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.GatewayActions;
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

public class CircleFragment2Adapter extends BaseQuickAdapter {

    /**
     * Receives "请求" as soon as the remove button is tapped, and "完成" when the gateway reply says
     * the request has ended.
     */
    private MessageSink listener;
    /**
     * Selects the button action: 1 clears the favorite and 2 deletes the post; with any other
     * value a tap only sends "请求". It is fixed for the adapter's lifetime because no setter
     * exists.
     */
    private int circleType;

    public CircleFragment2Adapter(@Nullable List<CircleModel> data, int circleType) {
        super(R.layout.bs_adapter_circle2, data);
        this.circleType = circleType;
    }

    /**
     * The base adapter is raw-typed, so each item arrives as Object and is cast here; an item that
     * is not a CircleModel throws ClassCastException.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object obj) {
        bindCircle(helper, (CircleModel) obj);
    }

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }

    /**
     * Fills every view and listener of one row; when author_info is null it returns before
     * touching anything.
     */
    protected void bindCircle(final BaseViewHolder holder, final CircleModel circle) {
        final AuthorInfoModel author_info = circle.author_info;
        if (author_info == null) {
            return;
        }

        // The listener is set again on every bind, so it captures this row's circle and holder and
        // not those of the item the view showed before.
        holder.getView(R.id.tv_circle2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent before the request is issued, whichever branch follows.
                listener.send("请求");
                if (circleType == 1) {
                    // false asks the gateway to clear the favorite; the reply "onFinish" reports
                    // completion, the reply "false" removes the row, and any other reply is
                    // ignored.
                    GatewayActions.setPostFavorite(mContext, circle.id, false, new MessageSink() {
                        @Override
                        public void send(String msg) {
                            if ("onFinish".equals(msg)) {
                                listener.send("完成");
                            }else if ("false".equals(msg)){
                                // getLayoutPosition counts header rows, so subtracting
                                // getHeaderLayoutCount gives the data index, read at reply time so
                                // earlier removals are already counted; with one header, layout
                                // position 4 is data item 3.
                                remove(holder.getLayoutPosition() - getHeaderLayoutCount());
                            }
                        }
                    });
                } else if (circleType == 2) {
                    // Only "onSuccess" removes the row; any other reply is passed on as "完成", so
                    // the success path sends no completion message from this callback.
                    GatewayActions.deletePost(mContext, circle.id, new MessageSink() {
                        @Override
                        public void send(String msg) {
                            if ("onSuccess".equals(msg)) {
                                remove(holder.getLayoutPosition() - getHeaderLayoutCount());
                            }else {
                                listener.send("完成");
                            }
                        }
                    });
                }
            }
        });


        // Tapping the content block opens the detail screen for this post's type.
        holder.getView(R.id.i_circle2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(circle);
            }
        });
        ImageView civPortrait = holder.getView(R.id.iv_person_include_portrait);
        ImageLoader.loadImage(mContext, author_info.head_portrait, civPortrait, 0);

        ImageView ivType = holder.getView(R.id.iv_circle_item_type);
        // Only the four codes below show an icon. Any other code hides it.
        ivType.setVisibility(View.GONE);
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
        // The three tag views are filled from the author's column_labels by AppUtils.
        AppUtils.showColumnLabels(mContext, tvTag1, tvTag2, tvTag3, column_labels);

        TextView attention = holder.getView(R.id.include_person_include_attention);
        // While hideAttention is true the follow button is GONE and none of the styling below
        // runs; otherwise it is styled from is_focus.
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
        // column_label shows "#无#"; the same string is also put in front of the body text in
        // showContent.
        String label = TextUtils.isEmpty(circle.column_label) ? "#无#" : "#" + AppUtils.stripHighlightTags(circle.column_label) + "#";
        holder.setText(R.id.tv_circle_label, label);

        MyTextView tvContent = holder.getView(R.id.tv_circle_item);
        // The introduction passes through AppUtils.cleanHtmlBreaks before it is measured and
        // shown.
        String content = AppUtils.cleanHtmlBreaks(circle.introduction);

        View tvHide = holder.getView(R.id.tv_circle_item_hide);
        TextView tvTitle = holder.getView(R.id.tv_circle_item_title);
        RecyclerView rvPhotoView = holder.getView(R.id.rv_circle_item);
        View llCover = holder.getView(R.id.fl_circle_item);
        View ivCoverIcon = holder.getView(R.id.iv_circle_item_video);
        ImageView ivCover = holder.getView(R.id.iv_circle_item);

        // These views are reused across rows, so all media views start hidden and only the branch
        // for this type shows its own. A type other than "1", "2" or "3" shows no media and no
        // text.
        rvPhotoView.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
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
                // Each content entry's url fills all three fields of its ImageModel.
                List<CircleModel.Content2> contentList = circle.content;
                ArrayList<ImageModel> photoList = new ArrayList<>();
                // A null content list throws here; the catch below swallows it, so the grid stays
                // hidden and the text is still shown after the try.
                int len = contentList.size();
                for (int i = 0; i < len; i++) {
                    CircleModel.Content2 content2 = contentList.get(i);
                    photoList.add(new ImageModel(content2.url, content2.url, content2.url));
                }
                // An empty list also leaves the grid hidden.
                if (photoList.size() > 0) {
                    PhotoGridHelper photoGridHelper = new PhotoGridHelper(rvPhotoView, false);
                    // Lifting a finger anywhere on the grid opens the post; returning false leaves
                    // the event to the RecyclerView so it still scrolls.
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
            // Runs outside the try, so the text is shown whether or not the grid was built.
            showContent(tvContent, tvHide, content, label, 5, false);
        } else if ("3".equals(circle.type)) {
            llCover.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(circle.title);
            ImageLoader.loadImage(mContext, circle.cover, ivCover, -1);
            showContent(tvContent, tvHide, content, label, 3, true);
        } else {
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
     * Estimates whether the text runs past maxLine lines by comparing its single-line pixel width
     * with maxLine full lines. Too long: the view is clamped to maxLine lines and tvHide is shown.
     * Fits and more is true: a coloured "...全文" tail is appended.
     */
    private void showContent(MyTextView tvContent, View tvHide,
                             String content, String label,
                             int maxLine, boolean more) {
        AppApplication app = AppApplication.getInstance();
        Resources resources = app.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Usable line width is the screen width minus the width_80 dimension; on a 1080 px screen
        // with a 200 px dimension that is 880 px, so five lines allow 4400 px and text measuring
        // 5000 px is clamped to five lines.
        int width = dm.widthPixels - resources.getDimensionPixelSize(R.dimen.width_80);
        int maxWidth = width * maxLine;
        // Measured on one line with the view's own paint, ignoring wrapping and line breaks, so it
        // is an estimate of the real line count.
        int useWidth = (int) tvContent.getPaint().measureText(content + label);
        // Reset first because the view is recycled, so text that fits never keeps the previous
        // row's tvHide.
        tvHide.setVisibility(View.GONE);
        // Cleared before appending, since append adds to whatever the recycled view still holds.
        tvContent.setText("");
        tvContent.append(label + content);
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
     * keep their state until they are rebound.
     */
    public void resetAttention() {
        hideAttention = true;
    }

    /**
     * Checked in every bindCircle call, starting as true.
     */
    private boolean hideAttention = true;
}
