/* Stand-in for the Baidu Map SDK's BaiduMapRoutePlan. The route would open in the Baidu Map app,
 * which is not here, so the call fails with an exception. Not the vendor's code. */
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {

    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        throw new IllegalStateException("The Baidu Map app is not available");
    }
}
