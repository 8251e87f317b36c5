/*
 * Looping wraps the app's adapter in LoopAdapter, which multiplies the count by LOOP_COPIES and
 * maps each position back with modulo. For example, with 4 pages the pager has 1200 items and
 * setAdapter starts at item 600, which is page 0. From item 603, setCurrentItem(2) goes to 603 - 3
 * + 2 = 602, and getCurrentPage gives 602 % 4 = 2. Auto scroll steps one item at a time and jumps
 * back to item 0 only after the last item.
 */
package com.tmall.ultraviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Working replacement of UltraViewPager (only what the app calls): a RelativeLayout holding a
 * support ViewPager, with endless looping over the adapter's pages, timed auto scroll that
 * pauses while touched or temporarily detached, a page width ratio (multi screen) and a dot
 * indicator drawn over the pager.
 */
public class UltraViewPager extends RelativeLayout {

    public enum ScrollMode {
        HORIZONTAL
    }

    public enum Orientation {
        HORIZONTAL
    }

    /**
     * Copies of the pages in loop mode, so the user can hardly reach either end
     */
    private static final int LOOP_COPIES = 300;

    private final ViewPager viewPager;
    private PagerAdapter adapter;
    private boolean infiniteLoop;
    private float pageRatio = 1f;
    private UltraViewPagerIndicator indicator;
    private final Handler handler = new Handler();
    private int autoScrollInterval;
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(next < viewPager.getAdapter().getCount() ? next : 0, true);
            handler.postDelayed(this, autoScrollInterval);
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.invalidate();
            }
        });
    }

    public void setScrollMode(ScrollMode scrollMode) {
        // ViewPager scrolls horizontally, the only mode there is
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
    }

    public void setMultiScreen(float ratio) {
        pageRatio = ratio;
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(new LoopAdapter());
        if (looping()) {
            viewPager.setCurrentItem(adapter.getCount() * (LOOP_COPIES / 2), false);
        }
        if (indicator != null) indicator.invalidate();
    }

    /**
     * Takes the adapter's changed pages and count
     */
    public void refresh() {
        viewPager.getAdapter().notifyDataSetChanged();
        if (indicator != null) indicator.invalidate();
    }

    /**
     * Shows the adapter's page item; in loop mode its copy in the current round
     */
    public void setCurrentItem(int item) {
        int current = viewPager.getCurrentItem();
        viewPager.setCurrentItem(looping() ? current - current % adapter.getCount() + item : item);
    }

    private boolean looping() {
        return infiniteLoop && adapter.getCount() > 1;
    }

    /**
     * Position of the shown page in the adapter
     */
    int getCurrentPage() {
        return adapter.getCount() == 0 ? 0 : viewPager.getCurrentItem() % adapter.getCount();
    }

    public void setAutoScroll(int intervalInMillis) {
        autoScrollInterval = intervalInMillis;
        startAutoScroll();
    }

    public void disableAutoScroll() {
        autoScrollInterval = 0;
        stopAutoScroll();
    }

    private void startAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
        if (autoScrollInterval > 0 && adapter != null && adapter.getCount() > 1) {
            handler.postDelayed(autoScrollTask, autoScrollInterval);
        }
    }

    private void stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
    }

    public UltraViewPagerIndicator initIndicator() {
        if (indicator == null) {
            indicator = new UltraViewPagerIndicator(this);
        }
        return indicator;
    }

    public UltraViewPagerIndicator getIndicator() {
        return indicator;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoScroll();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        stopAutoScroll();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        startAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Repeats the app's adapter LOOP_COPIES times in loop mode and applies the page width ratio
     */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return looping() ? adapter.getCount() * LOOP_COPIES : adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, position % adapter.getCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position % adapter.getCount(), object);
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public float getPageWidth(int position) {
            return pageRatio;
        }
    }
}
