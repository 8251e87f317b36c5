/*
 * Shows one course series: a header with title, description, star score, lesson count and praise,
 * collect and share actions, above a list of lessons, with a nested teacher list inside the
 * header. fetchData builds both lists and wires every click; bind then fills the header and lists,
 * so bind must run after fetchData because it uses the views found there. Clicks are ignored until
 * bind has set programId, and collect and praise call show on the helper from setLoadingCallback,
 * which must be set first. Lesson clicks go out as position strings through the sink from
 * setItemClickListener, while selectVideo and refreshItem redraw the selected lesson.
 */
package com.zhy.bylife.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.ProgrammeModel;
import com.zhy.bylife.ui.adapter.DetailFragmentAdapter;
import com.zhy.bylife.ui.adapter.DetailFragmentFooterViewAdapter;
import com.zhy.bylife.ui.widget.FlowLayout;
import com.zhy.bylife.ui.widget.love.HeartLayout;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.ShareUtils;

import java.util.List;

public class DetailFragment extends BaseLazyFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DetailFragmentAdapter detailAdapter;
    private DetailFragmentFooterViewAdapter footerAdapter;

    private TextView titleView;
    private FlowLayout starLayout;
    private TextView generalizeView;
    private TextView numberView;
    private ImageView collectIcon;
    private ImageView moreIcon;
    private ImageView praiseIcon;
    private TextView praiseView;
    private TextView collectView;
    private ImageView shareIcon;
    private TextView shareView;
    private View headView;
    private HeartLayout heartLayout;

    private ProgressDialogHelper loadingCallback;
    private MessageSink itemClickListener;

    /**
     * Empty until the first bind; it gates every click and also marks that the header has already
     * been filled.
     */
    private String programId;
    private String subId;
    private String source;

    /**
     * Mirrors the server's favorite state; the collect click sends its negation, so each click
     * asks for the opposite state.
     */
    private boolean collected;
    /**
     * True at start and after each expand or collapse; the next praise click clears the heart
     * animation once and sets it false.
     */
    private boolean animationPending = true;
    /**
     * Parsed from total_good in bind and raised locally after each successful praise, so the count
     * updates without reloading.
     */
    private long praiseCount;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_detail, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_detail_fragment);

        return view;
    }

    @Override
    protected void fetchData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        // Starts with no data; bind supplies the lessons through setNewData.
        detailAdapter = new DetailFragmentAdapter(null);
        recyclerView.setAdapter(detailAdapter);

        // Inflated against the RecyclerView without attaching, so it gets the list's layout
        // params; addHeaderView attaches it.
        View view = inflater.inflate(R.layout.bs_head_detail, recyclerView, false);
        detailAdapter.addHeaderView(view);

        headView = view.findViewById(R.id.fl_detail_head);
        heartLayout = (HeartLayout) view.findViewById(R.id.hl_detail_head);
        titleView = (TextView) view.findViewById(R.id.tv_detail_head_title);
        generalizeView = (TextView) view.findViewById(R.id.tv_detail_head_generalize);
        numberView = (TextView) view.findViewById(R.id.tv_detail_head_number);

        praiseIcon = (ImageView) view.findViewById(R.id.iv_detail_head_praise);
        praiseIcon.setOnClickListener(this);
        praiseView = (TextView) view.findViewById(R.id.tv_detail_head_praise);
        praiseView.setOnClickListener(this);

        collectIcon = (ImageView) view.findViewById(R.id.iv_detail_head_collect);
        collectIcon.setOnClickListener(this);
        collectView = (TextView) view.findViewById(R.id.tv_detail_head_collect);
        collectView.setOnClickListener(this);

        shareIcon = (ImageView) view.findViewById(R.id.iv_detail_head_share);
        shareIcon.setOnClickListener(this);
        shareView = (TextView) view.findViewById(R.id.tv_detail_head_share);
        shareView.setOnClickListener(this);

        starLayout = (FlowLayout) view.findViewById(R.id.fl_detail_head_star);

        moreIcon = (ImageView) view.findViewById(R.id.iv_detail_head_more);
        moreIcon.setOnClickListener(this);

        detailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (itemClickListener != null) {
                    // The position goes out as a decimal string, e.g. 3 becomes "3".
                    itemClickListener.send("" + position);
                }
            }
        });

        // The teacher list lives inside the header, so it scrolls with it.
        RecyclerView rvBottomList = (RecyclerView) view.findViewById(R.id.rv_detail_foot);
        rvBottomList.setLayoutManager(new LinearLayoutManager(context));
        rvBottomList.setHasFixedSize(true);

        footerAdapter = new DetailFragmentFooterViewAdapter(null);
        rvBottomList.setAdapter(footerAdapter);
        footerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProgrammeModel.ProgramBean.TeacherListBean bean =
                        (ProgrammeModel.ProgramBean.TeacherListBean) adapter.getItem(position);
                // A missing item is skipped rather than opening a page.
                if (bean != null) {
                    AppUtils.openUserPage(context, "1", bean.id, "");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Before bind sets programId every click, including expand and collapse, does nothing.
        if (TextUtils.isEmpty(programId)) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_detail_head_more:
                /** 系列课程简介点击查看更多 */
                if (generalizeView.getMaxLines() > 2) {
                    moreIcon.setImageResource(R.drawable.bs_shrink);
                    generalizeView.setMaxLines(2);
                } else {
                    moreIcon.setImageResource(R.drawable.bs_unfold);
                    generalizeView.setMaxLines(Integer.MAX_VALUE);
                }
                heartLayout.setVisibility(View.GONE);
                animationPending = true;
                break;
            case R.id.iv_detail_head_praise:
                // The overlay is resized to the header's current height on each praise, since
                // expanding the description changes it.
                heartLayout.getLayoutParams().height = headView.getHeight();
                heartLayout.setVisibility(View.VISIBLE);
                if (animationPending) {
                    animationPending = false;
                    heartLayout.clearAnimation();
                }
                praise();
                break;
            case R.id.tv_detail_head_praise:
                // Each text label forwards to its icon, so one branch handles both views.
                praiseIcon.performClick();
                break;
            case R.id.iv_detail_head_collect:
                // The sink gets "onFinish" to dismiss the loading dialog and "true" or "false" as
                // the new favorite state; any other message is ignored.
                loadingCallback.show();
                GatewayActions.setProgramFavorite(context, programId, subId, !collected, new MessageSink() {
                    @Override
                    public void send(String message) {
                        if ("onFinish".equals(message)) {
                            loadingCallback.dismiss();

                        } else if ("true".equals(message)) {
                            collectIcon.setImageResource(R.drawable.bs_collect_no);
                            collectView.setTextColor(context.getResources().getColor(R.color.green));
                            collected = true;

                        } else if ("false".equals(message)) {
                            collectIcon.setImageResource(R.drawable.bs_collect);
                            collectView.setTextColor(context.getResources().getColor(R.color.black3));
                            collected = false;
                        }
                    }
                });
                break;
            case R.id.tv_detail_head_collect:
                collectIcon.performClick();
                break;
            case R.id.iv_detail_head_share:
                // Title and description are read back from the views; only the "成功" message tints
                // the share icon and label.
                ShareUtils.openShare(getActivity(), new MessageSink() {
                    @Override
                    public void send(String message) {
                        if ("成功".equals(message)) {
                            shareIcon.setImageResource(R.drawable.bs_share3_yse);
                            shareView.setTextColor(context.getResources().getColor(R.color.green));
                        }
                    }
                }, "share_program", programId, titleView.getText().toString(),
                        generalizeView.getText().toString(), source,
                        "https://www.program-share.example/pageServlet?url=share_program&id=" + programId);
                break;
            case R.id.tv_detail_head_share:
                shareIcon.performClick();
                break;
        }
    }

    /**
     * 加载框
     *
     * @param helper callback
     */
    public void setLoadingCallback(ProgressDialogHelper helper) {
        this.loadingCallback = helper;
    }

    /**
     * 课列表点击事件
     *
     * @param listener callback
     */
    public void setItemClickListener(MessageSink listener) {
        this.itemClickListener = listener;
    }

    /**
     * 绑定系列课程的数据
     *
     * @param bean   系列课程数据
     * @param source 分享时传递的参数
     */
    public void bind(ProgrammeModel.ProgramBean bean, String source) {
        if (bean == null) {
            return;
        }
        // Source and favorite state are updated on every call, even when the rest of the header is
        // skipped.
        this.source = source;
        this.collected = bean.is_favorite;
        if (collected) {
            collectIcon.setImageResource(R.drawable.bs_collect_no);
        } else {
            collectIcon.setImageResource(R.drawable.bs_collect);
        }

        if (!TextUtils.isEmpty(programId)) { // 详情内容只绑定一次
            return;
        }
        // Setting programId here makes later binds stop at the check above, so title, counts and
        // lists keep the first bean's data.
        programId = bean.id;
        titleView.setText(bean.name);
        generalizeView.setText(bean.description);
        // Deferred until after the view has laid out its text; if the last line reports ellipsized
        // characters the description is truncated and the more icon is shown, otherwise hidden.
        generalizeView.post(new Runnable() {
            @Override
            public void run() { // 获取Text行数
                Layout layout = generalizeView.getLayout();
                int lineCount = layout.getLineCount();
                if (lineCount > 0) {
                    if (layout.getEllipsisCount(lineCount - 1) > 0) {
                        moreIcon.setVisibility(View.VISIBLE); // 如果有省略内容,显示点击按钮
                    } else {
                        moreIcon.setVisibility(View.GONE);
                    }
                } else {
                    moreIcon.setVisibility(View.GONE);
                }
            }
        });
        starLayout.setScore(bean.star);
        praiseCount = AppUtils.parseLongSafe(bean.total_good);
        praiseView.setText(AppUtils.formatCountWithUnit(bean.total_good));

        // With 12 lessons the text begins "共12节课，" followed by the converted video_time and "分钟".
        numberView.setText(
                "共" + bean.video_list.size()
                        + "节课，"
                        + AppUtils.toMinutes(AppUtils.parseLongSafe(bean.video_time))
                        + "分钟");

        // Both lists are replaced by the bean's lessons and teachers.
        detailAdapter.setNewData(bean.video_list);
        footerAdapter.setNewData(bean.teacher_list);
    }

    public void setSubId(String subId) {
        // Passed with programId to the favorite request; it stays null if never set.
        this.subId = subId;
    }

    /**
     * 刷新列表
     *
     * @param position current position
     */
    public void refreshItem(int position) {
        // Hands the position to the adapter, then redraws every row.
        detailAdapter.setMode(position);
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * 将指定位置的课标记为选中
     *
     * @param position current position
     */
    public void selectVideo(int position) {
        // Any lesson at status 1 drops to 2 before the chosen one gets 1, so only one stays at 1.
        // Example: statuses [1,0,0] with position 2 become [2,0,1]. A position outside the list
        // throws.
        List<ProgrammeModel.ProgramBean.VideoListBean> selectedList = detailAdapter.getData();
        for (ProgrammeModel.ProgramBean.VideoListBean bean : selectedList) {
            if (bean.status == 1) {
                bean.status = 2;
            }
        }
        selectedList.get(position).status = 1;
        // The same list is passed back to make the adapter redraw.
        detailAdapter.setNewData(selectedList);
    }

    /**
     * 点赞
     */
    private void praise() {
        if (TextUtils.isEmpty(programId)) {
            return;
        }
        // Dismissed in the onFinish() override below.
        loadingCallback.show();
        // The request names the event, the method and the program id; the common params come
        // first.
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments", new boolean[0]);
        params.put("method", "good_type_program", new boolean[0]);
        params.put("id", programId, new boolean[0]);

        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<GeneralModel> response) {
                AppUtils.showToast("点赞成功");

                // Success switches to the praised icon, tints the label and floats a heart.
                praiseIcon.setImageResource(R.drawable.bs_praise1_yes);
                praiseView.setTextColor(context.getResources().getColor(R.color.green));
                heartLayout.showHeart();

                // 点赞成功后数字手动+1
                praiseCount++;
                // Example: a count of 99 becomes 100 and is formatted before display.
                praiseView.setText(AppUtils.formatCountWithUnit("" + praiseCount));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingCallback.dismiss();
            }
        });
    }

}
