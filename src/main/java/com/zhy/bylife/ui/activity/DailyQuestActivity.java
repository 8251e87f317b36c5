/*
 * Shows the user's point tasks in two lists: newbie tasks go in a nested list placed in the header
 * of the daily-task list. loadData posts the daily_works request, keyed by the stored phone when
 * logged in or by the device id otherwise, and fills both adapters. Task taps reach handleAction
 * as a semicolon-separated string. Code 41 runs sign-in through a popup created on first use and
 * reloads on success; any other code opens a target page and marks the screen to reload on resume.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.DailyQuestModel;
import com.zhy.bylife.ui.adapter.DailyQuestAdapter;
import com.zhy.bylife.ui.widget.SignPopupController;

/**
 * daily quest page
 */
public class DailyQuestActivity extends BaseActivity {
    private LinearLayout       rootLayout;
    private DailyQuestAdapter  newbieAdapter, dailyAdapter;
    /**
     * Inflated once in initViews and attached to the daily adapter again on each successful load.
     */
    private View               headView;
    private SwipeRefreshLayout refreshLayout;
    private SignPopupController signPopup;

    /**
     * Set after another page is opened, so returning to this screen reloads the tasks.
     */
    private boolean refreshOnResume;
    private ProgressDialogHelper progressHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_daily_quest);
        progressHelper = new ProgressDialogHelper(this);
        initViews();
        refreshLayout.setRefreshing(true);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            refreshLayout.setRefreshing(true);
            loadData();
        }
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_daily_quest);
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleText.setText("每日任务");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_daily_quest);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swiping reloads everything; there is no paging state.
                loadData();
            }
        });

        RecyclerView recycler = (RecyclerView) findViewById(R.id.rv_daily_quest);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setHasFixedSize(true);
        dailyAdapter = new DailyQuestAdapter(null);
        dailyAdapter.setListener(new MessageSink() {
            @Override
            public void send(String message) {
                handleAction(message);
            }
        });
        recycler.setAdapter(dailyAdapter);

        // The outer recycler is passed only for layout params; the header is not added until a
        // load succeeds, so it is hidden before any data arrives.
        headView = getLayoutInflater().inflate(R.layout.bs_head_daily_quest, recycler, false);
        RecyclerView headRecycler = (RecyclerView) headView.findViewById(R.id.rv_daily_quest_head);
        headRecycler.setLayoutManager(new LinearLayoutManager(this));
        headRecycler.setHasFixedSize(true);
        newbieAdapter = new DailyQuestAdapter(null);
        newbieAdapter.setListener(new MessageSink() {
            @Override
            public void send(String message) {
                handleAction(message);
            }
        });
        headRecycler.setAdapter(newbieAdapter);
    }

    /**
     * Field 0 is the action code and fields 1 and 2 are optional arguments; "12;abc" opens action
     * 12 with "abc" and null.
     */
    private void handleAction(String rowWork) {
        String[] pages = rowWork.split(";");
        String action = pages[0];
        if ("41".equals(action)) {
            //sign in
            if (signPopup == null) {
                // Built on the first sign-in and reused for later ones.
                signPopup = new SignPopupController(progressHelper, this, rootLayout);
            }
            signPopup.signIn(new MessageSink() {
                @Override
                public void send(String message) {
                    if ("成功".equals(message)) {
                        refreshLayout.setRefreshing(true);
                        loadData();
                    }
                }
            });
        } else {
            //switch to other page
            AppUtils.openTargetPage(this, action, pages.length >= 2 ? pages[1] : null, pages.length == 3 ? pages[2]
                    : null);
            // Set after opening the page, so the next onResume reloads the list.
            refreshOnResume = true;
        }
    }

    private void loadData() {
        PreferenceHelper.getInstance().put("member_center", false);
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "point");
        params.put("method", "daily_works");
        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            params.put("user_name", (String) PreferenceHelper.getInstance().get("to_phone", ""));
        } else {
            params.put("user_name", AppUtils.getDeviceId());
        }
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<DailyQuestModel>() {
            @Override
            public void onSuccess(Response<DailyQuestModel> response) {
                DailyQuestModel model = response.body();
                // A missing body keeps the current lists, and the header stays out if it was never
                // added.
                if (model == null) {
                    return;
                }
                // Removing before adding keeps repeated loads from attaching the header twice.
                dailyAdapter.removeHeaderView(headView);
                dailyAdapter.addHeaderView(headView);
                newbieAdapter.setNewData(model.newbie_works);
                dailyAdapter.setNewData(model.daily_works);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the spinner set by onCreate, onResume, sign-in success or a swipe.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
