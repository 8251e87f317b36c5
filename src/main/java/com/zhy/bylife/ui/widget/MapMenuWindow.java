/*
 * Menu that offers navigation to one destination in any of three map apps. show refreshes each
 * item's installed or not-installed label, stores the destination and displays the popup. A click
 * then checks the matching package again. If the package is present, the click starts the app with
 * a URI built from the destination; if not, it shows a toast. The destination field is the state
 * that show and onClick share.
 */
package com.zhy.bylife.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapMenuWindow implements View.OnClickListener {

    private final TextView baiduItem;
    private final TextView gaodeItem;
    private final TextView tencentItem;

    private Activity activity;
    private ViewGroup parent;
    private BasePopupWindow menuWindow;
    private String destination;

    /**
     * The popup is created once here. Each later show reuses it and only updates the labels and
     * the destination.
     */
    public MapMenuWindow(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        View view = LayoutInflater.from(activity).inflate(R.layout.bs_window_map_menu, this.parent, false);
        menuWindow = new BasePopupWindow(view);
        menuWindow.setClippingEnabled(false);
        menuWindow.setOutsideTouchable(false);

        baiduItem = (TextView) view.findViewById(R.id.tv_map_menu_window_bd);
        baiduItem.setOnClickListener(this);
        gaodeItem = (TextView) view.findViewById(R.id.tv_map_menu_window_gd);
        gaodeItem.setOnClickListener(this);
        tencentItem = (TextView) view.findViewById(R.id.tv_map_menu_window_tx);
        tencentItem.setOnClickListener(this);
        view.findViewById(R.id.tv_map_menu_window_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each app branch guards its launch with its own install check, so startActivity is
        // reached only when the matching package was found.
        switch (v.getId()) {
            case R.id.tv_map_menu_window_bd:
                // Install status is checked again on click, because it may differ from when show
                // labelled the items.
                if (isBaiduInstalled()) {
                    Intent intent = null;
                    try {
                        // destination goes into the URI percent-encoded. show() must have
                        // stored it before any item can be clicked.
                        intent = Intent.getIntent("intent://map/direction?" +
                                "destination=" + Uri.encode(destination) + "&" +   //终点
                                "mode=driving&" +          //导航路线方式
                                "src=appname" +
                                "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        activity.startActivity(intent);
                    } catch (URISyntaxException e) {
                        AppUtils.showToast("打开失败");
                    }
                    // The menu closes after any launch attempt, even when the URI failed to parse.
                    // When the app is not installed, the menu stays open so another item can be
                    // picked.
                    menuWindow.dismiss();
                } else {
                    AppUtils.showToast("您尚未安装百度地图");
                }
                break;
            case R.id.tv_map_menu_window_gd:
                if (isGaodeInstalled()) {
                    Intent intent = new Intent();
                    // setPackage pins the intent to that one package, so no other handler of the
                    // scheme can take it.
                    intent.setPackage("com.autonavi.minimap");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    Uri data = Uri.parse("androidamap://keywordNavi"
                            + "?sourceApplication=" + "softname"
                            + "&keyword=" + Uri.encode(destination)
                            + "&style=" + 2);//地图操作模式
                    intent.setData(data);
                    activity.startActivity(intent);
                    menuWindow.dismiss();
                } else {
                    AppUtils.showToast("您尚未安装高德地图");
                }
                break;
            case R.id.tv_map_menu_window_tx:
                if (isTencentInstalled()) {
                    // No package is set here, so any installed app that handles this scheme may
                    // receive the intent.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Only a keyword is passed. There is no route mode, unlike the bd branch,
                    // which passes mode=driving.
                    Uri data = Uri.parse("qqmap://map/search?keyword=" + Uri.encode(destination));
                    intent.setData(data);
                    activity.startActivity(intent);
                    menuWindow.dismiss();
                } else {
                    AppUtils.showToast("您尚未安装腾讯地图");
                }
                break;
            case R.id.tv_map_menu_window_cancel:
                menuWindow.dismiss();
                break;
        }
    }

    //判断是否安装百度地图
    private boolean isBaiduInstalled() {
        return isPackageInstalled("com.baidu.BaiduMap");
    }

    //判断是否安装高德地图
    private boolean isGaodeInstalled() {
        return isPackageInstalled("com.autonavi.minimap");
    }

    //判断是否安装腾讯地图
    private boolean isTencentInstalled() {
        return isPackageInstalled("com.tencent.map");
    }

    /**
     * Scans the full installed-package list on every call. show makes three such scans and each
     * app click makes one more. A null list leaves pName empty, so the result is false.
     */
    private boolean isPackageInstalled(String pn) {
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String packageName = packageInfo.get(i).packageName;
                pName.add(packageName);
            }
        }
        return pName.contains(pn);
    }

    /**
     * Labels are recomputed on every call, so they reflect install state at the moment of showing.
     */
    public void show(String destination) {
        if (isBaiduInstalled()) {
            baiduItem.setText("百度地图(已安装)");
        } else {
            baiduItem.setText("百度地图(未安装)");
        }
        if (isGaodeInstalled()) {
            gaodeItem.setText("高德地图(已安装)");
        } else {
            gaodeItem.setText("高德地图(未安装)");
        }
        if (isTencentInstalled()) {
            tencentItem.setText("腾讯地图(已安装)");
        } else {
            tencentItem.setText("腾讯地图(未安装)");
        }

        this.destination = destination;
        menuWindow.showAfterLayout(parent);
    }
}
