/*
 * Shows one toll bill and pays it from the wallet balance, Alipay or WeChat. onCreate resolves
 * conCode from the launching intent. Every onResume first consumes any WeChat result left in
 * shared preferences and then queries the bill again, so the screen refreshes after the user
 * returns from a payment app. Coupon and account choices come back through onActivityResult and
 * update ticketId, accountCode and the payable amount. The pay button branches on accountCode:
 * balance goes through a password check, a password dialog and a balance-pay request, while Alipay
 * and WeChat go through a prepay request and then hand off to the client app.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.welranex.view.RemindDialog;
import com.welranex.view.paypassword.PayPasswordDialog;

/**
 * 通行费支付：按 conCode 查询账单，显示车牌、出入口、时间和金额，可选优惠券和支付账户，
 * 用余额（支付密码）、支付宝或微信支付，并显示支付结果。
 * conCode 来自各入口的 extras："conCode"（消息列表、短信登录）、"Login"（密码登录）、
 * "ZXing"（扫码）、"test"（首页列表）、"intentConCodeStr"（推送余额不足），
 * 或极光推送通知的 "cn.jpush.android.EXTRA" 中的 code；取值形如 "conCode,消息id" 时取逗号前一段。
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell the coupon picker's reply from the account
     * picker's.
     */
    private static final String TAG = "PaymentActivity";
    private static final int REQUEST_COUPON = 1;
    private static final int REQUEST_ACCOUNT = 2;

    private TextView tv_payment_carno;
    private TextView tv_payment_enter;
    private TextView tv_payment_out;
    private TextView tv_payment_time;
    private TextView tv_payment_money;
    private TextView tv_payment_coupon;
    private TextView tv_payment_account;
    private TextView tv_payment_truemoney;
    private TextView tv_payment_result;
    private RelativeLayout rl_payment_coupon;
    private RelativeLayout rl_payment_account;
    private LinearLayout ll_payment_result;
    private Button butn_payment;

    /**
     * Stays empty until getConCode finds a value, and pay refuses to run while it is empty; a
     * successful bill query replaces it with the server's conCode.
     */
    private String conCode = "";
    /**
     * 账单金额
     */
    private String conMoney = "0";
    /**
     * 选中的优惠券，空表示不使用
     */
    private String ticketId = "";
    /**
     * Coupon amount as a string, parsed as a double in showTrueMoney; it is "0" whenever no coupon
     * is chosen, so the subtraction leaves the bill unchanged.
     */
    private String ticketMoney = "0";
    /**
     * 支付账户，与 PaymentAccountActivity 返回的 code 相同：1 余额，2 支付宝，3 微信
     */
    private int accountCode = 1;
    /**
     * Label shown in the account row and sent to PaymentAccountActivity as the "balance" extra; it
     * is replaced by the picker's "result".
     */
    private String accountName = "余额";
    /**
     * Set only by showPayResult and never cleared in this class; it blocks onClick and keeps the
     * bill query from showing "该账单已支付" over an earlier result.
     */
    private boolean payed = false;
    /**
     * Created lazily by getWXAPI and detached in onDestroy only if it was created.
     */
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_payment);
        // A non-empty "title" extra overrides the default title.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitle(getIntent().getStringExtra("title"));
        } else {
            setTitle("通行费支付");
        }
        showBackImage(true);
        initView();
        // Only resolves the code; the bill itself is queried in onResume, which runs after
        // onCreate.
        conCode = getConCode();
        LogUtils.d(TAG, conCode);
    }

    private void initView() {
        tv_payment_carno = (TextView) findViewById(R.id.tv_payment_carno);
        tv_payment_enter = (TextView) findViewById(R.id.tv_payment_enter);
        tv_payment_out = (TextView) findViewById(R.id.tv_payment_out);
        tv_payment_time = (TextView) findViewById(R.id.tv_payment_time);
        tv_payment_money = (TextView) findViewById(R.id.tv_payment_money);
        tv_payment_coupon = (TextView) findViewById(R.id.tv_payment_coupon);
        tv_payment_account = (TextView) findViewById(R.id.tv_payment_account);
        tv_payment_truemoney = (TextView) findViewById(R.id.tv_payment_truemoney);
        tv_payment_result = (TextView) findViewById(R.id.tv_payment_result);
        rl_payment_coupon = (RelativeLayout) findViewById(R.id.rl_payment_coupon);
        rl_payment_account = (RelativeLayout) findViewById(R.id.rl_payment_account);
        ll_payment_result = (LinearLayout) findViewById(R.id.ll_payment_result);
        butn_payment = (Button) findViewById(R.id.butn_payment);
        rl_payment_coupon.setOnClickListener(this);
        rl_payment_account.setOnClickListener(this);
        // The pay button starts pay(); the coupon and account rows go through onClick instead.
        butn_payment.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                pay();
            }
        });
        // Initial state matches the field defaults: balance account, no coupon, and the result
        // panel hidden until showPayResult.
        tv_payment_account.setText(accountName);
        tv_payment_coupon.setText("不使用优惠券");
        ll_payment_result.setVisibility(View.GONE);
    }

    /**
     * Checks the extras in a fixed priority order and returns the first non-empty one, cut at its
     * first comma: "A123,45" gives "A123", and a value with no comma is returned whole. If none is
     * set, it parses the JPush extra as JSON and takes its "code" the same way. A missing key or
     * bad JSON is caught and ends in the empty string.
     */
    private String getConCode() {
        String[] keys = {"conCode", "Login", "ZXing", "test", "intentConCodeStr"};
        for (String key : keys) {
            String code = getIntent().getStringExtra(key);
            if (!TextUtils.isEmpty(code)) {
                return code.split(",")[0];
            }
        }
        String extras = getIntent().getStringExtra("cn.jpush.android.EXTRA");
        if (!TextUtils.isEmpty(extras)) {
            try {
                JsonObject object = new JsonParser().parse(extras).getAsJsonObject();
                return object.get("code").getAsString().split(",")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 微信支付的结果由 WXPayEntryActivity 写入 "0"：1 成功，2 失败或取消
        PreferencesUtils share = PreferencesUtils.getInstance(this, PreferencesUtils.shareName);
        // The flag is cleared as soon as it is read, so a later resume does not show the result
        // again.
        if ("1".equals(share.get("0"))) {
            share.put("0", "");
            showPayResult("支付成功");
        } else if ("2".equals(share.get("0"))) {
            share.put("0", "");
            // On failure or cancel no result is shown; "付款页面" is reset to "0" and the bill query
            // below shows the current state.
            share.put("付款页面", "0");
        }
        // 首次进入和从支付宝、微信返回时查询账单，显示最新的支付状态
        httpPayMsg();
    }

    @Override
    public void onClick(View v) {
        // Once a result is shown, taps on the coupon and account rows do nothing.
        if (payed) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_payment_coupon:
                Intent couponIntent = new Intent(PaymentActivity.this, CouponItemActivity.class);
                // The coupon picker gets the bill amount under the key "CouponActivity".
                couponIntent.putExtra("CouponActivity", conMoney);
                startActivityForResult(couponIntent, REQUEST_COUPON);
                break;
            case R.id.rl_payment_account:
                Intent accountIntent = new Intent(PaymentActivity.this, PaymentAccountActivity.class);
                accountIntent.putExtra("balance", accountName);
                startActivityForResult(accountIntent, REQUEST_ACCOUNT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a reply with no data leaves the current coupon and account
        // untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_COUPON:
                // An extra "No" equal to "No" means the user chose no coupon; otherwise "PId" and
                // "ProductMoney" become the coupon id and amount.
                if ("No".equals(data.getStringExtra("No"))) {
                    ticketId = "";
                    ticketMoney = "0";
                    tv_payment_coupon.setText("不使用优惠券");
                } else {
                    ticketId = data.getStringExtra("PId");
                    ticketMoney = data.getStringExtra("ProductMoney");
                    tv_payment_coupon.setText("-" + ticketMoney + "元");
                }
                // Only a coupon change affects the payable amount; an account change below does
                // not call this.
                showTrueMoney();
                break;
            case REQUEST_ACCOUNT:
                accountName = data.getStringExtra("result");
                // Falls back to 1 (balance) when the reply carries no code.
                accountCode = data.getIntExtra("code", 1);
                tv_payment_account.setText(accountName);
                break;
            default:
                break;
        }
    }

    /**
     * 实付金额 = 账单金额 - 优惠券金额，不小于0
     */
    private void showTrueMoney() {
        // If either string fails to parse, the exception is caught before the assignment, so money
        // stays 0. For example, "25.5" minus "5" gives "20.50元", and "25.5" minus "30" gives -4.5,
        // which is clamped to 0 and shown as "0.00元".
        double money = 0;
        try {
            money = Double.parseDouble(conMoney) - Double.parseDouble(ticketMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (money < 0) {
            money = 0;
        }
        tv_payment_truemoney.setText(String.format("%1$01.2f", money) + "元");
    }

    /**
     * Puts the screen in its final state: sets payed, hides the pay button and shows the text.
     * Nothing in this class undoes it.
     */
    private void showPayResult(String result) {
        payed = true;
        butn_payment.setVisibility(View.GONE);
        ll_payment_result.setVisibility(View.VISIBLE);
        tv_payment_result.setText(result);
    }

    /**
     * Dispatches on accountCode; any code other than 1, 2 or 3 does nothing.
     */
    private void pay() {
        if (TextUtils.isEmpty(conCode)) {
            showToast("没有需要支付的账单");
            return;
        }
        switch (accountCode) {
            case 1:
                httpGetPayPassword();
                break;
            case 2:
                // The client app is checked before the server is asked for an order, so no prepay
                // request is sent without an app to pay with.
                if (NonSecretPayment.isPkgInstalled(PaymentActivity.this)) {
                    httpPrepay("ALIPAY");
                } else {
                    showToast("暂无支付宝客户端");
                }
                break;
            case 3:
                if (getWXAPI().isWXAppInstalled()) {
                    httpPrepay("WEIXIN");
                } else {
                    showToast("暂无微信客户端");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created and registered once per activity, then shared by pay and weixinPay.
     */
    private IWXAPI getWXAPI() {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this, WXKey.IWXAPIAPP_ID);
            wxapi.registerApp(WXKey.IWXAPIAPP_ID);
        }
        return wxapi;
    }

    /**
     * 查询账单
     */
    private void httpPayMsg() {
        // Posts conCode with the user code and token. On success it reads the "value" object,
        // takes the server's conCode, fills the labels, stores conMoney and recomputes the payable
        // amount. A missing field or bad JSON is caught, and filling stops at that point.
        showLoadingDialog(PaymentActivity.this, "正在加载");
        RequestParams params = new RequestParams();
        params.put("conCode", conCode);
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post(HttpUrlUtil.URL_PRE + HttpUrlUtil.INTERFACE_ID_PATH_RECORD, params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.d(TAG, result);
                try {
                    JsonObject value = new JsonParser().parse(result).getAsJsonObject().get("value").getAsJsonObject();
                    conCode = value.get("conCode").getAsString();
                    tv_payment_carno.setText(value.get("carNo").getAsString());
                    tv_payment_enter.setText(value.get("enterStationName").getAsString());
                    tv_payment_out.setText(value.get("outterStationName").getAsString());
                    tv_payment_time.setText(value.get("outterDateStr").getAsString());
                    conMoney = value.get("conMoney").getAsString();
                    tv_payment_money.setText(conMoney + "元");
                    showTrueMoney();
                    // NO_PAY 为待支付，其它状态都已支付
                    if (!payed && !"NO_PAY".equals(value.get("payState").getAsString())) {
                        // Skipped when payed is already true, so an earlier "支付成功" is not
                        // replaced.
                        showPayResult("该账单已支付");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // "重复登录" and "您的账户已被冻结" go to setNull, and every other message is shown as a
                // toast; the other request methods here handle failures the same way.
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 余额支付前先查询是否设置了支付密码
     */
    private void httpGetPayPassword() {
        // No loading dialog is shown for this check. A "value" of "true" opens the password
        // dialog. Any other value sends the user to ModifyPayActivity, and pay must be tapped
        // again afterward.
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post(HttpUrlUtil.URL_PRE + HttpUrlUtil.INTERFACE_ID_CHECKPAY, params, new JsonHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                JsonObject result = (JsonObject) new JsonParser().parse(data);
                if ("true".equals(result.get("value").getAsString())) {
                    showPayWindow();
                } else {
                    showToast("请您先设置账户余额支付密码");
                    Intent intent = new Intent(PaymentActivity.this, ModifyPayActivity.class);
                    intent.putExtra("title", "设置支付密码");
                    startActivity(intent);
                }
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
     * onOK passes the entered password straight to the balance payment. onCancel does nothing, so
     * the bill stays unpaid.
     */
    private void showPayWindow() {
        PayPasswordDialog payDialog = new PayPasswordDialog(PaymentActivity.this, R.style.mystyle, R.layout.pay_password_customdialog);
        payDialog.setListener(new PayPasswordDialog.InputDialogListener() {

            @Override
            public void onOK(String content) {
                httpPayByBanance(content);
            }

            @Override
            public void onCancel() {
            }
        });
        payDialog.show();
    }

    /**
     * 余额支付
     */
    private void httpPayByBanance(String payPassword) {
        // Sends conCode, the password and ticketId; ticketId is empty when no coupon is chosen.
        showLoadingDialog(PaymentActivity.this, "正在支付");
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("conCode", conCode);
        params.put("payPassword", payPassword);
        params.put("ticketId", ticketId);
        params.put("tokenId", gettokenId());
        HttpUtil.post(HttpUrlUtil.URL_PRE + HttpUrlUtil.INTERFACE_ID_PAY_BY_BANALCE, params, new JsonHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                JsonObject result = (JsonObject) new JsonParser().parse(data);
                // A "code" of "noenoughbalance" offers a recharge through RemindDialog; any other
                // successful response is shown as paid.
                if ("noenoughbalance".equals(result.get("code").getAsString())) {
                    new RemindDialog(context, "账户余额不足，是否充值？", "充值", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(PaymentActivity.this, RechargeActivity.class));
                        }
                    }).show();
                } else {
                    showPayResult("支付成功");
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
     * 支付宝、微信支付：先向服务器下单，再调起客户端
     */
    private void httpPrepay(final String tradeType) {
        // tradeType is "ALIPAY" or "WEIXIN", as chosen in pay. For WEIXIN, "value" is an object of
        // prepay fields; otherwise it is a string handed to NonSecretPayment.pay. The outcome is
        // not read here: it appears on the next onResume, through the WeChat flag or the bill
        // query.
        showLoadingDialog(PaymentActivity.this, "正在支付");
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("conCode", conCode);
        params.put("ticketId", ticketId);
        params.put("tradeType", tradeType);
        params.put("tokenId", gettokenId());
        HttpUtil.post(HttpUrlUtil.URL_PRE + HttpUrlUtil.INTERFACE_ID_PREPAYID, params, new JsonHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                JsonObject result = (JsonObject) new JsonParser().parse(data);
                if ("WEIXIN".equals(tradeType)) {
                    weixinPay(result.get("value").getAsJsonObject());
                } else {
                    NonSecretPayment.pay(PaymentActivity.this, result.get("value").getAsString());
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
     * Copies the server's prepay fields into the request, with appId and partnerId taken from
     * WXKey. If a field is missing, the method stops before the flag is written and nothing is
     * sent.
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
        PreferencesUtils.getInstance(this, PreferencesUtils.shareName).put("付款页面", "1");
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
