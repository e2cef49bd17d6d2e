/*
 * Uses a Lottie animation as the pull-to-refresh header, so the picture follows the finger. While
 * the user drags or releases, the drag percent is clamped to 0..1 and used directly as the
 * animation progress. Once the refresh starts, only the tail segment from 0.8 to 1 loops. It keeps
 * looping until the layout calls onFinish, which stops it and restores the full range so the next
 * drag can scrub from the start again.
 */
package com.welranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.welranex.view.smartrefresh.api.RefreshHeader;
import com.welranex.view.smartrefresh.api.RefreshKernel;
import com.welranex.view.smartrefresh.api.RefreshLayout;
import com.welranex.view.smartrefresh.constant.RefreshState;
import com.welranex.view.smartrefresh.constant.SpinnerStyle;

public class PassHeaders extends LottieAnimationView implements RefreshHeader {

    public PassHeaders(Context context) {
        this(context,null, 0);
    }

    public PassHeaders(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassHeaders(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Images used by data.json are looked up under the image_folder asset directory.
        setImageAssetsFolder("image_folder");
        setAnimation("data.json");
    }

    private static final String TAG = "pass_refresh";

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height,  int maxDragHeight) {

    }

    @Override
    public void onPullingDown(float percent, int offset, int height, int extendHeight) {
        Log.d(TAG,"onPullingDown");
        // Values outside 0..1 are clamped before becoming frame progress, so over-dragging holds
        // the last frame.
        setProgress(getFixedProgress(percent));
    }

    @Override
    public void onReleasing(float percent, int offset,  int height, int extendHeight) {
        Log.d(TAG,"onReleasing:"+ percent);
        setProgress(getFixedProgress(percent));
    }

    @Override
    public void onRefreshReleased(@NonNull RefreshLayout layout,  int height,  int extendHeight) {
        Log.d(TAG,"onRefreshReleased");
    }

    @Override
    public void onStartAnimator( RefreshLayout layout, int height, int extendHeight) {
        Log.d(TAG,"onStartAnimator");
        loop(true);
        // The range is narrowed after looping is enabled, so playback repeats only between 80% and
        // 100% of the animation.
        setMinAndMaxProgress(0.8f, 1f);
        playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        Log.d(TAG,"onFinish");
        cancelAnimation();
        // Restoring 0..1 lets the next pull's setProgress calls scrub over the whole animation
        // again instead of the looping window.
        setMinAndMaxProgress(0f, 1f);
        return 0;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout,  RefreshState oldState, @NonNull RefreshState newState) {

    }
    @Override
    public void setPrimaryColors(int... colors) {

    }
    /**
     * Clamps to 0..1: -0.2 becomes 0, 1.3 becomes 1, and 0.45 passes through unchanged.
     */
    private float getFixedProgress(float progress){
        if(progress <=0){
            progress = 0f;
        }
        if(progress >1 ){
            progress = 1f;
        }
        return progress;
    }
    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Scale;
    }

}
