// Stand-in for the location SDK (com.baidu.location, not served by any registry):
// receives position fixes.
package com.baidu.location;

public interface BDLocationListener {

    /** location is null when no position is known. */
    void onReceiveLocation(BDLocation location);
}
