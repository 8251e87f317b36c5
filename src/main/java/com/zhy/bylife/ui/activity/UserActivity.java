/*
 * Shows one user's profile, with portrait, name, level badges, follow and fan counts and follow
 * state, and lists below it the programs that user has browsed. onCreate reads "author_id" and
 * calls loadUserInfo. That request shows a progress dialog, binds the profile, and starts
 * loadBrowsing only when the response has a body. Pull-to-refresh reloads only the browsing list.
 * The follow button reads the current follow state from its own text and flips it through
 * GatewayActions.setFollowUser. A collapse listener on the app bar copies the name into the
 * toolbar title only while the header is fully collapsed.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.model.BrowsingHistoryModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.adapter.PersonBrowseAdapter;

public class UserActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;

    private ImageView portraitView;

    private TextView nameView;
    private View levelIcon;
    private View logoIcon;
    private TextView levelText;

    private TextView contentView;
    private TextView attentionText;
    private View chatButton;

    private PersonBrowseAdapter browseAdapter;

    private ProgressDialogHelper loadingDialog;

    // 作者id
    private String authorId;
    private String headPortrait;
    /**
     * True only when the app bar is fully collapsed; updated on every offset change.
     */
    private boolean collapsed;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_user);

        loadingDialog = new ProgressDialogHelper(this);
        authorId = getIntent().getStringExtra("author_id");

        initViews();
        loadUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.ll_user_attention:
                // The button text is the only record of follow state. "关注" means not yet
                // following, so a tap follows, and "已关注" means following, so a tap unfollows.
                String text = attentionText.getText().toString();
                // Empty text means the profile was never bound, so there is no known state to
                // toggle.
                if (TextUtils.isEmpty(text)) {
                    AppUtils.showToast("数据获取失败，请重新获取数据");
                    return;
                }
                toggleAttention("关注".equals(text));
                break;
            case R.id.ll_user_chat:
                ChatActivity.startChat(this, authorId, null);
                break;
        }
    }

    private void initViews() {
        setTransparentTopBar();

        titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        // The title is white to stand on the transparent top bar.
        titleView.setTextColor(getResources().getColor(R.color.white));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.abl_user);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and grows more negative while collapsing. For
                // example, with a scroll range of 300, an offset of -300 counts as collapsed.
                collapsed = -verticalOffset == appBarLayout.getTotalScrollRange();
                if (collapsed) {
                    // Copies whatever the name view holds, so the title stays blank before
                    // bindUserInfo has run.
                    titleView.setText(nameView.getText());
                } else {
                    titleView.setText("");
                }
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.iv_title_back_include_left);
        imageView.setImageResource(R.drawable.bs_back_white);
        imageView.setOnClickListener(this);

        portraitView = (ImageView) findViewById(R.id.iv_user_portrait);

        nameView = (TextView) findViewById(R.id.tv_user_name);
        levelIcon = findViewById(R.id.iv_include_level);
        logoIcon = findViewById(R.id.iv_include_logo);
        levelText = (TextView) findViewById(R.id.tv_include_level);

        contentView = (TextView) findViewById(R.id.tv_user_content);
        attentionText = (TextView) findViewById(R.id.tv_user_attention);
        findViewById(R.id.ll_user_attention).setOnClickListener(this);
        chatButton = findViewById(R.id.ll_user_chat);
        chatButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_user);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the browsing list reloads; the profile is fetched once, in onCreate.
                loadBrowsing();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_user);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        browseAdapter = new PersonBrowseAdapter(null);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, recyclerView, false);
        ((ImageView) emptyView.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_collect);
        ((TextView) emptyView.findViewById(R.id.tv_data_empty_title)).setText("这个人很懒,什么都没浏览");

        browseAdapter.setEmptyView(emptyView);
        // Hidden until the first browsing response, so the placeholder does not show while
        // loading.
        browseAdapter.getEmptyView().setVisibility(View.GONE);

        recyclerView.setAdapter(browseAdapter);
        browseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BrowsingHistoryModel.PlayListBean listBean = (BrowsingHistoryModel.PlayListBean) adapter.getItem(position);
                if (listBean != null) {
                    Intent intent = new Intent(UserActivity.this, ShowDetailActivity.class);
                    // The program is opened in the column it was browsed from.
                    intent.putExtra("program_id", listBean.program_id);
                    intent.putExtra("column_id", listBean.from_column_id);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * A null bean leaves every view as it is, including the empty follow text that onClick treats
     * as a failed load.
     */
    private void bindUserInfo(UserInfoModel.UserInfoBean bean) {
        if (bean == null) {
            return;
        }

        headPortrait = bean.head_portrait;
        ImageLoader.loadImage(this, bean.head_portrait, portraitView, 0);

        nameView.setText(bean.nike_name);
        AppUtils.bindStatusViews(bean.is_teacher, levelIcon, levelText, bean.level, logoIcon);

        // Builds one line from both counts, for example "关注12 / 粉丝3", with each count shortened by
        // formatCountWithUnit.
        contentView.setText(
                "关注" + AppUtils.formatCountWithUnit(bean.focus_count)
                        + " / 粉丝" + AppUtils.formatCountWithUnit(bean.fans_count)
        );

        // Only "1" counts as following; any other value, including null, shows the follow label.
        if ("1".equals(bean.is_focus)) {
            attentionText.setText("已关注");
        } else {
            attentionText.setText("关注");
        }
    }

    /**
     * isFollow true requests a follow and false an unfollow; the dialog stays up until the sink
     * reports "onFinish".
     */
    private void toggleAttention(boolean isFollow) {
        loadingDialog.show();
        GatewayActions.setFollowUser(this, isFollow, authorId, new MessageSink() {
            @Override
            public void send(String message) {
                // The text set here is what the next click reads to choose the direction. Messages
                // other than these three are ignored.
                if ("true".equals(message)) {
                    attentionText.setText("已关注");
                } else if ("false".equals(message)) {
                    attentionText.setText("关注");
                } else if ("onFinish".equals(message)) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void loadBrowsing() {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "get_program", new boolean[0]);
        params.put("author_id", authorId, new boolean[0]);
        ApiRequest.postRequest(this, "userPlayServlet", params, new JsonCallback<BrowsingHistoryModel>() {
            @Override
            public void onSuccess(Response<BrowsingHistoryModel> response) {
                // Revealed on the first response; after that the adapter shows it whenever the
                // list is empty.
                if (browseAdapter.getEmptyView().getVisibility() == View.GONE) {
                    browseAdapter.getEmptyView().setVisibility(View.VISIBLE);
                }

                BrowsingHistoryModel model = response.body();
                // With no body, the current list is kept.
                if (model == null) {
                    return;
                }

                browseAdapter.setNewData(model.play_list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner after either outcome, including on the first load that
                // loadUserInfo started.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadUserInfo() {
        loadingDialog.show();

        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "get_user_info", new boolean[0]);
        params.put("author_id", authorId, new boolean[0]);
        ApiRequest.postRequest(this, "userInfoServlet", params, new JsonCallback<UserInfoModel>() {
            @Override
            public void onSuccess(Response<UserInfoModel> response) {
                UserInfoModel model = response.body();
                // With no body, nothing is bound and browsing is not loaded; the follow text stays
                // empty and onFinish still closes the dialog.
                if (model == null) {
                    return;
                }

                bindUserInfo(model.user_info);

                // The spinner is turned on by hand because this load is not started by a swipe.
                refreshLayout.setRefreshing(true);
                loadBrowsing();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the dialog never stays open.
                loadingDialog.dismiss();
            }
        });
    }
}
