/* Stand-in for zcw's ToggleButton: a small working replacement, not the vendor's code. A switch
 * drawn as a rounded track with a round knob (green when on, grey when off). A tap flips it, unless
 * the code has set its own click listener, which then replaces that default; toggle() and
 * setToggleOn/Off switch it from code, with a short knob animation when asked or when animate is
 * on. */
package com.zcw.togglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean toggleOn;
    private boolean animate;
    /** Knob position, 0 at the off end and 1 at the on end. */
    private float knob;
    private ValueAnimator animator;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void toggle() {
        toggle(animate);
    }

    public void toggle(boolean animate) {
        setState(!toggleOn, animate);
    }

    public void setToggleOn() {
        setState(true, animate);
    }

    public void setToggleOff() {
        setState(false, animate);
    }

    private void setState(boolean on, boolean animate) {
        toggleOn = on;
        if (animator != null) {
            animator.cancel();
        }
        float end = on ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(knob, end);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    knob = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            knob = end;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (50 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        float radius = height / 2;
        track.set(left, top, right, bottom);
        paint.setColor(toggleOn ? Color.parseColor("#4EBB7F") : Color.parseColor("#DADBDA"));
        canvas.drawRoundRect(track, radius, radius, paint);
        float cx = left + radius + (right - left - height) * knob;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - height / 15, paint);
    }
}
