package com.welranex.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp与px转换
 */
public class SizeUtils {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 不传Context时按系统的屏幕密度换算
     */
    public static int dp2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
