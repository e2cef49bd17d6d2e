/*
 * Pays for a monthly ticket order. getIntentMess copies the order details from the launching
 * intent into fields, initView shows them, and the pay button calls httpRecharge, which posts the
 * order and gets back a trade number and a payment string. The trade number is kept in OutTradeNo
 * and the payment string goes to NonSecretPayment.pay; paying is set so that the next onResume
 * runs queryTradeNo once. queryTradeNo sends OutTradeNo, so it must follow a successful order, and
 * its answer goes to showResult, which opens the result page and closes this one.
 */
package com.cynofen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.pay.NonSecretPayment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.http.HttpUrlUtil;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;

/**
 * 南京二桥月票支付：显示所选月数和金额，向服务器下单后用支付宝支付，
 * 再按交易号查询是否支付成功，打开支付结果页
 */
public class MonthlyTicketRechargeActivity extends BaseActivity {
    private TextView text_carNum, text_cardNo, text_month, text_unitPrice, text_expMonth, text_price;
    private Button button_pay;
    /**
     * Whole amount, shown with the yuan suffix and sent as the order price; it is 0 when the extra
     * is missing.
     */
    private int price = 0;//价格
    private int month = 0;//充值的月份
    private String unitPrice = "";//单价
    /**
     * Only read from the intent and passed on to the result page.
     */
    private String lastMonth = "";//月票截至日期
    private String expMonth = "";
    private String carNum = "";
    private String carColor = "";
    private String cardNo = "";
    private String typeId = "";
    /**
     * cloud is only passed on to the result page, while carId is also sent with the order.
     */
    private String carId = "", cloud = "";
    private String serviceId = "";
    /**
     * Stays 12 when the extra is absent, and is forwarded unchanged to the result page.
     */
    private int rechargeableMonth = 12;//可充值的月数
    /**
     * 下单返回的交易号
     */
    private String OutTradeNo = "";
    /**
     * 已调起支付宝，回到本页时查询支付结果
     */
    private boolean paying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_monthly_ticket_recharge);
        setTitle("月票支付");
        showBackImage(true);
        getIntentMess();
        initView();
    }

    /**
     * String extras that were never put are left null, and the int extras fall back to 0, or to 12
     * for rechargeableMonth. serviceId comes from the "id" key, and carNum and carColor come from
     * carPlateNo and carPlateColor.
     */
    private void getIntentMess() {
        price = getIntent().getIntExtra("price", 0);
        month = getIntent().getIntExtra("month", 0);
        unitPrice = getIntent().getStringExtra("unitPrice");
        lastMonth = getIntent().getStringExtra("lastMonth");
        expMonth = getIntent().getStringExtra("expMonth");
        carNum = getIntent().getStringExtra("carPlateNo");
        carColor = getIntent().getStringExtra("carPlateColor");
        cardNo = getIntent().getStringExtra("cardNo");
        typeId = getIntent().getStringExtra("typeId");
        carId = getIntent().getStringExtra("carId");
        cloud = getIntent().getStringExtra("cloud");
        serviceId = getIntent().getStringExtra("id");
        rechargeableMonth = getIntent().getIntExtra("rechargeableMonth", 12);
    }

    private void initView() {
        text_carNum = (TextView) findViewById(R.id.text_carNum);
        text_cardNo = (TextView) findViewById(R.id.text_cardNo);
        text_month = (TextView) findViewById(R.id.text_month);
        text_unitPrice = (TextView) findViewById(R.id.text_unitPrice);
        text_expMonth = (TextView) findViewById(R.id.text_expMonth);
        text_price = (TextView) findViewById(R.id.text_price);
        button_pay = (Button) findViewById(R.id.button_pay);

        text_carNum.setText(carNum);
        text_cardNo.setText(cardNo);
        text_month.setText(month + "个月");
        text_unitPrice.setText(unitPrice + "元/月");
        text_expMonth.setText(expMonth);
        text_price.setText(price + "元");
        button_pay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                httpRecharge();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before querying, so only the first resume after the payment client
        // is launched runs a query. The resume when the activity first starts sees false.
        if (paying) {
            paying = false;
            queryTradeNo();
        }
    }

    /**
     * 月票下单（TICKETPROCEDURE：获取订单信息），返回交易号 tradeNo 和支付宝支付串 orderInfo
     */
    private void httpRecharge() {
        // The dialog is closed in the handler's onFinish below.
        showLoadingDialog(this, "");
        RequestParams params = new RequestParams();
        params.put("carNo", carNum);
        params.put("carColor", carColor);
        params.put("cardNo", cardNo);
        params.put("month", month);
        params.put("price", price);
        params.put("unitPrice", unitPrice);
        params.put("typeId", typeId);
        params.put("carId", carId);
        params.put("id", serviceId);
        // The order is always placed for the Alipay channel.
        params.put("method", "ALIPAY");
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post(HttpUrlUtil.SPECIAL + HttpUrlUtil.TICKETPROCEDURE, params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Expects the answer's value to be an object that holds tradeNo and orderInfo.
                JsonObject value = new JsonParser().parse(result).getAsJsonObject().get("value").getAsJsonObject();
                // Stored before paying, so the query after the payment client returns has a trade
                // number to send.
                OutTradeNo = value.get("tradeNo").getAsString();
                if (NonSecretPayment.isPkgInstalled(MonthlyTicketRechargeActivity.this)) {
                    // Set before control passes to the client, because the resume that follows the
                    // client's return is what triggers the query.
                    paying = true;
                    NonSecretPayment.pay(MonthlyTicketRechargeActivity.this, value.get("orderInfo").getAsString());
                } else {
                    // 无法支付，订单未付款
                    showToast("暂无支付宝客户端");
                    // Queries the unpaid order at once, so the result page still opens, showing
                    // whatever status the server reports.
                    queryTradeNo();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String object) {
                super.onFailuerShowMsg(object);
                // These two messages are handed to setNull, and any other message is only shown as
                // a toast.
                if ("重复登录".equals(object)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(object)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(object);
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showToast(error);
            }
        });
    }

    /**
     * 按交易号查询是否支付成功，value 为 "Y" 表示已支付
     */
    private void queryTradeNo() {
        // No loading dialog is shown while this query runs.
        RequestParams params = new RequestParams();
        params.put("tradeNo", OutTradeNo);
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post(HttpUrlUtil.SPECIAL + HttpUrlUtil.QUERYTRADENO, params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                // Only the exact string "Y" counts as paid; any other value opens the result page
                // as failed.
                if ("Y".equals(jsonObject.get("value").getAsString())) {
                    showResult("success");
                } else {
                    showResult("fail");
                }
            }

            @Override
            public void onFailuerShowMsg(String object) {
                super.onFailuerShowMsg(object);
                if ("重复登录".equals(object)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(object)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(object);
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showToast(error);
            }
        });
    }

    private void showResult(String result) {
        // Passes on the result, the trade number and the order extras under the keys getIntentMess
        // read them from; price is not among them.
        Intent intent = new Intent(this, SecondBridgeRechargeResultActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("OutTradeNo", OutTradeNo);
        intent.putExtra("carId", carId);
        intent.putExtra("cloud", cloud);
        intent.putExtra("carPlateNo", carNum);
        intent.putExtra("carPlateColor", carColor);
        intent.putExtra("month", month);
        intent.putExtra("rechargeableMonth", rechargeableMonth);
        intent.putExtra("unitPrice", unitPrice);
        intent.putExtra("expMonth", expMonth);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("typeId", typeId);
        intent.putExtra("lastMonth", lastMonth);
        intent.putExtra("id", serviceId);
        startActivity(intent);
        release();
        // Finishing removes the pay page, so going back from the result page does not land on it.
        finish();
    }
}
