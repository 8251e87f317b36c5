/*
 * Adds a new heart image at the bottom right on each showHeart call and animates every heart on
 * its own; each heart removes itself when its animation ends, so finished hearts do not pile up in
 * the layout.
 */
package com.zhy.bylife.ui.widget.love;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zhy.bylife.R;

/**
 * 点赞飘心: 每次 showHeart 从底部加一颗心, 上飘并淡出后移除
 */
public class HeartLayout extends FrameLayout {

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.bs_praise1_yes);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        // The rise is 80% of the layout's height at call time; before layout that height is 0 and
        // the heart only grows and fades in place.
        heart.animate()
                .translationY(-getHeight() * 0.8f)
                .scaleX(1.5f)
                .scaleY(1.5f)
                .alpha(0f)
                .setDuration(1500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(heart);
                    }
                });
    }
}
