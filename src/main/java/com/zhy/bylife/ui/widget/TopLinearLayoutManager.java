/*
 * A LinearLayoutManager whose smooth scrolls end with the target item aligned to the top of the
 * list. smoothScrollToPosition creates one TopSmoothScroller on first use, reuses it with a new
 * target on later calls, and starts it.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class TopLinearLayoutManager extends LinearLayoutManager {
    private RecyclerView.SmoothScroller scroller;

    public TopLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Created on first use with the RecyclerView's context; the same instance serves every
        // later scroll.
        if (scroller == null){
            scroller=new TopSmoothScroller(recyclerView.getContext());
        }
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private class TopSmoothScroller extends LinearSmoothScroller{
        TopSmoothScroller(Context context) {
            super(context);
        }

        /**
         * The direction toward the target comes from the outer manager's own computation.
         */
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return TopLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        /**
         * SNAP_TO_START puts the item's top edge at the top of the list, rather than scrolling
         * only until the item is visible.
         */
        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
