/*
 * Holds the app and partner id constants for the WeChat entry activities.
 */
package com.welranex.financepay.wxapi;

public class WXKey {
    // 微信 AppID
    public static final String IWXAPIAPP_ID="WX_APP_ID_PLACEHOLDER";
    public static final String PARTNERID = "PARTNER_ID_PLACEHOLDER";
}
