// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// a named place on the base map; this plain map shows none, so none is ever tapped.
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
