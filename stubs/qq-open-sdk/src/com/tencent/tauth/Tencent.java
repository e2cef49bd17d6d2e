/* Stand-in for the QQ Open SDK's Tencent entry: a plain stand-in (vendor service), not the
 * vendor's code. There is no QQ app here, so nothing is shared: shareToQQ reports an error to the
 * listener, if one is given. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ is not installed"));
        }
    }
}
