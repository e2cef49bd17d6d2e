/* Stand-in for zxing-lite's capture callback: a plain camera stand-in, not the vendor's code.
 * Return true to keep scanning; false stops the helper until its next onResume. */
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
