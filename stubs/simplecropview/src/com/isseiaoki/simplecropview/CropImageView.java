/* Stand-in for SimpleCropView's CropImageView: a small working replacement, not the vendor's code.
 * Shows the bitmap fitted in the view with a crop frame over it (the rest dimmed). The frame
 * starts centred at the initial frame scale of the image's size; dragging a corner (within the
 * touch padding) resizes it, dragging inside moves it, always within the image. getCroppedBitmap
 * cuts the framed part out of the bitmap at its full resolution. */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * The library's CropMode has many values (fixed ratios, square, circle and more); this stub
     * has only FREE.
     */
    public enum CropMode {
        /** Any width and height. */
        FREE
    }

    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int LEFT_TOP = 2;
    private static final int RIGHT_TOP = 3;
    private static final int LEFT_BOTTOM = 4;
    private static final int RIGHT_BOTTOM = 5;

    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF frameRect = new RectF();
    private Bitmap bitmap;
    private float initialFrameScale = 1f;
    private float touchPadding;
    private float scale;
    private boolean frameReady;
    private int dragging = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(0xAA1C1C1C);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        touchPadding = 24 * getResources().getDisplayMetrics().density;
    }

    /** FREE, the only mode: the frame takes any width and height. */
    public void setCropMode(CropMode mode) {
        // The mode argument is ignored, since FREE is the only mode; only the frame is reset to
        // its starting size.
        frameReady = false;
        invalidate();
    }

    public void setInitialFrameScale(float initialScale) {
        initialFrameScale = initialScale;
        frameReady = false;
        invalidate();
    }

    public void setTouchPaddingInDp(int paddingDp) {
        touchPadding = paddingDp * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        frameReady = false;
        super.setImageBitmap(bm);
    }

    /** The part of the bitmap inside the frame, or null without a bitmap. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        layoutImage();
        if (scale <= 0) {
            // Not laid out yet: the starting frame, centred at the initial frame scale.
            int w = Math.max(1, Math.round(bitmap.getWidth() * initialFrameScale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * initialFrameScale));
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2,
                    (bitmap.getHeight() - h) / 2, w, h);
        }
        int x = Math.max(0, Math.round((frameRect.left - imageRect.left) / scale));
        int y = Math.max(0, Math.round((frameRect.top - imageRect.top) / scale));
        int w = Math.min(bitmap.getWidth() - x, Math.round(frameRect.width() / scale));
        int h = Math.min(bitmap.getHeight() - y, Math.round(frameRect.height() / scale));
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /** Where the bitmap lies in the view (as FIT_CENTER draws it), and the starting frame. */
    private void layoutImage() {
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || vw <= 0 || vh <= 0) {
            scale = 0;
            return;
        }
        scale = Math.min(vw / (float) bitmap.getWidth(), vh / (float) bitmap.getHeight());
        float iw = bitmap.getWidth() * scale;
        float ih = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (vw - iw) / 2;
        float top = getPaddingTop() + (vh - ih) / 2;
        imageRect.set(left, top, left + iw, top + ih);
        if (!frameReady) {
            float fw = iw * initialFrameScale;
            float fh = ih * initialFrameScale;
            frameRect.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2,
                    imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
            frameReady = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frameReady = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutImage();
        if (scale <= 0) {
            return;
        }
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frameRect.top, overlayPaint);
        canvas.drawRect(imageRect.left, frameRect.bottom, imageRect.right, imageRect.bottom, overlayPaint);
        canvas.drawRect(imageRect.left, frameRect.top, frameRect.left, frameRect.bottom, overlayPaint);
        canvas.drawRect(frameRect.right, frameRect.top, imageRect.right, frameRect.bottom, overlayPaint);
        // Only the frame outline is drawn; the library also draws corner handles and guide lines.
        canvas.drawRect(frameRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scale <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = hit(x, y);
                lastX = x;
                lastY = y;
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
            default:
                return true;
        }
    }

    private int hit(float x, float y) {
        if (near(x, y, frameRect.left, frameRect.top)) {
            return LEFT_TOP;
        }
        if (near(x, y, frameRect.right, frameRect.top)) {
            return RIGHT_TOP;
        }
        if (near(x, y, frameRect.left, frameRect.bottom)) {
            return LEFT_BOTTOM;
        }
        if (near(x, y, frameRect.right, frameRect.bottom)) {
            return RIGHT_BOTTOM;
        }
        return frameRect.contains(x, y) ? MOVE : NONE;
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.abs(x - cx) <= touchPadding && Math.abs(y - cy) <= touchPadding;
    }

    private void drag(float dx, float dy) {
        // The smallest frame side is twice the touch padding here; the library keeps a separate
        // minimum frame size, set with setMinFrameSizeInDp.
        float min = touchPadding * 2;
        switch (dragging) {
            case MOVE:
                dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
                dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
                frameRect.offset(dx, dy);
                break;
            case LEFT_TOP:
                frameRect.left = clamp(frameRect.left + dx, imageRect.left, frameRect.right - min);
                frameRect.top = clamp(frameRect.top + dy, imageRect.top, frameRect.bottom - min);
                break;
            case RIGHT_TOP:
                frameRect.right = clamp(frameRect.right + dx, frameRect.left + min, imageRect.right);
                frameRect.top = clamp(frameRect.top + dy, imageRect.top, frameRect.bottom - min);
                break;
            case LEFT_BOTTOM:
                frameRect.left = clamp(frameRect.left + dx, imageRect.left, frameRect.right - min);
                frameRect.bottom = clamp(frameRect.bottom + dy, frameRect.top + min, imageRect.bottom);
                break;
            case RIGHT_BOTTOM:
                frameRect.right = clamp(frameRect.right + dx, frameRect.left + min, imageRect.right);
                frameRect.bottom = clamp(frameRect.bottom + dy, frameRect.top + min, imageRect.bottom);
                break;
            default:
                break;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
