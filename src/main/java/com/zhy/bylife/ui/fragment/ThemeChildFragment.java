/*
 * Shows one theme sub-tab as a plain list of programs, filled only when the lazy base class calls
 * fetchData. The host sets the column id and program list, and fetchData records the visit time,
 * attaches an adapter with a click listener, and hands over the list. Tapping an item opens
 * ShowDetailActivity with the program id and the column id. Unlike the "all" tab there is no
 * header and no placeholder row, so every row is a program that can be opened.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.model.ThemeModel;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.adapter.ThemeChildFragmentAdapter;
import com.zhy.bylife.util.PreferenceHelper;

import java.util.ArrayList;

/**
 * 专题子tab
 */

public class ThemeChildFragment extends BaseLazyFragment {
    private RecyclerView recyclerView;

    private String columnId;
    private ArrayList<ThemeModel.ProgramListBean> programList;

    /**
     * Both setters must be called before fetchData, which reads these fields only once.
     */
    public void setColumnId(String mColumnId) {
        this.columnId = mColumnId;
    }

    public void setProgramList(ArrayList<ThemeModel.ProgramListBean> mList) {
        this.programList = mList;
    }

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.bs_fragment_theme, container, false);

        recyclerView = (RecyclerView) mContentView.findViewById(R.id.rv_theme_fragment);
        return mContentView;
    }

    @Override
    protected void fetchData() {
        // 记录访问时间
        PreferenceHelper.getInstance().put("theme_hits" + columnId, System.currentTimeMillis());

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        ThemeChildFragmentAdapter adapter = new ThemeChildFragmentAdapter(null);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With no header and no placeholder, the clicked position indexes directly into
                // the program list.
                ThemeModel.ProgramListBean show = (ThemeModel.ProgramListBean) adapter.getData().get(position);

                Intent intent = new Intent(context, ShowDetailActivity.class);
                intent.putExtra("program_id", show.id);
                intent.putExtra("column_id", columnId);
                context.startActivity(intent);
            }
        });

        // The list is handed over after the click listener is attached, so every row that appears
        // can already be tapped.
        adapter.setNewData(programList);
    }
}
