/*
 * Feeds an UltraViewPager with one of two kinds of page: full-screen images from a list of URLs in
 * mode 2, or clickable banner covers built from string arrays in the other modes. The constructor
 * sets scrolling, looping and either a dot indicator or a multi-screen ratio from the mode. That
 * setup is never changed afterwards, so the mode must match the setter used later. Each setter
 * clears both lists and stores its own. It then attaches this adapter on first use or refreshes
 * the pager. getCount reports whichever list is set, and instantiateItem builds each page from
 * that list and its position.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tmall.ultraviewpager.UltraViewPager;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.ui.widget.PhotoView;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * URLs for mode 2 pages. Only setPageUrls fills it, and it is null whenever bannerItems is
     * set.
     */
    private ArrayList<String> pageUrls = null;
    /**
     * Banner entries for modes other than 2. Index 0 is the cover image URL, and indexes 1 to 3 go
     * to AppUtils.openTargetPage on a tap, so each array needs at least four elements.
     */
    private ArrayList<String[]> bannerItems = null;
    private UltraViewPager viewPager;
    /**
     * Told when a mode 2 image is tapped. It may stay null, in which case taps do nothing.
     */
    private MessageSink listener;
    /**
     * Set once here. 0 and 2 add a dot indicator and any other value a multi-screen ratio; 2 also
     * picks the URL page layout and turns looping off.
     */
    private int mode;
    /**
     * Created by the first setPageUrls call that needs a jump, then reused by later calls.
     */
    private Handler handler;

    /**
     * Configures the pager at once, before any adapter is attached. The setters attach this
     * adapter later.
     */
    public BannerPagerAdapter(Context context, UltraViewPager viewPager, int mode) {
        this.context = context;
        this.viewPager = viewPager;
        this.mode = mode;
        //1.设置viewPager的滑动模式，垂直滑动或水平滑动
        viewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        //3.设置viewPager的循环模式
        if (mode == 2) {
            // Mode 2 pages stop at the first and last image instead of wrapping around.
            viewPager.setInfiniteLoop(false);
        } else {
            viewPager.setInfiniteLoop(true);
        }
        if (mode == 0 || mode == 2) {
            // Dot indicator at the bottom center for modes 0 and 2
            viewPager.initIndicator();
            viewPager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusColor(context.getResources().getColor(R.color.green))
                    .setNormalColor(context.getResources().getColor(R.color.white))
                    .setMargin(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.height_24))
                    .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
            viewPager.getIndicator().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            viewPager.getIndicator().build();
        } else {
            // Other modes get no indicator; the pager gets a 0.95 multi-screen ratio instead.
            viewPager.setMultiScreen(0.95F);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Mode 2 reads pageUrls, so setPageUrls must have supplied the list. The mask and progress
        // bar stay up until the image arrives.
        if (mode == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.bs_adapter_banner2, container, false);
            final PhotoView photoView = view.findViewById(R.id.pv_banner2_item);
            final View mask = view.findViewById(R.id.v_banner2_item);
            final View progressBar = view.findViewById(R.id.pb_banner2_item);
            mask.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            photoView.enable();
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.send("结束");
                    }
                }
            });
            // 某些图片需要进行适配
            final String url = pageUrls.get(position);
            // Loads into a target rather than straight into the view, so the scale type can be
            // chosen from the image size before it is shown.
            ImageLoader.loadImageTarget(context, url, new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    mask.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    int width = resource.getIntrinsicWidth();
                    int height = resource.getIntrinsicHeight();
                    // Falls back to the drawable's bounds when it reports no intrinsic size.
                    if (width <= 0 || height <= 0) {
                        Rect bounds = resource.getBounds();
                        width = bounds.width();
                        height = bounds.height();
                    }
                    // 根据宽度适配
                    DisplayMetrics metrics = AppApplication.getInstance().getResources().getDisplayMetrics();
                    int baseWidth = metrics.widthPixels;
                    // Scales the height to the screen width. On a 1080x1794 screen, a 540x960
                    // image gives 1080/540*960 = 1920, which is taller than the screen, so
                    // FIT_START pins it to the top. A 540x800 image gives 1600 and is centred.
                    if (width != baseWidth) {
                        // 需要按照比例调整高度
                        height = (int) (baseWidth * 1.0 / width * height);
                    }
                    if (height > metrics.heightPixels) {
                        // 按照FIT_START显示
                        photoView.setScaleType(ImageView.ScaleType.FIT_START);
                    } else {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    photoView.setImageDrawable(resource);
                    // GIF playback is started only when the URL text contains ".gif"; the image
                    // content is not checked.
                    if (url.contains(".gif")) {
                        resource.start();
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // On failure only the progress bar is hidden; the mask stays visible over the
                    // empty view.
                    progressBar.setVisibility(View.GONE);
                }
            });
            container.addView(view);
            return view;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.bs_adapter_banner, container, false);
            ImageView cover = view.findViewById(R.id.iv_banner_item_cover);
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read when the cover is tapped, from the list held at that
                    // moment, not when the page was built.
                    String[] item = bannerItems.get(position);
                    AppUtils.openTargetPage(context, item[1], item[2], item[3]);
                }
            });
            ImageLoader.loadImage(context, bannerItems.get(position)[0], cover, -1);
            container.addView(view);
            return view;
        }
    }

    @Override
    public int getCount() {
        // The setters leave at most one list non-null, so only one branch applies. With neither
        // list set, the pager has no pages.
        if (bannerItems != null) {
            return bannerItems.size();
        } else if (pageUrls != null) {
            return pageUrls.size();
        } else {
            return 0;
        }
    }

    /**
     * The setters replace the whole list, so after a refresh every page is built again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, the object instantiateItem returns.
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added to the container.
        container.removeView((View) object);
    }

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }


    /**
     * A null or empty list leaves the pager empty. The adapter is attached on the first non-empty
     * call and refreshed on later ones. Position 0 needs no jump; a larger position is applied
     * after 100 ms.
     */
    public void setPageUrls(ArrayList<String> urls, int position) {
        // Both lists are cleared first, so an empty call leaves getCount at 0.
        pageUrls = null;
        bannerItems = null;
        if (urls == null || urls.size() == 0) {
            // An empty list never attaches the adapter; it only refreshes a pager that already has
            // it.
            if (viewPager.getAdapter() != null) {
                viewPager.refresh();
            }
        } else {
            pageUrls = urls;
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(this);
            } else {
                viewPager.refresh();
            }
            if (position > 0) {
                if (handler == null) {
                    // Jumps to the page passed as the message's what
                    handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(msg.what);
                            }
                            return false;
                        }
                    });
                }
                // The target page travels as the message's what and is applied 100 ms after the
                // attach or refresh above.
                handler.sendEmptyMessageDelayed(position, 100);
            }
        }
    }

    /**
     * A null or empty list leaves the pager empty. Otherwise banners auto-scroll every 3000 ms.
     * An attached adapter is refreshed whenever the list changes.
     */
    public void setBannerItems(ArrayList<String[]> items) {
        // Clears the URL list too, so mode 2 pages cannot be built from the old URLs after this
        // call.
        pageUrls = null;
        bannerItems = null;
        if (items == null || items.size() == 0) {
            if (viewPager.getAdapter() != null) {
                viewPager.refresh();
            }
        } else {
            this.bannerItems = items;
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(this);
            } else {
                viewPager.refresh();
            }
            if (getBannerCount() > 0) {
                viewPager.setAutoScroll(3000);
            }
        }
    }

    /**
     * Counts banner entries only. Unlike getCount, it returns 0 while URL pages are set.
     */
    public int getBannerCount() {
        return bannerItems == null ? 0 : bannerItems.size();
    }
}
