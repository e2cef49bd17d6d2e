/* Stand-in for the bingoogolapple scanner view: a plain camera stand-in, not the vendor's code.
 * There is no camera here and nothing is decoded: a dark preview area with the scan box over it.
 * A scanned text comes from the host or a test through the static QRCodeView.deliver(String),
 * which hands it, on the main thread, to the Delegate of every view whose camera is started and
 * which is spotting (startSpot / startSpotAndShowRect, until stopSpot / stopCamera / onDestroy).
 * openFlashlight/closeFlashlight only keep the state; onCameraAmbientBrightnessChanged and
 * onScanQRCodeOpenCameraError are never called, since no camera reports anything. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final List<QRCodeView> LIVE = new ArrayList<>();

    protected final ScanBoxView scanBoxView;
    protected Delegate delegate;
    private boolean previewing;
    private boolean spotting;
    private boolean flashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Hands a scanned text to every started, spotting scanner view. Safe from any thread; returns
     * whether some view was spotting at the call.
     */
    public static boolean deliver(final String text) {
        final List<QRCodeView> targets = new ArrayList<>();
        synchronized (LIVE) {
            for (QRCodeView view : LIVE) {
                if (view.previewing && view.spotting) {
                    targets.add(view);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (QRCodeView view : targets) {
                    if (view.previewing && view.spotting && view.delegate != null) {
                        view.delegate.onScanQRCodeSuccess(text);
                    }
                }
            }
        });
        return true;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        previewing = true;
        synchronized (LIVE) {
            if (!LIVE.contains(this)) {
                LIVE.add(this);
            }
        }
    }

    public void stopCamera() {
        spotting = false;
        previewing = false;
        flashlightOn = false;
        hideScanRect();
        synchronized (LIVE) {
            LIVE.remove(this);
        }
    }

    public void startSpot() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void showScanRect() {
        scanBoxView.setVisibility(VISIBLE);
    }

    private void hideScanRect() {
        scanBoxView.setVisibility(GONE);
    }

    public void openFlashlight() {
        flashlightOn = previewing;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public void changeToScanBarcodeStyle() {
        scanBoxView.setBarcodeStyle(true);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
