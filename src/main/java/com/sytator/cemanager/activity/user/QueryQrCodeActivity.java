/*
 * Displays the current appointment code as a QR image built with the app logo. The code comes from
 * getAppointmentCode(). RESULT_OK is set as soon as the view is built, so the caller receives OK
 * however this screen is closed.
 */
package com.sytator.cemanager.activity.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseActivity;
import com.sytator.cemanager.util.QRCode;
import com.sytator.cemanager.util.QRCodeUtils;

import java.io.ByteArrayOutputStream;

public class QueryQrCodeActivity extends BaseActivity {

    private ImageView _ivQrCode;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected String getToolbarTitle() {
        return "通行码";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void init() {
        initView();
    }

    private void initView() {
        _ivQrCode = this.findViewById(R.id.iv_qr_code);
        calculateView(this.getAppointmentCode());
        setResult(Activity.RESULT_OK);
    }

    /**
     * 二维码内容
     *
     * @param qrCodeContent
     */
    private void calculateView(String qrCodeContent) {
        try {
            Bitmap headBitmap = QRCodeUtils.gainBitmap(_context, R.mipmap.login_logo);
            // Same steps as in QueryHealthActivity: a size-200 QR with the logo, encoded to PNG
            // bytes and loaded by Glide with both caches off, so each appointment code is drawn
            // from newly made bytes.
            Bitmap bm = QRCode.createQRImage(_context, 200, qrCodeContent, headBitmap);
            Bitmap bitmap = bm;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            try {
                Glide.with(_context)
                        .load(bytes)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true))
                        .into(_ivQrCode);
            } catch (Exception e) {
            }
            // Glide reads the byte array, not these bitmaps, so both are released after encoding;
            // any exception in this method is only logged.
            bitmap.recycle();//释放资源
            headBitmap.recycle();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
