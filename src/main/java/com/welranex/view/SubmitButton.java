/*
 * A three-state machine (none, loading, result) decides what onDraw paints, and in the none state
 * the normal Button drawing is used. startSubmitAnim removes the background and runs two
 * animators: one moves shrink from 0 to 1 to narrow a rounded bar into a circle, the other spins
 * an arc endlessly. doResult stops both and posts resultEnd, which after 800 ms calls reset and
 * then the listener. stopAnim cancels that post and resets without a callback.
 */
package com.welranex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

/**
 * Button that, once submitted, shrinks into a circle with a spinning arc; doResult then shows a
 * tick (green) or a cross (red) for a moment, turns back into the button and reports the end to
 * OnResultEndListener.
 */
public class SubmitButton extends Button {

    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_RESULT = 2;

    private static final long SHRINK_DURATION = 300;
    private static final long RESULT_DURATION = 800;

    private int state = STATE_NONE;
    private boolean isSucceed;
    private float shrink; // 0 full button, 1 circle
    private float angle;
    /**
     * Held so reset can put the background back; it is removed while animating so only the drawn
     * shapes show.
     */
    private Drawable savedBackground;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator spinAnimator;
    private OnResultEndListener onResultEndListener;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();

    /**
     * reset runs before the listener, so a listener that starts a new submit finds the button back
     * in STATE_NONE.
     */
    private final Runnable resultEnd = new Runnable() {
        @Override
        public void run() {
            reset();
            if (onResultEndListener != null) {
                onResultEndListener.onResultEnd();
            }
        }
    };

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public interface OnResultEndListener {
        void onResultEnd();
    }

    public void setOnResultEndListener(OnResultEndListener listener) {
        onResultEndListener = listener;
    }

    /**
     * 开始提交动画
     */
    public void startSubmitAnim() {
        // A second call while loading or showing a result is ignored, so the saved background is
        // not overwritten with null.
        if (state != STATE_NONE) {
            return;
        }
        state = STATE_LOADING;
        savedBackground = getBackground();
        setBackground(null);
        shrinkAnimator = ValueAnimator.ofFloat(0f, 1f);
        shrinkAnimator.setDuration(SHRINK_DURATION);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shrink = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        shrinkAnimator.start();
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(1000);
        // One turn per second, linear for an even speed, repeating until cancelled.
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.start();
    }

    /**
     * 显示提交结果，动画结束后回调OnResultEndListener；不在提交中时不处理
     */
    public void doResult(boolean succeed) {
        // Does nothing before startSubmitAnim or on a second doResult.
        if (state != STATE_LOADING) {
            return;
        }
        isSucceed = succeed;
        state = STATE_RESULT;
        cancelAnimators();
        // Forces the full circle in case the result arrives before the shrink has finished.
        shrink = 1f;
        invalidate();
        postDelayed(resultEnd, RESULT_DURATION);
    }

    public boolean getisSucceed() {
        return isSucceed;
    }

    /**
     * @return 提交动画或结果是否正在显示
     */
    public boolean isShow() {
        return state != STATE_NONE;
    }

    /**
     * 停止动画，恢复为按钮，不回调
     */
    public void stopAnim() {
        // Removing the pending post keeps resultEnd from calling the listener after a manual stop.
        removeCallbacks(resultEnd);
        reset();
    }

    private void reset() {
        cancelAnimators();
        // The background is restored only when startSubmitAnim saved one.
        if (state != STATE_NONE) {
            setBackground(savedBackground);
        }
        state = STATE_NONE;
        shrink = 0f;
        invalidate();
    }

    private void cancelAnimators() {
        if (shrinkAnimator != null) {
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the spin, so it is started again if the view comes back while still
        // loading.
        if (state == STATE_LOADING && spinAnimator != null && !spinAnimator.isStarted()) {
            spinAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_NONE) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // Goes from full width to height as shrink goes from 0 to 1, e.g. 300x60 at 0.5 gives
        // 180px; with corner radius height/2 the last shape is a circle.
        float size = width - (width - height) * shrink;
        float radius = height / 2f;
        float cx = width / 2f;
        float cy = height / 2f;
        rect.set(cx - size / 2f, 0, cx + size / 2f, height);
        if (state == STATE_LOADING) {
            fillPaint.setColor(Color.rgb(0x3F, 0x8C, 0xFF));
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            // The spinner appears only once the bar has fully shrunk.
            if (shrink >= 1f || shrinkAnimator == null) {
                // Arc radius is 60% of the circle's; a 270-degree sweep starting at the spin angle
                // makes the gap rotate.
                float r = radius * 0.6f;
                rect.set(cx - r, cy - r, cx + r, cy + r);
                canvas.drawArc(rect, angle, 270, false, linePaint);
            }
        } else {
            fillPaint.setColor(isSucceed ? Color.rgb(0x34, 0xA8, 0x53) : Color.rgb(0xEA, 0x43, 0x35));
            canvas.drawCircle(cx, cy, radius, fillPaint);
            // Tick and cross stay within 45% of the circle radius and use the spinner's white
            // round-capped stroke.
            float r = radius * 0.45f;
            path.reset();
            if (isSucceed) {
                path.moveTo(cx - r, cy);
                path.lineTo(cx - r / 3f, cy + r * 0.7f);
                path.lineTo(cx + r, cy - r * 0.6f);
            } else {
                path.moveTo(cx - r, cy - r);
                path.lineTo(cx + r, cy + r);
                path.moveTo(cx + r, cy - r);
                path.lineTo(cx - r, cy + r);
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
