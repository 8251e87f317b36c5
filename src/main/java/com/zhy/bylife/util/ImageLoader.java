/*
 * Loads images into views or targets through Glide, but only while the "is_load_picture"
 * preference is not false; otherwise each load returns at once and the view keeps what it already
 * shows. loadImage sets up one request builder per call: its int type picks the placeholder,
 * scaling and transform, and then the builder is sent to the view. loadImageTarget hands the
 * drawable to a caller's target instead. The other methods scale an already-set drawable to the
 * view's width, pause or resume a context's requests, and clear Glide's disk and memory caches.
 */
package com.zhy.bylife.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.image.PortraitTransform;
import com.zhy.bylife.image.RoundedCornersTransform;

public final class ImageLoader {

    public static void loadImage(final Context context,
                                 Object url, ImageView imageView, int type) {
        // The preference defaults to true, so images load unless the key was stored as false.
        if (!(boolean) PreferenceHelper.getInstance().get("is_load_picture", true)) {
            return;
        }
        // Type 13 loads as an animated GIF with no crop, so it skips the builder and the switch
        // below.
        if (type == 13) {
            Glide.with(context).load(url).asGif()
                    .placeholder(R.drawable.bs_placeholder_rectangle)
                    .error(R.drawable.bs_placeholder_rectangle)
                    .into(imageView);
        } else {
            // Every non-GIF type starts with centerCrop; each case then adds to or changes this
            // same builder before it is sent to the view.
            DrawableRequestBuilder requestBuilder = Glide.with(context).load(url).centerCrop();
            switch (type) {
                case 12:
                    // Type 12 calls fitCenter after centerCrop, so this type is scaled to fit
                    // inside the view rather than cropped.
                    requestBuilder.fitCenter().placeholder(R.drawable.bs_placeholder_rectangle)
                            .error(R.drawable.bs_placeholder_rectangle);
                    break;
                case 0:
                    // Type 0 is decoded at 200x200 pixels before PortraitTransform runs, and it
                    // uses the portrait placeholder.
                    requestBuilder.placeholder(R.drawable.bs_placeholder_portrait)
                            .error(R.drawable.bs_placeholder_portrait)
                            .override(200, 200)
                            .transform(new BitmapTransformation[]{new PortraitTransform(context)});
                    break;
                case 1:
                    requestBuilder.placeholder(R.drawable.bs_placeholder_round)
                            .error(R.drawable.bs_placeholder_round)
                            .transform(new BitmapTransformation[]{new RoundedCornersTransform(context)});
                    break;
                case -1:
                    requestBuilder.placeholder(R.drawable.bs_placeholder_rectangle)
                            .error(R.drawable.bs_placeholder_rectangle);
                    break;
                // Type -2 keeps only centerCrop, with no placeholder or error drawable, so a
                // failed load leaves the view as it was.
                case -2:
                    break;
                // Any type not listed, such as 5, gets the same rectangle placeholder and error
                // drawable as -1.
                default:
                    requestBuilder.placeholder(R.drawable.bs_placeholder_rectangle)
                            .error(R.drawable.bs_placeholder_rectangle);
                    break;
            }
            requestBuilder.into(imageView);
        }
    }

    public static void loadImageTarget(final Context context,
                                       Object url, SimpleTarget<GlideDrawable> target) {
        if (!(boolean) PreferenceHelper.getInstance().get("is_load_picture", true)) {
            return;
        }
        // No type switch applies here: the rectangle placeholder and error drawable are always
        // set, and the target decides how to show the GlideDrawable.
        Glide.with(context).load(url)
                .placeholder(R.drawable.bs_placeholder_rectangle)
                .error(R.drawable.bs_placeholder_rectangle)
                .into(target);
    }

    /**
     * 适应图片宽度
     *
     * @param imageView 图片View
     * @param image     图片
     */
    public static void fitImageToWidth(ImageView imageView, Drawable image) {
        // MATRIX scale type is needed so the view uses the matrix set below instead of its own
        // scaling.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageDrawable(image);

        // Compute the scale ratio to apply, calculated on width because it's a one-to-many relation (used to
        // respect the image's aspect ratio).
        final Matrix matrix = imageView.getImageMatrix();
        // Example: a view 1080 pixels wide and a drawable 540 pixels wide give a ratio of 2.0. It
        // is applied to both axes from the top-left corner, so the height keeps the aspect ratio.
        // A view not laid out yet has width 0, which gives ratio 0.
        final float scaleRatio = (float) imageView.getWidth() / imageView.getDrawable().getIntrinsicWidth();
        matrix.setScale(scaleRatio, scaleRatio, 0, 0);

        imageView.setImageMatrix(matrix);
    }

    /**
     * 暂停加载
     *
     * @param context context
     */
    public static void pauseLoading(Context context) {
        // Requests stay paused until resumeLoading is called with the same context.
        Glide.with(context).pauseRequests();
    }

    /**
     * 继续加载
     *
     * @param context context
     */
    public static void resumeLoading(Context context) {
        Glide.with(context).resumeRequests();
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Glide clears its disk cache only off the main thread and its memory only on it, so each
        // step runs on its own thread, whichever thread calls this.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The application instance is used, so callers need no context of their own.
                Glide.get(AppApplication.getInstance()).clearDiskCache();
            }
        }).start();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(AppApplication.getInstance()).clearMemory();
            }
        });
    }
}
