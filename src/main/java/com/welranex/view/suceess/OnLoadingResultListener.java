package com.welranex.view.suceess;

/**
 * Told when LoadingForResultView has finished drawing a result.
 */
public interface OnLoadingResultListener {

    /**
     * @param success true after the tick, false after the cross
     */
    void onLoadingResult(boolean success);
}
