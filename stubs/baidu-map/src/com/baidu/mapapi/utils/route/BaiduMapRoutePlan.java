/* Stand-in for the Baidu Map SDK's BaiduMapRoutePlan: a transit route opens in the Baidu Map app,
 * asked through an ACTION_VIEW intent for baidumap://map/direction with the start and end
 * ("latlng:<lat>,<lng>|name:<name>") and mode=transit. When no installed app takes that intent
 * the call fails with an exception. Not the vendor's code. */
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {

    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        if (option.startPoint == null || option.endPoint == null) {
            throw new IllegalArgumentException("start and end points are required");
        }
        Uri uri = new Uri.Builder().scheme("baidumap").authority("map").path("direction")
                .appendQueryParameter("origin", point(option.startPoint, option.startName))
                .appendQueryParameter("destination", point(option.endPoint, option.endName))
                .appendQueryParameter("mode", "transit")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new IllegalStateException("The Baidu Map app is not available");
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String point(LatLng point, String name) {
        return "latlng:" + point.latitude + "," + point.longitude + "|name:" + (name == null ? "" : name);
    }
}
