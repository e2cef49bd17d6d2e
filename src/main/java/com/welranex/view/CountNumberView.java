package com.welranex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts up from 0 to a number, writing each step with a String.format pattern
 * (e.g. "%1$01.2f" for a balance).
 */
public class CountNumberView extends TextView {

    private static final long DEFAULT_DURATION = 1000;

    private ValueAnimator animator;

    public CountNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param number   the number to end on
     * @param format   String.format pattern for the float value
     * @param duration length of the count in tenths of a second; null counts for one second
     */
    public void showNumberWithAnimation(float number, final String format, String duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, number);
        animator.setDuration(duration == null ? DEFAULT_DURATION : Long.parseLong(duration) * 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.format(format, (Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
