// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// a line's points, width in pixels and colour.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

    List<LatLng> points = new ArrayList<LatLng>();
    int width = 5;
    int color = 0xFF000000;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        return new Polyline(map, points, width, color);
    }
}
