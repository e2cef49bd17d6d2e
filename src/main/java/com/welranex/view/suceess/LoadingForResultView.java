/*
 * Draws a stroked ring whose look depends on one state field. It draws nothing when idle and a
 * rotating 270° arc while loading. For a result, a ring closes over the first half of a 600 ms
 * animation and a tick or cross grows over the second half. Every entry point calls stop first, so
 * at most one animator runs and a result replaces loading. The result listener is called from the
 * result animator's end.
 */
package com.welranex.view.suceess;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Ring that spins while loading (start/stop), then closes into a full ring with a tick drawn in
 * the success colour (showSuccessResult) or a cross in the error colour (showErrorResult). When
 * the result is drawn, OnLoadingResultListener is told.
 */
public class LoadingForResultView extends View {

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_ERROR = 3;

    private int state = STATE_IDLE;
    private int loadingColor = Color.BLUE;
    private int successColor = Color.GREEN;
    private int errorColor = Color.RED;
    /**
     * Stroke widths in pixels. The largest of the three sets how far the ring is inset from the
     * view's edge.
     */
    private float ringStrokeWidth = 10;
    private float errorStrokeWidth = 10;
    private float checkMarkWidth = 10;

    private float startAngle;
    private float resultProgress;
    private ValueAnimator loadingAnimator;
    private ValueAnimator resultAnimator;
    private OnLoadingResultListener onLoadingResultListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path mark = new Path();
    private final Path segment = new Path();

    public LoadingForResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setRingStrokeWidth(int width) {
        ringStrokeWidth = width;
    }

    public void setErrorStrokeWidth(int width) {
        errorStrokeWidth = width;
    }

    public void setCheckMarkWidth(int width) {
        checkMarkWidth = width;
    }

    public void setLoadingColor(int color) {
        loadingColor = color;
    }

    public void setErrorColor(int color) {
        errorColor = color;
    }

    public void setSuccessColor(int color) {
        successColor = color;
    }

    public void setOnLoadingResultListener(OnLoadingResultListener listener) {
        onLoadingResultListener = listener;
    }

    /**
     * 开始加载动画
     */
    public void start() {
        stop();
        state = STATE_LOADING;
        // One full turn per second, repeated forever at constant speed. startAngle feeds the arc's
        // start in onDraw.
        loadingAnimator = ValueAnimator.ofFloat(0f, 360f);
        loadingAnimator.setDuration(1000);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        loadingAnimator.start();
    }

    /**
     * 停止所有动画并清空
     */
    public void stop() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        if (resultAnimator != null) {
            // Listeners are removed before cancel, because cancelling fires onAnimationEnd, which
            // would otherwise report a result that was never fully drawn.
            resultAnimator.removeAllListeners();
            resultAnimator.cancel();
            resultAnimator = null;
        }
        state = STATE_IDLE;
        invalidate();
    }

    public void showSuccessResult() {
        showResult(STATE_SUCCESS);
    }

    public void showErrorResult() {
        showResult(STATE_ERROR);
    }

    private void showResult(final int resultState) {
        // stop clears any earlier loading or result and sets idle, so the new state is set only
        // after it.
        stop();
        state = resultState;
        resultProgress = 0f;
        resultAnimator = ValueAnimator.ofFloat(0f, 1f);
        resultAnimator.setDuration(600);
        resultAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                resultProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        resultAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onLoadingResultListener != null) {
                    // Runs only when the animation ends on its own, because stop removes this
                    // listener first.
                    onLoadingResultListener.onLoadingResult(resultState == STATE_SUCCESS);
                }
            }
        });
        resultAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels the spinner without clearing it, so re-attaching while
        // still loading restarts it. A result animation is not restarted here.
        if (state == STATE_LOADING && loadingAnimator != null && !loadingAnimator.isStarted()) {
            loadingAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_IDLE) {
            return;
        }
        // The stroke is centred on the path, so the circle's size is the smaller side minus one
        // full stroke. Example: a 200×300 view with stroke 10 gives size 190 and radius 95, and
        // the stroke's outer edge lands at 100, half the view's width.
        float stroke = Math.max(ringStrokeWidth, Math.max(errorStrokeWidth, checkMarkWidth));
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (state == STATE_LOADING) {
            paint.setColor(loadingColor);
            paint.setStrokeWidth(ringStrokeWidth);
            canvas.drawArc(rect, startAngle, 270, false, paint);
            return;
        }
        boolean success = state == STATE_SUCCESS;
        paint.setColor(success ? successColor : errorColor);
        paint.setStrokeWidth(success ? ringStrokeWidth : errorStrokeWidth);
        // The arc starts at the top and sweeps twice as fast as resultProgress, reaching the full
        // circle at 0.5; at 0.25 it covers 180°.
        canvas.drawArc(rect, -90, 360 * Math.min(1f, resultProgress * 2), false, paint);
        if (resultProgress <= 0.5f) {
            return;
        }
        // The tick or cross fits within half the radius around the centre.
        float r = radius * 0.5f;
        mark.reset();
        if (success) {
            mark.moveTo(cx - r, cy);
            mark.lineTo(cx - r / 3f, cy + r * 0.7f);
            mark.lineTo(cx + r, cy - r * 0.6f);
        } else {
            mark.moveTo(cx - r, cy - r);
            mark.lineTo(cx + r, cy + r);
            mark.moveTo(cx + r, cy - r);
            mark.lineTo(cx - r, cy + r);
        }
        paint.setStrokeWidth(success ? checkMarkWidth : errorStrokeWidth);
        // Maps progress from 0.5..1 to 0..1 of each stroke, e.g. 0.75 draws half of it.
        float fraction = (resultProgress - 0.5f) * 2;
        PathMeasure measure = new PathMeasure(mark, false);
        // The tick is one contour and the cross two, since each moveTo starts a new one. The loop
        // draws the same fraction of every contour, so both cross lines grow together.
        do {
            segment.reset();
            measure.getSegment(0, measure.getLength() * fraction, segment, true);
            canvas.drawPath(segment, paint);
        } while (measure.nextContour());
    }
}
