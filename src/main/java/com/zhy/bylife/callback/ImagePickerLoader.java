package com.zhy.bylife.callback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.g.a.c;
import com.bumptech.glide.g.b.j;
import com.lzy.imagepicker.c.a_2;
import com.zhy.bylife.util.ImageLoadUtils;

public class ImagePickerLoader implements a_2 {

    @Override
    public void a(Activity activity, String url, ImageView imageView, int width, int height) {
        // width and height are ignored here.
        ImageLoadUtils.loadImage(activity, url, imageView, -1);
    }

    @Override
    public void b(Activity activity, String path, final ImageView imageView, int width, int height) {
        // Any path containing ".gif", not only at the end, takes this branch.
        if (path.contains(".gif")) {
            ImageLoadUtils.loadImage(activity, path, imageView, 13);
        } else {
            // Non-GIF images load into a target that sets the drawable directly and shows the
            // error drawable on failure.
            ImageLoadUtils.loadImageTarget(activity, path, new j<com.bumptech.glide.load.resource.b.b>() {
                @Override
                public void a(com.bumptech.glide.load.resource.b.b resource, c<? super com.bumptech.glide.load.resource.b.b> glideAnimation) {
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void a(Exception e, Drawable errorDrawable) {
                    super.a(e, errorDrawable);
                    imageView.setImageDrawable(errorDrawable);
                }
            });
        }
    }

    @Override
    public void a() {
        // Clears the cache kept by ImageLoadUtils.
        ImageLoadUtils.clearCache();
    }

}
