// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// a line through points on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

    final List<LatLng> points;
    final int width;
    final int color;

    Polyline(BaiduMap map, List<LatLng> points, int width, int color) {
        super(map);
        this.points = points;
        this.width = width;
        this.color = color;
    }
}
