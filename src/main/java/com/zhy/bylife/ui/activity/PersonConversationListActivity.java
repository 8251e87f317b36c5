/*
 * Shows the user's recent chat contacts in a pull-to-refresh list and lets a row be deleted on the
 * server. onCreate adds the instance to the application's list and onDestroy takes it out, so
 * outside callers reach only live screens through reloadContacts. Every load goes through
 * loadRecentContacts, and the requesting flag keeps it to one request at a time: the flag is
 * cleared before posting and set back in onFinish. Row actions come from the adapter as a
 * delimited string, and a successful delete removes the matching contact from the adapter's
 * current data.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.ConversationModel;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.adapter.PersonConversationListAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.PushUtils;

import java.util.List;

/**
 * Lists recent chat contacts. The instance registers itself with the application so code elsewhere
 * can ask it to reload through reloadContacts.
 */
public class PersonConversationListActivity extends BaseActivity {

    private PersonConversationListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialogHelper loadingHelper;
    // true while no contact list request is running
    private boolean requesting = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_conversation_list);
        loadingHelper = new ProgressDialogHelper(this);
        initViews();
        // Registered before the first load, so a reloadContacts call from elsewhere can already
        // reach this screen; a call that arrives while this first request runs is dropped by the
        // requesting guard.
        AppApplication.getInstance().getPersonConversationActivities().add(this);
        // setRefreshing(true) does not fire the refresh listener, so the first load is started by
        // hand on the next line.
        refreshLayout.setRefreshing(true);
        loadRecentContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here so the application list holds no destroyed screen that reloadContacts could
        // be called on.
        AppApplication.getInstance().getPersonConversationActivities().remove(this);
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("聊天记录");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_conversation_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecentContacts();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_person_conversation_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new PersonConversationListAdapter(null, new MessageSink() {
            @Override
            public void send(String result) {
                // The adapter sends the action label, the separator, then the row index as text,
                // so res[0] is the action and res[1] the position; the string must contain the
                // separator. For example "删除", the separator and "2" asks to delete the contact in
                // row 2.
                String[] res = result.split("@!BSL@if!e!@");
                ConversationModel.RecentContactListBean data = adapter.getItem(AppUtils.parseIntSafe(res[1]));
                if (data != null && "删除".equals(res[0])) {
                    // A row without user_info has no id to send, so the delete is skipped
                    // silently.
                    if (data.user_info == null) return;
                    deleteContact(data.user_info.id, AppUtils.parseIntSafe(res[1]));
                }
            }
        });
        recyclerView.setAdapter(adapter);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, recyclerView, false);
        ((ImageView) emptyView.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_friend);
        ((TextView) emptyView.findViewById(R.id.tv_data_empty_title)).setText("四处逛逛，结识有趣的人");
        adapter.setEmptyView(emptyView);
        // Kept hidden until the first successful response, so the empty message does not show
        // while the first load is still running.
        adapter.getEmptyView().setVisibility(View.GONE);
    }

    /**
     * Posts the load to the UI thread, so callers on any thread can trigger it while adapter and
     * view changes stay on the main thread.
     */
    public void reloadContacts() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadRecentContacts();
            }
        });
    }

    private void loadRecentContacts() {
        // Drops the call while a request is in flight; that request's onFinish stops the spinner,
        // so a pull during a load simply ends with it.
        if (!requesting) return;
        requesting = false;

        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_chat");
        params.put("method", "get_recent_contact_list");

        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<ConversationModel>() {
            @Override
            public void onSuccess(Response<ConversationModel> response) {
                if (adapter.getEmptyView().getVisibility() == View.GONE) adapter.getEmptyView().setVisibility(View.VISIBLE);
                ConversationModel data = response.body();
                if (data == null) return;
                // Resets the red-dot counter under this screen's key to zero, only once a non-null
                // body has arrived.
                PushUtils.updateRedDot("l_t_j_l", 0L);
                adapter.setNewData(data.recent_contact_list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
                // Set back in onFinish rather than onSuccess, so a failed request does not leave
                // the screen unable to load again.
                requesting = true;
            }
        });
    }

    private void deleteContact(final String userId, final int position) {
        loadingHelper.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_chat");
        params.put("method", "delete_recent_contact");
        params.put("author_id", userId);

        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                // Removes the row of the contact that was deleted, looked up in the current list.
                List<ConversationModel.RecentContactListBean> list = adapter.getData();
                // Matches on user id instead of the tapped position, because a reload may replace
                // the list while the delete is in flight; only the first match is removed.
                for (int i = 0; i < list.size(); i++) {
                    ConversationModel.RecentContactListBean item = list.get(i);
                    if (item != null && item.user_info != null && TextUtils.equals(userId, item.user_info.id)) {
                        adapter.remove(i);
                        break;
                    }
                }
                AppUtils.showToast("删除成功");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingHelper.dismiss();
            }
        });
    }

}
