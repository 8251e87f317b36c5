/*
 * Searches for screen-cast receivers through ScreenCastManager, lists them, and connects to the
 * one tapped. startSearch runs in onCreate and again on the refresh button. It spins that button
 * until the browse callback arrives, and the callback then replaces the list on the UI thread. The
 * connecting flag lets only one connection attempt run at a time. A successful connect sets result
 * 200 and closes the screen, while a disconnect shows a retry toast. onDestroy stops both the
 * animation and the browse.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.zhy.bylife.R;
import com.zhy.bylife.ui.adapter.ProjectionAdapter;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ScreenCastManager;

import java.util.List;

/**
 * 投影搜索
 */
public class ProjectionSearchActivity extends BaseActivity implements View.OnClickListener {
    private ProjectionAdapter adapter;
    private ImageView restartButton;
    private Animation loadingAnimation;
    /**
     * True from an item tap until onConnect or onDisconnect is called. Taps made while it is set
     * are ignored.
     */
    private boolean connecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_projection);
        initViews();
        startSearch();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_back2_include_left) {
            finish();
        } else if (v.getId() == R.id.iv_title_back2_include_right) {
            startSearch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        restartButton.clearAnimation();
        ScreenCastManager.stopBrowse();
    }

    private void initViews() {
        findViewById(R.id.iv_title_back2_include_left).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title_back2_include_middle);
        titleText.setText("投电视");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_projection_search);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置适配器
        adapter = new ProjectionAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (connecting){
                    return;
                }
                connecting=true;
                LelinkServiceInfo serviceInfo = (LelinkServiceInfo) adapter.getItem(position);
                ScreenCastManager.connect(ProjectionSearchActivity.this, serviceInfo, new IConnectListener() {
                    @Override
                    public void onConnect(LelinkServiceInfo lelinkServiceInfo, int i) {
                        // The flag is cleared here as well as in onDisconnect, so an ended attempt
                        // never leaves later taps blocked.
                        connecting=false;
                        setResult(200);
                        finish();
                    }

                    @Override
                    public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int i, int i1) {
                        connecting=false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showToast("连接失败,请重试");
                            }
                        });
                    }
                });
            }
        });
        restartButton = (ImageView) findViewById(R.id.iv_title_back2_include_right);
        restartButton.setImageResource(R.drawable.bs_restart);
        restartButton.setOnClickListener(this);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.bs_loading);
        ImageView cover = new ImageView(this);
        cover.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cover.setImageResource(R.drawable.bs_dlna_cover);
        cover.setScaleType(ImageView.ScaleType.FIT_START);
        // A fixed image is added as a footer, so it stays below the list even when no device was
        // found.
        adapter.setFooterView(cover);
    }

    private void startSearch(){
        // The spin lasts until onBrowse clears it. Tapping refresh restarts it and begins a new
        // browse.
        restartButton.startAnimation(loadingAnimation);
       ScreenCastManager.startBrowse(new IBrowseListener() {
           @Override
           public void onBrowse(final int i, final List<LelinkServiceInfo> list) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // Each result replaces the whole list rather than appending to it, and the
                       // spinner stops before the status is checked.
                       adapter.setNewData(list);
                       restartButton.clearAnimation();
                       // Status 1 counts as a finished search, and a null or empty list then gives
                       // the no-device toast. Any other status gives the network-failure toast.
                       if (1==i){
                           if (list==null||list.size()==0){
                               AppUtils.showToast("没有搜索到相关设备,请检查条件是否符合");
                           }
                       }else {
                           AppUtils.showToast("搜索失败,请检查网络");
                       }
                   }
               });
           }
       });
    }
}
