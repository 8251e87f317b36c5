/*
 * Builds the personal-center tab and keeps it in step with the signed-in account, its
 * certification status and the red-dot badges. createContentView inflates the layout, wires every
 * tap to onClick and registers the fragment in the app-wide listener list. fetchData then applies
 * cached badge counts, binds the cached user info and starts the certification query. onResume and
 * onVisible re-check preference-driven entries, which can trigger a fresh user-info load.
 * Certification progress is tracked in authState and the status label text, and the certification
 * tap branches on both.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.SafeClickListener;
import com.zhy.bylife.callback.UserInfoView;
import com.zhy.bylife.model.AuthenticateModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.activity.OrganizationEditActivity;
import com.zhy.bylife.ui.activity.PersonBeanActivity;
import com.zhy.bylife.ui.activity.PersonBrowseActivity;
import com.zhy.bylife.ui.activity.PersonCertificationPersonActivity;
import com.zhy.bylife.ui.activity.PersonCollectionActivity;
import com.zhy.bylife.ui.activity.PersonCommentGetActivity;
import com.zhy.bylife.ui.activity.PersonConversationListActivity;
import com.zhy.bylife.ui.activity.PersonCouponActivity;
import com.zhy.bylife.ui.activity.PersonCourseActivity;
import com.zhy.bylife.ui.activity.PersonCourseOrderActivity;
import com.zhy.bylife.ui.activity.PersonDynamicActivity;
import com.zhy.bylife.ui.activity.PersonFriendActivity;
import com.zhy.bylife.ui.activity.PersonInfoActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.PersonMemberActivity;
import com.zhy.bylife.ui.activity.PersonMessageActivity;
import com.zhy.bylife.ui.activity.PersonPraiseGetActivity;
import com.zhy.bylife.ui.activity.PersonServiceActivity;
import com.zhy.bylife.ui.activity.PersonSettingActivity;
import com.zhy.bylife.ui.activity.TeacherCenterActivity;
import com.zhy.bylife.ui.activity.TeacherVideoActivity;
import com.zhy.bylife.ui.widget.SignPopupController;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.PushUtils;

/**
 * 我的
 */
public class PersonFragment extends BaseLazyFragment implements View.OnClickListener {
    private ImageView portraitView;
    private TextView tipText;
    private TextView loginText;
    private View logoIcon;
    private View levelIcon;
    private TextView levelText;
    private TextView getText;
    private TextView beansText;
    private TextView browseText;
    private TextView collectionText;
    private TextView couponText;
    /**
     * Created at the end of createContentView and shared by the sign-in popup and loadUserInfo,
     * which shows it before a request and dismisses it in the showLoading callback.
     */
    private ProgressDialogHelper loadingHelper;
    private LinearLayout group;
    private TextView authLabelText;
    private TextView authStatusText;
    private TextView praiseCountText;
    private TextView commentCountText;
    private TextView privateCountText;
    /**
     * Created lazily on the first tap of the get-beans text and reused afterwards, so later taps
     * share one controller.
     */
    private SignPopupController popupMenu;
    /**
     * Set from the certification response's has_shop field ("1" means true); it decides whether an
     * under-review certification tap shows a wait toast or opens the organization editor.
     */
    private boolean hasShop;
    /**
     * Guards loadUserInfo against overlapping requests: cleared when a load starts and set again
     * only in the showLoading callback.
     */
    private boolean needRefresh = true;
    /**
     * Certification query state: -1 not yet queried, 0 request in flight, 1 answer received (or
     * the user already has a teacher role), 2 request failed or the user is logged out; values 0
     * and 1 block or allow the certification tap, and 2 lets it retry.
     */
    private int authState = -1;

