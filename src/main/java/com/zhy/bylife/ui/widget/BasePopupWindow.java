/*
 * Screen-filling, focusable popup base used by the menu and message windows. It may extend past
 * the screen bounds and is not outside-touchable. Content is offset with applyTopMargin and
 * displayed with showAfterLayout.
 */
package com.zhy.bylife.ui.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zhy.bylife.util.AppUtils;

public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setClippingEnabled(false);
        setOutsideTouchable(false);
    }

    public void applyTopMargin(View view, int margin) {
        // Tries LinearLayout params first, then RelativeLayout params. With any other params type
        // both casts fail and the margins stay as they were.
        try {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(margin, AppUtils.getNavigationBarHeight(), margin, 0);
        } catch (Exception e) {
            try {
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(margin, AppUtils.getNavigationBarHeight(), margin, 0);
            } catch (Exception e2) {
            }
        }
    }

    public void showAfterLayout(final View anchor) {
        // Posting waits until the anchor's queue runs, after its pending layout. The negative y
        // offset lifts the centered popup by the navigation bar height.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                showAtLocation(anchor, Gravity.CENTER, 0, -AppUtils.getNavigationBarHeight());
            }
        });
    }
}
