// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// something drawn on the map; it stays until removed or the map is cleared.
package com.baidu.mapapi.map;

public abstract class Overlay {

    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
