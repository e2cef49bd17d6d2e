/* Stand-in for the QQ Open SDK's Tencent entry: a plain stand-in (vendor service), not the
 * vendor's code. shareToQQ hands the share to the QQ app's share screen (package
 * com.tencent.mobileqq) for a result with request code 10103, the code the app's
 * onActivityResult waits for; the QQ app answers there. When no QQ app can take it, the listener,
 * if one is given, gets an error. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private static final int REQUEST_QQ_SHARE = 10103;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").putExtras(params);
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ is not installed"));
            }
        }
    }
}
