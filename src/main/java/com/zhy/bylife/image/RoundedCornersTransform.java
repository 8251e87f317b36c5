/*
 * A Glide bitmap transformation that scales each image to 72 by 72 pixels and draws it as a
 * rounded rectangle with a 4 dp corner radius. transform hands the input to roundCorners.
 * roundCorners scales it with scaleBitmap, takes a target bitmap of that size from Glide's pool or
 * creates one, and paints the scaled image onto it through a clamped shader. getId adds the radius
 * to the cache key.
 */
package com.zhy.bylife.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Static, so all instances share this value, and each construction overwrites it.
     */
    private static float cornerRadius;

    public RoundedCornersTransform(Context context) {
        this(context, 4);
    }

    private RoundedCornersTransform(Context context, int radius) {
        super(context);
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Converts dp to pixels with the system density; for example, 4 dp at density 2.0 gives 8
        // px.
        cornerRadius = radius * density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    private static Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Bitmap newBitmap = scaleBitmap(bitmap);
        // ARGB_4444 keeps an alpha channel for the area outside the rounded rectangle, at 4 bits
        // per channel.
        Bitmap roundedBitmap = pool.get(newBitmap.getWidth(), newBitmap.getHeight(), Bitmap.Config.ARGB_4444);

        if (roundedBitmap == null) {
            roundedBitmap = Bitmap.createBitmap(newBitmap.getWidth(), newBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(newBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        RectF bitmapRect = new RectF(0f, 0f, newBitmap.getWidth(), newBitmap.getHeight());
        canvas.drawRoundRect(bitmapRect, cornerRadius, cornerRadius, paint);

        return roundedBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        float scaleWidth = 72;
        // 图片高度调整比例
        float scaleHeight = 72;
        // 缩放图片动作
        Matrix mMatrix = new Matrix();
        // The scale factors map any size to exactly 72 x 72 px without keeping the aspect ratio;
        // for example, 144 x 288 is scaled by 0.5 and 0.25.
        mMatrix.postScale(scaleWidth / width, scaleHeight / height);

        Bitmap mBitmap = Bitmap.createBitmap(source, 0, 0, width, height, mMatrix, true);
        int h = mBitmap.getWidth();
        int v = mBitmap.getHeight();

        return mBitmap;
    }

    @Override
    public String getId() {
        // Appending the rounded radius gives transforms with different radii different cache keys;
        // for example, 8.0 px yields the class name followed by 8.
        return getClass().getName() + Math.round(cornerRadius);
    }
}
