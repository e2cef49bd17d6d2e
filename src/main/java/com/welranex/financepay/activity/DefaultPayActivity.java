/*
 * Lets the user choose a default payment method from Alipay, WeChat, account balance and credit
 * card, and marks the current one with a visible tick view. The choice is stored on the server and
 * also cached in the shared preference key "balance", which onResume and data() read to redraw the
 * tick without a request. onCreate hides rows according to stored user flags, attaches the click
 * listener and fetches the current method. A row tap updates the ticks and posts the change. On
 * success it caches the code and returns a display label under "result" with RESULT_OK.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

/**
 * 功能描述:默认支付方式
 */

public class DefaultPayActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Tick views beside each row that mark the current method; only onClick and the failure path
     * hide them.
     */
    private TextView tv_zfb;
    private TextView tv_weixin;
    private TextView tv_credit;

    /**
     * Clickable rows; each onClick case maps its row id to a server code such as ALIPAY or
     * XINYONGKA.
     */
    private RelativeLayout rl_zfb;
    private RelativeLayout rl_wxpay;
    private RelativeLayout rl_credit;
    private RelativeLayout rl_balance;

    private TextView tv_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_defaultpay);
        setTitle("选择支付方式");
        showBackImage(true);

        initview();
        intilistener();
        httpGetDefaultPay();
    }

    private void initview() {
        tv_zfb = (TextView) findViewById(R.id.tv_zfb);
        tv_weixin = (TextView) findViewById(R.id.tv_morenweixin);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_credit = (TextView) findViewById(R.id.tv_credit);

        rl_balance = (RelativeLayout) findViewById(R.id.rl_balance);
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
        rl_credit = (RelativeLayout) findViewById(R.id.rl_credit);

        // The balance row shows only when testUserState is "1", and the credit row only when
        // bankCardState is "Y". Any other or missing value hides the row, and a hidden row
        // receives no clicks.
        if ("1".equals(PreferencesUtils.getInstance(this).get("testUserState"))) {
            rl_balance.setVisibility(View.VISIBLE);
        } else {
            rl_balance.setVisibility(View.GONE);
        }
        if ("Y".equals(PreferencesUtils.getInstance(this).get("bankCardState"))) {
            rl_credit.setVisibility(View.VISIBLE);
        } else {
            rl_credit.setVisibility(View.GONE);
        }

    }

    private void intilistener() {
        rl_balance.setOnClickListener(this);
        rl_zfb.setOnClickListener(this);
        rl_wxpay.setOnClickListener(this);
        rl_credit.setOnClickListener(this);

    }

    /**
     * Redraws the tick from the cached code, or refetches when nothing is cached. ALIPAYDK shares
     * the Alipay tick, and a code that matches no case shows nothing.
     */
    private void data() {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this, PreferencesUtils.shareName);
        if(TextUtils.isEmpty(preferencesUtils.get("balance"))){
            httpGetDefaultPay();
        }else {
            final String balance = preferencesUtils.get("balance"); //默认支付方式
            switch (balance) {
                case "ALIPAY":
                case "ALIPAYDK":
                    tv_zfb.setVisibility(View.VISIBLE);
                    break;
                case "WEIXIN":
                    tv_weixin.setVisibility(View.VISIBLE);
                    break;
                case "USER_ACCOUNT":
                    tv_balance.setVisibility(View.VISIBLE);
                    break;
                case "XINYONGKA":
                    tv_credit.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_zfb:
                showLoadingDialog(this, "");
                tv_zfb.setVisibility(View.VISIBLE);
                tv_weixin.setVisibility(View.GONE);
                tv_balance.setVisibility(View.GONE);
                tv_credit.setVisibility(View.GONE);
                httpSetDefaultPay("ALIPAY");
                break;

            case R.id.rl_wxpay:
                showLoadingDialog(this, "");
                tv_weixin.setVisibility(View.VISIBLE);
                tv_zfb.setVisibility(View.GONE);
                tv_balance.setVisibility(View.GONE);
                tv_credit.setVisibility(View.GONE);
                httpSetDefaultPay("WEIXIN");
                break;

            case R.id.rl_balance:
                showLoadingDialog(this, "");
                tv_balance.setVisibility(View.VISIBLE);
                tv_zfb.setVisibility(View.GONE);
                tv_weixin.setVisibility(View.GONE);
                tv_credit.setVisibility(View.GONE);
                httpSetDefaultPay("USER_ACCOUNT");
                break;
            case R.id.rl_credit:
                showLoadingDialog(this, "");
                tv_credit.setVisibility(View.VISIBLE);
                tv_zfb.setVisibility(View.GONE);
                tv_weixin.setVisibility(View.GONE);
                tv_balance.setVisibility(View.GONE);
                httpSetDefaultPay("XINYONGKA");
                break;
            default:
                break;
        }
    }

    private void httpGetDefaultPay() {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        // Expects a JSON object whose value is a string code; the matching tick is shown and the
        // code is cached under "balance" for later redraws.
        HttpUtil.post("https://m.paysite.example/zpay/mpay/free/getDefaultPayType.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(DefaultPayActivity.this, PreferencesUtils.shareName);

                JsonParser parser = new JsonParser();
                JsonObject o = (JsonObject) parser.parse(response);
                String value = o.get("value").getAsString();
                if ("WEIXIN".equals(value)) {
                    tv_weixin.setVisibility(View.VISIBLE);
                } else if ("ALIPAY".equals(value)) {
                    tv_zfb.setVisibility(View.VISIBLE);
                } else if ("XINYONGKA".equals(value)) {
                    tv_credit.setVisibility(View.VISIBLE);
                } else if ("USER_ACCOUNT".equals(value)) {
                    tv_balance.setVisibility(View.VISIBLE);
                }else if ("ALIPAYDK".equals(value)) {
                    tv_zfb.setVisibility(View.VISIBLE);
                }else if ("XINYONGKA".equals(value)) {
                    tv_credit.setVisibility(View.VISIBLE);
                }

                // The returned code is cached even when no branch above matched it.
                preferencesUtils.put("balance",value);
            }

            @Override
            public void onFailuerShowMsg(String error) {
                super.onFailuerShowMsg(error);
                if ("重复登录".equals(error)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(error)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(error);
                }
            }
        });

    }

    /**
     * Called only from onClick, after the tick has already been changed, so the callbacks either
     * confirm or undo that tick.
     */
    private void httpSetDefaultPay(final String defaultPayType) {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("defaultPayType", defaultPayType);
        params.put("tokenId", gettokenId());

        HttpUtil.post("https://m.paysite.example/zpay/mpay/free/changeDefaultPayType.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(DefaultPayActivity.this, PreferencesUtils.shareName);
                // The new code is cached first, so the next redraw reads it. Example: for
                // XINYONGKA, the code is stored, "result" gets the credit-card label, and the
                // activity closes with RESULT_OK.
                preferencesUtils.put("balance",defaultPayType);
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                // ALIPAY, WEIXIN, USER_ACCOUNT and XINYONGKA, the four codes onClick sends, each
                // get a label; any other code leaves the bundle empty.
                switch (defaultPayType) {
                    case "ALIPAY":
                        bundle.putString("result","支付宝");
                        break;
                    case "WEIXIN":
                        bundle.putString("result","微信");
                        break;
                    case "USER_ACCOUNT":
                        bundle.putString("result","余额");
                        break;
                    case "WEIXINDK":
                        bundle.putString("result","微信");
                        break;
                    case "XINYONGKA":
                        bundle.putString("result","信用卡");
                        break;
                }
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String error) {
                super.onFailuerShowMsg(error);
                if ("重复登录".equals(error)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(error)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(error);
                }
                // On failure the tick set by the tap is undone: all four ticks are hidden, then
                // data() shows the cached method again, or refetches if none is cached. Example:
                // with WEIXIN cached, the user taps the credit row, the request fails, and the
                // WeChat tick comes back.
                tv_zfb.setVisibility(View.GONE);
                tv_weixin.setVisibility(View.GONE);
                tv_balance.setVisibility(View.GONE);
                tv_credit.setVisibility(View.GONE);
                data();
                finalizeLoadingDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferencesUtils preferencesUtils = PreferencesUtils.
                getInstance(this, PreferencesUtils.shareName);
        if(TextUtils.isEmpty(preferencesUtils.get("balance"))){
            httpGetDefaultPay();
        }else {
            if ("WEIXIN".equals(preferencesUtils.get("balance"))) {
                tv_weixin.setVisibility(View.VISIBLE);
            } else if ("ALIPAY".equals(preferencesUtils.get("balance"))) {
                tv_zfb.setVisibility(View.VISIBLE);
            } else if ("USER_ACCOUNT".equals(preferencesUtils.get("balance"))) {
                tv_balance.setVisibility(View.VISIBLE);
            } else if ("XINYONGKA".equals(preferencesUtils.get("balance"))) {
                tv_credit.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before teardown, so it does not outlive the activity if a
        // request is still pending.
        finalizeLoadingDialog();
        super.onDestroy();
    }
}
