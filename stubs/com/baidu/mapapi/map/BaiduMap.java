package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Baidu map controller: keeps the map status and the markers added to it.
 */
public class BaiduMap {

    private MapStatusUpdate mapStatus;
    private final List<LatLng> markers = new ArrayList<>();

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    /** For tests only. */
    public MapStatusUpdate getMapStatus() {
        return mapStatus;
    }

    public void addOverlay(MarkerOptions options) {
        markers.add(options.getPosition());
    }

    /** For tests only. */
    public List<LatLng> getMarkers() {
        return markers;
    }

    public void clear() {
        markers.clear();
    }
}
