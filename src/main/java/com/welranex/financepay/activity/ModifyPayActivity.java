/*
 * Lets the user set a new six-digit payment password after confirming it with an SMS code sent to
 * the stored mobile number. The grid view's listener keeps passwordStr current. The send button
 * checks it and requests a code, and a successful send starts a 30-second TimeCount that locks
 * that button. The modify button checks the password and the code, then posts both with the user
 * code and token, and the screen finishes on success. Repeat-login and frozen-account failures go
 * to setNull, and any other failure shows a toast.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.paypassword.GridPasswordView;

public class ModifyPayActivity extends BaseActivity implements View.OnClickListener{


	/**
	 * psw_input02 is looked up but gets no listener, so only psw_input's digits reach passwordStr.
	 */
	private GridPasswordView psw_input,psw_input02;
	private TextView tv_show_phone1;
	private Button send_butn02,butn_modify02;
	private EditText et_modify_code02; 
	/**
	 * Kept so that a new send or onDestroy can cancel the running countdown.
	 */
	private TimeCount time;
	/**
	 * Starts empty, so both buttons reject input until the grid reports a digit.
	 */
	private String passwordStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_modifypay);
		setTitle(getIntent().getStringExtra("title"));
		showBackImage(true);
		initview();
	}

	private void initview() {
		psw_input = (GridPasswordView) findViewById(R.id.psw_input);
		psw_input.setOnPasswordChangedListener(passlistener);
		psw_input02 = (GridPasswordView) findViewById(R.id.psw_input02);
		tv_show_phone1 = (TextView) findViewById(R.id.tv_show_phone1);
		try {
			if(!TextUtils.isEmpty(getCode())){
				// Masks the stored mobile to its first three and last four characters, e.g.
				// 13812345678 becomes 138****5678. A number shorter than 11 characters throws, and
				// the catch leaves the label with its layout text.
				tv_show_phone1.setText(PreferencesUtils.getInstance(this).get("uMobile").substring(0, 3)+"****"+PreferencesUtils.getInstance(this).get("uMobile").substring(7,11));
			}
		} catch (Exception e) {
			
		}
		send_butn02 = (Button) findViewById(R.id.send_butn02);
		butn_modify02 = (Button) findViewById(R.id.butn_modify02);
		et_modify_code02 = (EditText) findViewById(R.id.et_modify_code02);
		send_butn02.setOnClickListener(this);
		butn_modify02.setOnClickListener(this);
	}
	
	GridPasswordView.OnPasswordChangedListener passlistener = new GridPasswordView.OnPasswordChangedListener() {

		@Override
		public void onMaxLength(String psw) {
			passwordStr = psw;
		}

		@Override
		public void onChanged(String psw) {
			// Both callbacks overwrite passwordStr, so it mirrors the grid's current text,
			// including partial entries.
			passwordStr = psw;
			if(psw.length() == 0){
				
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_butn02:
			if(TextUtils.isEmpty(passwordStr)){
				showToast("新密码不能为空");
				return;
			}
			// Sending a code needs a valid six-character password, though the SMS request itself
			// does not carry it.
			if(passwordStr.length() != 6){
				showToast("密码长度不正确");
				return;
			}
			
			httpGetCode();
			break;
			
		case R.id.butn_modify02:
			
			if(TextUtils.isEmpty(passwordStr)){
				showToast("新密码不能为空");
				return;
			}
			if(passwordStr.length() != 6){
				showToast("密码长度不正确");
				return;
			}
			
			// The code is trimmed here and again when sent, so spaces around it are ignored.
			if (TextUtils.isEmpty(et_modify_code02.getText().toString().trim())) {
				showToast("请输入验证码");
			}else 
				httpModifyPay();
			break;

		default:
			break;
		}
	}
	private void httpModifyPay() {
		RequestParams params = new RequestParams();
		params.put("uCode",getCode());
		params.put("payPassword", passwordStr);
		params.put("verCode", et_modify_code02.getText().toString().trim());
		params.put("tokenId", gettokenId());
		// The success body must be JSON with a string message field. That message is toasted
		// whatever it says, and the screen closes.
		HttpUtil.post("https://m.service.example/zpay/mobile/free/changePayPassword.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.d("修改支付密码", t);
				JsonParser jsonParser = new JsonParser();
				JsonObject obj = jsonParser.parse(t).getAsJsonObject();
				String msg = obj.get("message").getAsString();
				showToast(msg);
				finish();
			}
			
			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				if ("重复登录".equals(msg)) {
					setNull("重复登录");
				}else if ("您的账户已被冻结".equals(msg)) {
					setNull("您的账户已被冻结");
				}else 
					showToast(msg);
			}
		});
	}

	private void httpGetCode() {
		RequestParams params = new RequestParams();
		params.put("mobile", PreferencesUtils.getInstance(this).get("uMobile"));
		params.put("verCodeType", "paypassword");
		params.put("tokenId",gettokenId());
		HttpUtil.post("https://m.service.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				showToast("验证码发送成功");
				// The countdown starts only after the server accepts the request, so a failed send
				// leaves the button usable at once.
				yanzheng();
			}
			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				if ("重复登录".equals(msg)) {
					setNull("重复登录");
				}else if ("您的账户已被冻结".equals(msg)) {
					setNull("您的账户已被冻结");
				}else 
					showToast(msg);
			}
		});
	}
	
	private void yanzheng(){
		// Cancelling the old timer first stops two countdowns from writing to the same button.
		if (time != null) {
			time.cancel();
		}
		// 30000 ms in 1000 ms steps: the label counts down in whole seconds until onFinish
		// restores the text and clickability.
		time = new TimeCount(30000, 1000);
		time.start();
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			// Stops ticks that would otherwise touch the button after the activity is destroyed.
			time.cancel();
		}
		super.onDestroy();
	}
	
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			send_butn02.setText("发送");
			send_butn02.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick, not just once at the start.
			send_butn02.setClickable(false);
			// The remaining time is floored to whole seconds, e.g. 12500 ms shows 12.
			send_butn02.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
