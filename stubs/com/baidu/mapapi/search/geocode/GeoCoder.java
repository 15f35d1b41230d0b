// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// geocoding with no online service. It knows the places added with addPlace (a setting a test
// or a run can fill): an address is found when it is one of them, and a point is named after
// the nearest of them, or by its coordinates when there is none. Answers reach the listener on
// the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeoCoder {

    private static final Map<String, LatLng> PLACES = new LinkedHashMap<String, LatLng>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static synchronized void addPlace(String address, LatLng location) {
        PLACES.put(address, location);
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    // After this no answer reaches the listener.
    public void destroy() {
        listener = null;
    }

    public boolean geocode(GeoCodeOption option) {
        LatLng location;
        synchronized (GeoCoder.class) {
            location = PLACES.get(option.address);
        }
        final GeoCodeResult result = location == null
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.address, null)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.address, location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.location;
        String address = point.latitude + "," + point.longitude;
        double best = Double.MAX_VALUE;
        synchronized (GeoCoder.class) {
            for (Map.Entry<String, LatLng> place : PLACES.entrySet()) {
                double d = Math.hypot(place.getValue().latitude - point.latitude,
                        place.getValue().longitude - point.longitude);
                if (d < best) {
                    best = d;
                    address = place.getKey();
                }
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, point);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
