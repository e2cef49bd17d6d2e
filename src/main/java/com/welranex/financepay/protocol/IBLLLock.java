/*
 * Contract for the lock screen's logic: wallpaper capture and blur, pay-code fetching with QR
 * rendering, and stored pay and speech switches.
 */
package com.welranex.financepay.protocol;

import android.graphics.Bitmap;

public interface IBLLLock {

    Bitmap takeWallpaper();

    Bitmap blur(Bitmap bmp);

    void requestPayCode();

    Bitmap createQRCode(String paycode);

    boolean isPayEnable();

    boolean isSpeechEnable();

    void savePayState(boolean isEnable);

    void saveSpeechState(boolean isEnable);
}
