/*
 * Card flip set up through its builder: build() looks up the back and front children by id inside
 * the container and turns the front 180° on the chosen axis. rotate() animates the container's
 * rotation to an absolute angle while scaling it 1 → scale → 1, and on each frame shows whichever
 * face the current angle points at. setViewIds must be called before build(), and setRepeat before
 * rotate().
 */
package com.zhy.bylife.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 卡片翻转: 容器内有背面和正面两个子 View, 容器绕轴(1: X, 2: Y)转到目标角度,
 * 转过 90° 时背面隐藏、正面显示, 转回时相反. 正面预先反转 180°, 翻过来后不是镜像.
 */
public class FlipAnimator {
    private final View view;
    private final View back;
    private final View front;
    private final float scale;
    private boolean repeat;

    private FlipAnimator(FlipAnimatorBuilder builder) {
        view = builder.view;
        back = view.findViewById(builder.backId);
        front = view.findViewById(builder.frontId);
        scale = builder.scale;
        // Any type other than 1 turns the front on Y, matching the builder's default of 2.
        if (builder.rotationType == 1) front.setRotationX(180f);
        else front.setRotationY(180f);
    }

    /**
     * true: 来回不停翻转
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * 绕轴(1: X, 2: Y)转到 degrees, 用时 duration 毫秒; 翻转中途容器缩放到 scale
     */
    public void rotate(final int axis, float degrees, int duration) {
        // Only the end angle is given, so the rotation starts from the container's current angle;
        // a call with 0 after one with 180 flips the card back.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(axis == 1 ? "rotationX" : "rotationY", degrees),
                PropertyValuesHolder.ofFloat("scaleX", 1f, scale, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, scale, 1f));
        animator.setDuration(duration);
        if (repeat) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // REVERSE makes the endless animation swing there and back instead of jumping to the
            // start each time.
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Angles are folded into 0..360 ignoring sign: 200° and -200° both give 200, which
                // lies between 90 and 270 and so shows the front.
                float angle = Math.abs(axis == 1 ? view.getRotationX() : view.getRotationY()) % 360;
                boolean frontSide = angle > 90 && angle < 270;
                back.setVisibility(frontSide ? View.INVISIBLE : View.VISIBLE);
                front.setVisibility(frontSide ? View.VISIBLE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    public static class FlipAnimatorBuilder {
        private final View view;
        private int backId;
        private int frontId;
        private int rotationType = 2;
        private float scale = 1f;

        public FlipAnimatorBuilder(View view) {
            this.view = view;
        }

        /**
         * 背面和正面的 id
         */
        public void setViewIds(int backId, int frontId) {
            this.backId = backId;
            this.frontId = frontId;
        }

        /**
         * 正面按哪个轴翻转(1: X, 2: Y)
         */
        public void setRotationType(int rotationType) {
            this.rotationType = rotationType;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public FlipAnimator build() {
            return new FlipAnimator(this);
        }
    }
}
