package com.zhy.bylife.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.f_2;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.image.PortraitTransform;
import com.zhy.bylife.image.RoundedCornersTransform;

public final class ImageLoader {

    public static void loadImage(final Context context,
                                 Object url, ImageView imageView, int type) {
        // Preference defaults to true. When it is off, nothing is requested and the ImageView
        // keeps whatever it already shows.
        if (!(boolean) PreferenceHelper.getInstance().get("is_load_picture", true)) {
            return;
        }
        // Type 13 uses its own chain with the rectangle drawables. Every other type starts from
        // the shared builder below.
        if (type == 13) {
            Glide.c(context).a(url).p()
                    .d(R.drawable.bs_placeholder_rectangle)
                    .j(R.drawable.bs_placeholder_rectangle)
                    .a(imageView);
        } else {
            f_2 requestBuilder = Glide.c(context).a(url).d();
            // Type 0 adds PortraitTransform with a fixed 200, 200 argument. Type 1 adds
            // RoundedCornersTransform. Types 12 and -1 and any unknown type use the rectangle
            // drawables, and -2 adds nothing.
            switch (type) {
                case 12:
                    requestBuilder.e().d(R.drawable.bs_placeholder_rectangle)
                            .j(R.drawable.bs_placeholder_rectangle);
                    break;
                case 0:
                    requestBuilder.d(R.drawable.bs_placeholder_portrait)
                            .j(R.drawable.bs_placeholder_portrait)
                            .e(200, 200)
                            .a(new com.bumptech.glide.load.resource.bitmap.e[]{new PortraitTransform(context)});
                    break;
                case 1:
                    requestBuilder.d(R.drawable.bs_placeholder_round)
                            .j(R.drawable.bs_placeholder_round)
                            .a(new com.bumptech.glide.load.resource.bitmap.e[]{new RoundedCornersTransform(context)});
                    break;
                case -1:
                    requestBuilder.d(R.drawable.bs_placeholder_rectangle)
                            .j(R.drawable.bs_placeholder_rectangle);
                    break;
                case -2:
                    break;
                default:
                    requestBuilder.d(R.drawable.bs_placeholder_rectangle)
                            .j(R.drawable.bs_placeholder_rectangle);
                    break;
            }
            requestBuilder.a(imageView);
        }
    }

    public static void loadImageTarget(final Context context,
                                       Object url, com.bumptech.glide.g.b.j<com.bumptech.glide.load.resource.b.b> target) {
        if (!(boolean) PreferenceHelper.getInstance().get("is_load_picture", true)) {
            return;
        }
        Glide.c(context).a(url)
                .d(R.drawable.bs_placeholder_rectangle)
                .j(R.drawable.bs_placeholder_rectangle)
                .b(target);
    }

    /**
     * 适应图片宽度
     *
     * @param imageView 图片View
     * @param image     图片
     */
    public static void fitImageToWidth(ImageView imageView, Drawable image) {
        // The image matrix is only honoured with ScaleType.MATRIX, so this must be set before the
        // matrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageDrawable(image);

        // Compute the scale ratio to apply, calculated on width because it's a one-to-many relation (used to
        // respect the image's aspect ratio).
        final Matrix matrix = imageView.getImageMatrix();
        // The view must already be laid out, because getWidth() is 0 before layout and gives a
        // scale of 0. Example: view 1080 wide, image 540 wide gives 2.0 on both axes from the
        // top-left, so height doubles too and the part below the view is cut off.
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
        Glide.c(context).e();
    }

    /**
     * 继续加载
     *
     * @param context context
     */
    public static void resumeLoading(Context context) {
        Glide.c(context).c();
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Each step has its own try so a failure in the first still lets the second run.
        try {
            Glide.b(AppApplication.getInstance()).l();
        } catch (IllegalArgumentException ignored) {
        }
        try {
            Glide.b(AppApplication.getInstance()).k();
        } catch (IllegalArgumentException ignored) {
        }
    }
}