    /**
     * These include views are badge and visibility holders toggled by refreshEntries and
     * refreshAccountEntries; the tappable rows are the separate ll_ ids wired in
     * createContentView.
     */
    private View settingEntry;      // 设置
    private View messageEntry;      // 消息
    private View couponEntry;       // 优惠卷
    private View beansEntry;        // 莱豆
    private View getEntry;          // 得莱豆
    private View memberEntry;       // 会员中心
    private View friendEntry;
    private View courseEntry;       // 课程
    /**
     * The group1 views belong to the regular-user layout and the group2 views to the enter_type
     * layout; bindUserInfo and showLoggedOut show one pair and hide the other.
     */
    private View teacherGroup2;
    private View personGroup2;
    private View teacherGroup1;
    private View personGroup1;
    private View liveEntry;
    private View friendEntry2;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        // The status-bar include gets a transparent background so the header behind it shows
        // through.
        View contentView = inflater.inflate(R.layout.bs_fragment_person, container, false);
        View statusBar = contentView.findViewById(R.id.v_top_view_include);
        statusBar.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        group = (LinearLayout) contentView.findViewById(R.id.ll_person_fragment_group);
        teacherGroup1 = contentView.findViewById(R.id.ll_teacher_fragment_lui1);
        personGroup1 = contentView.findViewById(R.id.ll_person_fragment_hui1);
        portraitView = (ImageView) contentView.findViewById(R.id.iv_person_fragment_portrait);
        tipText = (TextView) contentView.findViewById(R.id.tv_person_fragment_context);
        getText = (TextView) contentView.findViewById(R.id.tv_person_fragment_get);
        browseText = (TextView) contentView.findViewById(R.id.tv_person_fragment_browse);
        collectionText = (TextView) contentView.findViewById(R.id.tv_person_fragment_collection);
        couponText = (TextView) contentView.findViewById(R.id.tv_person_fragment_coupon);
        beansText = (TextView) contentView.findViewById(R.id.tv_person_fragment_beans);

        settingEntry = contentView.findViewById(R.id.include_person_fragment_setting);
        messageEntry = contentView.findViewById(R.id.include_person_fragment_message);
        couponEntry = contentView.findViewById(R.id.include_person_fragment_coupon);
        beansEntry = contentView.findViewById(R.id.include_person_fragment_beans);
        getEntry = contentView.findViewById(R.id.include_person_fragment_get);
        memberEntry = contentView.findViewById(R.id.include_person_fragment_member);
        friendEntry = contentView.findViewById(R.id.include_person_fragment_friend);
        courseEntry = contentView.findViewById(R.id.include_person_fragment_course);

