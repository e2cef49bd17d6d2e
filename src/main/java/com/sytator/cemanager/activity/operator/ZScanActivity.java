package com.sytator.cemanager.activity.operator;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseActivity;

/**
 * Camera scanner built on CaptureHelper. The decoded text is handed to QueryUserHealthActivity
 * under the "tCode" extra.
 */
public class ZScanActivity extends BaseActivity implements OnCaptureCallback {
    private CaptureHelper _captureHelper;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void init() {
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        ViewfinderView viewfinderView = findViewById(R.id.viewfinder_view);
        _captureHelper = new CaptureHelper(this, surfaceView,viewfinderView);
        _captureHelper.setOnCaptureCallback(this);
        // The helper's lifecycle calls mirror the activity's: onCreate here, then onResume,
        // onPause and onDestroy below. Dropping one leaves the camera out of step with the screen.
        _captureHelper.onCreate();
    }

    @Override
    public boolean onResultCallback(String s) {
        Intent intent = new Intent(_context, QueryUserHealthActivity.class);
        intent.putExtra("tCode", s);
        startActivity(intent);
        // Finishing after the hand-off means one scan opens exactly one detail screen, and back
        // does not return to the scanner.
        finish();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _captureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _captureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _captureHelper.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the helper before the default handling.
        _captureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected String getToolbarTitle() {
        return "扫码";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }
}
