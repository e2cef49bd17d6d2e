/* Stand-in for the youth Banner 1.4 click listener: a small working replacement, not the vendor's
 * code. position is the index of the tapped image in the list given to update. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