        authLabelText = (TextView) contentView.findViewById(R.id.tv_person_fragment_certification);
        authStatusText = (TextView) contentView.findViewById(R.id.tv_person_fragment_tag);
        // The popup is built on first tap because it needs loadingHelper, which is only assigned
        // later in this method; by the time a tap arrives it is set.
        getText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (popupMenu == null) {
                    popupMenu = new SignPopupController(loadingHelper, context, group);
                }
                popupMenu.signIn(null);
            }
        });
        // All these rows route to onClick, which dispatches on the view id.
        contentView.findViewById(R.id.ll_person_fragment_browse).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_collection).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_coupon).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_beans).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_dynamic).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_friend).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_course).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_co).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_member).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_service).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_certification).setOnClickListener(this);
        portraitView.setOnClickListener(this);

        teacherGroup2 = contentView.findViewById(R.id.ll_teacher_fragment_lui2);
        personGroup2 = contentView.findViewById(R.id.ll_person_fragment_hui2);
        liveEntry = contentView.findViewById(R.id.include_person_fragment_live);
        friendEntry2 = contentView.findViewById(R.id.include_person_fragment_friend2);
        contentView.findViewById(R.id.ll_person_fragment_praise).setOnClickListener(this);
        praiseCountText = (TextView) contentView.findViewById(R.id.tv_person_fragment_praise);
        contentView.findViewById(R.id.ll_person_fragment_comment).setOnClickListener(this);
        commentCountText = (TextView) contentView.findViewById(R.id.tv_person_fragment_comment);
        contentView.findViewById(R.id.ll_person_fragment_private).setOnClickListener(this);
        privateCountText = (TextView) contentView.findViewById(R.id.tv_person_fragment_private);
        contentView.findViewById(R.id.ll_person_fragment_home).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_change).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_live).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_video).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_friend2).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_dynamic2).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_service2).setOnClickListener(this);

        View toolbar = contentView.findViewById(R.id.v_top_view_include);
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        loginText = (TextView) contentView.findViewById(R.id.tv_person_fragment_login);
        levelIcon = contentView.findViewById(R.id.iv_include_level);
        levelIcon.setVisibility(View.GONE);
        logoIcon = contentView.findViewById(R.id.iv_include_logo);
        levelText = (TextView) contentView.findViewById(R.id.tv_include_level);
        contentView.findViewById(R.id.iv_person_fragment_setting).setOnClickListener(this);
        contentView.findViewById(R.id.ll_person_fragment_message).setOnClickListener(this);
        loadingHelper = new ProgressDialogHelper(context);
        // Registers this fragment in the application's shared listener list; onDestroyView removes
        // it so the list stops referencing the fragment once its views are gone.
        AppApplication.getInstance().getListeners().add(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppApplication.getInstance().getListeners().remove(this);
    }

    @Override
    protected void fetchData() {
        // Badge visibility comes first, then the cached user info is bound without a network call,
        // and only then does the certification query run, since loadAuthenticate reads the same
        // cached user info to decide whether a request is needed.
        refreshEntries();
        UserInfoModel userInfoModel = AppUtils.getCurrentUserInfo();
        bindUserInfo(userInfoModel);
        loadAuthenticate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshAccountEntries returns early unless the fragment is resumed and visible to the
        // user, so both this and onVisible call it; whichever event comes last does the work.
        refreshAccountEntries();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        refreshAccountEntries();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is used when launching settings or login; a 200 result from either
        // reloads the certification status so it matches the account now signed in.
        if (requestCode == 100 && resultCode == 200) {
            loadAuthenticate();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Read fresh from preferences on every tap (default false), so a login completed elsewhere
        // takes effect without rebinding the view.
        boolean isLogon = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
        switch (viewId) {
            // Entries below that need an account send logged-out users to the login screen
            // instead; the rest open their screen regardless of login state.
            case R.id.iv_person_fragment_setting:
                startActivityForResult(new Intent(context, PersonSettingActivity.class), 100);
                break;
            case R.id.ll_person_fragment_message:
                startActivity(new Intent(context, PersonMessageActivity.class));
                break;
            case R.id.iv_person_fragment_portrait:
                if (isLogon) {
                    startActivity(new Intent(context, PersonInfoActivity.class));
                } else {
                    startActivityForResult(new Intent(context, PersonLoginActivity.class), 100);
                }
                break;
            case R.id.ll_person_fragment_browse:
                startActivity(new Intent(context, PersonBrowseActivity.class));
                break;
            case R.id.ll_person_fragment_collection:
                startActivity(new Intent(context, PersonCollectionActivity.class));
                break;
            case R.id.ll_person_fragment_beans:
                if (isLogon) {
                    startActivity(new Intent(context, PersonBeanActivity.class));
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_fragment_coupon:
                startActivity(new Intent(context, PersonCouponActivity.class));
                break;
            case R.id.ll_person_fragment_dynamic:
                if (isLogon) {
                    startActivity(new Intent(context, PersonDynamicActivity.class));
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_fragment_dynamic2:
                if (isLogon) {
                    startActivity(new Intent(context, PersonDynamicActivity.class));
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_fragment_friend:
                if (isLogon) {
                    startActivity(new Intent(context, PersonFriendActivity.class));
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_fragment_friend2:
                if (isLogon) {
                    startActivity(new Intent(context, PersonFriendActivity.class));
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_fragment_course:
                startActivity(new Intent(context, PersonCourseActivity.class));
                break;
            case R.id.ll_person_fragment_co:
                startActivity(new Intent(context, PersonCourseOrderActivity.class));
                break;
            case R.id.ll_person_fragment_service:
                startActivity(new Intent(context, PersonServiceActivity.class));
                break;
            case R.id.ll_person_fragment_service2:
                startActivity(new Intent(context, PersonServiceActivity.class));
                break;
            // Certification tap: while a query is in flight (authState 0) it only toasts; once an
            // answer is in (authState 1) the visible status label picks the screen; otherwise it
            // toasts and starts a new query.
            case R.id.ll_person_fragment_certification:
                if (isLogon) {
                    if (authState == 0) {
                        AppUtils.showToast("认证状态查询中,请稍等");
                        return;
                    }
                    if (authState == 1) {
                        // The label text is the source of truth here: "审核中" is set by
                        // updateAuthState(1) and "已认证" by bindUserInfo for teacher-role users, so
                        // any other text, such as the empty string, opens the certification form.
                        String tag = authStatusText.getText().toString();
                        if ("审核中".equals(tag)) {
                            // Under review with a shop already present means nothing can be
                            // edited, so only a wait message is shown; without a shop the
                            // organization editor opens to finish the details.
                            if (hasShop) {
                                AppUtils.showToast("认证审核中,请耐心等待");
                            } else {
                                startActivity(new Intent(context, OrganizationEditActivity.class));
                            }
                        } else if ("已认证".equals(tag)) {
                            // 已认证,进入乐师中心
                            startActivity(new Intent(context, TeacherCenterActivity.class));
                        } else {
                            startActivity(new Intent(context, PersonCertificationPersonActivity.class));
                        }
                    } else {
                        AppUtils.showToast("认证状态查询中,请稍等");
                        loadAuthenticate();
                    }
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_fragment_praise:
                if (isLogon) {
                    startActivity(new Intent(context, PersonPraiseGetActivity.class));
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_fragment_comment:
                if (isLogon) {
                    startActivity(new Intent(context, PersonCommentGetActivity.class));
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_fragment_private:
                if (isLogon) {
                    startActivity(new Intent(context, PersonConversationListActivity.class));
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_fragment_home:
                // Reads the cached user info on each tap and opens the user's own page, passing
                // the teacher flag, an empty second argument and the shop id from shop_info.
                UserInfoModel.UserInfoBean userInfo = AppUtils.getCurrentUserInfo().user_info;
                AppUtils.openUserPage(context, userInfo.is_teacher, "", userInfo.shop_info.shop_id);
                break;
            case R.id.ll_person_fragment_change:
                startActivity(new Intent(context, OrganizationEditActivity.class));
                break;
            // 会员中心
            case R.id.ll_person_fragment_member:
                startActivity(new Intent(context, PersonMemberActivity.class));
                break;
            case R.id.ll_person_fragment_video:
                startActivity(new Intent(context, TeacherVideoActivity.class));
                break;
            case R.id.ll_person_fragment_live:
                if (isLogon) {

                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
        }
    }

    /**
     * Maps UI certification states to the label pair: 0 and 3 show the "become certified" text
     * with an empty tag, 1 shows "审核中", and 2 only toasts and schedules a user-info reload.
     */
    private void updateAuthState(int state) {
        switch (state) {
            case 0:
                authLabelText.setText(R.string.bs_become_authentication);
                authStatusText.setText("");
                break;
            case 1:
                authLabelText.setText(R.string.bs_authentication);
                authStatusText.setText("审核中");
                break;
            // Approval sets is_refresh_person and calls refreshAccountEntries, which (if the
            // fragment is showing) runs loadUserInfo; the refreshed user info then reaches
            // bindUserInfo, whose teacher-role branch writes the "已认证" tag.
            case 2:
                AppUtils.showToast("恭喜你,认证通过");
                PreferenceHelper.getInstance().put("is_refresh_person", true);
                refreshAccountEntries();
                break;
            case 3:
                AppUtils.showToast("很遗憾,认证未通过");
                authLabelText.setText(R.string.bs_become_authentication);
                authStatusText.setText("");
                break;
        }
    }

    public void reset() {

    }

    /**
     * Applies push red-dot counts to the badge views; a count above 0 shows the badge. Here the
     * account's enter_type serves as the teacher flag, which differs from the user_info.is_teacher
     * check used elsewhere.
     */
    public void refreshEntries() {
        boolean isTeacher = AppUtils.getCurrentUserInfo().enter_type;
        // 设置
        if (PushUtils.getRedDotCount("s_z") > 0L) {
            settingEntry.setVisibility(View.VISIBLE);
        } else {
            settingEntry.setVisibility(View.GONE);
        }
        // 消息
        if (PushUtils.getRedDotCount("x_x_z_x") > 0L) {
            messageEntry.setVisibility(View.VISIBLE);
        } else {
            messageEntry.setVisibility(View.GONE);
        }
        // 优惠卷
        if (!isTeacher) {
            if (PushUtils.getRedDotCount("k_q") > 0L) {
                couponEntry.setVisibility(View.VISIBLE);
                // A pending coupon or bean badge also re-runs refreshAccountEntries, which may
                // reload the user info so the counts next to the badge are current.
                refreshAccountEntries();
            } else {
                couponEntry.setVisibility(View.INVISIBLE);
            }
        }
        // 莱豆
        if (!isTeacher) {
            if (PushUtils.getRedDotCount("j_f") > 0L) {
                beansEntry.setVisibility(View.VISIBLE);
                refreshAccountEntries();
            } else {
                beansEntry.setVisibility(View.INVISIBLE);
            }
        }
        // The friend badge lives in a different include per layout: friendEntry2 for enter_type
        // accounts, friendEntry otherwise; only the one for the current layout is touched.
        if (PushUtils.getRedDotCount("w_d_h_y") > 0L) {
            if (isTeacher) {
                friendEntry2.setVisibility(View.VISIBLE);
            } else {
                friendEntry.setVisibility(View.VISIBLE);
            }
        } else {
            if (isTeacher) {
                friendEntry2.setVisibility(View.GONE);
            } else {
                friendEntry.setVisibility(View.GONE);
            }
        }
        // 课程
        if (!isTeacher) {
            if (PushUtils.getRedDotCount("w_d_k_c") > 0L) {
                courseEntry.setVisibility(View.VISIBLE);
            } else {
                courseEntry.setVisibility(View.GONE);
            }
        }
    }

    public void refreshAccountEntries() {
        // All three checks must pass, so calls made while the fragment is paused, hidden or not
        // yet shown in the pager do nothing; onResume and onVisible call again later.
        if (!isResumed() || !isVisible() || !isVisibleToUser()) {
            return;
        }
        // 得莱豆
        Boolean isVisible = (Boolean) PreferenceHelper.getInstance().get("get_bean", true);
        if (isVisible) {
            getEntry.setVisibility(View.VISIBLE);
        } else {
            getEntry.setVisibility(View.GONE);
            PushUtils.updateRedDot("l_j_d", 0L);
        }
        // 会员中心
        Boolean isShow = (Boolean) PreferenceHelper.getInstance().get("member_center", true);
        if (isShow) {
            memberEntry.setVisibility(View.VISIBLE);
        } else {
            memberEntry.setVisibility(View.GONE);
            PushUtils.updateRedDot("h_y_z_x", 0L);
        }
        // Set by updateAuthState(2) and cleared in loadUserInfo's showUserInfo callback, so a
        // reload is requested until one succeeds.
        boolean needReload = (Boolean) PreferenceHelper.getInstance().get("is_refresh_person", false);
        if (needReload) {
            loadUserInfo();
        }
    }

    /**
     * Fills the header and counters from a user-info model; logged-in users get one of three
     * layouts, and logged-out users are reset via showLoggedOut. userInfoModel.user_info is read
     * in both cases, so it must be present.
     */
    private void bindUserInfo(UserInfoModel userInfoModel) {
        UserInfoModel.UserInfoBean userInfo = userInfoModel.user_info;
        boolean isLogon = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (isLogon) {
            tipText.setVisibility(View.GONE);
            ImageLoader.loadImage(context, userInfo.head_portrait, portraitView, 0);
            AppUtils.bindStatusViews(userInfo.is_teacher, levelIcon, levelText, userInfo.level, logoIcon);
            // enter_type selects the shop layout: the shop name replaces the nickname, praise and
            // comment counts are shown, and the group2 views replace group1.
            if (userInfoModel.enter_type) {
                // 乐师
                loginText.setText(userInfo.shop_info.shop_name);
                praiseCountText.setText(AppUtils.formatCountWithUnit(userInfo.good_count));
                commentCountText.setText(AppUtils.formatCountWithUnit(userInfo.comments_count));
                getText.setVisibility(View.GONE);
                personGroup1.setVisibility(View.GONE);
                teacherGroup1.setVisibility(View.GONE);
                teacherGroup2.setVisibility(View.VISIBLE);
                personGroup2.setVisibility(View.VISIBLE);
            } else if (AppUtils.isTeacherRole(userInfo.is_teacher)) {
                // 已认证
                authLabelText.setText(R.string.bs_authentication);
                authStatusText.setText("已认证");
                beansText.setText(AppUtils.formatCountWithUnit(userInfo.available_points));
                loginText.setText(userInfo.nike_name);
                couponText.setText(AppUtils.formatCountWithUnit(userInfo.count_user_card));
                getText.setVisibility(View.VISIBLE);
                personGroup1.setVisibility(View.VISIBLE);
                teacherGroup1.setVisibility(View.VISIBLE);
                teacherGroup2.setVisibility(View.GONE);
                personGroup2.setVisibility(View.GONE);
            } else {
                beansText.setText(AppUtils.formatCountWithUnit(userInfo.available_points));
                loginText.setText(userInfo.nike_name);
                couponText.setText(AppUtils.formatCountWithUnit(userInfo.count_user_card));
                getText.setVisibility(View.VISIBLE);
                personGroup1.setVisibility(View.VISIBLE);
                teacherGroup1.setVisibility(View.VISIBLE);
                teacherGroup2.setVisibility(View.GONE);
                personGroup2.setVisibility(View.GONE);
            }
            levelText.setVisibility(View.VISIBLE);
        } else {
            showLoggedOut();
        }
        // Runs for logged-out users too, so the "0" that showLoggedOut writes into the browse and
        // collection counters is replaced with the model's formatted counts.
        browseText.setText(AppUtils.formatCountWithUnit(userInfo.count_user_play));
        collectionText.setText(AppUtils.formatCountWithUnit(userInfo.count_user_favorite));
    }

    /**
     * Queries the certification status from the gateway and updates authState, hasShop, the status
     * labels and a cached JSON copy; returns at once while a query is in flight, when logged out,
     * or for teacher-role users, who need no query.
     */
    public void loadAuthenticate() {
        if (authState == 0) {
            return;
        }
        boolean isLogon = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLogon) {
            return;
        }
        UserInfoModel infoModel = AppUtils.getCurrentUserInfo();
        // Teacher-role users are already labelled certified by bindUserInfo, so authState goes
        // straight to 1 and the certification tap will read that label.
        if (AppUtils.isTeacherRole(infoModel.user_info.is_teacher)) {
            authState = 1;
            return;
        }
        // Marking the query in flight before the request makes repeated calls and certification
        // taps wait until the callback changes authState.
        authState = 0;
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop", new boolean[0]);
        params.put("method", "get_authenticate", new boolean[0]);
        ApiRequest.postRequestDirect(context, "gatewayAction", params, new JsonCallback<AuthenticateModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AuthenticateModel> response) {
                // authState becomes 1 even when the body is null, the return code is 41027 or
                // there is no authenticate bean; the tap then falls through to the label text,
                // which for an empty tag opens the certification form.
                authState = 1;
                AuthenticateModel model = response.body();
                if (model == null) {
                    return;
                }
                if (AppUtils.parseIntSafe(model.return_code) == 41027) {
                    return;
                }
                AuthenticateModel.UserAuthenticateBean authenticateBean = model.user_authenticate;
                if (authenticateBean == null) {
                    return;
                }
                // 缓存登录用户的认证信息
                String userAttString = "user_attestation_info" + PreferenceHelper.getInstance().get("to_phone", "");
                String cipher = AppUtils.toJsonOrEmpty(authenticateBean);
                PreferenceHelper.getInstance().put(userAttString, cipher);
                // status 认证状态，0:待完善或审核中，1:通过，2:不通过
                String status = authenticateBean.status;
                hasShop = "1".equals(model.has_shop);
                if ("0".equals(status)) {
                    updateAuthState(1);
                    // The "please complete your details" toast appears only when the user can see
                    // this tab and no shop exists; with a shop the submission is simply under
                    // review.
                    if (isResumed() && isVisible() && isVisibleToUser() && !hasShop) {
                        AppUtils.showToast("认证信息未完善,请完善认证信息");
                    }
                } else if ("1".equals(status)) {
                    updateAuthState(2);
                } else if ("2".equals(status)) {
                    updateAuthState(3);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AuthenticateModel> response) {
                super.onError(response);
                // Setting 2 rather than 0 lets the next certification tap or loadAuthenticate call
                // retry the query.
                authState = 2;
            }
        });
    }

    /**
     * Requests fresh user info from the gateway and binds it. needRefresh prevents a second
     * request while one is running, and the loading dialog stays up until the showLoading
     * callback.
     */
    private void loadUserInfo() {
        if (!needRefresh) {
            return;
        }
        boolean isLogon = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
        // A logged-out user is reset to the logged-out header at once, but the request still goes
        // out and its result is bound when it arrives.
        if (!isLogon) {
            showLoggedOut();
        }
        needRefresh = false;
        loadingHelper.show();
        GatewayActions.loadUserInfo(context, new UserInfoView() {
            @Override
            public void showUserInfo(UserInfoModel userInfo) {
                bindUserInfo(userInfo);
                PreferenceHelper.getInstance().put("is_refresh_person", false);
            }

            @Override
            public void updateUserInfo(UserInfoModel userInfo) {
                bindUserInfo(userInfo);
            }

            @Override
            public void showLoading() {
                // This callback dismisses the dialog and re-arms needRefresh; in the shown code it
                // is the only place that makes another loadUserInfo possible.
                loadingHelper.dismiss();
                needRefresh = true;
            }
        });
    }

    /**
     * Resets the header to the logged-out look and shows the group1 layout. authState 2 means that
     * after the next login, loadAuthenticate is not blocked by a stale in-flight state.
     */
    private void showLoggedOut() {
        authState = 2;
        portraitView.setImageResource(R.drawable.bs_placeholder_portrait);
        loginText.setText("登录/注册");
        beansText.setText("--");
        browseText.setText("0");
        collectionText.setText("0");
        couponText.setText("0");
        authLabelText.setText(R.string.bs_become_authentication);
        authStatusText.setText("");
        tipText.setVisibility(View.VISIBLE);
        levelIcon.setVisibility(View.GONE);
        logoIcon.setVisibility(View.GONE);
        levelText.setVisibility(View.GONE);
        personGroup1.setVisibility(View.VISIBLE);
        teacherGroup1.setVisibility(View.VISIBLE);
        getText.setVisibility(View.VISIBLE);
        personGroup2.setVisibility(View.GONE);
        teacherGroup2.setVisibility(View.GONE);
    }
}
