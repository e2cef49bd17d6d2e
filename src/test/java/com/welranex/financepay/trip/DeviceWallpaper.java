package com.welranex.financepay.trip;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper for LockActivity: the host's own WallpaperManager shadow cannot load on
 * this SDK (it names android.app.wallpaper classes that SDK 35 lacks), so tests give the device a
 * plain wallpaper through this one.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {
    @Implementation
    protected Drawable getDrawable() {
        Bitmap wallpaper = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.rgb(40, 90, 160));
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }
}
