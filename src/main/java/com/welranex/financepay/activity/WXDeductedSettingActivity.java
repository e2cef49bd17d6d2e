/*
 * Shows the user's agreement details for the WEIXINDK type and lets the user cancel it. onCreate
 * sets the layout, binds the views and the button, then posts a query whose success callback fills
 * the time and number fields from the response. Tapping the button posts an unsign request. On
 * success the activity returns RESULT_OK to its caller and closes. Both requests send the uCode
 * from getCode and handle failures the same way.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;

public class WXDeductedSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private Button butn_unsign;
	private TextView tv_sign_time, tv_sign_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_weixin_deductedsetting);
		setTitle("代扣设置");
		this.showBackImage(true);

		// Views must be looked up after the layout is set and before the listener and the query
		// use them, because the query callback writes into these fields.
		this.initView();
		this.listener();
		this.queryByuCode();
	}

	/** 初始化 View */
	private void initView() {
		butn_unsign = (Button) findViewById(R.id.butn_unsign);
		tv_sign_time = (TextView) findViewById(R.id.tv_sign_time);
		tv_sign_num = (TextView) findViewById(R.id.tv_sign_num);
	}

	/** 设置监听器 */
	private void listener() {
		butn_unsign.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.butn_unsign:
			this.weixinUnsign();
			break;
		}
	}

	/**
	 * 查询微信代扣签约时间和协议号
	 */
	private void queryByuCode() {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		params.put("type", "WEIXINDK");
		HttpUtil.post("https://m.pay.example/zpay/alipayUserAgreement/free/queryByUCode.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String body) {
						super.onSuccess(body);
						// Expects a body shaped {"value":{"signTime":"…","agreementNo":"…"}}. If
						// either key is absent, Gson's get returns null and the chained
						// getAsString throws before the text is set.
						JsonParser parser = new JsonParser();
						JsonObject jsonObject = parser.parse(body)
								.getAsJsonObject().get("value").getAsJsonObject();
						tv_sign_time.setText(jsonObject.get("signTime")
								.getAsString());
						tv_sign_num.setText(jsonObject.get("agreementNo")
								.getAsString());

					}

					@Override
					public void onFailuerShowMsg(String message) {
						super.onFailuerShowMsg(message);
						// Only the two listed messages go to setNull with the message text. Every
						// other message is shown as a toast.
						if ("重复登录".equals(message)) {
							setNull("重复登录");
						} else if ("您的账户已被冻结".equals(message)) {
							setNull(message);
						} else {
							showToast(message);
						}
					}
				});
	}

	/**
	 * 解除微信代扣签约，成功后关闭页面
	 */
	private void weixinUnsign() {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		HttpUtil.post("https://m.pay.example/zpay/wxdk/free/deleteContractApp.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String body) {
						super.onSuccess(body);
						// The result is set before finish so the calling screen receives RESULT_OK
						// once the agreement is removed.
						setResult(RESULT_OK);
						finish();

					}

					@Override
					public void onFailuerShowMsg(String message) {
						super.onFailuerShowMsg(message);
						if ("重复登录".equals(message)) {
							setNull("重复登录");
						} else if ("您的账户已被冻结".equals(message)) {
							setNull(message);
						} else {
							showToast(message);
						}
					}
				});
	}

}
