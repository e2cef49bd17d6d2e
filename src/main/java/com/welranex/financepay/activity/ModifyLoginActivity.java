/*
 * Lets a signed-in user set a new login password, confirmed by an SMS verification code. initview
 * shows the stored mobile number with its middle digits masked and wires both buttons to onClick,
 * which checks the inputs and then calls either httpGetCode or httpModifyLogin. A successful SMS
 * request starts a 30-second TimeCount that locks the send button. A successful change shows a
 * dialog whose button calls httpUnRegId, which clears stored preferences, reopens LoginActivity
 * and broadcasts APP_EXIT. release cancels the timer and detaches the password watcher.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PasswordTextwatcher;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.MessageDialog;

public class ModifyLoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_show_phone;
	private Button butn_modify, butn_sendCode;
	private EditText et_modify_code, et_password;
	private MessageDialog messageDialog;
	private TimeCount time;
	private PasswordTextwatcher textwathcer;
	private TextView textpass;
	/**
	 * Read once in onCreate and reused by the change and unbind requests, while httpGetCode asks
	 * gettokenId() again for each send.
	 */
	private String tokenId = "";
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_modifylogin);
		setTitle("修改登录密码");
		showBackImage(true);
		tokenId = gettokenId();
		initview();
	}

	private void initview() {
		tv_show_phone = (TextView) findViewById(R.id.tv_show_phone);
		try {
			// Masking is skipped when getCode() is empty. A stored number shorter than 11
			// characters makes substring throw, and the empty catch leaves the label as it was.
			if (!TextUtils.isEmpty(getCode())) {
				// Keeps characters 0–2 and 7–10, so "12345678901" is shown as "123****8901".
				String mobile = PreferencesUtils.getInstance(ModifyLoginActivity.this).get("uMobile").substring(0, 3) + "****"
						+ PreferencesUtils.getInstance(ModifyLoginActivity.this).get("uMobile").substring(7, 11);
				tv_show_phone.setText(mobile);
			}
		} catch (Exception e) {

		}

		et_password = (EditText) findViewById(R.id.et_password);
		et_modify_code = (EditText) findViewById(R.id.et_modify_code);
		butn_sendCode = (Button) findViewById(R.id.butn_sendCode);
		butn_modify = (Button) findViewById(R.id.butn_modify);
		butn_sendCode.setOnClickListener(this);
		butn_modify.setOnClickListener(this);

		textpass = (TextView) findViewById(R.id.textpass);
		textwathcer = new PasswordTextwatcher();
		textwathcer.setView(et_password, textpass);
		et_password.addTextChangedListener(textwathcer);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.butn_sendCode:
			// Requesting a code already requires a trimmed password of at least 6 characters, the
			// same minimum the submit branch checks.
			if (et_password.getText().toString().trim().length() < 6) {
				showToast("密码长度不能少于6位");
			} else {
				httpGetCode();
			}
			break;
		case R.id.butn_modify:
			// The checks run in order (empty, shorter than 6, code missing), and only the first
			// one that fails shows its toast. The request is sent only when all of them pass.
			if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
				showToast("新密码不能为空");
			} else if (et_password.getText().toString().trim().length() < 6) {
				showToast("密码长度不能少于6位");
			} else if (TextUtils.isEmpty(et_modify_code.getText().toString().trim())) {
				showToast("请输入验证码");
			} else {
				httpModifyLogin();
			}

			break;
		}
	}

	private void httpModifyLogin() {
		// uCode comes from the preferences file named by PreferencesUtils.shareName, while
		// httpUnRegId reads the default instance.
		id = PreferencesUtils.getInstance(ModifyLoginActivity.this,PreferencesUtils.shareName).get("uCode");
		RequestParams params = new RequestParams();
		params.put("uCode", id);
		params.put("password", et_password.getText().toString().trim());
		params.put("verCode", et_modify_code.getText().toString().trim());
		params.put("tokenId", tokenId);
		params.put("tokenId", tokenId);
		HttpUtil.post("https://m.paycenter.example/zpay/mobile/free/changePassword.htm", params, new JsonHandler() {

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				showRelogin();
			}

			@Override
			public void onFailuerShowMsg(String message) {
				super.onFailuerShowMsg(message);
				// Two exact server messages, repeat login and account frozen, are passed to
				// setNull with the same text. Every other message is only shown as a toast.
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

	private void httpGetCode() {
		RequestParams params = new RequestParams();
		params.put("mobile", PreferencesUtils.getInstance(ModifyLoginActivity.this).get("uMobile"));
		params.put("verCodeType", "logpassword");
		params.put("tokenId", gettokenId());
		HttpUtil.post("https://m.paycenter.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				showToast("验证码发送成功");
				yanzheng();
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

	private void yanzheng() {
		// Cancelling any running timer first means only one countdown writes to the send button at
		// a time.
		if (time != null) {
			time.cancel();
		}
		// Runs for 30000 ms and ticks every 1000 ms.
		time = new TimeCount(30000, 1000);
		time.start();
	}

	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			butn_sendCode.setText("发送");
			butn_sendCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is switched off on every tick. Integer division shows whole seconds, so
			// 15500 ms remaining reads "15秒".
			butn_sendCode.setClickable(false);
			butn_sendCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private void showRelogin() {
		// The dialog is built on the first success and reused afterwards. Its button starts the
		// unbind-and-logout flow and then dismisses the dialog.
		if (messageDialog == null) {
			messageDialog = new MessageDialog(this, "修改成功，请重登录", "确定", new View.OnClickListener() {
				public void onClick(View v) {
					httpUnRegId();
					messageDialog.dismiss();
				}
			});
		}
		messageDialog.show();
	}

	private void httpUnRegId() {
		String ucode = PreferencesUtils.getInstance(ModifyLoginActivity.this).get("uCode");
		// With no stored uCode nothing is cleared and no navigation happens, so the user stays on
		// this screen after the dialog closes.
		if (TextUtils.isEmpty(ucode)) {
			return;
		}
		// Preferences are cleared before the request is sent. The uCode was captured in a local
		// variable beforehand, so the request still carries it.
		PreferencesUtils.getInstance(ModifyLoginActivity.this).clearAll();
		RequestParams params = new RequestParams();
		params.put("uCode", ucode);
		// Sends an empty regId for this uCode.
		params.put("regId", "");
		params.put("tokenId", tokenId);
		HttpUtil.post("https://m.paycenter.example/zpay/mobile/free/bindRegistrationId.htm", params, new JsonHandler() {

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
			}

			@Override
			public void onFailuerShowMsg(String message) {
				super.onFailuerShowMsg(message);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				PreferencesUtils.getInstance(ModifyLoginActivity.this).clearAll();
				Intent intent = new Intent(ModifyLoginActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				Intent local = new Intent("APP_EXIT");
				LocalBroadcastManager.getInstance(context).sendBroadcast(local);
			}
		});
	}

	@Override
	protected void release() {
		super.release();
		if (time != null) {
			time.cancel();
			time = null;
		}
		if (textwathcer != null) {
			et_password.removeTextChangedListener(textwathcer);
			textwathcer = null;
		}
		setContentLayout(R.layout.activity_null);
	}
}
