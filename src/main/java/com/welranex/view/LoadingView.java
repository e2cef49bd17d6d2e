/*
 * Draws a loading indicator: a filled white circle that pulses in scale, surrounded by two quarter
 * arcs that pulse and rotate. Three NineOldAndroids value animators each write one field (inner
 * scale, outer scale or angle) and post an invalidate, and onDraw reads those fields. The
 * animators are created on the first layout, created again on reattach and cancelled on detach
 * through clearAnimator.
 */
package com.welranex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

public class LoadingView extends View {
    public static final int DEFAULT_SIZE = 45;
    Paint paint;
    ValueAnimator scaleAnim;
    ValueAnimator scaleAnim2;
    ValueAnimator rotateAnim;
    /**
     * Both scales start at 0 until the first animator update arrives.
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
        paint = new Paint();        //实例化画笔
        paint.setColor(Color.WHITE);        //设置画笔颜色
        paint.setStyle(Paint.Style.FILL);        //设置实心
        paint.setAntiAlias(true);        //消除锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getWidth() / 2 is integer division done before the float conversion, so an odd width of
        // 91 gives 45.0.
        float centerX = getWidth() / 2;        //获取X,Y坐标
        float centerY = getHeight() / 2;        //获取X,Y坐标

        //画内圆
        canvas.save();        //保存当前的画布状态
        // The save and restore around the inner circle keep its scale from carrying over to the
        // outer arcs.
        canvas.translate(centerX, centerY);        //平移原点
        canvas.scale(scaleFloat1, scaleFloat1);        //缩放画布
        paint.setStyle(Paint.Style.FILL);        //设置实心
        // The radius is centerX / 2.5. For example, a width of 90 gives centerX 45 and radius 18.
        canvas.drawCircle(0, 0, centerX / 2.5f, paint);
        canvas.restore();        //调用恢复上次保存的画布状态
        //画外圆
        canvas.translate(centerX, centerY);        //平移原点
        // The outer transforms are not restored, so they apply to the rest of this draw call only.
        canvas.scale(scaleFloat2, scaleFloat2);        //缩放画布
        canvas.rotate(degrees);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);        //空心

        // Start angles 225 and 45 with a 90-degree sweep give two opposite quarter arcs, from 225
        // to 315 and from 45 to 135 degrees.
        float[] fs = new float[]{225, 45};
        for (int i = 0; i < 2; i++) {
            // The arc rectangle is centred on the translated origin and inset 12 px from each edge
            // of the view.
            float left = -centerX + 12;
            float top = -centerY + 12;
            float right = centerX - 12;
            float bottom = centerY - 12;
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawArc(rectF, fs[i], 90, false, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 45dp. measureDimension uses the spec size for EXACTLY, the smaller value
        // for AT_MOST, and the default otherwise. At density 2 the default is 90 px, so AT_MOST 60
        // gives 60.
        setMeasuredDimension(measureDimension(dp2px(DEFAULT_SIZE),
                widthMeasureSpec), measureDimension(dp2px(DEFAULT_SIZE),
                heightMeasureSpec));
    }

    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Animators are first created and started on the first layout, and restarted on reattach.
        if (!hasAnimator) {
            hasAnimator = true;
            startAnimator();
        }
    }

    private void startAnimator() {
        // The value goes 1.0, 0.3, 1.0 each second and restarts, so the inner circle shrinks and
        // grows back every cycle.
        scaleAnim = ValueAnimator.ofFloat(1.0f, 0.3f, 1.0f);        //实例化一个属性动画，并没有作用对象
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat1 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        scaleAnim.start();
        scaleAnim2 = ValueAnimator.ofFloat(1.0f, 0.6f, 1.0f);        //实例化一个属性动画，并没有作用对象
        scaleAnim2.setDuration(1000);
        scaleAnim2.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat2 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        scaleAnim2.start();
        // The angle goes 0, 180, 360 each second. Since 360 and 0 are the same angle, each restart
        // continues the spin without a jump.
        rotateAnim = ValueAnimator.ofFloat(0, 180, 360);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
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
        // The result is truncated, not rounded: 45dp at density 2.625 is 118.125, which becomes
        // 118.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp);
    }

    public void clearAnimator() {
        // The null checks cover a detach that happens before the first layout has created the
        // animators.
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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // hasAnimator stays true after a detach, so each reattach creates fresh animators that
        // replace the cancelled ones.
        if (hasAnimator) {
            startAnimator();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //关闭加载动画
        clearAnimator();
    }
}
