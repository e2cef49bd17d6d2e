/*
 * Shows whether the user has signed Alipay and WeChat payment agreements and lets them sign or
 * manage each one. Sign state comes from querySign, which maps the server's single value onto the
 * visibility of tv_sign and tv_weixin_sign; those two labels then decide what a row tap does. A
 * visible label opens the matching deducted-setting screen for a result, and an OK result hides
 * the label. A hidden label starts a signing request that first checks the server and, when still
 * unsigned, hands off to the Alipay client or to WeChat through wxapi. Every request failure sends
 * the repeated-login and frozen-account messages to setNull and toasts any other message.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.NonSecretPayment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.UesrPreferencesUtil;

/**
 * 支付设置界面
 */
public class PaymentSettingActivity extends BaseActivity implements View.OnClickListener{
	
	
	private RelativeLayout rl_zfb;
	private TextView tv_sign;
	private RelativeLayout rl_weixin;
	private TextView tv_weixin_sign;
	
	/**
	 * Request codes for the two deducted-setting screens, matched again in onActivityResult.
	 */
	private final int zbfdeduct = 20;
	private final int weixindeduct = 21;
	
	/**
	 * Set to 1 by initView, so every onResume, including the first one after onCreate, reloads the
	 * sign state.
	 */
	public int one = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_paymentsetting);
		setTitle("支付设置");
		showBackImage(true);
		
		// wxapi must exist before any tap, because weixinSign sends its request through it.
		wxapi = WXAPIFactory.createWXAPI(PaymentSettingActivity.this, "YOUR_WECHAT_APP_ID");
		
		initView();
		listener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (one == 1){
			querySign();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this running activity, such as a return from a signing flow,
		// refreshes the sign state.
		querySign();
	}

	public void initView(){
		rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		tv_weixin_sign = (TextView) findViewById(R.id.tv_weixin_sign);
		one = 1;
	}
	
	private void listener() {
		rl_zfb.setOnClickListener(this);
		rl_weixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zfb:
			// The label's visibility stands for the signed state: shown means signed, so the tap
			// opens management instead of signing.
			if (tv_sign.getVisibility() != View.GONE){
				Intent intent = new Intent(this, ZFBDeductedSettingActivity.class);
				startActivityForResult(intent,zbfdeduct);
			}else{
				alipaysign();
			}
			break;
		case R.id.rl_weixin:
			if (tv_weixin_sign.getVisibility() != View.GONE){
				Intent wx = new Intent(this, WXDeductedSettingActivity.class);
				startActivityForResult(wx,weixindeduct);
			}else{
				queryWXSign();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; any other result, such as a back press with no result set,
		// leaves the labels as they are.
		if (resultCode == -1){
			switch (requestCode) {
			case zbfdeduct:
				showToast("解绑成功");
				tv_sign.setVisibility(View.GONE);
				break;
			case weixindeduct:
				showToast("解绑成功");
				tv_weixin_sign.setVisibility(View.GONE);
				break;
			}
		}
		
	}
	
	//支付宝签约
	private void alipaysign() {
		RequestParams params = new RequestParams();
		// The mobile number from preferences has its spaces removed, so "12 34 56" is sent as
		// "123456".
		params.put("uCode", getCode());
		params.put("mobile",
				UesrPreferencesUtil.getInstance(PaymentSettingActivity.this)
						.get("mobile").replace(" ", ""));
		params.put("returnUrl", "payment://app.example");
		HttpUtil.post("https://m.pay-service.example/zpay/sign/free/alipaySign.htm",
				params, new JsonHandler() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						JsonParser parser = new JsonParser();
						JsonObject root = (JsonObject) parser.parse(result);
						String value = root.get("value")
								.getAsString();
						// The value field is both a status and a payload: "signed" only shows the
						// label, and anything else is passed to NonSecretPayment.pay as sign data,
						// provided the Alipay package is installed.
						if ("signed".equals(value)){
							tv_sign.setVisibility(View.VISIBLE);
						}else{
							if (NonSecretPayment.isPkgInstalled(PaymentSettingActivity.this)) {
								NonSecretPayment.pay(PaymentSettingActivity.this,value);
							} else {
								showToast("暂无支付宝客户端");
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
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
	
	
	public IWXAPI wxapi;
	
	
	/**
	 * Checks the WeChat contract before signing; "signed" only shows the label, and any other
	 * value goes on to weixinSign.
	 */
	private void queryWXSign() {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		HttpUtil.post("https://m.pay-service.example/zpay/wxdk/free/queryContractApp.htm", params, new JsonHandler(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				JsonParser parser = new JsonParser();
				JsonObject root = (JsonObject) parser.parse(result);
				String value = root.get("value").getAsString();
				if ("signed".equals(value)){
					tv_weixin_sign.setVisibility(View.VISIBLE);
				}else{
					weixinSign();
				}			
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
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
	
	//微信签约
	private void weixinSign() {
		RequestParams params = new RequestParams();
		params.put("mobile", UesrPreferencesUtil.getInstance(PaymentSettingActivity.this)
				.get("mobile").replace(" ", ""));
		params.put("uCode", getCode());
		HttpUtil.post("https://m.pay-service.example/zpay/wxdk/free/getMobileSign.htm", params, new JsonHandler(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				JsonParser parser = new JsonParser();
				JsonObject root = (JsonObject) parser.parse(result);
				// The returned value becomes the URL of an OpenWebview request, which wxapi sends
				// to the WeChat app to open the signing page.
				String sign = root.get("value").getAsString();
				OpenWebview.Req req = new OpenWebview.Req();
				req.url = sign;
				wxapi.sendReq(req);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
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
	
	
	//查询签约状态
	private void querySign(){
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		// Called from onResume and onNewIntent, so the labels follow the server each time the
		// screen returns to the front.
		HttpUtil.post("https://m.pay-service.example/zpay/sign/free/querySignApp.htm", params, new JsonHandler(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				JsonParser parser = new JsonParser();
				JsonObject root = parser.parse(result).getAsJsonObject();
				String value = root.get("value").getAsString();
				// Values outside these four cases leave both labels untouched.
				switch (value) {
				case "nosign":
					tv_weixin_sign.setVisibility(View.GONE);
					tv_sign.setVisibility(View.GONE);
					break;
				case "all":
					tv_sign.setVisibility(View.VISIBLE);
					tv_weixin_sign.setVisibility(View.VISIBLE);
					break;
				case "alipay":
					tv_sign.setVisibility(View.VISIBLE);
					tv_weixin_sign.setVisibility(View.GONE);
					break;
				case "weixin":
					tv_sign.setVisibility(View.GONE);
					tv_weixin_sign.setVisibility(View.VISIBLE);
					break;
				}
				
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

	@Override
	protected void onPause() {
		super.onPause();
		finalizeLoadingDialog();
	}
	
}
