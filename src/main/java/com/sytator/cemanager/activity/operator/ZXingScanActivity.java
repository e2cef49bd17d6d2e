/*
 * Runs a ZBarView camera scanner in one of two modes, chosen by the int extra
 * "ACTION_FROM_EDIT_CHILD". In mode 1 it scans one-dimensional barcodes and returns the text to
 * the caller as a "macAddress" result. With any other value, the scanned text opens
 * ListHealthActivity under "uCode". The camera follows onStart and onStop, and the view is
 * released in onDestroy.
 */
package com.sytator.cemanager.activity.operator;

import android.app.Activity;
import android.content.Intent;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseActivity;
import com.sytator.cemanager.activity.user.ListHealthActivity;
import com.sytator.cemanager.util.DensityUtil;

public class ZXingScanActivity extends BaseActivity implements QRCodeView.Delegate {

    /**
     * Mode 1 is tested as the literal 1 in init and onScanQRCodeSuccess, not through this
     * constant. The extra key is the constant's name.
     */
    public static final int ACTION_FROM_EDIT_CHILD = 1;

    private ZBarView _zBarView;
    private int action;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zxing_scan;
    }

    @Override
    protected void init() {
        _zBarView = (ZBarView) findViewById(R.id.z_bar_view);
        _zBarView.setDelegate(this);
        // When the extra is missing the value is 0, which selects the second mode.
        action = getIntent().getIntExtra("ACTION_FROM_EDIT_CHILD", 0);
        if (action == 1) {
            _zBarView.changeToScanBarcodeStyle();
            _zBarView.setType(BarcodeType.ONE_DIMENSION, null);
            // Widens the scan box to 300 dp, converted to pixels, to fit long barcodes.
            _zBarView.getScanBoxView().setRectWidth(DensityUtil.dp2px(300));
            _zBarView.getScanBoxView().setTipText("请扫描设备的条形码");
            // In barcode mode, recognition already starts here, and onStart calls startSpot again.
            _zBarView.startSpotAndShowRect();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean b) {

    }

    @Override
    public void onScanQRCodeSuccess(String code) {
        // Barcode mode hands the text back with RESULT_OK. The other mode opens a new screen
        // instead. Both close the scanner.
        if (action == 1) {
            Intent intent = new Intent();
            intent.putExtra("macAddress", code);
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else {
            Intent intent = new Intent(_context, ListHealthActivity.class);
            intent.putExtra("uCode", code);
            startActivity(intent);
            finish();

        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showToast("相机打开失败");
    }


    @Override
    protected void onStart() {
        super.onStart();
        _zBarView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        _zBarView.startSpot(); // 开始识别
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scan frame is shown again on each resume because stopCamera in onStop hides it.
        _zBarView.showScanRect();
    }

    @Override
    protected void onStop() {
        _zBarView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        _zBarView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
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
