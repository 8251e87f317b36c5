/*
 * Runs the daily sign-in and six-card flip lottery in two popup windows shown over a parent view
 * group. signIn posts a sign request and opens the sign window; each face-down card calls
 * drawLottery with its position, 1 to 6. The lottery response opens the prize window. Closing it
 * re-shows the sign window in its signed state, which locks the cards, puts prize images on their
 * fronts and flips all six. Both responses overwrite one shared SignModel field that the windows
 * read. Each window is built lazily and dropped on dismiss, so it is rebuilt on its next show.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.SignModel;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for every clickable view in both windows, dispatching on view id.
 */
public class SignPopupController implements View.OnClickListener {
    private Context context;
    private ViewGroup parent;
    private ProgressDialogHelper progressHelper;
    /**
     * Holds the latest server response. signIn and drawLottery each overwrite it, and drawLottery
     * needs it non-null to read activity_id.
     */
    private SignModel signModell;

    /**
     * Only stores collaborators and the six card-back image URLs; no view is built until a sign
     * response arrives.
     */
    public SignPopupController(ProgressDialogHelper progressHelper, Context context, ViewGroup parent) {
        this.progressHelper = progressHelper;
        this.context = context;
        this.parent = parent;
        cover1Url = "http://static.signcards.example/html/fixed/phone/sign/6_1.png";
        cover2Url = "http://static.signcards.example/html/fixed/phone/sign/6_2.png";
        cover3Url = "http://static.signcards.example/html/fixed/phone/sign/6_3.png";
        cover4Url = "http://static.signcards.example/html/fixed/phone/sign/6_4.png";
        cover5Url = "http://static.signcards.example/html/fixed/phone/sign/6_5.png";
        cover6Url = "http://static.signcards.example/html/fixed/phone/sign/6_6.png";
    }

    @Override
    public void onClick(View v) {
        // Cover ids 1 to 6 become the lottery "position" values 1 to 6.
        switch (v.getId()) {
            case R.id.tv_sign_window_cancel:
                signWindow.dismiss();
                break;
            case R.id.fl_sign_window_cover1:
                drawLottery(1);
                break;
            case R.id.fl_sign_window_cover2:
                drawLottery(2);
                break;
            case R.id.fl_sign_window_cover3:
                drawLottery(3);
                break;
            case R.id.fl_sign_window_cover4:
                drawLottery(4);
                break;
            case R.id.fl_sign_window_cover5:
                drawLottery(5);
                break;
            case R.id.fl_sign_window_cover6:
                drawLottery(6);
                break;
            case R.id.tv_prize_window_over:
                prizeWindow.dismiss();
                break;
        }
    }

