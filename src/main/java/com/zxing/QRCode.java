/*
 * Encodes text as a QR code with ZXing and turns the module matrix into a black-on-white ARGB
 * bitmap. It can also draw a square logo over the centre. Hints, encoding, pixel conversion and
 * logo drawing run in that order in one static method.
 */
package com.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCode {

    /**
     * 边长size像素的二维码（size为0时取二维码本身的最小尺寸），有logo时画在中间，占宽度的1/5。
     * 用最高纠错级别，中间被logo盖住仍可识别。内容为空时抛IllegalArgumentException。
     */
    public static Bitmap createQRImage(Context context, int size, String content, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Keeps a quiet zone of one module around the code instead of the writer's default of
        // four.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The matrix can come back larger than size when the code needs more pixels, so its
            // own dimensions are used from here on.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) lands at index y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // Example: a 500 px code gives a 100 px logo square from (200, 200) to (300, 300). The
            // logo is scaled into that square whatever its own size.
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
