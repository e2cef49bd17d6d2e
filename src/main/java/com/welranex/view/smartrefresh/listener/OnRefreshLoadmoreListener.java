package com.welranex.view.smartrefresh.listener;

import com.welranex.view.smartrefresh.api.RefreshLayout;

/**
 * Told when the user (or autoRefresh) starts a refresh, and when a pull-up starts loading more.
 */
public interface OnRefreshLoadmoreListener {

    void onRefresh(RefreshLayout refreshlayout);

    void onLoadmore(RefreshLayout refreshlayout);
}
