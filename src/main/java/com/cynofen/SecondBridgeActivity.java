/*
 * Lets the user choose a vehicle plate and enter a monthly-ticket card number, asks the server
 * whether that car may be recharged, and opens SecondBridgeRechargeActivity with the server's
 * answer. onCreate reads the title and service id from the intent, builds the clickable notice
 * text, wires the click listeners and requests the account's default car. The plate comes either
 * from that default-car response or from HighSpeedCarActivity, started by queryCar and returned in
 * onActivityResult. Both paths write the shared carNum and carColor fields, which queryQuaByCar
 * later sends and forwards.
 */
package com.cynofen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.activity.HighSpeedCarActivity;
import com.welranex.financepay.activity.NewBinderActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.view.RemindDialog;

public class SecondBridgeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the car picker; onActivityResult reads the plate only when this code comes
     * back.
     */
    private static final int HIGH=201;
    /**
     * Set together by queryDefaultCar or by the picker result; empty until one of them succeeds.
     */
    private String carNum="",carColor="";
    private TextView text_link,text_car,text_cardNum,button_next;
    private RelativeLayout rl_connection;//点击查询车辆
    /**
     * Holds 12 only until a positive qualification response overwrites it; it is then forwarded as
     * an int extra.
     */
    private int rechargeableMonth=12;
    /**
     * These and the fields below are copied from the qualification response and forwarded to the
     * recharge screen unchanged.
     */
    private String unitPrice="",expMonth="",lastMonth="";
    private String cardNo="";//车卡号
    private String typeId="";
    private String carId="";
    private String cloud="";
    private String serviceId="";//服务id
    /**
     * Starts at -1 and becomes 1 on the first onPause, staying 1 after that.
     */
    private int pausedOnce=-1;
    private String type="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_second_bridge);
        getIntentMess();
        showBackImage(true);
        initView();
        initData();
        listenr();

        // Runs after initView, so text_car already exists when the response fills in the default
        // plate.
        queryDefaultCar();
    }
    private void getIntentMess(){
        setTitle(getIntent().getStringExtra("title"));
        // The service id is not used here except to be passed on as the "id" extra when the
        // recharge screen opens.
        serviceId=getIntent().getStringExtra("id");
    }
    private void initView() {
        text_link = (TextView) findViewById(R.id.text_link);
        rl_connection = (RelativeLayout) findViewById(R.id.rl_connection);
        text_car = (TextView) findViewById(R.id.text_car);
        button_next = (TextView) findViewById(R.id.button_next);
        text_cardNum = (TextView) findViewById(R.id.text_cardNum);

    }
    private void initData() {
        // Colour of the background shown behind a link while it is being pressed.
        text_link.setHighlightColor(Color.parseColor("#0000ff"));
        SpannableString  spannableString=new SpannableString("友情提醒：\n1、 用户向南京二桥收费站申请并开通月票功能，了解申办流程。\n" +
                "2、目前仅支持八封洲月票卡充值（且为七座以下小型客车）\n" +
                "3、开通南京二桥月票的车辆，在吉行宝上通过车辆认证后，");
        // Offsets 31 to 35 count characters within this first string only: 友 is 0, the line break
        // is 5, and 申 is 31, so the span covers the four characters before the full stop that ends
        // item 1. Changing the text without moving these offsets shifts the link.
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SecondBridgeActivity.this, AgreementActivity.class);
                intent.putExtra("URL","http://pay.example/svm/tr/free/ticketProcedure.htm");
                intent.putExtra("name","申办流程");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(SecondBridgeActivity.this,R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        },31,35,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString  spannableString1=new SpannableString("即可随时进行月票充值。立即去认证！\n" +
                "4、车辆认证的资料上传后，约在一个工作日内完成审核");
        // Offsets 13 to 16 within the second string cover the three characters before the
        // exclamation mark, starting at 去. Tapping them opens the vehicle verification screen.
        spannableString1.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(SecondBridgeActivity.this, NewBinderActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(SecondBridgeActivity.this,R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        },13,16,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text_link.setText(spannableString);
        // Each span's offsets are counted from the start of its own string, so appending the
        // second string after the first does not move its link.
        text_link.append(spannableString1);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, and
        // neither link would respond.
        text_link.setMovementMethod(LinkMovementMethod.getInstance());
    }
    private void listenr(){
        button_next.setOnClickListener(this);
        rl_connection.setOnClickListener(this);
        // Passes the label "记录" and a listener to the base class; the listener opens the billing
        // record history screen.
        OnClickNoUser(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecondBridgeActivity.this,BillingRecordHistoryActivity.class));
            }
        },"记录");
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rl_connection:
                // The loading dialog opened here is closed by queryCar's callbacks.
                showLoadingDialog(this,"");
                queryCar();
                break;
            case R.id.button_next:
                // Checks the displayed plate rather than carNum; every shown path sets both at the
                // same time.
                if (TextUtils.isEmpty(text_car.getText().toString().trim())){
                    showToast("请选择车牌");
                    return;
                }
                if (TextUtils.isEmpty(text_cardNum.getText().toString().trim())){
                    showToast("请输入月票卡号");
                    return;
                }
                showLoadingDialog(this,"");
                // The loading dialog opened on the line above is closed by queryQuaByCar's
                // callbacks.
                queryQuaByCar();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. A cancelled picker leaves the previous plate and colour in
        // place.
        if (resultCode==-1){
            switch (requestCode){
                case HIGH:
                    carNum=data.getStringExtra("carNum");
                    carColor=data.getStringExtra("carColor");
                    text_car.setText(carNum);
                    break;
            }
        }
    }
    /**
     * 点击联网按钮 查询账户下的车辆
     */
    private void queryCar(){
        final RequestParams requestParams=new RequestParams();
        requestParams.put("uCode",getCode());
        // Sends only the user code; the response's "value" string says whether the account has a
        // verified car.
        HttpUtil.post("http://pay.example/svm/tr/free/queryCar.htm",requestParams,new JsonHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                finalizeLoadingDialog();
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(response).getAsJsonObject();
                String value=obj.get("value").getAsString();
                // On "Y" the picker opens for a result with the HIGH code. Any other value offers
                // verification through showDialog.
                if ("Y".equals(value)){//是否有已认证的车辆
                    Intent intent=new Intent(SecondBridgeActivity.this,HighSpeedCarActivity.class);
                    intent.putExtra("type","secondbridge");
                    startActivityForResult(intent,HIGH);
                } else {
                    showDialog();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String errMessage) {
                super.onFailuerShowMsg(errMessage);
                finalizeLoadingDialog();
                // These two messages go to setNull with the same text; every other server message
                // is shown as a toast.
                if ("重复登录".equals(errMessage)){
                    setNull("重复登录");
                } else if("您的账户已被冻结".equals(errMessage)){
                    setNull("您的账户已被冻结");
                } else {
                    showToast(errMessage);
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                showToast(message);
            }
        });

    }

    /**
     * 查询车辆的月票充值资格
     */
    private void queryQuaByCar(){
        // Needs carNum and carColor from an earlier selection; onClick only checks that the plate
        // text is not empty.
        RequestParams requestParams=new RequestParams();
        requestParams.put("carNo",carNum);
        requestParams.put("carColor",carColor);
        requestParams.put("uCode",getCode());
        requestParams.put("cardNo",text_cardNum.getText());
        requestParams.put("tokenId",gettokenId());
        HttpUtil.post("https://pay.example/svm/tp/free/queryQuaByCar.htm",requestParams,new JsonHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                finalizeLoadingDialog();
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(response).getAsJsonObject();
                // "value" must be a JSON object here. Its "qualification" field decides the
                // branch, while the refusal text comes from the top-level "message".
                JsonObject array=obj.get("value").getAsJsonObject();
                String qualification=array.get("qualification").getAsString();
                if ("N".equals(qualification)){
                    showToast(obj.get("message").getAsString());
                } else {
                    // Every field below is read as a required member of "value". The values are
                    // stored in the activity's fields and also sent as extras, so the recharge
                    // screen gets exactly what the server returned.
                    unitPrice=array.get("unitPrice").getAsString();
                    cardNo=array.get("cardNo").getAsString();
                    lastMonth=array.get("lastMonth").getAsString();
                    typeId=array.get("typeId").getAsString();
                    carId=array.get("carId").getAsString();
                    cloud=array.get("cloud").getAsString();
                    rechargeableMonth=array.get("rechargeableMonth").getAsInt();
                    type=array.get("type").getAsString();
                    expMonth=array.get("expMonth").getAsString();
                    Intent intent=new Intent(SecondBridgeActivity.this,SecondBridgeRechargeActivity.class);
                    intent.putExtra("carPlateNo",carNum);
                    intent.putExtra("rechargeableMonth",rechargeableMonth);
                    intent.putExtra("unitPrice",unitPrice);
                    intent.putExtra("expMonth",expMonth);
                    intent.putExtra("lastMonth",lastMonth);
                    intent.putExtra("carPlateColor",carColor);
                    intent.putExtra("cardNo",cardNo);
                    intent.putExtra("typeId",typeId);
                    intent.putExtra("carId",carId);
                    intent.putExtra("type",type);
                    intent.putExtra("cloud",cloud);
                    // Passes back the service id received in getIntentMess.
                    intent.putExtra("id",serviceId);
                    startActivity(intent);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                SecondBridgeActivity.this.finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String errMessage) {
                super.onFailuerShowMsg(errMessage);
                finalizeLoadingDialog();
                if ("重复登录".equals(errMessage)){
                    setNull("重复登录");
                } else if("您的账户已被冻结".equals(errMessage)){
                    setNull("您的账户已被冻结");
                } else {
                    showToast(errMessage);
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                showToast(message);
            }
        });
    }

    /**
     * 查询默认车辆
     */
    private void queryDefaultCar(){
        // Empty carNo and carColor ask for the account's default car instead of a given one. No
        // loading dialog is shown for this startup request.
        RequestParams requestParams=new RequestParams();
        requestParams.put("carNo","");
        requestParams.put("carColor","");
        requestParams.put("uCode",getCode());
        requestParams.put("tokenId",gettokenId());
        HttpUtil.post("http://pay.example/svm/tp/free/queryDefaultCar.htm",requestParams,new JsonHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(response).getAsJsonObject();
                // A JSON null "value" means no default car, so carNum, carColor and text_car keep
                // their empty starting values.
                if (!obj.get("value").isJsonNull()){
                    JsonObject object=obj.get("value").getAsJsonObject();
                    carNum=object.get("carPlateNo").getAsString();
                    carColor=object.get("carPlateColor").getAsString();
                    text_car.setText(carNum);

                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String errMessage) {
                super.onFailuerShowMsg(errMessage);
                if ("重复登录".equals(errMessage)){
                    setNull("重复登录");
                } else if("您的账户已被冻结".equals(errMessage)){
                    setNull("您的账户已被冻结");
                } else {
                    showToast(errMessage);
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                showToast(message);
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        pausedOnce=1;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showDialog() {
        // The button opens NewBinderActivity, the same target as the link in the notice text.
        new RemindDialog(context, "您还没有认证过的车辆，现在就去认证吗？", "立即认证", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SecondBridgeActivity.this, NewBinderActivity.class));
            }
        }).show();
    }
}
