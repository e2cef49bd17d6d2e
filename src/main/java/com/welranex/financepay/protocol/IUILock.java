/*
 * Contract the lock logic calls back into: it supplies a Context and wake and show control, and
 * accepts the QR image and wallpaper.
 */
package com.welranex.financepay.protocol;

import android.content.Context;
import android.graphics.Bitmap;

public interface IUILock {

    String TAG = "lock_";

    Context getContext();

    void wakeUpPower();

    void releasePower();

    void animateToShow();

    void loadRrCodeImage(Bitmap bfp);

    void setBlurWallpaper(Bitmap wallpaper);
}
