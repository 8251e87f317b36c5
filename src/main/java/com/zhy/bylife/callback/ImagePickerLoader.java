/*
 * Adapts the image picker library's loader interface to the app's ImageLoader utility. Thumbnails
 * go straight through loadImage. For previews, paths containing ".gif" also use loadImage with a
 * different last argument, while other paths load through a Glide SimpleTarget that puts the
 * drawable into the view itself. Cache clearing is passed on to ImageLoader.
 */
package com.zhy.bylife.callback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zhy.bylife.util.ImageLoader;

public class ImagePickerLoader implements com.lzy.imagepicker.loader.ImageLoader {

    @Override
    public void displayImage(Activity activity, String url, ImageView imageView, int width, int height) {
        // The picker's width and height hints are not used; -1 is passed as loadImage's last
        // argument.
        ImageLoader.loadImage(activity, url, imageView, -1);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, final ImageView imageView, int width, int height) {
        // This is a substring match, so ".gif" anywhere in the path, not only as the extension,
        // takes this branch.
        if (path.contains(".gif")) {
            ImageLoader.loadImage(activity, path, imageView, 13);
        } else {
            // The target sets the loaded drawable, or the error drawable on failure, directly on
            // the captured view.
            ImageLoader.loadImageTarget(activity, path, new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    imageView.setImageDrawable(errorDrawable);
                }
            });
        }
    }

    @Override
    public void clearMemoryCache() {
        // Clears the cache kept by ImageLoader.
        ImageLoader.clearCache();
    }

}
