/*
 * Receives WeChat payment results and records the outcome in the shareName preference store for
 * other screens to read. onCreate and onNewIntent pass each intent to the SDK, which calls back
 * onResp. Only pay responses are handled: they may write a status under key "0", show a toast for
 * codes 0, -1 and -2, and always finish the activity.
 */
package com.welranex.financepay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welranex.utils.PreferencesUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    // 微信支付接口
    private IWXAPI api;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXKey.IWXAPIAPP_ID);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests that start from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PreferencesUtils share = PreferencesUtils.getInstance(this, PreferencesUtils.shareName);

        // Responses that are not payments leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if(resp.errCode == 0) {
                // Status "1" is stored only when a screen has flagged itself with "1" under "充值页面"
                // or "付款页面", and each flag is reset to "0" so that a later payment does not reuse
                // it. For example, 付款页面="1" gives 0="1" and 付款页面="0"; with neither flag set,
                // nothing is stored.
                if("1".equals(share.get("充值页面"))) {
                    share.put("0", "1");
                    share.put("充值页面", "0");
                }
                if("1".equals(share.get("付款页面"))) {
                    share.put("0", "1");
                    share.put("付款页面", "0");
                }
                Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

            }
            else if(resp.errCode == -1) {
                // Errors and cancels both store "2" without reading or resetting the page flags.
                share.put("0", "2");
                Toast.makeText(WXPayEntryActivity.this, "支付错误", Toast.LENGTH_SHORT).show();
            }
            else if(resp.errCode == -2) {
                share.put("0", "2");
                Toast.makeText(WXPayEntryActivity.this, "用户取消", Toast.LENGTH_SHORT).show();
            }
            // Reached for every pay response, including codes other than 0, -1 and -2, which
            // neither store anything nor show a toast.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (api != null) {
            api.detach();
        }
    }
}
