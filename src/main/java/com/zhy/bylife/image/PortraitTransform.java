/*
 * Glide transformation that draws the centred square of a bitmap as an anti-aliased circle on a
 * square ARGB bitmap, reusing one from Glide's pool when it can; the corners outside the circle
 * stay untouched.
 */
package com.zhy.bylife.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the middle square of a bitmap into a circle for avatars. outWidth and outHeight are not
 * used.
 */
public class PortraitTransform extends BitmapTransformation {

    public PortraitTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // Takes a pooled bitmap of the right size when one is free; otherwise a new one is
        // allocated.
        Bitmap circleBitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (circleBitmap == null) {
            circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        // 取中间的正方形
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its middle lands in the square: for 400x600 the size is 400 and the
        // shift is (0, -100), cutting 100 pixels off top and bottom.
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float radius = size / 2f;
        new Canvas(circleBitmap).drawCircle(radius, radius, radius, paint);
        return circleBitmap;
    }

    @Override
    public String getId() {
        // Glide keys its cache on this id, so every instance counts as the same transformation.
        return getClass().getName();
    }
}
