package com.welranex.view.smartrefresh.api;

/**
 * The layout's side handed to a header when it is set up (RefreshHeader.onInitialized).
 */
public interface RefreshKernel {
}
