/*
 * Tops up the wallet. The user enters an amount and picks WeChat (the default) or Alipay; recharge
 * checks the amount and that the chosen client is installed, and then httpRecharge places the
 * order. The server's "value" is either a WeChat prepay object, turned into a PayReq, or an Alipay
 * order string passed to NonSecretPayment. A WeChat outcome comes back through shared preferences
 * and is read in onResume, where success shows RechargeDialog; its button releases and finishes
 * the activity. rcType is the one selection state read by the click handler, the checks and the
 * response handling.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alipay.sdk.pay.NonSecretPayment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welranex.financepay.R;
import com.welranex.financepay.wxapi.WXKey;
import com.welranex.http.HttpUrlUtil;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RechargeDialog;

/**
 * 钱包充值：输入金额，选择微信或支付宝，向服务器下单后调起客户端支付
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RechargeActivity";
    private EditText et_recharge_money;
    private RelativeLayout rl_recharge_weixin;
    private RelativeLayout rl_recharge_zfb;
    private ImageView image_recharge_weixin;
    private ImageView image_recharge_zfb;
    private Button butn_recharge;
    /**
     * 充值方式：WEIXIN 或 ALIPAY
     */
    private String rcType = "WEIXIN";
    private IWXAPI wxapi;
    /**
     * Created on the first success and reused afterward, so its button listener is attached only
     * once.
     */
    private RechargeDialog rechargeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_recharge);
        setTitle("充值");
        showBackImage(true);
        initView();
    }

    private void initView() {
        et_recharge_money = (EditText) findViewById(R.id.et_recharge_money);
        rl_recharge_weixin = (RelativeLayout) findViewById(R.id.rl_recharge_weixin);
        rl_recharge_zfb = (RelativeLayout) findViewById(R.id.rl_recharge_zfb);
        image_recharge_weixin = (ImageView) findViewById(R.id.image_recharge_weixin);
        image_recharge_zfb = (ImageView) findViewById(R.id.image_recharge_zfb);
        butn_recharge = (Button) findViewById(R.id.butn_recharge);
        rl_recharge_weixin.setOnClickListener(this);
        rl_recharge_zfb.setOnClickListener(this);
        // The starting icons match the default rcType of WEIXIN.
        image_recharge_weixin.setBackgroundResource(R.mipmap.zhifuxuanzhong);
        image_recharge_zfb.setBackgroundResource(R.mipmap.zhifu);
        butn_recharge.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                recharge();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The chosen row gets the zhifuxuanzhong icon and the other gets zhifu, which keeps the
        // icons in step with rcType.
        switch (v.getId()) {
            case R.id.rl_recharge_weixin:
                rcType = "WEIXIN";
                image_recharge_weixin.setBackgroundResource(R.mipmap.zhifuxuanzhong);
                image_recharge_zfb.setBackgroundResource(R.mipmap.zhifu);
                break;
            case R.id.rl_recharge_zfb:
                rcType = "ALIPAY";
                image_recharge_zfb.setBackgroundResource(R.mipmap.zhifuxuanzhong);
                image_recharge_weixin.setBackgroundResource(R.mipmap.zhifu);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 微信支付的结果由 WXPayEntryActivity 写入 "0"：1 成功，2 失败或取消
        PreferencesUtils share = PreferencesUtils.getInstance(this, PreferencesUtils.shareName);
        // The flag is cleared as soon as it is read, so the success dialog appears once; on
        // failure "充值页面" is reset to "0" and nothing is shown.
        if ("1".equals(share.get("0"))) {
            share.put("0", "");
            showRechargeSuccess();
        } else if ("2".equals(share.get("0"))) {
            share.put("0", "");
            share.put("充值页面", "0");
        }
    }

    private void showRechargeSuccess() {
        if (rechargeDialog == null) {
            rechargeDialog = new RechargeDialog(this);
            rechargeDialog.setOnButnClickListener(new RechargeDialog.OnButnClickListener() {
                @Override
                public void onClick(View v) {
                    release();
                    finish();
                }
            });
        }
        rechargeDialog.show();
    }

    private void recharge() {
        // The trimmed text must be non-empty and parse to a number above 0. "" and "0" get
        // different messages, "abc" hits NumberFormatException, and "12.5" passes and is sent as
        // the trimmed string, not as the parsed number.
        String money = et_recharge_money.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            showToast("请先输入金额");
            return;
        }
        try {
            if (Double.parseDouble(money) <= 0) {
                showToast("充值金额必须大于0");
                return;
            }
        } catch (NumberFormatException e) {
            showToast("请输入正确的金额");
            return;
        }
        // The install check follows rcType, and nothing is sent to the server when the client is
        // missing.
        if ("WEIXIN".equals(rcType)) {
            if (getWXAPI().isWXAppInstalled()) {
                httpRecharge(money);
            } else {
                showToast("暂无微信客户端");
            }
        } else {
            if (NonSecretPayment.isPkgInstalled(RechargeActivity.this)) {
                httpRecharge(money);
            } else {
                showToast("暂无支付宝客户端");
            }
        }
    }

    /**
     * Created and registered once, then reused by recharge and weixinPay.
     */
    private IWXAPI getWXAPI() {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this, WXKey.IWXAPIAPP_ID);
            wxapi.registerApp(WXKey.IWXAPIAPP_ID);
        }
        return wxapi;
    }

    /**
     * 下单：返回微信的预支付参数或支付宝的支付串
     */
    private void httpRecharge(String money) {
        // Sends the user code, amount, type and token.
        showLoadingDialog(RechargeActivity.this, "正在提交");
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("rcMoney", money);
        params.put("rcType", rcType);
        params.put("tokenId", gettokenId());
        HttpUtil.post(HttpUrlUtil.URL_PRE + HttpUrlUtil.INTERFACE_ID_RECHARGE, params, new JsonHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.d(TAG, data);
                JsonObject result = (JsonObject) new JsonParser().parse(data);
                if ("WEIXIN".equals(rcType)) {
                    weixinPay(result.get("value").getAsJsonObject());
                } else {
                    NonSecretPayment.pay(RechargeActivity.this, result.get("value").getAsString());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                if ("重复登录".equals(message)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(message)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(message);
                }
            }
        });
    }

    /**
     * Builds the request from the server's prepay fields, with appId and partnerId taken from
     * WXKey. If a field is missing, the method stops before "充值页面" is set and nothing is sent.
     */
    private void weixinPay(JsonObject value) {
        PayReq req = new PayReq();
        req.appId = WXKey.IWXAPIAPP_ID;
        req.partnerId = WXKey.PARTNERID;
        req.prepayId = value.get("prepayid").getAsString();
        req.packageValue = value.get("package").getAsString();
        req.nonceStr = value.get("noncestr").getAsString();
        req.timeStamp = value.get("timestamp").getAsString();
        req.sign = value.get("sign").getAsString();
        // WXPayEntryActivity 据此把支付结果写入 "0"
        PreferencesUtils.getInstance(this, PreferencesUtils.shareName).put("充值页面", "1");
        getWXAPI().sendReq(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wxapi exists only if getWXAPI was called.
        if (wxapi != null) {
            wxapi.detach();
        }
    }
}
