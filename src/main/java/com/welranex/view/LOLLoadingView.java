/*
 * Draws a row of filled bars whose opacity and height rise from left to right. Each bar animates
 * toward its mirror bar's value and back, so the ramp appears to sweep. Attributes are read first,
 * then the paint and the bar list are built. onMeasure stores the size, lays out the bars in
 * initItems and calls anim, which builds one AnimatorSet once and starts it. Each float animator
 * writes alpha into its bar through setItemAlpha and invalidates. A separate Handler loop redraws
 * roughly every frame between startLoading and cancelLoading, holding the view only weakly.
 */
package com.welranex.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welranex.financepay.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LOLLoadingView extends View {
    private static final String TAG = "LOL";
    private static final int FPS = 60;
    /**
     * This is integer division, so 1000 / 60 gives 16 ms and ITEM_ANIM_DURATION becomes 16 * 25 =
     * 400 ms.
     */
    private static final long DURATION_PER_FRAME = 1000 / FPS;
    private static final float MIN_ALPHA = 0.2f;
    private static final float MAX_ALPHA = 1f;
    private static final float INTERVAL_ALPHA = 0.001f;
    private static final int DEFAULT_INTERVAL = 20; // px
    private static final int DEFAULT_STROKE_WIDTH = 1; // px
    private static final int DEFAULT_COLOR = 0xff0000ff;
    private static final int DEFAULT_LOADING_ITEM_COUNT = 5;
    private static final long ITEM_ANIM_DURATION = DURATION_PER_FRAME * 25;
    private static final int MSG_UI = 0;

    private Paint paint;

    private int interval;
    private int strokeWidth;
    private int color;
    private int loadingItemCount;
    private int width;
    private int height;
    private List<LoadingItem> items;
    private UIHandler handler;
    private AnimatorSet set;

    private boolean animColor = true;
    private static final int[] COLORS = new int[]{
            Color.parseColor("#F47C7C"),
            Color.parseColor("#F7F48B"),
            Color.parseColor("#A1D193"),
            Color.parseColor("#70A1D7")
    };


    public LOLLoadingView(Context context) {
        this(context, null);
    }

    public LOLLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LOLLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initPaint();
        initData();
        handler = new UIHandler(new WeakReference<>(this));
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LOLLoadingView);
        // Indexes 0 to 3 are positions in the LOLLoadingView styleable array. The defaults are raw
        // pixels, not dp.
        interval = a.getDimensionPixelSize(0, DEFAULT_INTERVAL);
        color = a.getColor(1, DEFAULT_COLOR);
        loadingItemCount = a.getInt(2, DEFAULT_LOADING_ITEM_COUNT);
        strokeWidth = a.getDimensionPixelSize(3, DEFAULT_STROKE_WIDTH);
        Log.d(TAG, "interval:" + interval + "\n" +
                "color:" + color + "\n" +
                "loadingItemCount:" + loadingItemCount + "\n" +
                "strokeWidth:" + strokeWidth);
        a.recycle();

    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    private void initData() {
        items = new ArrayList<>();
        // The list size is fixed here from loadingItemCount, and initItems, onDraw and anim index
        // up to that same count.
        for (int i = 0; i < loadingItemCount; i++) {
            LoadingItem item = new LoadingItem();
            items.add(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure");
        // The spec sizes are taken whatever the mode, so wrap_content yields the full size the
        // parent offers.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Bars are laid out before anim because their alpha values become the animators' start and
        // end values when the set is first built.
        initItems();
        anim();
    }

    private void initItems() {
        // The bars fill the middle half of the width. Example: width 400, interval 20 and 5 bars
        // give (200 - 80) / 5 = 24 px per bar, starting at x = 100.
        int itemWidth = (width / 2 - interval * (loadingItemCount - 1)) / loadingItemCount;
        int itemMaxHeight = height / 2;
        int startDrawX = width / 4;
        int startDrawY = height / 4;
        // Alpha steps evenly from MIN_ALPHA to MAX_ALPHA. With 5 bars the step is 0.8 / 4 = 0.2,
        // giving 0.2, 0.4, 0.6, 0.8 and 1.0.
        float diffAlpha = (MAX_ALPHA - MIN_ALPHA) / (loadingItemCount - 1);
        for (int i = 0; i < loadingItemCount; i++) {
            LoadingItem item = items.get(i);
            item.alpha = MIN_ALPHA + diffAlpha * i;

            item.rect.left = startDrawX + (itemWidth + interval) * i;
            // Bar height is itemMaxHeight * alpha, centred in the middle half of the height.
            // Example: height 200 and alpha 0.2 give top = 50 + 100 * 0.8 / 2 = 90 and bottom = 90
            // + 20 = 110.
            item.rect.top = (int) (startDrawY + itemMaxHeight * (1 - item.alpha) / 2);
            item.rect.right = item.rect.left + itemWidth;
            item.rect.bottom = (int) (item.rect.top + itemMaxHeight * item.alpha);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < loadingItemCount; i++) {
            LoadingItem item = items.get(i);
            paint.setStyle(Paint.Style.FILL);
            // Alpha from 0 to 1 is mapped onto 0 to 255 on the one shared paint, so the bars share
            // a colour but differ in opacity.
            paint.setAlpha((int) (item.alpha * 255));
            canvas.drawRect(item.rect, paint);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    public void startLoading() {
        // Starts the redraw loop. Each MSG_UI invalidates the view and schedules the next message
        // after DURATION_PER_FRAME.
        handler.sendEmptyMessage(MSG_UI);
    }

    public void cancelLoading() {
        // Removing the pending MSG_UI messages ends the loop, because handleUI is the only place
        // that schedules the next one.
        handler.removeMessages(MSG_UI);
    }

    private void handleUI(Message msg) {
        switch (msg.what) {
            case MSG_UI:
                invalidate();
                handler.sendEmptyMessageDelayed(MSG_UI, DURATION_PER_FRAME);
                break;
        }
    }

    /**
     * A static class that holds the view through a WeakReference, so queued messages do not keep
     * the view reachable. Once the view is collected, messages are ignored.
     */
    private static class UIHandler extends Handler {
        private WeakReference<LOLLoadingView> reference;

        public UIHandler(WeakReference<LOLLoadingView> reference) {
            this.reference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) {
                return;
            }
            LOLLoadingView view = reference.get();
            if (view == null) {
                return;
            }
            view.handleUI(msg);
        }
    }

    public void anim() {

        // The set is built only on the first call. Later calls only restart it when it is not
        // running, so the animators keep the start and end alphas captured at that first build.
        if (set == null) {
            set = new AnimatorSet();
            for (int i = 0; i < loadingItemCount; i++) {
                LoadingItem item = items.get(i);
                // Bar i animates between its own alpha and the alpha of bar count-1-i. With 5
                // bars, bar 0 runs 0.2 to 1.0 while bar 4 runs 1.0 to 0.2, and the middle bar
                // stays at 0.6.
                LoadingItem item1 = items.get(loadingItemCount - 1 - i);

                Log.d(TAG, "" + item.alpha);
                Animator animator =
                        createItemAnimator(item, item.alpha, item1.alpha);
                // Each playTogether call adds one animator to the set, so all the bar animators
                // start at the same moment.
                set.playTogether(animator);
            }
        }
        if (set.isRunning()) {
            return;
        }
        Log.d(TAG, "anim");
        set.start();

    }

    public void cancelAnim() {
        if (set != null) {
            set.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The set exists only after a measure pass, so reattaching restarts the animation only
        // once the view has been measured at least once.
        if (set != null) {
            anim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the infinitely repeating animators, which would otherwise
        // keep invalidating the view.
        cancelAnim();
        super.onDetachedFromWindow();
    }

    private Animator createItemAnimator() {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), COLORS);
        if (!animColor) {
            animator.setIntValues(color);
        }
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                color = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(ITEM_ANIM_DURATION);
        return animator;
    }

    private void setItemAlpha(LoadingItem item, float alpha) {
        item.alpha = alpha;
        // Top and bottom are recomputed from the current height so the bar stays vertically
        // centred. left and right remain as initItems set them.
        int itemMaxHeight = height / 2;
        int startDrawY = height / 4;
        item.rect.top = (int) (startDrawY + (itemMaxHeight * (1 - item.alpha)) / 2);
        item.rect.bottom = (int) (item.rect.top + itemMaxHeight * item.alpha);
    }

    private Animator createItemAnimator(LoadingItem item, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // INFINITE repeat with REVERSE mode makes each value go there and back endlessly, each leg
        // lasting ITEM_ANIM_DURATION.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new AnimUpdater(item));
        animator.setDuration(ITEM_ANIM_DURATION);
        return animator;
    }


    /**
     * Holds the per-bar state. initItems and setItemAlpha write it, and onDraw reads it.
     */
    private static class LoadingItem {
        public Rect rect = new Rect();
        public float alpha;
    }

    /**
     * An inner, non-static class, so it can call setItemAlpha and invalidate on the enclosing
     * view.
     */
    class AnimUpdater implements ValueAnimator.AnimatorUpdateListener {
        private LoadingItem item;

        public AnimUpdater(LoadingItem item) {
            this.item = item;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (Float) animation.getAnimatedValue();
            setItemAlpha(item, alpha);
            invalidate();
        }
    }

}
