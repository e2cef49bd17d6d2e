package com.cynofen;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.pay.NonSecretPayment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.CityApi;

/**
 * Test code playing the Alipay app, which the billing stand-in says is not installed: here it is,
 * and paying an order string makes Alipay's payment notice reach the stand-in for its out_trade_no.
 * Used with @Config(shadows = AlipayApp.class, instrumentedPackages = "com.alipay.sdk.pay").
 */
@Implements(value = NonSecretPayment.class, isInAndroidSdk = false)
public class AlipayApp {
    static String lastOrder;

    @Implementation
    protected static boolean isPkgInstalled(Context context) {
        return true;
    }

    @Implementation
    protected static void pay(Activity activity, String orderInfo) {
        lastOrder = orderInfo;
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                CityApi.tickets().alipayPaid(pair.substring("out_trade_no=".length()));
            }
        }
    }
}
