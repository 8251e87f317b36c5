/*
 * Shows full-screen pages of images whose paths arrive as one comma-separated path extra, starting
 * at the index extra (default 0). A missing path, or one that splits into nothing, shows a toast
 * and finishes. The full-screen flag is cleared before leaving, both when the pager adapter sends
 * its end message and on back press.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tmall.ultraviewpager.UltraViewPager;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.ui.adapter.BannerPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * image pager
 */
public class ImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bs_activity_image);
        Intent intent = getIntent();
        String vPath = intent.getStringExtra("path");
        if (!TextUtils.isEmpty(vPath)) {
            String[] path = vPath.split(",");
            // Split drops trailing empty strings, so ",," yields an empty array and goes to the
            // toast, while "a,b" gives two pages.
            if (path.length > 0) {
                ArrayList<String> pageUrls = new ArrayList<>();
                Collections.addAll(pageUrls, path);
                UltraViewPager pager = (UltraViewPager) findViewById(R.id.uvp_image);
                BannerPagerAdapter adapter = new BannerPagerAdapter(this, pager, 2);
                adapter.setListener(new MessageSink() {
                    @Override
                    public void send(String message) {
                        if ("结束".equals(message)) {
                            // Same flag clearing as onBackPressed, for exits started from the
                            // pager.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            finish();
                        }
                    }
                });
                adapter.setPageUrls(pageUrls, intent.getIntExtra("index", 0));
            } else {
                AppUtils.showToast("图片不存在");
                finish();
            }
        } else {
            AppUtils.showToast("图片不存在");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onBackPressed();
    }
}
