/* Stand-in for the Baidu Map SDK's SDKInitializer: there is no map engine to start, so it only
 * keeps the application context. Not the vendor's code. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }
}
