/* Stand-in for the Alipay SDK's NonSecretPayment (password-free payment signing): a plain stand-in
 * for a billing service, not the vendor's code. There is no Alipay app here: isPkgInstalled
 * answers false, and pay signs nothing, so the account stays unpaid / unsigned. */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.content.Context;

public final class NonSecretPayment {

    private NonSecretPayment() {
    }

    public static boolean isPkgInstalled(Context context) {
        return false;
    }

    public static void pay(Activity activity, String signData) {
    }
}
