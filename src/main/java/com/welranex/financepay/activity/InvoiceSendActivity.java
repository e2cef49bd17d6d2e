/*
 * Lets the user request an invoice for the amount still open to invoicing. On open it fetches the
 * invoice count and total amount, and it fetches the default delivery address, which onResume
 * fetches again whenever the screen comes back. Tapping the address area asks for the address list
 * and opens either the list screen or the create screen; returning from either triggers onResume,
 * which shows the current default. Submitting needs a shown name and a fetched count and amount,
 * then posts them with the stored address id and closes the screen on success. Every request sends
 * the user code and token.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.Address;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;

import java.util.ArrayList;
import java.util.List;

//提交申请
public class InvoiceSendActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_invoice_money,tv_invoice_num,text_name,tv_tell,text_address;
    private Button butn_sendInvoice;
    /**
     * address is the filled address card and rl_address the empty add-address row; the two main
     * branches of httpGetAddress make exactly one of them visible. image_orange hides the
     * rl_orange banner.
     */
    private RelativeLayout address,rl_orange,image_orange,rl_address;//收货地址
    /**
     * Filled only by a successful httpsendInvoice and sent back unchanged by httpPrint; null means
     * the count query has not succeeded yet.
     */
    private String num,money;//发票张数和金额
    /**
     * Set only when a default address arrives and never cleared afterwards, so the submit check
     * looks at text_name rather than at this id.
     */
    private String addressStr;//收获地址id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invoicesend);
        setTitle("提交申请");
        showBackImage(true);
        initview();
        httpsendInvoice();//查询发票
        httpGetAddress();//查询默认地址
    }

    /**
     *
     * 初始化视图组件
     */
    private void  initview(){
        tv_invoice_money=(TextView)findViewById(R.id.tv_invoice_money);
        tv_invoice_num=(TextView)findViewById(R.id.tv_invoice_num);
        text_name=(TextView)findViewById(R.id.text_name);
        tv_tell=(TextView)findViewById(R.id.tv_tell);
        text_address=(TextView)findViewById(R.id.text_address);
        address=(RelativeLayout)findViewById(R.id.address);
        rl_orange=(RelativeLayout)findViewById(R.id.rl_orange);
        image_orange=(RelativeLayout)findViewById(R.id.image_orange);
        rl_address=(RelativeLayout)findViewById(R.id.rl_address);
        address.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        image_orange.setOnClickListener(this);


        butn_sendInvoice=(Button)findViewById(R.id.butn_sendInvoice);
        butn_sendInvoice.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // Both address views run the same lookup, so the user reaches the list or create screen
        // whether or not a default is shown.
        switch (v.getId()){
            case R.id.address:
            case R.id.rl_address:
                httpQuery();
                break;
            case R.id.image_orange:
                rl_orange.setVisibility(View.GONE);
                break;
            case R.id.butn_sendInvoice:
                 // An empty name means no default address is loaded, because both the no-address
                 // path and the error path blank it, so submission stops here with a toast.
                 if (TextUtils.isEmpty(text_name.getText().toString())){
                     showToast("地址不能为空");
                 return;
                 }
                httpPrint();
                break;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the default so a choice made on AddressActivity or DeliveryAddressActivity
        // shows once the user comes back.
        httpGetAddress();//查询默认地址

    }
    /**
     * 查询可申请发票的张数和金额  http请求
     */
    private void httpsendInvoice(){
        RequestParams params = new RequestParams();
        params.put("uCode",getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://m.paycenter.example/zpay/invoice/free/getInvoiceSize.htm", params, new JsonHandler(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JsonParser parser = new JsonParser();
                JsonObject a = parser.parse(result).getAsJsonObject();
                // The value is a comma-separated pair, count first; for example "3,150.00" gives
                // num "3" and money "150.00", shown as "150.00元" and "3张".
                String value = a.get("value").getAsString();
                String[] split = value.split(",");
                money=split[1];
                num=split[0];
                tv_invoice_money.setText(money+"元");
                tv_invoice_num.setText(num+"张");
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // Two specific server messages are routed to setNull with that same text; any
                // other failure message is only toasted.
                if("重复登录".equals(msg)){
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                }else {
                    showToast(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * 查询默认收货地址
     */
    private void httpGetAddress(){
        RequestParams params = new RequestParams();
        params.put("uCode",getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://m.paycenter.example/zpay/address/free/queryDefault.htm", params, new JsonHandler(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JsonParser parser = new JsonParser();
                JsonObject a = parser.parse(result).getAsJsonObject();
                try {
                    // A JSON null value means the user has no default address, so the add-address
                    // row replaces the card.
                    if (!a.get("value").isJsonNull()){
                        rl_address.setVisibility(View.GONE);
                        address.setVisibility(View.VISIBLE);
                        JsonObject value = a.get("value").getAsJsonObject();
                        addressStr = value.get("id").getAsString();
                        text_name.setText(value.get("name").getAsString());
                        // Masks the middle of the mobile number, so "13812345678" shows as
                        // "138****5678"; a value shorter than 11 characters throws and ends in the
                        // catch below.
                        tv_tell.setText(value.get("mobile").getAsString().substring(0,3) + "****" + value.get("mobile").getAsString().substring(7,11));
                        text_address.setText(value.get("area").getAsString() + value.get("address").getAsString());
                    }else {
                        text_name.setText("");
                        rl_address.setVisibility(View.VISIBLE);
                        address.setVisibility(View.GONE);
                        text_address.setText("");
                    }
                }catch (Exception e) {
                    text_name.setText("");
                    text_address.setText("");
                }

            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if("重复登录".equals(msg)){
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                }else {
                    showToast(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    //查询地址列表 如果有 进入列表页面  没地址进入创建页面
    private void httpQuery(){
        // The loading dialog opened here is closed in onFinish, which runs after both success and
        // failure.
        showLoadingDialog(this, "");
        RequestParams params = new RequestParams();
        params.put("uCode",getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://m.paycenter.example/zpay/address/free/query.htm", params, new JsonHandler(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JsonParser parser = new JsonParser();
                JsonObject obj=parser.parse(result).getAsJsonObject();
                JsonArray array = obj.getAsJsonArray("value");
                List<Address> list=new ArrayList<Address>();
                // Gson maps the value array to Address objects, but only the list size is used, to
                // pick the next screen.
                list=new Gson().fromJson(
                        array,new TypeToken<List<Address>>(){}.getType()
                );
                if (list.size()>0){
                    Intent i =new Intent(InvoiceSendActivity.this, AddressActivity.class);
                    startActivity(i);
                }else {
                    Intent i =new Intent(InvoiceSendActivity.this,DeliveryAddressActivity.class);
                    startActivity(i);
                }

            }

            @Override
            public void onFailuerShowMsg(String msg) {
                // Unlike the other requests, failures here get no toast or setNull.
                super.onFailuerShowMsg(msg);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }
        });
    }
    /**
     * 申请发票  http请求
     */
    private void httpPrint(){
        // Returns silently if the count query has not filled num and money, so nothing is
        // submitted without those figures.
        if (num == null || money == null){
            return;
        }
        RequestParams params = new RequestParams();
        params.put("uCode",getCode());
        params.put("num",num);
        params.put("money",money);
        // Uses whatever id the last default-address lookup stored.
        params.put("addressId",addressStr);
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://m.paycenter.example/zpay/invoice/free/saveInvoice.htm", params, new JsonHandler(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                showToast("提交成功");
                // Closes the screen after the success toast, returning to the previous activity.
                finish();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if("重复登录".equals(msg)){
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                }else {
                    showToast(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
