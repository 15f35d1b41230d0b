// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// what describes an overlay before it is added to the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay create(BaiduMap map);
}
