/* Stand-in for the bingoogolapple scanner's scan box: a plain stand-in, not the vendor's code. A
 * view drawing the scan frame (centred, rect width wide; half as high in barcode style) and the
 * tip text under it; no camera behind it. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScanBoxView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rectWidth;
    private String tipText;
    private boolean barcodeStyle;

    public ScanBoxView(Context context) {
        super(context);
        rectWidth = (int) (200 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    void setBarcodeStyle(boolean barcodeStyle) {
        this.barcodeStyle = barcodeStyle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = Math.min(rectWidth, getWidth());
        float height = barcodeStyle ? width / 2 : width;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + width, top + height, paint);
        if (tipText != null) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(tipText, getWidth() / 2f, top + height + paint.getTextSize() * 2, paint);
        }
    }
}
