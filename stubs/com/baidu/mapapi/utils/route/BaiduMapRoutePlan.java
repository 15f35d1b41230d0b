// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// hands the route's end to an installed map app as a geo: link; without one it throws.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {

    private BaiduMapRoutePlan() {
    }

    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        open(option, context);
    }

    public static void openBaiduMapWalkingRoute(RouteParaOption option, Context context) {
        open(option, context);
    }

    private static void open(RouteParaOption option, Context context) {
        String q = option.endPoint.latitude + "," + option.endPoint.longitude
                + (option.endName == null ? "" : "(" + option.endName + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(q)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new IllegalStateException("No map app is installed.");
        }
        context.startActivity(intent);
    }
}
