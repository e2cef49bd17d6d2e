/* Stand-in for zxing-lite's ViewfinderView: a plain camera stand-in, not the vendor's code. Dims
 * the preview and draws a centred square frame; no camera image behind it. */
package com.king.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything around a centred square five eighths of the shorter side and outlines it; in
 * this stub no scan line moves across the frame, unlike zxing-lite's viewfinder.
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, top + size, getWidth(), getHeight(), paint);
        canvas.drawRect(0, top, left, top + size, paint);
        canvas.drawRect(left + size, top, getWidth(), top + size, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1FB3E2);
        canvas.drawRect(left, top, left + size, top + size, paint);
    }
}
