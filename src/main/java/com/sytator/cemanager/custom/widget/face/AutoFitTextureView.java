package com.sytator.cemanager.custom.widget.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Camera preview surface that keeps the aspect ratio of the preview once it is known: it fits
 * inside the space it is given.
 */
public class AutoFitTextureView extends TextureView {

    private int _ratioWidth = 0;
    private int _ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the ratio counts, e.g. (3, 4) and (1080, 1440) give the same result.
     */
    public void setAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        _ratioWidth = width;
        _ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (_ratioWidth == 0 || _ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * _ratioWidth / _ratioHeight) {
            setMeasuredDimension(width, width * _ratioHeight / _ratioWidth);
        } else {
            setMeasuredDimension(height * _ratioWidth / _ratioHeight, height);
        }
    }
}
