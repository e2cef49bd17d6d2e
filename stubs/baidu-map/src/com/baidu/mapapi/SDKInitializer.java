/* Stand-in for the Baidu Map SDK's SDKInitializer: there is no map engine to start, so it only
 * keeps the application context, which the search stand-ins hand on to Android's services (the
 * running application's when initialize was not called). Not the vendor's code. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }

    /** The context for the stand-ins' Android services, or null when there is none. */
    public static Context context() {
        if (context != null) {
            return context;
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
