/*
 * Shows a security-settings screen titled from the intent's "title" extra, with a fingerprint
 * toggle and an identity-verification row, and onModifyLoginClick opens ModifyLoginActivity. Each
 * request helper posts the user's uCode, and most of them also post tokenId, to a server endpoint,
 * then updates the UI or the stored preferences from the JSON reply. The pay-password check leads
 * either to a PayPasswordDialog or to ModifyPayActivity, and a verified pay password then leads to
 * gesture-password setup or to a stored flag. httpSetFinger keeps the toggle and a stored
 * fingerprint flag in step, and httpAuthen turns the verification state into a label and enables
 * or disables the row.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.paypassword.PayPasswordDialog;
import com.zcw.togglebutton.ToggleButton;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	private ToggleButton image_finger;
	private RelativeLayout rl_shenfeqianbao;
	private String onlock = "N", finger = "N";
	/**
	 * Request code used when CreateGesturePasswordActivity is started for a result.
	 */
	private final int LOCKINT = 2017;
	private final int UNLOCKINT = 2018;
	private TextView text_shenfenzhengstate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_modifypassword);
		setTitle(getIntent().getStringExtra("title"));
		showBackImage(true);
		initViews();
	}

	public void initViews() {
		text_shenfenzhengstate = (TextView) findViewById(R.id.text_shenfenzhengstate);

		rl_shenfeqianbao = (RelativeLayout) findViewById(R.id.rl_shenfeqianbao);
		rl_shenfeqianbao.setOnClickListener(this);

		image_finger = (ToggleButton) findViewById(R.id.image_finger);
		image_finger.setOnClickListener(this);
		image_finger.toggle();
		image_finger.toggle(true);
		image_finger.setAnimate(true);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Its public (View) signature matches the form an android:onClick attribute in the layout
	 * requires.
	 */
	public void onModifyLoginClick(View v) {
		startActivity(new Intent(ModifyPasswordActivity.this, ModifyLoginActivity.class));
	}


	private void httpGetPayPassword() {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		params.put("tokenId", gettokenId());
		HttpUtil.post("https://m.paycenter.example/zpay/mobile/free/checkPayPassword.htm", params, new JsonHandler() {

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				JsonParser parser = new JsonParser();
				JsonObject result = (JsonObject) parser.parse(data);
				// Only the string "true" in "value" opens the password dialog. Any other value
				// shows a toast and opens ModifyPayActivity with the title "修改支付密码".
				if ("true".equals(result.get("value").getAsString())) {
					showPayWindow();
				} else {
					showToast("请您先设置账户余额支付密码");
					Intent intent = new Intent(ModifyPasswordActivity.this, ModifyPayActivity.class);
					intent.putExtra("title", "修改支付密码");
					startActivity(intent);
				}
			}

			@Override
			public void onFailuerShowMsg(String message) {
				super.onFailuerShowMsg(message);
				if ("重复登录".equals(message)) {
					setNull("重复登录");
				} else if ("您的账户已被冻结".equals(message)) {
					setNull("您的账户已被冻结");
				} else {
					showToast(message);
				}
			}
		});
	}

	private void showPayWindow() {
		// A new dialog is built on each call. onOK passes the entered password to
		// httpPayByBanance, and cancelling does nothing.
		PayPasswordDialog mEickMsgdialog = new PayPasswordDialog(ModifyPasswordActivity.this, R.style.mystyle, R.layout.pay_password_customdialog);
		mEickMsgdialog.setListener(new PayPasswordDialog.InputDialogListener() {

			@Override
			public void onOK(String content) {
				httpPayByBanance(content);
			}

			@Override
			public void onCancel() {
			}
		});
		mEickMsgdialog.show();
	}

	private void httpPayByBanance(String content) {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		params.put("payPassword", content);
		// Unlike the other requests here, this one sends no tokenId.
		HttpUtil.post("https://m.paycenter.example/zpay/mpay/free/passwordVerify.htm", params, new JsonHandler() {

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				// When "lock" is empty in the application-level preferences, gesture setup is
				// launched with LOCKINT. Otherwise the "手势密码" flag is set to "Y". Failures here
				// only show a toast and do not go through setNull.
				if (TextUtils.isEmpty(PreferencesUtils.getInstance(ModifyPasswordActivity.this.getApplication()).get("lock"))) {
					Intent intent = new Intent(ModifyPasswordActivity.this, CreateGesturePasswordActivity.class);
					startActivityForResult(intent, LOCKINT);
				} else {
					PreferencesUtils.getInstance(ModifyPasswordActivity.this).put("手势密码", "Y");
				}
			}

			@Override
			public void onFailuerShowMsg(String message) {
				super.onFailuerShowMsg(message);
				showToast(message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result that carries no data intent is ignored.
		if (intent == null) {
			return;
		}
	}

	private void httpSetFinger(final String isUseFinger) {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		params.put("isUseFinger", isUseFinger);
		params.put("tokenId", gettokenId());
		HttpUtil.post("https://m.paycenter.example/zpay/mobile/free/setFingerPrint.htm", params, new JsonHandler() {

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				PreferencesUtils pu = new PreferencesUtils(ModifyPasswordActivity.this);

				// Only exactly "N" or "Y" change the toggle and the stored "指纹密码" flag, and any
				// other value leaves both as they were.
				if ("N".equals(isUseFinger)) {
					image_finger.setToggleOff();
					pu.put("指纹密码", "N");
				} else if ("Y".equals(isUseFinger)) {
					image_finger.setToggleOn();
					pu.put("指纹密码", "Y");
				}
			}

			@Override
			public void onFailuerShowMsg(String message) {
				super.onFailuerShowMsg(message);
				if ("重复登录".equals(message)) {
					setNull("重复登录");
				} else if ("您的账户已被冻结".equals(message)) {
					setNull("您的账户已被冻结");
				} else {
					showToast(message);
				}
			}
		});
	}

	private void httpAuthen() {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		HttpUtil.post("https://m.paycenter.example/zpay/certifyRealName/free/queryCetify.htm", params, new JsonHandler() {

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				JsonParser parser = new JsonParser();
				JsonObject result = (JsonObject) parser.parse(data);
				// verifyState is read from a nested "value" object. States 3 and 2 enable the row
				// and states 0 and 1 disable it, and each known state is also stored as
				// uCertifyState. An unknown state changes nothing.
				JsonObject object = result.get("value").getAsJsonObject();
				// 3-未认证 0-审核中 1-已认证 2-未通过
				if ("3".equals(object.get("verifyState").getAsString())) {
					PreferencesUtils.getInstance(ModifyPasswordActivity.this).put("uCertifyState", "3");
					text_shenfenzhengstate.setText("未认证");
					rl_shenfeqianbao.setEnabled(true);
				} else if ("0".equals(object.get("verifyState").getAsString())) {
					text_shenfenzhengstate.setText("审核中");
					PreferencesUtils.getInstance(ModifyPasswordActivity.this).put("uCertifyState", "0");
					rl_shenfeqianbao.setEnabled(false);
				} else if ("1".equals(object.get("verifyState").getAsString())) {
					text_shenfenzhengstate.setText("已认证");
					PreferencesUtils.getInstance(ModifyPasswordActivity.this).put("uCertifyState", "1");
					rl_shenfeqianbao.setEnabled(false);
				} else if ("2".equals(object.get("verifyState").getAsString())) {
					PreferencesUtils.getInstance(ModifyPasswordActivity.this).put("uCertifyState", "2");
					text_shenfenzhengstate.setText("未通过");
					rl_shenfeqianbao.setEnabled(true);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			// Failures only run the base handler and show no toast or setNull of their own.
			@Override
			public void onFailuerShowMsg(String message) {
				super.onFailuerShowMsg(message);
			}
		});
	}
}
