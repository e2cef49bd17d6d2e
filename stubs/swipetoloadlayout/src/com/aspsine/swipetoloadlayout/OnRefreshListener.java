/* Stand-in for SwipeToLoadLayout's refresh listener: a small working replacement, not the vendor's
 * code. */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
