package com.welranex.view.smartrefresh.api;

import android.view.View;

import androidx.annotation.NonNull;

import com.welranex.view.smartrefresh.constant.RefreshState;
import com.welranex.view.smartrefresh.constant.SpinnerStyle;

/**
 * A view shown above the content while it is pulled down and while it refreshes.
 */
public interface RefreshHeader {

    /**
     * @param height        header height in pixels
     * @param maxDragHeight furthest the header can be pulled
     */
    void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight);

    /**
     * @param percent pulled distance / header height (above 1 when pulled further)
     */
    void onPullingDown(float percent, int offset, int height, int extendHeight);

    /**
     * The finger is up and the header goes back (or to the refresh position).
     */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    void onRefreshReleased(@NonNull RefreshLayout layout, int height, int extendHeight);

    /**
     * The refresh starts.
     */
    void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight);

    /**
     * @return milliseconds to wait before the header closes
     */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    void setPrimaryColors(int... colors);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    @NonNull
    View getView();

    @NonNull
    SpinnerStyle getSpinnerStyle();
}
