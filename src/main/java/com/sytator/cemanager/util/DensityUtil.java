package com.sytator.cemanager.util;

import android.content.res.Resources;

/**
 * dp to px with the system display density, rounded to the nearest pixel.
 */
public class DensityUtil {

    public static int dp2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
