/*
 * Decodes a drawable resource into a Bitmap with default options, e.g. for QRCode.createQRImage's
 * logo.
 */
package com.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 二维码用的图片
 */
public class QRCodeUtils {

    /**
     * 读取图片资源为Bitmap（二维码中间的logo）
     */
    public static Bitmap gainBitmap(Context context, int res) {
        return BitmapFactory.decodeResource(context.getResources(), res);
    }
}