    private void createSignWindow() {
        // Inflated against parent without attaching, so parent only supplies layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.bs_window_sign, parent, false);
        signWindow = new BasePopupWindow(view);
        signWindow.applyTopMargin(view.findViewById(R.id.ll_sign_window), 0);
        // Dismissing sets the person-page refresh flag in preferences and asks the application to
        // refresh account entries. It also nulls the field, so the next showSignResult builds a
        // fresh window.
        signWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PreferenceHelper.getInstance().put("is_refresh_person", true);
                AppApplication.getInstance().refreshPersonAccountEntries();
                signWindow = null;
            }
        });

        //初始化中间部分
        final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_sign_window_outer);
        GradientDrawable orange = (GradientDrawable) ll.getBackground();
        orange.setStroke(1, context.getResources().getColor(R.color.green));
        orange.setColor(context.getResources().getColor(R.color.green));

        LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll_sign_window_inner);
        GradientDrawable grayRound = (GradientDrawable) ll2.getBackground();
        grayRound.setStroke(1, context.getResources().getColor(R.color.yellow1));
        grayRound.setColor(context.getResources().getColor(R.color.yellow1));

        TextView cancel = (TextView) view.findViewById(R.id.tv_sign_window_cancel);
        GradientDrawable gray2stroke = (GradientDrawable) cancel.getBackground();
        gray2stroke.setStroke(3, context.getResources().getColor(R.color.white));
        gray2stroke.setColor(context.getResources().getColor(R.color.transparent));
        cancel.setOnClickListener(this);

        signTitleText = (TextView) view.findViewById(R.id.tv_sign_window_title);
        signNumberText = (TextView) view.findViewById(R.id.tv_sign_window_number);
        cover1Frame = (FrameLayout) view.findViewById(R.id.fl_sign_window_cover1);
        cover1Frame.setOnClickListener(this);
        cover1Back = (ImageView) view.findViewById(R.id.iv_sign_window_back_cover1);
        cover1Front = (ImageView) view.findViewById(R.id.iv_sign_window_front_cover1);
        // Every card starts back-up with its front hidden. flipCover reads these visibilities to
        // pick its direction, so all six must start this way.
        cover1Back.setVisibility(View.VISIBLE);
        cover1Front.setVisibility(View.INVISIBLE);

        cover2Frame = (FrameLayout) view.findViewById(R.id.fl_sign_window_cover2);
        cover2Frame.setOnClickListener(this);
        cover2Back = (ImageView) view.findViewById(R.id.iv_sign_window_back_cover2);
        cover2Front = (ImageView) view.findViewById(R.id.iv_sign_window_front_cover2);
        cover2Back.setVisibility(View.VISIBLE);
        cover2Front.setVisibility(View.INVISIBLE);

        cover3Frame = (FrameLayout) view.findViewById(R.id.fl_sign_window_cover3);
        cover3Frame.setOnClickListener(this);
        cover3Back = (ImageView) view.findViewById(R.id.iv_sign_window_back_cover3);
        cover3Front = (ImageView) view.findViewById(R.id.iv_sign_window_front_cover3);
        cover3Back.setVisibility(View.VISIBLE);
        cover3Front.setVisibility(View.INVISIBLE);

        cover4Frame = (FrameLayout) view.findViewById(R.id.fl_sign_window_cover4);
        cover4Frame.setOnClickListener(this);
        cover4Back = (ImageView) view.findViewById(R.id.iv_sign_window_back_cover4);
        cover4Front = (ImageView) view.findViewById(R.id.iv_sign_window_front_cover4);
        cover4Back.setVisibility(View.VISIBLE);
        cover4Front.setVisibility(View.INVISIBLE);

        cover5Frame = (FrameLayout) view.findViewById(R.id.fl_sign_window_cover5);
        cover5Frame.setOnClickListener(this);
        cover5Back = (ImageView) view.findViewById(R.id.iv_sign_window_back_cover5);
        cover5Front = (ImageView) view.findViewById(R.id.iv_sign_window_front_cover5);
        cover5Back.setVisibility(View.VISIBLE);
        cover5Front.setVisibility(View.INVISIBLE);

        cover6Frame = (FrameLayout) view.findViewById(R.id.fl_sign_window_cover6);
        cover6Frame.setOnClickListener(this);
        cover6Back = (ImageView) view.findViewById(R.id.iv_sign_window_back_cover6);
        cover6Front = (ImageView) view.findViewById(R.id.iv_sign_window_front_cover6);
        cover6Back.setVisibility(View.VISIBLE);
        cover6Front.setVisibility(View.INVISIBLE);

        // Camera distance is set before any flip can run, and the back images start loading as
        // soon as the window is built.
        setCameraDistances();
        loadCoverImages();
    }

    /**
     * Loads the fixed back image onto each card; the fronts are filled later in applySignData from
     * the prize list.
     */
    private void loadCoverImages() {
        ImageLoader.loadImage(context, cover1Url, cover1Back, 12);
        ImageLoader.loadImage(context, cover2Url, cover2Back, 12);
        ImageLoader.loadImage(context, cover3Url, cover3Back, 12);
        ImageLoader.loadImage(context, cover4Url, cover4Back, 12);
        ImageLoader.loadImage(context, cover5Url, cover5Back, 12);
        ImageLoader.loadImage(context, cover6Url, cover6Back, 12);
    }

    /**
     * The cards are disabled before any data check, so a missing or incomplete model still leaves
     * them unclickable.
     */
    private void applySignData() {
        disableCoverClicks();// 禁止再次点击牌面
        if (signModell == null) {
            return;
        }
        List<SignModel.ActivityPrizeListBean> activityPrizeListBeen = signModell.activity_prize_list;
        SignModel.LuckyInfoBean luckyInfo = signModell.lucky_info;
        if (activityPrizeListBeen == null || luckyInfo == null) {
            return;
        }
        List<SignModel.ActivityPrizeListBean> sortedList = new ArrayList<>();
        // gift_positions is a comma list of gift ids giving each card's prize in order, with
        // spaces trimmed. sortedList is built only when the list has at least six entries and
        // there are at least six prizes. For each entry it takes the first prize whose gift_id
        // matches and skips entries with no match. For example, "3, 1, 5, 2, 6, 4" puts gift 3 on
        // card 1 and gift 4 on card 6.
        String gifts = signModell.gift_positions;
        String[] split = gifts.split(",");
        int size = activityPrizeListBeen.size();
        if (split.length > 5 && size > 5) {
            for (String s : split) {
                int tmp = AppUtils.parseIntSafe(s.trim());
                for (SignModel.ActivityPrizeListBean activityPrizeListBean : activityPrizeListBeen) {
                    if (activityPrizeListBean.gift_id == tmp) {
                        sortedList.add(activityPrizeListBean);
                        break;
                    }
                }
            }
        }
        // Fronts get images only when six or more prizes matched, and entries past the sixth are
        // ignored. With fewer matches the fronts keep whatever they showed before.
        if (sortedList.size() > 5) {
            ImageLoader.loadImage(context, sortedList.get(0).image, cover1Front, 12);
            ImageLoader.loadImage(context, sortedList.get(1).image, cover2Front, 12);
            ImageLoader.loadImage(context, sortedList.get(2).image, cover3Front, 12);
            ImageLoader.loadImage(context, sortedList.get(3).image, cover4Front, 12);
            ImageLoader.loadImage(context, sortedList.get(4).image, cover5Front, 12);
            ImageLoader.loadImage(context, sortedList.get(5).image, cover6Front, 12);
        }

        // All six cards are flipped whether or not their fronts received images.
        flipCover(cover1Frame, cover1Back, cover1Front, R.id.iv_sign_window_back_cover1, R.id.iv_sign_window_front_cover1);
        flipCover(cover2Frame, cover2Back, cover2Front, R.id.iv_sign_window_back_cover2, R.id.iv_sign_window_front_cover2);
        flipCover(cover3Frame, cover3Back, cover3Front, R.id.iv_sign_window_back_cover3, R.id.iv_sign_window_front_cover3);
        flipCover(cover4Frame, cover4Back, cover4Front, R.id.iv_sign_window_back_cover4, R.id.iv_sign_window_front_cover4);
        flipCover(cover5Frame, cover5Back, cover5Front, R.id.iv_sign_window_back_cover5, R.id.iv_sign_window_front_cover5);
        flipCover(cover6Frame, cover6Back, cover6Front, R.id.iv_sign_window_back_cover6, R.id.iv_sign_window_front_cover6);
    }

    private void setCameraDistances() {
        // Density times 10000, so 30000 at density 3.0. This scales the camera distance with the
        // screen, and a large distance keeps the rotation from looking distorted.
        float scale = context.getResources().getDisplayMetrics().density * 10000;
        cover1Frame.setCameraDistance(scale);
        cover2Frame.setCameraDistance(scale);
        cover3Frame.setCameraDistance(scale);
        cover4Frame.setCameraDistance(scale);
        cover5Frame.setCameraDistance(scale);
        cover6Frame.setCameraDistance(scale);
    }

    private void disableCoverClicks() {
        cover1Frame.setClickable(false);
        cover2Frame.setClickable(false);
        cover3Frame.setClickable(false);
        cover4Frame.setClickable(false);
        cover5Frame.setClickable(false);
        cover6Frame.setClickable(false);
    }

    // 背面可见时翻到正面，正面可见时翻回
    private void flipCover(View cover, View back, View front, int backId, int frontId) {
        // When neither face is visible no animation runs. Both branches build the same one-shot
        // animator on the cover frame with the back and front view ids and the same 1500 argument.
        // They differ only in the rotate target: -180.0f starting from the back, 0.0f starting
        // from the front.
        if (back.getVisibility() == View.VISIBLE) {
            FlipAnimator.FlipAnimatorBuilder flipAnimatorBuilder = new FlipAnimator.FlipAnimatorBuilder(cover);
            flipAnimatorBuilder.setViewIds(backId, frontId);
            flipAnimatorBuilder.setRotationType(2);
            flipAnimatorBuilder.setScale(1.0f);
            FlipAnimator flipAnimator = flipAnimatorBuilder.build();
            flipAnimator.setRepeat(false);
            flipAnimator.rotate(2, -180.0f, 1500);
        } else if (front.getVisibility() == View.VISIBLE) {

            FlipAnimator.FlipAnimatorBuilder flipAnimatorBuilder = new FlipAnimator.FlipAnimatorBuilder(cover);
            flipAnimatorBuilder.setViewIds(backId, frontId);
            flipAnimatorBuilder.setRotationType(2);
            flipAnimatorBuilder.setScale(1.0f);
            FlipAnimator flipAnimator = flipAnimatorBuilder.build();
            flipAnimator.setRepeat(false);
            flipAnimator.rotate(2, 0.0f, 1500);
        }
    }

    /**
     * In the signed state, applySignData locks and flips the cards, and the number label's
     * background is drawn with zero saturation. Otherwise any filter is cleared and the background
     * keeps its colours. The window is shown only if it is not already open, so a call while open
     * just updates its texts and cards.
     */
    private void showSignResult(boolean isSigned, String title, String button) {
        if (signWindow == null)
            createSignWindow();
        if (isSigned) {
            applySignData();
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.0f);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
            Drawable drawable = signNumberText.getBackground();
            drawable.setColorFilter(colorFilter);
        } else {
            Drawable drawable = signNumberText.getBackground();
            drawable.clearColorFilter();
        }
        signTitleText.setText(title);
        signNumberText.setText(button);
        if (!signWindow.isShowing())
            signWindow.showAfterLayout(parent);
    }

    private void showPrizeWindow(String giftName, String coverUrl, boolean isWin) {
        // Built once and reused until dismissed. Dismissal nulls the field and re-shows the sign
        // window as signed, using the message from the latest model, which by then is the lottery
        // response.
        if (prizeWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.bs_window_prize, parent, false);
            prizeWindow = new BasePopupWindow(view);
            prizeWindow.applyTopMargin(view.findViewById(R.id.fl_prize_window), 0);
            //设置消失监听
            prizeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prizeWindow = null;
                    showSignResult(true, signModell.lucky_info_message, "今日已翻牌");
                }
            });
            //设置中奖不中奖显示
            prizeImage = (ImageView) view.findViewById(R.id.iv_prize_window);
            prizeCoverImage = (ImageView) view.findViewById(R.id.iv_prize_window_cover);
            prizeOverText = (TextView) view.findViewById(R.id.tv_prize_window_over);
            prizeTitleText = (TextView) view.findViewById(R.id.iv_prize_window_title);
            GradientDrawable round = (GradientDrawable) prizeOverText.getBackground();
            round.setColor(context.getResources().getColor(R.color.green));
            round.setStroke(1, context.getResources().getColor(R.color.green));
            prizeOverText.setOnClickListener(this);
        }

        // The prize cover loads in both cases. A miss passes an empty gift name, which is set but
        // the title stays hidden.
        ImageLoader.loadImage(context, coverUrl, prizeCoverImage, -1);
        if (isWin) {
            prizeImage.setImageResource(R.drawable.bs_prize_yes);
            prizeTitleText.setVisibility(View.VISIBLE);
            prizeOverText.setText("收入囊中");
        } else {
            prizeImage.setImageResource(R.drawable.bs_prize_no);
            prizeTitleText.setVisibility(View.GONE);
            prizeOverText.setText("知道了");
        }
        prizeTitleText.setText(giftName);
        prizeWindow.showAfterLayout(parent);
    }

    /**
     * When not logged in, it opens the login screen and sends no request. Otherwise it clears the
     * "get_bean" flag, shows progress and posts the sign request. A response without lucky_info
     * shows the unsigned state; one with lucky_info shows the signed state with the prizes
     * revealed.
     */
    public void signIn(@Nullable final MessageSink listener) {
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            context.startActivity(new Intent(context, PersonLoginActivity.class));
            return;
        }
        PreferenceHelper.getInstance().put("get_bean", false);
        progressHelper.show();
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_sign", new boolean[0]);
        params.put("method", "add", new boolean[0]);
        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<SignModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<SignModel> response) {
                signModell = response.body();
                if (signModell == null)
                    return;
                if (signModell.lucky_info == null) {
                    showSignResult(false, signModell.lucky_info_message, "每天可翻牌一次");
                } else {
                    //如果已经翻了则显示奖品
                    showSignResult(true, signModell.lucky_info_message, "今日已翻牌");
                }
                // The optional listener hears "成功" only after a non-null response has been shown.
                if (listener != null)
                    listener.send("成功");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the progress dialog even when onSuccess returned early on a null body.
                progressHelper.dismiss();
            }
        });
    }

    // 将所翻的牌位置提交给服务器，根据返回结果显示中奖窗口
    private void drawLottery(final int position) {
        // Needs an earlier sign response for activity_id. Login is checked again before the
        // request, which sends use_point 0 and the card position.
        if (signModell == null) {
            AppUtils.showToast("活动数据异常,请重新签到");
            return;
        }
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            context.startActivity(new Intent(context, PersonLoginActivity.class));
            return;
        }
        progressHelper.show();
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "lottery", new boolean[0]);
        params.put("method", "lucky", new boolean[0]);
        params.put("activity_id", signModell.activity_id, new boolean[0]);
        params.put("use_point", 0, new boolean[0]);
        params.put("position", position, new boolean[0]);

        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<SignModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<SignModel> response) {
                // The lottery response replaces the model. Later applySignData calls and the prize
                // window's dismiss handler read its prize list, positions and message.
                signModell = response.body();
                if (signModell == null)
                    return;
                SignModel.LuckyInfoBean luckyInfoBean = signModell.lucky_info;
                if (luckyInfoBean == null)
                    return;
                // Only gift_type 1 with amount 0 counts as a miss and is shown with an empty name.
                // Any other combination, such as type 1 with amount 5, shows a win with the gift
                // name.
                if (luckyInfoBean.gift_type == 1 && luckyInfoBean.amount == 0) {
                    showPrizeWindow("", luckyInfoBean.image, false);
                } else {
                    showPrizeWindow(luckyInfoBean.name, luckyInfoBean.image, true);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressHelper.dismiss();
            }
        });
    }

    //翻牌相关
    private BasePopupWindow signWindow;
    /**
     * Both windows stay null until first shown and are set back to null on dismiss.
     */
    private BasePopupWindow prizeWindow;
    private TextView signTitleText;
    private TextView signNumberText;
    /**
     * Frames 1 to 6 match lottery positions 1 to 6 and the first six entries of the sorted prize
     * list.
     */
    private FrameLayout cover1Frame;
    private FrameLayout cover2Frame;
    private FrameLayout cover3Frame;
    private FrameLayout cover4Frame;
    private FrameLayout cover5Frame;
    private FrameLayout cover6Frame;
    /**
     * Card backs start visible and show the fixed cover URLs.
     */
    private ImageView cover1Back;
    private ImageView cover2Back;
    private ImageView cover3Back;
    private ImageView cover4Back;
    private ImageView cover5Back;
    private ImageView cover6Back;
    /**
     * Card fronts start hidden and receive the prize images in applySignData.
     */
    private ImageView cover1Front;
    private ImageView cover2Front;
    private ImageView cover3Front;
    private ImageView cover4Front;
    private ImageView cover5Front;
    private ImageView cover6Front;
    private ImageView prizeImage;
    private ImageView prizeCoverImage;
    private TextView prizeTitleText;
    private TextView prizeOverText;
    /**
     * Fixed card-back image URLs, assigned in the constructor.
     */
    private String cover1Url;
    private String cover2Url;
    private String cover3Url;
    private String cover4Url;
    private String cover5Url;
    private String cover6Url;
}
