/* Stand-in for the Baidu Trace SDK's OnTrackListener: overridable track callbacks. Not the
 * vendor's code. */
package com.baidu.trace.api.track;

public abstract class OnTrackListener {

    public void onAddPointCallback(AddPointResponse response) {
    }
}
