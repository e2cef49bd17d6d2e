/*
 * Formats time values: long2String turns milliseconds into a zero-padded minutes:seconds string,
 * and getCurrentTime gives the current local time as yyyyMMddHHmmss digits.
 */
package com.lorravo;

import java.text.SimpleDateFormat;

public class TimeUtils {

    /**
     * long time to string
     */
    public static String long2String(long timeInMillis) {
        // Truncates to whole seconds, so 75900 ms gives 75 s, shown as 01:15.
        int time = (int) (timeInMillis / 1000);
        int min = time / 60;
        int sec = time % 60;
        String minString;
        String secString;
        if (min < 10) {
            minString = "0" + min;
        } else {
            minString = min + "";
        }

        if (sec < 10) {
            secString = "0" + sec;
        } else {
            secString = sec + "";
        }
        return minString+":"+secString;
    }

    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(System.currentTimeMillis());
    }
}
