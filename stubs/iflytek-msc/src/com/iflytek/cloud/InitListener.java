/* Stand-in for the iFlytek MSC InitListener: told when the synthesizer is ready (0) or not.
 * Not the vendor's code. */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
