/* Stand-in for the Baidu Navi SDK's BNaviSettingManager: keeps the navigation settings. Not the
 * vendor's code. */
package com.baidu.navisdk.adapter;

public class BNaviSettingManager {

    private static int showTotalRoadConditionBar;
    private static int voiceMode;
    private static int realRoadCondition;

    public static void setShowTotalRoadConditionBar(int mode) {
        showTotalRoadConditionBar = mode;
    }

    public static void setVoiceMode(int mode) {
        voiceMode = mode;
    }

    public static void setRealRoadCondition(int mode) {
        realRoadCondition = mode;
    }
}
