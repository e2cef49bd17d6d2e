/* Stand-in for the Baidu Navi SDK's BNOuterLogUtil: keeps the log switch; there is no engine log.
 * Not the vendor's code. */
package com.baidu.navisdk.adapter;

public class BNOuterLogUtil {

    private static boolean logSwitcher;

    public static void setLogSwitcher(boolean on) {
        logSwitcher = on;
    }
}
