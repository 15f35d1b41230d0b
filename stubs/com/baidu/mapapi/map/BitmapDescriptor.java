// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// a marker image, given by a drawable resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
