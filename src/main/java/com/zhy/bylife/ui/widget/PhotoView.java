/*
 * Zoomable ImageView: enable() records the current scale type as the resting fit, switches the
 * view to matrix mode and creates the two gesture detectors. Every change goes through the one
 * shared matrix: fitImage builds the resting state and stores it in baseState, pinch and
 * double-tap zoom go through transformListener, scrolls translate directly, and each change ends
 * in keepInBounds, which also pushes the matrix to the view. Changing the drawable, size or scale
 * type after enable() re-fits and drops any zoom. Touches are handled only once baseState exists,
 * that is, once a sized drawable is laid out.
 */
package com.zhy.bylife.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, after enable(), zooms with two fingers and with a double tap, and pans a zoomed
 * or long image. The scale type set on it decides where the image rests at its smallest scale
 * (FIT_START: top, FIT_CENTER: centre). A single tap performs the click. Drags the image cannot
 * follow sideways are left to a parent pager.
 */
public class PhotoView extends ImageView {

    // 最大放大倍数(相对于最小比例)
    private static final float MAX_ZOOM = 4f;
    // 双击放大倍数
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * False until enable(); while false every override falls back to plain ImageView behaviour.
     */
    private boolean zoomEnabled;
    /**
     * The scale type the image rests at; once enabled, the view itself stays in MATRIX mode.
     */
    private ScaleType fitType;
    private final Matrix matrix = new Matrix();
    // 图片按 fitType 放好时的状态, minScale 即最小比例
    private ImageTransformState baseState;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    // 所有缩放(手势与双击动画)都经这里作用到图片上
    private final OnTransformListener transformListener = new OnTransformListener() {
        @Override
        public void onTransform(float x, float y, float scale) {
            float current = snapshot().scale;
            // Clamps the resulting scale to minScale..minScale×4 and applies only the ratio to the
            // current scale, around the gesture focus. Example: minScale 0.5, current 1.8, factor
            // 1.5 → 2.7, clamped to 2.0, so the matrix is scaled by 2.0/1.8 ≈ 1.11.
            float target = Math.max(baseState.minScale, Math.min(current * scale, baseState.minScale * MAX_ZOOM));
            matrix.postScale(target / current, target / current, x, y);
            keepInBounds();
        }
    };

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开启缩放
     */
    public void enable() {
        fitType = getScaleType();
        zoomEnabled = true;
        // Calls super so the override below does not store MATRIX as the fit type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                transformListener.onTransform(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll events during a pinch are ignored so two-finger moves only zoom.
                if (scaleDetector.isInProgress() || e2.getPointerCount() > 1) return false;
                // The left edge is recorded before moving: if clamping cancelled the sideways move
                // (under 1 px of change) and the drag is mainly horizontal, the parent may take
                // over the gesture so a pager can turn the page at the image's edge.
                float left = snapshot().drawRect.left;
                matrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                // 图片横向已到边, 交给外层(ViewPager)翻页
                if (Math.abs(snapshot().drawRect.left - left) < 1 && Math.abs(distanceX) > Math.abs(distanceY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                ImageTransformState state = snapshot();
                // The 1% margin absorbs float error, so an image at rest counts as unzoomed; a
                // zoomed image returns to minScale, an unzoomed one goes to 2.5× minScale around
                // the tap.
                float target = state.scale > state.minScale * 1.01f ? state.minScale : state.minScale * DOUBLE_TAP_ZOOM;
                animateScale(state.scale, target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        fitImage();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (zoomEnabled) {
            fitType = scaleType;
            fitImage();
        } else {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomEnabled) fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomEnabled) fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || baseState == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getPointerCount() > 1) {
            // Parents are blocked from intercepting at touch start and during multi-touch; only
            // onScroll releases them again.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returns true to keep receiving the rest of the gesture; clicks go out only through
        // onSingleTapConfirmed.
        return true;
    }

    /**
     * 按 fitType 把图片放进控件, 记下此时的状态
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            // Without a sized drawable or a laid-out view there is no resting state, and touches
            // fall back to ImageView.
            baseState = null;
            return;
        }
        Matrix.ScaleToFit scaleToFit;
        if (fitType == ScaleType.FIT_START) {
            scaleToFit = Matrix.ScaleToFit.START;
        } else if (fitType == ScaleType.FIT_END) {
            scaleToFit = Matrix.ScaleToFit.END;
        } else if (fitType == ScaleType.FIT_XY) {
            scaleToFit = Matrix.ScaleToFit.FILL;
        } else {
            scaleToFit = Matrix.ScaleToFit.CENTER;
        }
        // FIT_START 用于长图: 按宽度放满, 顶部对齐
        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        if (fitType == ScaleType.FIT_START) {
            // Makes the target as tall as the image would be at full view width, so START fills
            // the width: a 1000×5000 image in a 1080-wide view gets scale 1.08 and height 5400,
            // and the part below the view is reached by panning.
            viewRect.bottom = getWidth() * imageRect.height() / imageRect.width();
        }
        matrix.setRectToRect(imageRect, viewRect, scaleToFit);
        // 没有 baseState 时 snapshot 以当前比例为最小比例
        baseState = null;
        baseState = snapshot();
        setImageMatrix(matrix);
    }

    /**
     * 当前图片在控件中的几何状态
     */
    private ImageTransformState snapshot() {
        Drawable drawable = getDrawable();
        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        RectF drawRect = new RectF();
        // drawRect is where the whole image lands in view coordinates; its left and top go
        // negative when zoomed or panned.
        matrix.mapRect(drawRect, imageRect);
        RectF clipRect = new RectF();
        clipRect.setIntersect(drawRect, viewRect);
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the X scale is read; the zoom paths scale both axes by the same ratio, while FIT_XY
        // may stretch unevenly, and then this value reflects the width only.
        float scale = values[Matrix.MSCALE_X];
        return new ImageTransformState(imageRect, viewRect, clipRect, drawRect,
                new PointF(viewRect.centerX(), viewRect.centerY()), scale,
                baseState == null ? scale : baseState.minScale, fitType);
    }

    /**
     * 不留空白: 比控件小的一边按 fitType 对齐, 比控件大的一边不露出边外
     */
    private void keepInBounds() {
        ImageTransformState state = snapshot();
        RectF draw = state.drawRect;
        RectF view = state.viewRect;
        // Horizontal and vertical positions are corrected independently by the same rule.
        matrix.postTranslate(offset(draw.left, draw.right, view.right), offset(draw.top, draw.bottom, view.bottom));
        setImageMatrix(matrix);
    }

    private float offset(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            // When the image is no wider (or taller) than the view it is aligned as fitType says:
            // 800 pixels centred in 1080 ends up starting at (1080-800)/2 = 140.
            if (fitType == ScaleType.FIT_START) return -start;
            if (fitType == ScaleType.FIT_END) return size - end;
            return (size - length) / 2 - start;
        }
        // When the image is larger than the view, a gap at the start or the end is closed,
        // otherwise it stays: spanning 100..2000 in 1080 moves it by -100.
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private void animateScale(final float from, float to, final float x, final float y) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float last = from;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Each frame passes the step ratio value/last; the ratios multiply to to/from, so
                // the clamping listener ends at the target scale.
                transformListener.onTransform(x, y, value / last);
                last = value;
            }
        });
        animator.setDuration(250).start();
    }
}
