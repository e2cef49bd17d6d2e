/*
 * Loads one payment message from the server and shows its plate number, pass time, exit and entry
 * stations, amount and payment method. initView resolves the conCode and id that identify the
 * message from the launching intent. httpSetReadMessage then posts them with the stored tokenId
 * and fills the views from the response's "value" object while a loading dialog is shown.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;

public class PaymessageActivity extends BaseActivity {
	
	// 车牌号
   private TextView tv_paymessagecarnum;
	// 通行成功时间
    private TextView tv_show_tongxingtime1;
	// 出口站
private TextView tv_show_chukouzhan1;
// 入口站
    private TextView tv_show_ruzhankou1;
 // 收费金额
     private TextView tv_show_shoufei_jine1;
 // 支付方式
     private TextView tv_show_payment1;

	private RemindDialog loginDialog;

 	private  String TAG="PaymessageActivity";
 	/**
 	 * Empty strings by default, so if the intent carries neither form of identifier the request is
 	 * still sent with empty values.
 	 */
 	private String conCode ="";
 	private String id ="";
    private String tokenId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_paymessage);
		setTitle(getIntent().getStringExtra("title"));
		showBackImage(true);
		tokenId= PreferencesUtils.getInstance(PaymessageActivity.this).get(
				"tokenId");
		initView();
		httpSetReadMessage();

	}
	public void initView(){
	 tv_paymessagecarnum=(TextView)findViewById(R.id.tv_paymessagecarnum);
		tv_show_tongxingtime1=(TextView)findViewById(R.id.tv_show_tongxingtime1);
		tv_show_chukouzhan1=(TextView)findViewById(R.id.tv_show_chukouzhan1);
		tv_show_ruzhankou1=(TextView)findViewById(R.id.tv_show_ruzhankou1);
		tv_show_shoufei_jine1=(TextView)findViewById(R.id.tv_show_shoufei_jine1);
		tv_show_payment1=(TextView)findViewById(R.id.tv_show_payments);
		// One form packs both identifiers into the "conCode" extra as "code,id"; for example
		// "A1,57" gives conCode "A1" and id "57".
		if(!TextUtils.isEmpty(getIntent().getStringExtra("conCode"))) {
			String[] contents = getIntent().getStringExtra("conCode").split(",");
			conCode = contents[0];
			id = contents[1];
		}
		// A non-empty "message" extra is read second, so it overrides any values taken from
		// "conCode".
		if(! TextUtils.isEmpty(getIntent().getStringExtra("message"))){
			conCode =getIntent().getStringExtra("message");
			id =getIntent().getStringExtra("id");
		}
	}

	private void httpSetReadMessage() {
		showLoadingDialog(PaymessageActivity.this, "正在加载");
		RequestParams params = new RequestParams();
		params.put("conCode", conCode);
		params.put("id", id);
		// tokenId is read once in onCreate from preferences and sent with the identifiers.
		params.put("tokenId", tokenId);
		HttpUtil.post("https://m.pay-service.example/zpay/mobile/free/readMessageReturnRecord.htm", params, new JsonHandler() {

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							// A missing field or a non-object "value" throws here; it is printed
							// and a message is shown. Views set before the failure keep their new text.
							try {
								JsonParser parser = new JsonParser();
								JsonObject root = (JsonObject) parser.parse(result);
								Log.d(TAG,result.toString());
									tv_paymessagecarnum.setText(root.getAsJsonObject("value").get("carNo").getAsString());
									tv_show_tongxingtime1.setText(root.getAsJsonObject("value").get("tradeTime").getAsString());
									tv_show_chukouzhan1.setText(root.getAsJsonObject("value").get("outStation").getAsString());
									tv_show_ruzhankou1.setText(root.getAsJsonObject("value").get("enterStation").getAsString());
									// The amount string is shown as received with 元 appended, so
									// "12.5" displays as "12.5元".
									tv_show_shoufei_jine1.setText(root.getAsJsonObject("value").get("payMoney").getAsString() + "元");
								// tradeType picks the label for the payment method; a value other
								// than the three known ones leaves the view's text unchanged.
								if ("USER_ACCOUNT".equals(root.getAsJsonObject("value").get("tradeType").getAsString())) {
									tv_show_payment1.setText("余额");
								} else if ("WEIXIN".equals(root.getAsJsonObject("value").get("tradeType").getAsString())) {
									tv_show_payment1.setText("微信");
								} else if ("ALIPAY".equals(root.getAsJsonObject("value").get("tradeType").getAsString())) {
									tv_show_payment1.setText("支付宝");
								}

									} catch (Exception ee){
										ee.printStackTrace();
										showToast("数据加载失败");
									}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// The loading dialog opened at the start of the request is closed here
							// once the request finishes.
							finalizeLoadingDialog();
						}

						@Override
						public void onFailuerShowMsg(String msg) {
							super.onFailuerShowMsg(msg);
							if ("重复登录".equals(msg)){
								setNull("重复登录");
							}else if ("您的账户已被冻结".equals(msg)){
								setNull("您的账户已被冻结");
							}else{
								showToast(msg);
							}

						}
					});
	}

}
