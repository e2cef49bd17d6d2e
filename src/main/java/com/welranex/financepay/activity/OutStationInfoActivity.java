/*
 * Shows the details of a single station exit, all read from the launching Intent's extras: a
 * pay-method code turned into a label, plus fee, exit station, car number and exit time. Two rows
 * react to taps. The feedback row opens ComplainActivity and passes on the "code" extra. The
 * service row opens a confirm dialog that goes on to a permission check and then a direct phone
 * call. onCreate must bind the views in initview before data() writes into them.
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

import androidx.core.app.ActivityCompat;

import com.welranex.financepay.R;
import com.welranex.view.RemindDialog;

public class OutStationInfoActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_feedback, rl_tellservice;
    private TextView text_carnum, text_money, text_outStationName, tv_show_payment, tv_time;
    /**
     * Built on the first service tap and reused on later taps, so its two click listeners are only
     * created once.
     */
    private RemindDialog tellDialog = null;
    /**
     * Request code used only when asking for the CALL_PHONE permission at runtime.
     */
    private final int REQUEST_CALL_PHONE = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initview, since findViewById searches the content it
        // installs.
        setContentLayout(R.layout.activity_outstationinfo);
        setTitle("出站详情");
        showBackImage(true);
        // initview must run first, because data() writes straight into the views it assigns.
        initview();
        data();

    }


    private void initview() {
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rl_tellservice = (RelativeLayout) findViewById(R.id.rl_tellservice);
        tv_show_payment = (TextView) findViewById(R.id.tv_show_payment);
        text_money = (TextView) findViewById(R.id.text_money);
        text_outStationName = (TextView) findViewById(R.id.text_outStationName);
        text_carnum = (TextView) findViewById(R.id.text_carnum);
        tv_time = (TextView) findViewById(R.id.tv_time);

        rl_feedback.setOnClickListener(this);
        rl_tellservice.setOnClickListener(this);

    }

    private void data() {
        // Several codes share one label: ALIPAY and ALIPAYDK both show Alipay, and the three
        // WEIXIN codes show WeChat. A code that matches none of the branches, or a missing extra,
        // leaves the label as the layout set it.
        if ("ALIPAY".equals(getIntent().getStringExtra("payMethod"))
                || "ALIPAYDK".equals(getIntent().getStringExtra("payMethod"))) {//支付宝
            tv_show_payment.setText("支付宝");
        } else if ("WEIXINDK".equals(getIntent().getStringExtra("payMethod"))
                || "WEIXIN".equals(getIntent().getStringExtra("payMethod"))
                || "WEIXINGZH".equals(getIntent().getStringExtra("payMethod"))) {//微信
            tv_show_payment.setText("微信");
        } else if ("USER_ACCOUNT".equals(getIntent().getStringExtra("payMethod"))) {//余额
            tv_show_payment.setText("余额");
        } else if ("CARONWERDK".equals(getIntent().getStringExtra("payMethod"))) {//微信车主平台
            tv_show_payment.setText("微信车主平台");
        } else if ("XINYONGKA".equals(getIntent().getStringExtra("payMethod"))) {//信用卡
            tv_show_payment.setText("信用卡");
        } else if ("MONTH_TICKET".equals(getIntent().getStringExtra("payMethod"))) {//月票
            tv_show_payment.setText("月票");
        }
        // Each extra is shown as received, with no formatting, so the fee text looks exactly as
        // the caller put it.
        text_money.setText(getIntent().getStringExtra("fee"));
        text_outStationName.setText(getIntent().getStringExtra("outterStation"));
        text_carnum.setText(getIntent().getStringExtra("carNo"));
        tv_time.setText(getIntent().getStringExtra("outStationTime"));
    }


    /**
     * 拨打服务电话
     */
    private void tellService() {
        // The dialog is only built when still null. A second tap just shows the existing instance
        // again.
        if (tellDialog == null) {
            tellDialog = new RemindDialog(this, "拨打客服电话", "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The dialog is dismissed before the permission check, so it is already gone
                    // if a system permission prompt appears.
                    tellDialog.dismiss();
                    checkTelPermission();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    tellDialog.dismiss();
                }
            });
        }
        tellDialog.show();
    }

    private void checkTelPermission() {
        //先判断有没有权限
        if (Build.VERSION.SDK_INT >= 23) { // 6.0才用动态权限
            // From API 23 on, CALL_PHONE must be granted at runtime. This branch only asks for it
            // and returns without dialing.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            } else {
                // ACTION_CALL dials at once with no dialer confirmation, which is why it sits
                // behind the granted check.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + "010-55501234");
                intent.setData(data);
                context.startActivity(intent);
            }
        } else {    //6.0以下不用动态权限
            // Below API 23 the permission is granted at install time, so the call starts with no
            // check.
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "010-55501234");
            intent.setData(data);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.rl_feedback: //反馈
                Intent intent = new Intent(this, ComplainActivity.class);
                // Forwards the "code" extra this screen received, so the complaint is tied to the
                // same record.
                intent.putExtra("code", getIntent().getStringExtra("code"));
                startActivity(intent);
                break;
            case R.id.rl_tellservice://服务电话
                tellService();
                break;

            default:
                break;
        }
    }
}
