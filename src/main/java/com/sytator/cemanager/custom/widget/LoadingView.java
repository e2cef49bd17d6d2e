/*
 * Draws a looping loading indicator: a filled white circle that pulses down to 30% size, and two
 * opposite arcs that pulse down to 60% while rotating. Three infinite one-second ValueAnimators
 * write scaleFloat1, scaleFloat2 and degrees and ask for a redraw, and onDraw reads those fields.
 * The animators start on the first layout pass and are cancelled on detach, which also resets
 * hasAnimator so a later attachment starts them again. Without an exact size from the parent, the
 * view measures to 45dp.
 */
package com.sytator.cemanager.custom.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
    /**
     * Default edge length in dp, converted by dp2px; e.g. 45 at density 2.0 gives 90 px.
     */
    public static final int DEFAULT_SIZE = 45;

    Paint paint;

    ValueAnimator scaleAnim;
    ValueAnimator scaleAnim2;
    ValueAnimator rotateAnim;
    /**
     * Both scales stay 0 until the first animator update, so the earliest frames draw the shapes
     * at zero size.
     */
    float scaleFloat1;
    float scaleFloat2;
    float degrees;
    boolean hasAnimator;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.scale(scaleFloat1, scaleFloat1);
        paint.setStyle(Paint.Style.FILL);
        // Radius is a fraction of half the width, e.g. a 90 px wide view gives centerX 45 and a
        // radius of 18 px before scaling by scaleFloat1.
        canvas.drawCircle(0f, 0f, centerX / 2.5f, paint);
        canvas.restore();


        canvas.translate(centerX, centerY);
        canvas.scale(scaleFloat2, scaleFloat2);
        canvas.rotate(degrees);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        float[] startAngleFloats = {225f, 45f};
        for (float angle : startAngleFloats) {
            // The arcs sit 12 px inside every edge, start at 225 and 45 degrees and sweep 90 each,
            // leaving two matching gaps; false draws them without lines to the center.
            canvas.drawArc(new RectF(-centerX + 12, -centerY + 12, centerX - 12, centerY - 12), angle, 90f, false, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defSize = dp2px(DEFAULT_SIZE);
        int measuredWidth = measureDimension(defSize, widthMeasureSpec);
        int measuredHeight = measureDimension(defSize, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureDimension(int defSize, int measureSpec) {
        int result = defSize;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // EXACTLY takes the parent's size, AT_MOST caps the default, e.g. a 90 px default under a
        // 60 px limit gives 60, and UNSPECIFIED keeps the default.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(defSize, size);
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // onLayout runs many times, so this flag starts the animators only once per attachment.
        if (!hasAnimator) {
            hasAnimator = true;
            startAnimator();
        }
    }

    private void startAnimator() {
        scaleAnim = ValueAnimator.ofFloat(1f, 0.3f, 1f);
        scaleAnim.setDuration(1000);
        // -1 is ValueAnimator.INFINITE, so each animation loops until clearAnimator cancels it.
        scaleAnim.setRepeatCount(-1);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat1 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        scaleAnim.start();

        scaleAnim2 = ValueAnimator.ofFloat(1f, 0.6f, 1f);
        scaleAnim2.setDuration(1000);
        scaleAnim2.setRepeatCount(-1);
        scaleAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat2 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        scaleAnim2.start();

        // Goes through 180 on its way to 360, so the arcs turn a full circle every second.
        rotateAnim = ValueAnimator.ofFloat(0f, 180f, 360f);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        rotateAnim.start();
    }

    private int dp2px(int dp) {
        // The cast truncates, e.g. 45 dp at density 2.625 gives 118.125 and then 118 px.
        int px = (int) (dp * getContext().getResources().getDisplayMetrics().density);
        return px;
    }

    public void clearAnimator() {
        if (scaleAnim != null) {
            scaleAnim.cancel();
        }
        if (scaleAnim2 != null) {
            scaleAnim2.cancel();
        }
        if (rotateAnim != null) {
            rotateAnim.cancel();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimator();
        // Reset after cancelling so the first onLayout after re-attachment builds and starts fresh
        // animators.
        hasAnimator = false;
    }
}
