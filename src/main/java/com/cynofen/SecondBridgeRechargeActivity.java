/*
 * Shows a monthly-pass recharge screen for one vehicle. Plate, card, type, price and expiry arrive
 * as intent extras, and a grid offers 1 to 12 months, of which only the first rechargeableMonth
 * can be picked. The next button forwards the chosen month count and total to
 * MonthlyTicketRechargeActivity. The fields hold the current vehicle state and are shared by the
 * grid builder, the click handler and the refresh request. When the screen comes back after being
 * paused, queryQuaByCar re-reads that state from the server, overwrites the fields, rebuilds the
 * grid and enables or disables the button.
 */
package com.cynofen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.adapter.SpreadGridViewAdapter;
import com.welranex.financepay.entity.Account;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.view.SpreadGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 南京二桥月票充值页面
 */
public class SecondBridgeRechargeActivity extends BaseActivity implements View.OnClickListener {
    private SpreadGridView sg;
    private SpreadGridViewAdapter adapter;
    /**
     * One entry per month count from 1 to 12, built by setdata; the selected entry is the one
     * whose onclick flag is true, and pos mirrors it as a month count.
     */
    private List<Account> data = new ArrayList<>();
    private Button button_next;
    private TextView text_carNum, text_money, text_month, text_num, text_type;
    private String carNum = "";
    private int rechargeableMonth = 12;//可充值的月数
    private String unitPrice = "";//单价
    private int pos = 1;//选中充值几个月
    private String carColor = "";
    private String expMonth = "";
    private String lastMonth = "";
    private String cardNo = "";
    private String typeId = "";
    private String carId = "", cloud = "";
    private String type = "";
    private String serviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_second_bridge_recharge);
        setTitle("南京二桥月票充值");
        showBackImage(true);
        // Extras must be read before setdata because the grid prices are computed from unitPrice,
        // and setdata must run before initView so the adapter is given the filled list.
        getIntentMess();
        setdata();
        initView();
        listenr();
    }

    /**
     * Stays -1 until the first onPause, so the onResume that follows onCreate does not query;
     * every later resume, such as coming back from the payment screen, refreshes the vehicle
     * state.
     */
    private int pausedOnce = -1;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("HTTP", "onResume");
        if (1 == pausedOnce) {
            // The query is keyed on the plate, so it is skipped when no plate was passed in.
            if (!TextUtils.isEmpty(carNum))
                queryQuaByCar();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        pausedOnce = 1;
    }

    private void getIntentMess() {
        carNum = getIntent().getStringExtra("carPlateNo");
        // Defaults to 12 when the extra is absent, which leaves every grid entry selectable.
        rechargeableMonth = getIntent().getIntExtra("rechargeableMonth", 12);
        unitPrice = getIntent().getStringExtra("unitPrice");
        expMonth = getIntent().getStringExtra("expMonth");
        carColor = getIntent().getStringExtra("carPlateColor");
        cardNo = getIntent().getStringExtra("cardNo");
        typeId = getIntent().getStringExtra("typeId");
        lastMonth = getIntent().getStringExtra("lastMonth");
        carId = getIntent().getStringExtra("carId");
        cloud = getIntent().getStringExtra("cloud");
        serviceId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
    }

    private void initView() {
        sg = (SpreadGridView) findViewById(R.id.sg);
        button_next = (Button) findViewById(R.id.button_next);
        text_carNum = (TextView) findViewById(R.id.text_carNum);
        text_money = (TextView) findViewById(R.id.text_money);
        text_month = (TextView) findViewById(R.id.text_month);
        text_num = (TextView) findViewById(R.id.text_num);
        text_type = (TextView) findViewById(R.id.text_type);

        text_type.setText(type);
        text_num.setText(cardNo);
        text_money.setText(unitPrice + "元/月");
        text_month.setText(expMonth);
        text_carNum.setText(carNum);

        adapter = new SpreadGridViewAdapter(this, data);
        adapter.setMonth(rechargeableMonth);
        sg.setAdapter(adapter);
    }

    private void listenr() {
        button_next.setOnClickListener(this);
        // The listener passed here with the label opens the billing history screen.
        OnClickNoUser(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecondBridgeRechargeActivity.this, BillingRecordHistoryActivity.class));
            }
        }, "记录");
        sg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond rechargeableMonth are ignored. With rechargeableMonth 3,
                // tapping index 5 changes nothing, while tapping index 2 sets pos to 3 months and
                // marks only that entry.
                if (rechargeableMonth > position) {
                    pos = position + 1;
                    // Clearing first keeps exactly one entry flagged.
                    clearClick();
                    data.get(position).setOnclick(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 设置所有的状态为默认
     */
    private void clearClick() {
        for (Account account : data) {
            account.setOnclick(false);
        }
    }

    /**
     * Refills the shared list with twelve entries, always twelve whatever rechargeableMonth is,
     * with the first preselected to match pos 1.
     */
    private void setdata() {
        data.clear();
        for (int i = 1; i < 13; i++) {
            Account account = new Account();
            // The total is truncated by the int cast: unitPrice "150.5" at 3 months gives 451.5,
            // shown as 451元.
            account.setMoney((int) (Double.valueOf(unitPrice).doubleValue() * i) + "元");
            account.setMonth(i + "个月");
            if (1 == i) {
                account.setOnclick(true);
            } else {
                account.setOnclick(false);
            }
            data.add(account);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                // The forwarded total uses the same truncation as the grid, so it matches the
                // selected entry; for example, unitPrice "100" with pos 3 sends price 300.
                double price = Double.valueOf(unitPrice);
                Intent intent = new Intent(this, MonthlyTicketRechargeActivity.class);
                intent.putExtra("price", (int) (price * pos));//价格
                intent.putExtra("month", pos);//选中的月份
                intent.putExtra("unitPrice", unitPrice);//单价
                intent.putExtra("lastMonth", lastMonth);//月票截至日期
                intent.putExtra("expMonth", expMonth);
                intent.putExtra("carPlateNo", carNum);//车牌
                intent.putExtra("carPlateColor", carColor);//车牌颜色
                intent.putExtra("cardNo", cardNo);//账号
                intent.putExtra("typeId", typeId);
                intent.putExtra("carId", carId);
                intent.putExtra("cloud", cloud);
                intent.putExtra("id", serviceId);

                intent.putExtra("rechargeableMonth", rechargeableMonth);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the plate, color, card number and session values, and on success replaces the vehicle
     * fields from the response's value object.
     */
    private void queryQuaByCar() {
        RequestParams params = new RequestParams();
        params.put("carNo", carNum);
        params.put("carColor", carColor);
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        params.put("cardNo", cardNo);//账号
        HttpUtil.post("https://pay.service.example/svm/tp/free/queryQuaByCar.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                JsonObject value = jsonObject.get("value").getAsJsonObject();
                // Qualification "N" disables the button and forces rechargeableMonth to 0, so no
                // grid entry can be chosen; the other fields are still copied so the screen shows
                // current data.
                if ("N".equals(value.get("qualification").getAsString())) {
                    button_next.setEnabled(false);
                    button_next.setBackgroundResource(R.drawable.greyradius);
                    expMonth = value.get("expMonth").getAsString();
                    rechargeableMonth = 0;
                    unitPrice = value.get("unitPrice").getAsString();
                    cardNo = value.get("cardNo").getAsString();
                    lastMonth = value.get("lastMonth").getAsString();
                    typeId = value.get("typeId").getAsString();
                    carId = value.get("carId").getAsString();
                    cloud = value.get("cloud").getAsString();
                } else {
                    expMonth = value.get("expMonth").getAsString();
                    // A JSON null for rechargeableMonth is treated as 0 instead of being read as
                    // an int.
                    if (value.get("rechargeableMonth").isJsonNull()) {
                        rechargeableMonth = 0;
                    } else {
                        rechargeableMonth = value.get("rechargeableMonth").getAsInt();
                    }
                    unitPrice = value.get("unitPrice").getAsString();
                    cardNo = value.get("cardNo").getAsString();
                    lastMonth = value.get("lastMonth").getAsString();
                    typeId = value.get("typeId").getAsString();
                    carId = value.get("carId").getAsString();
                    cloud = value.get("cloud").getAsString();
                }
                // Reset to one month because setdata preselects the first entry again.
                pos = 1;
                text_month.setText(expMonth);
                setdata();
                adapter.setMonth(rechargeableMonth);
                // Setting the adapter again makes the grid redraw with the rebuilt list and the
                // new month limit.
                sg.setAdapter(adapter);

                // Covers both branches: a response that leaves zero rechargeable months disables
                // the button, and any other re-enables it with the normal background, undoing an
                // earlier disable.
                if (rechargeableMonth == 0) {
                    button_next.setEnabled(false);
                    button_next.setBackgroundResource(R.drawable.greyradius);
                } else {
                    button_next.setEnabled(true);
                    button_next.setBackgroundResource(R.drawable.btn_blue_selector);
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
                // These two server messages go to setNull with the same text; any other message is
                // shown as a toast.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
