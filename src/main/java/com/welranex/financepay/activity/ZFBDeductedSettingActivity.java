/*
 * Shows the user's agreement details for the ALIPAYDK type and lets the user cancel it. onCreate
 * sets the layout, binds the views and the button, then posts the same query endpoint as the
 * WEIXINDK screen with this type. The success callback copies signTime and agreementNo into the
 * two text fields. The unsign request sends uCode plus the stored mobile number, and on success
 * the activity returns RESULT_OK and closes. Both requests handle failures the same way.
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
import com.welranex.utils.UesrPreferencesUtil;

public class ZFBDeductedSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private Button butn_unsign;
	private TextView tv_sign_time, tv_sign_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_zfb_deductedsetting);
		setTitle("代扣设置");
		this.showBackImage(true);

		this.initView();
		// listener relies on initView having found the button; calling it first would leave
		// butn_unsign null when setOnClickListener runs.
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
			this.alipayUnsign();

			break;
		}
	}

	/**
	 * 查询支付宝代扣签约时间和协议号
	 */
	private void queryByuCode() {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		params.put("type", "ALIPAYDK");
		HttpUtil.post("https://m.pay.example/zpay/alipayUserAgreement/free/queryByUCode.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String body) {
						super.onSuccess(body);
						JsonParser parser = new JsonParser();
						// If any key is missing from the response, get returns null, so the
						// chained getAsString throws before either text view is updated.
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
	 * 解除支付宝代扣签约，成功后关闭页面
	 */
	private void alipayUnsign() {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		// Spaces are stripped from the saved number, so "123 4567 8901" is sent as "12345678901".
		// A null stored value would throw at replace.
		params.put("mobile",
				UesrPreferencesUtil.getInstance(this).get("mobile")
						.replace(" ", ""));
		HttpUtil.post("https://m.pay.example/zpay/sign/free/alipayUnSign.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String body) {
						super.onSuccess(body);
						setResult(RESULT_OK);
						finish();

					}

					@Override
					public void onFailuerShowMsg(String message) {
						super.onFailuerShowMsg(message);
						// Only the two listed messages go to setNull. Anything else is shown as a
						// toast, and the screen stays open so the user can retry.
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
