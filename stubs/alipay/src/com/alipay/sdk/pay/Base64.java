/* Stand-in for the Alipay SDK's Base64 helper: a small working replacement on android.util.Base64,
 * not the vendor's code. Encodes without line breaks; decoding skips line breaks and spaces. */
package com.alipay.sdk.pay;

public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
