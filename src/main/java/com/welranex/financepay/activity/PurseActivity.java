/*
 * Wallet screen. It shows the account balance with a counting animation, together with the
 * recharge and bonus amounts. Tapping it opens the recharge screen or the recharge history. The
 * balance request is sent once from initData during onCreate and again from every onResume. The
 * resume flag tells the response which third argument to pass to the animation. Both requests post
 * the user code and token and read a JSON object whose "value" member holds the result. Failures
 * share one branch that sends two exact messages to setNull and shows any other message as a
 * toast.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.view.CountNumberView;

/**
 * 我的钱包
 */
public class PurseActivity extends BaseActivity {
    private RelativeLayout rl_purse;
    private CountNumberView tv_getbalance;
    /**
     * Set in onResume and cleared by the first balance response that sees it. Only that response
     * passes null as the third animation argument; every other response passes "5".
     */
    private Boolean resume=false;
    private TextView text_zensong,text_qianbaochongzhijine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_purse);
        setTitle("我的钱包");
        showBackImage(true);
        initViews();
        initData();
    }
    public void initViews(){
        rl_purse=(RelativeLayout)findViewById(R.id.rl_purse);
        tv_getbalance=(CountNumberView)findViewById(R.id.tv_getbalance);
        text_zensong=(TextView)findViewById(R.id.text_zensong);
        text_qianbaochongzhijine=(TextView)findViewById(R.id.text_qianbaochongzhijine);
    }
    public void initData(){
        // The whole rl_purse row opens RechargeActivity directly, without checking the payment
        // password first.
        rl_purse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurseActivity.this,RechargeActivity.class));
            }
        });
        // OnClickmingxi is inherited from the base activity. The listener handed to it opens the
        // recharge history screen.
        OnClickmingxi(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurseActivity.this,RechargeHistoryActivity.class));
            }
        });
        httpGetBalance();
    }
    private void httpGetBalance() {
        RequestParams params = new RequestParams();
        // Identity is sent as the stored user code plus the session token from the base activity.
        params.put("uCode", getCode());
        params.put("tokenId",gettokenId());
        HttpUtil.post("http://m.pay.example/zpay/mpay/free/getBalance.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                LogUtils.d("查询账户余额", response);
                JsonParser parser = new JsonParser();
                JsonObject obj = (JsonObject) parser.parse(response);
                // "value" must be a JSON object holding accountBalance, disCountMoney and
                // trueMoney. getAsString accepts them whether the server sends strings or numbers.
                JsonObject values = obj.get("value").getAsJsonObject();//变成value进行解析
                String price = values.get("accountBalance").getAsString();//直接全面变成字符串的类型赋值给price
                String zengsong=values.get("disCountMoney").getAsString();
                // Both amounts are parsed before either label is set. Non-numeric text throws
                // NumberFormatException and ends the callback with no label updated.
                float chongzhi=Float.parseFloat(values.get("trueMoney").getAsString());
                float zhenshi = Float.parseFloat(zengsong);
                // "%1$01.2f" prints the first argument with two decimals and a minimum width of
                // one. For example, 12.5 becomes "12.50" and 0 becomes "0.00". The same pattern is
                // passed to the balance animation so all three figures look alike.
                text_qianbaochongzhijine.setText(String.format("%1$01.2f",chongzhi));
                text_zensong.setText(String.format("%1$01.2f",zhenshi));
                float a = Float.parseFloat(price);//将字符串变成Float的类型就可以进行计算，动画效果
                // A response that arrives while resume is true uses the null argument and resets
                // the flag. Later responses fall through to the "5" argument until the next
                // onResume.
                if(resume){
                    tv_getbalance.showNumberWithAnimation(a, "%1$01.2f", null);
                    resume=false;
                }else {
                  tv_getbalance.showNumberWithAnimation(a, "%1$01.2f", "5");
                }
            }
            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                if ("重复登录".equals(message)) {
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(message)){
                    setNull("您的账户已被冻结");
                }
                else {
                    showToast(message);
                }
            }
        });
    }

    /**
     * Posts the user code and token, then reads "value" as a string. Only the exact text "true"
     * opens RechargeActivity. Anything else, including "TRUE", shows a toast and opens
     * ModifyPayActivity with a "title" extra for setting the payment password.
     */
    private void httpGetPayPassword() {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("http://m.pay.example/zpay/mobile/free/checkPayPassword.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                LogUtils.d("查询账户余额是否设置了密码", response);
                JsonParser parser = new JsonParser();
                JsonObject obj = (JsonObject) parser.parse(response);
                JsonElement value = obj.get("value");
                String s = value.getAsString();
                if ("true".equals(s)) {
                    startActivity(new Intent(PurseActivity.this, RechargeActivity.class));
                } else {
                    showToast("请您先设置账户余额支付密码");
                    Intent i = new Intent(PurseActivity.this, ModifyPayActivity.class);
                    i.putExtra("title", "设置支付密码");
                    startActivity(i);
                }
            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                if ("重复登录".equals(message)) {
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(message)){
                    setNull("您的账户已被冻结");
                }
                else {
                    showToast(message);
                }
            }

        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display sends two balance
        // requests. The flag is set before the second one, so whichever response is handled first
        // takes the null animation argument.
        resume=true;
        httpGetBalance();
    }
    @Override
    protected void release() {
        super.release();
        setContentLayout(R.layout.activity_null);
    }
}
