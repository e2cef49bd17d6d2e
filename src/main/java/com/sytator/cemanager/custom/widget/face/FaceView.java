/*
 * Outlines a list of rectangles, given in this view's own pixel coordinates, with a thin green
 * stroke. setFaceList stores the list and requests a redraw, and onDraw strokes each rectangle and
 * logs its edges; a null list draws nothing.
 */
package com.sytator.cemanager.custom.widget.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.sytator.cemanager.util.Logger;

import java.util.List;

public class FaceView extends View {

    private List<RectF> _faceList;
    private Paint _paint;

    private String _color = "#42ed45";

    public FaceView(Context context) {
        super(context);
        init(context);
    }

    public FaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        _paint = new Paint();
        _paint.setColor(Color.parseColor(_color));
        _paint.setStyle(Paint.Style.STROKE);
        // Converts 1 dp to pixels with the display metrics, so the outline stays one dp wide at
        // any screen density.
        _paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources().getDisplayMetrics()));
        _paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (_faceList == null) {
            return;
        }

        for (RectF rect : _faceList) {
            Logger.d("FaceView onDraw " + rect.top + ", " + rect.bottom + ", " + rect.left + ", " + rect.right);
            canvas.drawRect(rect, _paint);
        }
    }

    /**
     * Passing null clears the drawing on the next frame; invalidate must be called on the UI
     * thread.
     */
    public void setFaceList(List<RectF> list) {
        _faceList = list;
        invalidate();
    }
}
