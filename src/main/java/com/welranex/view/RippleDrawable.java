/*
 * Draws one expanding, fading circle, driven by a ValueAnimator whose value is the circle's
 * radius. startRipple sizes the animation from the current bounds, so bounds must be set before it
 * is called. Each frame stores the radius and requests a redraw, and draw turns that radius into
 * both size and transparency. stopRipple tears the animator down and resets the radius to zero; a
 * non-repeating run also calls it when it ends.
 */
package com.welranex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RippleDrawable extends Drawable {

    private ValueAnimator animator;

    private float rippleRadius;
    private Paint paint;
    private int rippleColor;
    private boolean repeat;

    public RippleDrawable(int rippleColor, boolean repeat){
        this.rippleColor = rippleColor;
        this.repeat = repeat;

        init();
    }

    public RippleDrawable(int color){
        this(color, true);
    }

    private void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(rippleColor);
    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        // For 200x300 bounds, maxRadius is 100 and the centre is (100, 125); radius 25 gives alpha
        // (1-0.25)*255 = 191, reaching 0 at full radius.
        int maxRadius = Math.min(width, height) / 2;

        //半径越大越透明
        paint.setAlpha((int) ((1-(rippleRadius / maxRadius)) * 255));
        canvas.drawCircle(width/2,height*5/12,rippleRadius, paint);

    }

    @Override
    public void setAlpha(int alpha) {
        // Draw recomputes alpha from the radius on every frame, replacing a value set here.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void startRipple(){
        stopRipple();//先停止动画,播放动画有些参数在播放的过程中是不显示修改的

        Rect bounds = getBounds();

        // Empty bounds would give a zero end radius, so the method returns after the reset without
        // animating.
        if(bounds.isEmpty()){
            Log.e("tag","空的bound");
            return;
        }

        animator = ValueAnimator.ofFloat(0, Math.min(bounds.width(), bounds.height()) / 2);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rippleRadius = (float) valueAnimator.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stopRipple();
            }
        });
        // With infinite repeats onAnimationEnd is not reached on its own; the ripple runs until
        // stopRipple is called.
        if(repeat) animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void stopRipple(){
        if(animator != null){
            // Listeners are removed before cancel, so cancelling cannot fire onAnimationEnd and
            // re-enter stopRipple.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        rippleRadius = 0;
        invalidateSelf();
    }

    public boolean isRippling(){
        return animator != null && animator.isRunning();
    }
}
