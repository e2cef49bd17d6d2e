/* Stand-in for the QQ Open SDK's IUiListener: a plain stand-in (vendor service), not the vendor's
 * code. */
package com.tencent.tauth;

public interface IUiListener {
    void onError(UiError error);
}
