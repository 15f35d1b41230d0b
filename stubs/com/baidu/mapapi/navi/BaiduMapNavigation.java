// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// hands the destination to an installed map app as a geo: link; without one it throws.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

    private BaiduMapNavigation() {
    }

    public static void openBaiduMapNavi(NaviParaOption option, Context context) {
        open(option, context);
    }

    public static void openBaiduMapBikeNavi(NaviParaOption option, Context context) {
        open(option, context);
    }

    private static void open(NaviParaOption option, Context context) {
        if (option.endPoint == null) {
            throw new BaiduMapAppNotSupportNaviException("No destination.");
        }
        String q = option.endPoint.latitude + "," + option.endPoint.longitude
                + (option.endName == null ? "" : "(" + option.endName + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(q)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("No map app is installed.");
        }
        context.startActivity(intent);
    }
}
