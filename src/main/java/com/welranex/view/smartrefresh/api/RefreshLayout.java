package com.welranex.view.smartrefresh.api;

/**
 * What a refresh listener may do with the layout that called it.
 */
public interface RefreshLayout {

    /**
     * Ends the refresh: the header closes.
     */
    void finishRefresh();

    /**
     * true: there is no more to load, pulling up no longer loads; false: loading more is possible
     * again.
     */
    void setLoadmoreFinished(boolean finished);
}
