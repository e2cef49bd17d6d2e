/*
 * Supplies the lock screen's logic to an IUILock view. The constructor does all the startup work
 * at once: it captures the system wallpaper, blurs it with RenderScript, hands the result to the
 * view and then requests a pay code. The server's reply to that request is turned into a QR bitmap
 * and pushed back to the view asynchronously. Pay and speech switches are kept as booleans in
 * PreferencesUtils.
 */
package com.welranex.financepay.impl;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.protocol.IBLLLock;
import com.welranex.financepay.protocol.IUILock;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.SizeUtils;
import com.zxing.QRCode;

public class BLLLockImpl implements IBLLLock {

    /**
     * The view that every method relies on for its Context and that receives the bitmaps; it is
     * assigned first in the constructor, before any other call uses it.
     */
    private IUILock iuiLock;

    public BLLLockImpl(IUILock iuiLock) {
        Log.d(IUILock.TAG,"1");
        this.iuiLock = iuiLock;

        // Every path below ends in requestPayCode and they differ only in the wallpaper the view
        // gets: none when capture returns null, the sharp one when blur returns null, otherwise
        // the blurred one.
        Bitmap wallpaperBmp = takeWallpaper();
        Log.d(IUILock.TAG,"2");
        Log.d(IUILock.TAG,wallpaperBmp+"");
        if (wallpaperBmp == null) {
            requestPayCode();
            return;
        }
        Bitmap blurBmp = blur(wallpaperBmp);
        Log.d(IUILock.TAG,"3");
        if (blurBmp == null) {
            iuiLock.setBlurWallpaper(wallpaperBmp);
            requestPayCode();
            return;
        }
        iuiLock.setBlurWallpaper(blurBmp);
        requestPayCode();
        Log.d(IUILock.TAG,"4");
    }

    @Override
    public Bitmap takeWallpaper() {
        // Reads the current system wallpaper drawable and returns its backing bitmap without
        // copying it here.
        WallpaperManager wpm = WallpaperManager.getInstance(iuiLock.getContext());
        BitmapDrawable wpd = (BitmapDrawable) wpm.getDrawable();
        //根据 壁纸管理器 wpm 获得屏幕壁纸的位图
        Bitmap bitmap = wpd.getBitmap();
        return bitmap;
    }

    @Override
    public Bitmap blur(Bitmap bmp) {
        // Returning null makes the constructor fall back to the sharp image; this happens when
        // there is no bitmap, or on API levels below 17, where ScriptIntrinsicBlur is not
        // available.
        if (bmp == null)
            return null;
        if (Build.VERSION.SDK_INT < 17)
            return null;

        RenderScript rs;
        rs = RenderScript.create(iuiLock.getContext());

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, bmp);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

        //是图像高斯虚化
        theIntrinsic.setRadius(25.f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The result is written back into the input bitmap, so the caller's bitmap is changed in
        // place and the same object is returned.
        tmpOut.copyTo(bmp);
        // A new RenderScript context is created on each call, so its allocations, script and
        // context are all released before returning.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return bmp;
    }

    @Override
    public void requestPayCode() {
        Log.d(IUILock.TAG,"5");
        // uCode comes from the store opened with shareName, while tokenId comes from the default
        // store; both are sent as POST form parameters.
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(iuiLock.getContext(), PreferencesUtils.shareName);
        String mtokenId = PreferencesUtils.getInstance(iuiLock.getContext()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("uCode", preferencesUtils.get("uCode"));
        params.put("tokenId", mtokenId);
        HttpUtil.post("https://m.tollpay.example/zpay/mpay/free/getPayCode.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                JsonParser jp = new JsonParser();
                // The reply must be a JSON object whose "value" string is the text to encode, and
                // the view is updated only when QR creation returns a bitmap.
                JsonObject jo = jp.parse(response).getAsJsonObject();
                final String url = jo.get("value").getAsString();
                final Bitmap payCodeBmp = createQRCode(url);
                if (payCodeBmp != null){
                    iuiLock.loadRrCodeImage(payCodeBmp);
                }
                Log.d(IUILock.TAG,"7");
            }

        });
    }

    @Override
    public Bitmap createQRCode(String paycode){
        Log.d(IUILock.TAG,"6");
        final Resources res = iuiLock.getContext().getResources();
        // The app logo is decoded and passed to the QR generator together with a 250 dp side
        // length converted to pixels for this device.
        final Bitmap icon = BitmapFactory.decodeResource(res, R.mipmap.login_logo);
        Log.d(IUILock.TAG,""+icon);
        final int dimension = SizeUtils.dp2px(iuiLock.getContext(), 250);// 扫码的大小
        return QRCode.createQRImage(iuiLock.getContext(), dimension, paycode, icon);
    }

    @Override
    public boolean isPayEnable() {
        // Both switches read false until the matching save method has stored a value.
        return PreferencesUtils.getInstance(iuiLock.getContext()).get("PAY_STATE", false);
    }

    @Override
    public boolean isSpeechEnable() {
        return PreferencesUtils.getInstance(iuiLock.getContext()).get("SPEECH_STATE", false);
    }

    @Override
    public void savePayState(boolean isEnable) {
        PreferencesUtils.getInstance(iuiLock.getContext()).put("PAY_STATE", isEnable);
    }

    @Override
    public void saveSpeechState(boolean isEnable) {
        PreferencesUtils.getInstance(iuiLock.getContext()).put("SPEECH_STATE", isEnable);
    }

}
