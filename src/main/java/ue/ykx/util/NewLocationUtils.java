/*
 * Wraps a location client. The constructor registers the one listener, setCallback picks who
 * receives results, and start and stop drive the client. Each result is checked for a usable type
 * (GPS, network, offline or cache). A null or other-type result reports a failure message, and a
 * usable one reports the raw location plus a MapLocation holding longitude, latitude and address
 * strings. isOpenGps separately checks whether the GPS or network provider is switched on.
 */
package ue.ykx.util;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import ue.core.biz.entity.MapLocation;

/**
 * 定位工具类：start 之后每次定位结果交给回调，成功时附带按定位结果填好经纬度和地址的 MapLocation.
 */
public class NewLocationUtils {

    public interface LocationCallback {
        void succeed(BDLocation bdLocation, MapLocation mapLocation);

        void failed(String msg);
    }

    private final LocationClient locationClient;
    /**
     * Read on every result rather than fixed at start, so a callback set or replaced later takes
     * effect from the next fix.
     */
    private LocationCallback callback;

    public NewLocationUtils(Context context) {
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Results that arrive while no callback is set are dropped without any report.
                if (callback == null) {
                    return;
                }
                // A null location and any location type outside these four both count as failure.
                if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation
                        && location.getLocType() != BDLocation.TypeCacheLocation)) {
                    callback.failed("无法获取当前位置信息");
                    return;
                }
                MapLocation mapLocation = new MapLocation();
                mapLocation.setLongitude(String.valueOf(location.getLongitude()));
                // The latitude is stored through setDimension.
                mapLocation.setDimension(String.valueOf(location.getLatitude()));
                mapLocation.setLocation(location.getAddrStr());
                callback.succeed(location, mapLocation);
            }
        });
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void start() {
        locationClient.start();
    }

    public void stop() {
        locationClient.stop();
    }

    /**
     * GPS 或网络定位任一打开即可定位
     */
    public static boolean isOpenGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as both providers being off.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
