/*
 * Shows the outcome of a monthly-pass payment based on the "result" extra, and drives what happens
 * when the user leaves the screen. On success it keeps the vehicle and order fields from the
 * extras and offers an order-details button that forwards them to BillingRecordActivity. It also
 * asks the server which car is currently in use; if that car differs from the paid one, a dialog
 * offers to make it current through httpUpdateCar. On failure only the order number and plate are
 * kept. Pressing the main button or back posts the order's confirm update through UPDATEISCONFIRM,
 * which closes the screen when it succeeds.
 */
package com.cynofen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;

public class SecondBridgeRechargeResultActivity extends BaseActivity implements View.OnClickListener {
    private Button button_next;
    private ImageView image_result;
    private TextView text_result, button_next_;
    private String carNum = "";
    private String carColor = "";
    private String expMonth = "";
    private String lastMonth = "";
    private String cardNo = "";
    private String typeId = "";
    private String carId = "", cloud = "";
    private String serviceId = "";
    /**
     * Number of months paid for, 0 when the extra is missing.
     */
    private int month = 0;

    /**
     * Order number, read in both outcomes because the confirm update always sends it.
     */
    private String OutTradeNo = "";
    private int rechargeableMonth = 12;//可充值的月数
    private String unitPrice = "";//单价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_second_bridge_recharge_result);
        setTitle("支付提醒");
        showBackImage(true);
        // initView must run before getIntentMess, because getIntentMess styles the views that
        // initView looks up.
        initView();
        getIntentMess();
        listenr();
    }

    private void getIntentMess() {
        String result = getIntent().getStringExtra("result");

        // Any value other than "success", including a missing extra, takes the failure layout.
        if ("success".equals(result)) {
            carId = getIntent().getStringExtra("carId");
            cloud = getIntent().getStringExtra("cloud");
            carNum = getIntent().getStringExtra("carPlateNo");
            carColor = getIntent().getStringExtra("carPlateColor");
            month = getIntent().getIntExtra("month", 0);//充值的月份
            // Defaults to 12 when the extra is absent, as on the recharge screen.
            rechargeableMonth = getIntent().getIntExtra("rechargeableMonth", 12);
            unitPrice = getIntent().getStringExtra("unitPrice");
            expMonth = getIntent().getStringExtra("expMonth");//到期时间
            cardNo = getIntent().getStringExtra("cardNo");
            typeId = getIntent().getStringExtra("typeId");
            lastMonth = getIntent().getStringExtra("lastMonth");
            serviceId = getIntent().getStringExtra("id");
            OutTradeNo = getIntent().getStringExtra("OutTradeNo");

            image_result.setBackgroundResource(R.mipmap.result_success);
            text_result.setText("支付成功");
            button_next.setBackgroundResource(R.mipmap.result);
            // The secondary button is shown only in this branch, so the order-details path is
            // offered only after a successful payment.
            button_next_.setVisibility(View.VISIBLE);
            button_next_.setText("订单详情");
            button_next.setText("继续充值");
            button_next.setTextColor(getResources().getColor(R.color.black2));
            // The current-car check runs only after a successful payment.
            QueryCarState();
        } else {

            OutTradeNo = getIntent().getStringExtra("OutTradeNo");
            carNum = getIntent().getStringExtra("carPlateNo");
            carColor = getIntent().getStringExtra("carPlateColor");

            image_result.setBackgroundResource(R.mipmap.result_fail);
            text_result.setText("支付失败");
            button_next.setBackgroundResource(R.drawable.btn_blue_selector);
            // INVISIBLE hides the button while keeping its space in the layout.
            button_next_.setVisibility(View.INVISIBLE);
            button_next.setText("确定");
            button_next.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void initView() {
        image_result = (ImageView) findViewById(R.id.image_result);
        text_result = (TextView) findViewById(R.id.text_result);
        button_next = (Button) findViewById(R.id.button_next);
        button_next_ = (TextView) findViewById(R.id.button_next_);
    }

    private void listenr() {

        button_next.setOnClickListener(this);
        button_next_.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next_:

                // Forwards the full vehicle and order state, then finishes this screen so going
                // back from the details does not return here.
                Intent intent = new  Intent(SecondBridgeRechargeResultActivity.this, BillingRecordActivity.class);

                intent.putExtra("OutTradeNo", OutTradeNo);//id号
                intent.putExtra("month", month);//充值的月份
                intent.putExtra("carId", carId);
                intent.putExtra("cloud", cloud);
                intent.putExtra("carPlateNo", carNum);
                intent.putExtra("carPlateColor", carColor);
                intent.putExtra("rechargeableMonth", rechargeableMonth);
                intent.putExtra("unitPrice", unitPrice);
                intent.putExtra("expMonth", expMonth);//到期时间
                intent.putExtra("cardNo", cardNo);
                intent.putExtra("typeId", typeId);
                intent.putExtra("lastMonth", lastMonth);
                intent.putExtra("id", serviceId);

                startActivity(intent);
                finish();
                break;
            case R.id.button_next:
                // Continuing closes the screen only once the confirm update succeeds.
                UPDATEISCONFIRM();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The confirm update is still posted after the default back handling, so leaving by back
        // sends the same request as the main button.
        UPDATEISCONFIRM();
    }

    private void QueryCarState() {
        RequestParams params = new RequestParams();
        params.put("tokenId", gettokenId());
        params.put("uCode", getCode());
        // Sends session values only; the response's value names the car currently in use, or is
        // JSON null when there is none.
        HttpUtil.post("https://m.service.example/zpay/tempCar/free/UseCar.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                // With no current car, no dialog is shown.
                if (!jsonObject.get("value").isJsonNull()) {
                    JsonObject amount = jsonObject.get("value").getAsJsonObject();
                    // The dialog appears when either the plate or the color differs, so the same
                    // plate with a different color still counts as another car.
                    if (!(carNum.equals(amount.get("carNo").getAsString()) && carColor.equals(amount.get("carPlateColor").getAsString()))) {
                        showDialog();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String object) {
                super.onFailuerShowMsg(object);
                finalizeLoadingDialog();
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

    private void httpUpdateCar() {
        // A loading dialog covers the update; it is dismissed on success, on a failure message and
        // again in onFinish.
        showLoadingDialog(this, "");
        RequestParams params = new RequestParams();
        params.put("id", carId);
        params.put("uCode", getCode());
        // Marks the paid vehicle, identified by carId and its cloud flag, as the one in use.
        params.put("state", "IN_USE");
        params.put("tokenId", gettokenId());
        params.put("isCloud", cloud);
        HttpUtil.post("http://m.service.example/zpay/tempCar/free/updateCar.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                finalizeLoadingDialog();
                // The stored flag records locally that a car in use now exists.
                PreferencesUtils.getInstance(SecondBridgeRechargeResultActivity.this).put("isExistUseCar", "Y");
                showToast("设置成功");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String error) {
                super.onFailuerShowMsg(error);
                // Besides the two session messages, the two reservation messages also go to
                // setNull instead of a toast.
                if ("重复登录".equals(error)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(error)) {
                    setNull("您的账户已被冻结");
                } else if ("该车辆已被预约，暂时不能使用".equals(error)) {
                    setNull("该车辆已被预约，暂时不能使用");
                } else if ("该车辆已被预约，暂时不能取消".equals(error)) {
                    setNull("该车辆已被预约，暂时不能取消");
                } else {
                    showToast(error);
                }
                finalizeLoadingDialog();
            }
        });
    }

    /**
     * 更新支付确认状态
     */
    private void UPDATEISCONFIRM() {
        RequestParams params = new RequestParams();
        params.put("carNo", carNum);
        params.put("carColor", carColor);
        params.put("id", OutTradeNo);
        // Sent as the fixed value "N" on every call, whatever the payment outcome.
        params.put("isPay", "N");
        params.put("tokenId", gettokenId());
        params.put("uCode", getCode());
        HttpUtil.post("http://pay.service.example/svm/tr/free/updateIsConfirm.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Only a successful response closes the screen; on a failure message the text is
                // shown and the screen stays open.
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String object) {
                super.onFailuerShowMsg(object);
                finalizeLoadingDialog();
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

    private void showDialog() {
        // The confirm button of this fixed prompt triggers the server update for the paid vehicle.
        new RemindDialog(context, "建议将该月票车辆,设为\"当前车辆\",通过二桥体验无感通行,确认一键设置吗？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpUpdateCar();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
