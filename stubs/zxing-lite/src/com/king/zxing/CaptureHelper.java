/* Stand-in for zxing-lite's CaptureHelper: a plain camera stand-in, not the vendor's code. No
 * camera opens and nothing is decoded. A scanned text comes from the host or a test through the
 * static CaptureHelper.deliver(String), which hands it, on the main thread, to the
 * OnCaptureCallback of every helper between onResume and onPause (until a callback returns
 * false, which stops that helper until its next onResume). Touches (pinch zoom on a camera) are
 * not taken. */
package com.king.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class CaptureHelper {

    private static final List<CaptureHelper> SCANNING = new ArrayList<>();

    private OnCaptureCallback callback;

    /** The preview surface and the viewfinder stay as the layout draws them: no camera feeds them. */
    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
    }

    /**
     * Hands a scanned text to every scanning helper. Safe from any thread; returns whether some
     * helper was scanning at the call.
     */
    public static boolean deliver(final String text) {
        final List<CaptureHelper> targets;
        synchronized (SCANNING) {
            targets = new ArrayList<>(SCANNING);
        }
        if (targets.isEmpty()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CaptureHelper helper : targets) {
                    helper.onResult(text);
                }
            }
        });
        return true;
    }

    private void onResult(String text) {
        synchronized (SCANNING) {
            if (!SCANNING.contains(this)) {
                return;
            }
        }
        if (callback != null && !callback.onResultCallback(text)) {
            stopScanning();
        }
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
    }

    /** Nothing to set up without a camera. */
    public void onCreate() {
    }

    public void onResume() {
        synchronized (SCANNING) {
            if (!SCANNING.contains(this)) {
                SCANNING.add(this);
            }
        }
    }

    public void onPause() {
        stopScanning();
    }

    public void onDestroy() {
        stopScanning();
        callback = null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void stopScanning() {
        synchronized (SCANNING) {
            SCANNING.remove(this);
        }
    }
}
