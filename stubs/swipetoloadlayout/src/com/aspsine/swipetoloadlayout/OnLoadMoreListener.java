/* Stand-in for SwipeToLoadLayout's load-more listener: a small working replacement, not the
 * vendor's code. */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
