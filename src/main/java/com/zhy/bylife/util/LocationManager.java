/*
 * Runs one-shot Baidu location fixes, stores the resulting city and coordinates in
 * PreferenceHelper, and centres a Baidu map on a point. requestLocation lazily builds a single
 * LocationClient. Its listener stops the client after each fix and reports to whichever
 * MessageSink was passed last: it either saves the fix through saveLocation or only returns the
 * city name. The getters read the saved values back, so they give empty strings or 0 until
 * saveLocation has run. release stops the client and drops it together with the sink.
 */
package com.zhy.bylife.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.callback.MessageSink;

/**
 * 定位管理 (百度定位): 定位, 保存当前城市与坐标, 在地图上显示位置.
 * getProvince 为当前选择的城市 (定位所在城市或用户选择的城市), 用于显示和搜索; getCity 为定位所在的城市.
 * 城市名与城市列表一致, 不带 "市"
 */
public class LocationManager {

    /**
     * Double-checked lazy singleton; volatile makes the fully built instance visible to threads
     * that read the field outside the lock.
     */
    private static volatile LocationManager instance;
    private LocationClient client;
    private MessageSink sink;
    private boolean saveResult;

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 定位一次. 没有定位权限时申请 (请求码 3), 页面授权后再调用.
     * save 为 true: 保存定位结果并回传 "成功"; 为 false: 只回传 "成功" + 分隔符 + 定位城市. 定位失败回传 "失败"
     */
    public void requestLocation(Activity activity, MessageSink sink, boolean save) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
            return;
        }
        // These are kept in fields instead of being captured by the listener, because the listener
        // is registered only once. A second call before the fix arrives replaces the sink and the
        // save flag, so only the latest caller hears back.
        this.sink = sink;
        this.saveResult = save;
        if (client == null) {
            client = new LocationClient(AppApplication.getInstance());
            client.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stopping first makes every request a single fix, even if the client would go
                    // on reporting.
                    stopLocation();
                    MessageSink result = LocationManager.this.sink;
                    if (result == null) return;
                    if (location == null || TextUtils.isEmpty(location.getCity())) {
                        result.send("失败");
                    } else if (saveResult) {
                        // Every 市 is removed so the name matches the city list, e.g. 杭州市 becomes
                        // 杭州. The same name is saved as both the located city and the selected
                        // city.
                        String city = location.getCity().replace("市", "");
                        saveLocation(city, city, location.getLatitude(), location.getLongitude(), result);
                    } else {
                        result.send("成功@!BSL@if!e!@" + location.getCity());
                    }
                }
            });
        }
        client.start();
    }

    /**
     * 保存位置; city 为 null 时保留原值. 完成后向 sink 发送 "成功"
     */
    public void saveLocation(String city, String province, double latitude, double longitude, MessageSink sink) {
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        if (city != null) {
            preferences.put("location_city", city);
        }
        // Province, latitude and longitude are written on every call; the coordinates are stored
        // as strings and parsed back by the getters.
        preferences.put("location_province", province);
        preferences.put("location_latitude", String.valueOf(latitude));
        preferences.put("location_longitude", String.valueOf(longitude));
        if (sink != null) {
            sink.send("成功");
        }
    }

    public String getCity() {
        return (String) PreferenceHelper.getInstance().get("location_city", "");
    }

    public String getProvince() {
        return (String) PreferenceHelper.getInstance().get("location_province", "");
    }

    /**
     * 没有定位时为 0
     */
    public double getLatitude() {
        return AppUtils.parseDoubleSafe((String) PreferenceHelper.getInstance().get("location_latitude", ""));
    }

    public double getLongitude() {
        return AppUtils.parseDoubleSafe((String) PreferenceHelper.getInstance().get("location_longitude", ""));
    }

    /**
     * 地图以该位置为中心并标记
     */
    public void showLocation(BaiduMap map, Double latitude, Double longitude) {
        // The Double arguments are unboxed here, so a null one throws NullPointerException.
        LatLng point = new LatLng(latitude, longitude);
        // Clearing first removes earlier overlays so only one marker remains; the zoom level is
        // fixed at 17.
        map.clear();
        map.addOverlay(new MarkerOptions().position(point));
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17f));
    }

    public void stopLocation() {
        if (client != null) {
            client.stop();
        }
    }

    public void release() {
        stopLocation();
        // With the client nulled, the next requestLocation creates a new client and registers a
        // new listener.
        client = null;
        sink = null;
    }
}
