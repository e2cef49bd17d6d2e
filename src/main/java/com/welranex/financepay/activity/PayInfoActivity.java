/*
 * Shows one payment record's details from the string extras put by the list screen, and offers a
 * complaint screen and a customer-service call. onCreate binds the views in initview before data()
 * fills them, because data() writes to those fields. The call goes through a confirm dialog, then
 * checkTelPermission. On Android 6.0 and later that method asks for CALL_PHONE when it is missing,
 * and once onRequestPermissionsResult sees it granted under request code 900, it calls itself
 * again to place the call.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.welranex.financepay.R;
import com.welranex.view.RemindDialog;

/**
 * 缴费详情页面
 */
public class PayInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on first use in tellService and reused afterwards.
     */
    private RemindDialog tellDialog = null;
    private TextView text_pay_money, tv_pay_time, text_enter_name, text_out_name, text_number, text_coupons,
            text_carnumber, text_paym, tv_type;
    private RelativeLayout rl_out;
    private RelativeLayout rl_feedback, rl_tellservice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_payinfo);
        setTitle("缴费详情");
        showBackImage(true);

        initview();
        data();
    }


    private void initview() {

        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rl_tellservice = (RelativeLayout) findViewById(R.id.rl_tellservice);

        text_pay_money = (TextView) findViewById(R.id.text_pay_money); //缴费金额
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);    //缴费时间
        text_enter_name = (TextView) findViewById(R.id.text_enter_name);//进站
        text_out_name = (TextView) findViewById(R.id.text_out_name);//出站
        text_carnumber = (TextView) findViewById(R.id.text_carnumber);//车牌
        text_paym = (TextView) findViewById(R.id.text_paym);//实付
        text_coupons = (TextView) findViewById(R.id.text_coupons);//优惠
        text_number = (TextView) findViewById(R.id.text_number);//订单号
        tv_type = (TextView) findViewById(R.id.tv_type);

        rl_out = (RelativeLayout) findViewById(R.id.rl_out);

        rl_feedback.setOnClickListener(this);
        rl_tellservice.setOnClickListener(this);
    }


    private void data() {

        // When the entry and exit names are equal, the exit row is hidden and only the entry name
        // is shown.
        if (getIntent().getStringExtra("enterStation").equals(getIntent().getStringExtra("outterStation"))) {
            rl_out.setVisibility(View.GONE);
            text_enter_name.setText(getIntent().getStringExtra("enterStation"));
        } else {
            text_enter_name.setText(getIntent().getStringExtra("enterStation"));
            text_out_name.setText(getIntent().getStringExtra("outterStation"));
        }

        text_pay_money.setText(getIntent().getStringExtra("conMoney"));

        tv_pay_time.setText(getIntent().getStringExtra("date"));

        text_number.setText(getIntent().getStringExtra("code"));

        text_coupons.setText(getIntent().getStringExtra("conDiscountMoney"));

        text_carnumber.setText(getIntent().getStringExtra("carNo"));

        text_paym.setText(getIntent().getStringExtra("conTrueMoney"));


        // A REFUND state overrides the payment-method label. A tradeType matching none of the
        // codes leaves tv_type as the layout set it.
        if("REFUND".equals(getIntent().getStringExtra("payState"))){
            tv_type.setText("已退款");
        }else {


            // Several trade codes share one label, e.g. both ALIPAY and ALIPAYDK show the same
            // text.
            if ("ALIPAY".equals(getIntent().getStringExtra("tradeType")) || "ALIPAYDK".equals(getIntent().getStringExtra("tradeType"))) {
                tv_type.setText("支付宝");
            } else if ("WEIXINDK".equals(getIntent().getStringExtra("tradeType")) || "WEIXIN".equals(getIntent().getStringExtra("tradeType")) || "WEIXINGZH".equals(getIntent().getStringExtra("tradeType"))) {
                tv_type.setText("微信");
            } else if ("USER_ACCOUNT".equals(getIntent().getStringExtra("tradeType"))) {
                tv_type.setText("余额");
            } else if ("CARONWERDK".equals(getIntent().getStringExtra("tradeType"))) {
                tv_type.setText("微信车主平台");
            }else if("XINYONGKA".equals(getIntent().getStringExtra("tradeType"))){
                tv_type.setText("信用卡");
            }else if("MONTH_TICKET".equals(getIntent().getStringExtra("tradeType"))){
                tv_type.setText("月票");
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_feedback:

                Intent intent = new Intent(PayInfoActivity.this, ComplainActivity.class);
                // Passes the same record code on to the complaint screen.
                intent.putExtra("code", getIntent().getStringExtra("code"));
                startActivity(intent);

                break;

            case R.id.rl_tellservice:
                tellService();
                break;
        }
    }


    private void tellService() {
        if (tellDialog == null) {
            // The first listener is the confirm button, which dismisses the dialog and then checks
            // the permission; the second only dismisses.
            tellDialog = new RemindDialog(this, "拨打客服电话", "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tellDialog.dismiss();
                    checkTelPermission();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tellDialog.dismiss();
                }
            });
        }
        tellDialog.show();
    }


    private void checkTelPermission() {

        // Below API 23 the permission is granted at install, so the call is placed at once.
        // Request code 900 must match the one checked in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            //没有权限
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 900);

        } else {
            //有权限
            Intent intent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL dials directly and needs CALL_PHONE, which is why the permission is
            // checked first.
            Uri data = Uri.parse("tel:" + "000-00000000");
            intent.setData(data);
            context.startActivity(intent);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 900)
        {
            // An empty result array (a cancelled request) or a denial places no call.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                //用户允许
                checkTelPermission();
            }

        } else {
            // Results for any other request code are passed on to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
