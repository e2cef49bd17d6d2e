/*
 * Receives WeChat SDK callbacks, either in the intent that creates this activity or in a new
 * intent that reaches the running instance, and routes them to onReq or onResp. onResp branches on
 * the result code and on the transaction tag the sharing screen attached to its request. A
 * successful share reports uCode and conCode to the server through httpShare, except for the
 * "imgshareappdata" tag. A cancelled or denied share clears "intentConCodeStr" and, for "payment",
 * opens PayHistoryActivity. Successes and responses with a known tag end with finish().
 */
package com.welranex.financepay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welranex.financepay.activity.PayHistoryActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Taken from WXKey, so this activity and WXPayEntryActivity register the same app id.
     */
    public static final String APP_ID = WXKey.IWXAPIAPP_ID;
    // 微信分享接口
    private IWXAPI api;

    /**
     * The api must exist before handleIntent runs, because the share result only arrives through
     * the launching intent; the false argument is the SDK's checkSignature flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //直接注册API
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        //处理微信API相关请求
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this result rather than
        // the one that first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that start from WeChat: a get-message request shows "-1", a show-message
        // request closes the screen, and any other type shows "-3".
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Toast.makeText(this, "-1", Toast.LENGTH_LONG).show();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                finish();
                break;
            default:
                Toast.makeText(this, "-3", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // str first holds the transaction tag and later the toast text.
        String str = null;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                str = baseResp.transaction;
                // 分享成功后，通知后台
                if ("imgshareappdata".equals(str)) {
                    finish();
                } else {
                    // 分享成功给后台通讯
                    httpShare(str);
                    // finish() is called as soon as httpShare returns; the server reply is handled
                    // in the JsonHandler callback, which still refers to this activity.
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                str = "取消分享";
                // 分享失败时清空本地保存的 conCode
                Toast.makeText(this, str, Toast.LENGTH_LONG).show();
                PreferencesUtils.getInstance(this).put("intentConCodeStr", "");
                // Each matched tag breaks out; an unmatched tag such as null continues into
                // ERR_AUTH_DENIED, which shows a second toast, clears the key again, matches
                // nothing and leaves the activity open.
                if ("imgshareappdata".equals(baseResp.transaction)) {
                    // 说明是详细页面
                    finish();
                    break;
                } else if ("payhistory".equals(baseResp.transaction)) {
                    // 说明是还款列表页面
                    finish();
                    break;
                } else if ("payment".equals(baseResp.transaction)) {
                    // 说明是付款页面
                    startActivity(new Intent(this, PayHistoryActivity.class));
                    finish();
                    break;
                }
                // 其他来源继续按拒绝分享处理
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                str = "拒绝分享";
                // 分享失败时清空本地保存的 conCode
                Toast.makeText(this, str, Toast.LENGTH_LONG).show();
                PreferencesUtils.getInstance(this).put("intentConCodeStr", "");
                if ("imgshareappdata".equals(baseResp.transaction)) {
                    // 说明是详细页面
                    finish();
                } else if ("payhistory".equals(baseResp.transaction)) {
                    // 说明是还款列表页面
                    finish();
                } else if ("payment".equals(baseResp.transaction)) {
                    // 说明是付款页面
                    startActivity(new Intent(this, PayHistoryActivity.class));
                    finish();
                }
                break;
            // Any other result code changes nothing and leaves the activity open.
            default:
                break;
        }
    }

    // 分享成功后使用
    private void httpShare(final String transaction) {
        // Both values come from the shareName store and are posted as the form fields uCode and
        // conCode.
        PreferencesUtils share = PreferencesUtils.getInstance(this, PreferencesUtils.shareName);
        String unCode = share.get("uCode");
        String conCode = share.get("intentConCodeStr");
        RequestParams param = new RequestParams();
        param.put("uCode", unCode);
        param.put("conCode", conCode);
        HttpUtil.post("http://m.host.example/zpay/share/free/consume.htm", param, new JsonHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // The pending conCode is cleared only after the server accepts it; "payhistory"
                // then needs nothing more, while "payment" opens the history list.
                PreferencesUtils.getInstance(WXEntryActivity.this).put("intentConCodeStr", "");
                if ("payhistory".equals(transaction)) {
                    // 说明是还款列表页面
                } else if ("payment".equals(transaction)) {
                    // 说明是付款页面
                    startActivity(new Intent(WXEntryActivity.this, PayHistoryActivity.class));
                }
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                // On failure only the parent's message handling runs, and the stored conCode is
                // left as it was.
                super.onFailuerShowMsg(msg);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // detach unbinds the SDK object from this activity once it is destroyed.
        if (api != null) {
            api.detach();
        }
    }
}
