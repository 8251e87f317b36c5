/*
 * Base fragment that waits until its view exists and it has been reported visible, then calls
 * fetchData once per created view. Visibility comes from either setUserVisibleHint or
 * onHiddenChanged, and both reach tryLoadData through onVisible. It also sizes an optional top
 * spacer view to the status bar height, and reports page start and end under pageName.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.bylife.R;
import com.zhy.bylife.util.ShareUtils;

public abstract class BaseLazyFragment extends Fragment {

    protected Context context;
    protected LayoutInflater inflater;
    private boolean visibleToUser;
    private boolean viewCreated;
    private boolean topInsetApplied;
    protected String pageName="无标题";
    private boolean firstLoad=true;

    @Override
    public void onAttach(Context context) {
        this.context=context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup parent,  Bundle savedInstanceState) {
        this.inflater=inflater;
        // Reset so that a view created again loads its data again.
        firstLoad=true;
        View contentView = createContentView(parent, savedInstanceState);
        try {
            if (!topInsetApplied) {
                // Only layouts that include this spacer are resized; the height comes from the
                // system status_bar_height dimen, and a lookup result of 0 leaves the layout
                // height untouched.
                View topView = contentView.findViewById(R.id.v_top_view_include);
                if (topView != null) {
                    int statusBarHeight = 0;
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                    if (statusBarHeight != 0) {
                        topView.getLayoutParams().height = statusBarHeight;
                    }
                    topInsetApplied = true;
                }
            }
        }catch (Exception e){}
        viewCreated=true;
        // Covers visibility reported before the view existed: for example,
        // setUserVisibleHint(true) arrives before onCreateView, tryLoadData does nothing then, and
        // the load happens here.
        tryLoadData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same pageName.
        ShareUtils.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareUtils.onPageEnd(pageName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()){
            visibleToUser=true;
            onVisible();
        }else {
            visibleToUser=false;
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            visibleToUser=true;
            onVisible();
        }else {
            visibleToUser=false;
            onInvisible();
        }
    }

    protected void onVisible(){
        tryLoadData();
    }


    protected void onInvisible(){

    }

    // 视图已创建且可见时只加载一次
    protected void tryLoadData(){
        // visibleToUser starts false, so nothing loads until one of the two visibility callbacks
        // reports true.
        if (viewCreated&&visibleToUser&&firstLoad){
            firstLoad=false;
            fetchData();
        }
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }


    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    protected abstract View createContentView(ViewGroup parent, Bundle savedInstanceState);

    protected abstract void fetchData();

}
