/* Stand-in for the QQ Open SDK's UiError: a plain stand-in (vendor service), not the vendor's
 * code. */
package com.tencent.tauth;

public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
