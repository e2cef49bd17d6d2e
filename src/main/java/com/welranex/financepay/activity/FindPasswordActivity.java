/*
 * Resets a forgotten login password from a phone number, a new password and an SMS verification
 * code. Tapping the send-code control checks the number, starts a 30-second countdown that locks
 * the control, then fetches a key from the server into the shared field value. Only after that
 * reply does httpGetCode encrypt a random token with the key and request the SMS, so the two
 * requests must run in that order. Submitting checks the three inputs and posts them to the reset
 * endpoint, closing the screen on success. MobileTextWatcher keeps the phone field spaced as 3-4-4
 * digits, so each read strips spaces before use.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.DesUtil;
import com.welranex.utils.FileUtil;
import com.welranex.utils.PasswordTextwatcher;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.UesrPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_find_tel;
	private EditText et_newpassword, et_findpassword_code;
	private Button butn_findpassword;
	private LinearLayout image_back7;
	private TextView butn_findpassword_code;
	/**
	 * Written by the submit branch of onClick and read by httpPasswordLogin, so that login uses
	 * the values from the last submit.
	 */
	private String tel, password;
	/**
	 * Created and started by yanzheng; onPause cancels it and release drops the reference.
	 */
	private TimeCount time;
	/**
	 * Key returned by the auth-code query in httpGetRadm and used by httpGetCode for encryption,
	 * so it is set only after that query succeeds.
	 */
	private String value;
	private TextView textpass;
	private PasswordTextwatcher textwathcer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_findpassword);
		hideToolBar();
		initview();
	}

	/**
	 * 初始化 补充
	 */
	public void initview() {
		butn_findpassword_code = (TextView) findViewById(R.id.butn_findpassword_code);
		textpass = (TextView) findViewById(R.id.textpass);
		butn_findpassword_code.setOnClickListener(this);
		butn_findpassword = (Button) findViewById(R.id.butn_findpassword);
		butn_findpassword.setOnClickListener(this);
		image_back7 = (LinearLayout) findViewById(R.id.image_back7);
		image_back7.setOnClickListener(this);
		et_find_tel = (EditText) findViewById(R.id.et_find_tel);
		//设置手机号码输入框的格式
		et_find_tel.addTextChangedListener(new MobileTextWatcher(et_find_tel));
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		et_findpassword_code = (EditText) findViewById(R.id.et_findpassword_code);
		textwathcer = new PasswordTextwatcher();
		textwathcer.setView(et_newpassword,textpass);
		et_newpassword.addTextChangedListener(textwathcer);
		// A mobile number passed in the launching intent pre-fills the field, and the watcher
		// attached above reformats it into spaced groups as it is set.
		String tel = getIntent().getStringExtra("mobile");
		if (!TextUtils.isEmpty(tel)) {
			et_find_tel.setText(getIntent().getStringExtra("mobile"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back7:
				finish();
				break;
			case R.id.butn_findpassword_code:
				if (TextUtils.isEmpty(et_find_tel.getText().toString())) {
					showToast("请输入手机号");
					return;
				}
				// The field holds spaced text, so spaces are stripped before the format check,
				// e.g. "138 0013 8000" is checked as "13800138000".
				if (FileUtil.isMobileNO(et_find_tel.getText().toString().replace(" ", ""))) {
					// 获取验证码语句
					httpGetRadm();
				} else {
					showToast("请输入正确的手机号");
				}
				break;
			case R.id.butn_findpassword:
				// 找回密码语句
				tel = et_find_tel.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(tel)) {
					showToast("请输入手机号");
					return;
				}
				password = et_newpassword.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					showToast("新密码不能为空");
					return;
				}
				// The length is taken after trimming, so leading and trailing spaces do not count
				// towards the minimum of 6 characters.
				if (password.length() < 6){
					showToast("新密码长度为6到15位");
					return;
				}
				String code = et_findpassword_code.getText().toString();
				if (TextUtils.isEmpty(code)) {
					showToast("请输入验证码");
					return;
				}
				httpFindPassword(tel, password, code);
				break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void httpGetCode() {
		try {
			String mobile = et_find_tel.getText().toString().trim().replace(
					" ", "");
			// String concatenation runs left to right, so the random double's text and then the
			// digits 1000 are appended, e.g. mobile "13800138000" with random 0.5 gives
			// "138001380004500.01000".
			String tokenId = mobile + Math.random() * 9000 + "" + 1000;// 拼接用户手机号和随机码
			// 加密随机码
			tokenId = DesUtil.encrypt(tokenId, value);
			RequestParams params = new RequestParams();
			params.put("mobile", et_find_tel.getText().toString().trim()
					.replace(" ", ""));
			params.put("verCodeType", "findpassword");
			// The token field is sent empty; the encrypted value travels in random instead.
			params.put("tokenId", "");
			params.put("random", tokenId);
			HttpUtil.post("http://m.zpay.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					showToast("验证码发送成功");

				}

				@Override
				public void onFailuerShowMsg(String msg) {
					super.onFailuerShowMsg(msg);
					showToast(msg);
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 找回密码
	 * 
	 * @param mobile
	 * @param password
	 * @param verCode
	 */
	private void httpFindPassword(String mobile, String password, String verCode) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("verCode", verCode);
		params.put("tokenId", "");
		// On success the server's message field is shown and the screen closes; on failure the
		// exact frozen-account message goes to setNull and any other message to a toast.
		HttpUtil.post("https://m.zpay.example/zpay/mobile/free/findPassword.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				JsonParser jsonparser = new JsonParser();
				JsonObject jsonObject = jsonparser.parse(response).getAsJsonObject();
				String string = jsonObject.get("message").getAsString();
				showToast(string);
				finish();
			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				if ("您的账户已被冻结".equals(msg)) {
					setNull("您的账户已被冻结");
				} else {
					showToast(msg);
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void httpGetRadm() {
		// The countdown starts before the key request, so the control stays locked for 30 seconds
		// even if that request fails.
		yanzheng();// 开始倒计时
		try {
			HttpUtil.post("http://m.zpay.example/zpay/version/free/queryAuthCode.htm", new RequestParams(),
					new JsonHandler() {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							JsonParser jsonparser = new JsonParser();
							JsonObject jsonObject = (JsonObject) jsonparser
									.parse(response);
							// The key must be stored before httpGetCode reads it, which is why the
							// SMS request is chained inside this callback instead of being sent
							// alongside.
							value = jsonObject.get("value").getAsString();
							httpGetCode();
						}

						@Override
						public void onFailuerShowMsg(String msg) {
							super.onFailuerShowMsg(msg);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码后 登陆
	 */
	private void httpPasswordLogin() {
		// The token is the encrypted text of the phone number, a comma and the stored regId, e.g.
		// "13800138000,abc" before encryption.
		UesrPreferencesUtil m = UesrPreferencesUtil.getInstance(this);
		final String regId = m.get("regId");
		final String tokenId;
		try {
			tokenId = DesUtil.encrypt(tel + "," + regId);
			RequestParams params = new RequestParams();
			params.put("mobile", tel);
			params.put("password", password);
			params.put("tokenId", tokenId);

			HttpUtil.post("https://m.zpay.example/zpay/mobile/free/login.htm", params, new JsonHandler() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					PreferencesUtils m = new PreferencesUtils(
							FindPasswordActivity.this);
					UesrPreferencesUtil i = new UesrPreferencesUtil(
							FindPasswordActivity.this);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response);
						JSONObject json = jsonObject.getJSONObject("value");
						// Each profile value after this is stored only when non-empty; getString
						// throws JSONException when a key is absent, which skips the remaining
						// stores and the navigation below.
						m.put("tokenId", tokenId);
							  m.put("recharge", 2);
						// 該用戶的用戶邀請碼
						if (!TextUtils
								.isEmpty(json.getString("uCode").toString()))
							m.put("uCode", json.getString("uCode"));
						// 用戶頭像地址
						if (!TextUtils.isEmpty(json.getString("uHeadImage")
								.toString())) {
							m.put("uHeadImage", json.getString("uHeadImage"));
							// The avatar address is also stored in the user preferences keyed by
							// the mobile number, built by prefixing the server base address to the
							// relative image path.
							i.put(json.getString("uMobile"),
									"http://m.zpay.example/zpay/"
											+ json.getString("uHeadImage"));
						}
						// 用戶手機號碼
						if (!TextUtils.isEmpty(json.getString("uMobile")
								.toString()))
							m.put("uMobile", json.getString("uMobile"));
						// 用戶真實姓名
						if (!TextUtils
								.isEmpty(json.getString("uName").toString()))
							m.put("uName", json.getString("uName"));
						if (!TextUtils
								.isEmpty(json.getString("fState").toString()))
							m.put("funState", json.getString("fState"));
						// 用戶是否開通支付登陸指紋密碼方式
						if (!TextUtils.isEmpty(json.getString("isUserFinger")
								.toString()))
							m.put("指纹密码", json.getString("isUserFinger"));
						// 用戶認證狀態
						if (!TextUtils.isEmpty(json.getString("uCertifyState")
								.toString()))
							m.put("uCertifyState",
									json.getString("uCertifyState"));
						m.put("push_reg_id_success", "true");
						//登陆
						startActivity(new Intent(FindPasswordActivity.this,MainActivity.class));
						finish();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			
				@Override
				public void onFailuerShowMsg(String msg) {
					super.onFailuerShowMsg(msg);
					showToast(msg);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 倒計時
	 */
	private void yanzheng() {
		// 总共30秒，每秒触发一次onTick()
		time = new TimeCount(30000, 1000);

		time.start();
	}

	/**
	 * 定义 倒計時
	 * 
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			butn_findpassword_code.setText("发送");
			// Restores the label and clickability so a new code can be requested.
			butn_findpassword_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			butn_findpassword_code.setClickable(false);
			// Clickability is cleared on every tick so taps cannot restart the timer while it
			// runs; integer division truncates, e.g. 12400 ms left shows "12秒".
			butn_findpassword_code
					.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 手机号格式化
	 *
	 */
	class MobileTextWatcher implements TextWatcher{
		// 输入框
		private EditText editText;
		public MobileTextWatcher(EditText editText) {
			this.editText = editText;
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
					      int after) {
			
		}

		/**
		 * Typing "1381" arrives with start 3, before 0; the loop builds "138 1", and since
		 * position 3 is the new space the cursor moves to 3+1+1 = 5, after the "1".
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
					  int count) {
			if (s == null || s.length() == 0)
				return;

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				// Spaces survive only at positions 3 and 8, the group separators; any other space,
				// typed or pasted, is dropped.
				if (i != 3 && i != 8 && s.charAt(i) == ' ') {
					continue;
				} else {
					sb.append(s.charAt(i));
					// When the 4th or 9th character is appended, a space is inserted before it, so
					// "13800" becomes "138 00".
					if ((sb.length() == 4 || sb.length() == 9)
							&& sb.charAt(sb.length() - 1) != ' ') {
						sb.insert(sb.length() - 1, ' ');
					}
				}
			}

			// The field is rewritten only when the text differs; setText re-enters this method,
			// and on that pass the text already matches, so the recursion stops.
			if (!sb.toString().equals(s.toString())) {
				// The cursor moves past an inserted space when adding and back before it when
				// deleting, otherwise it sits one after the edit point.
				int index = start + 1;
				if (sb.charAt(start) == ' ') {
					if (before == 0) {
						index++;
					} else {
						index--;
					}
				} else {
					if (before == 1) {
						index--;
					}
				}
				
				editText.setText(sb.toString());
				editText.setSelection(index);
			}
	
			
		}
		
	}
	/**
	 * 释放资源
	 */
	@Override
	protected void release() {
		super.release();
		// release also detaches the password watcher and swaps in an empty layout.
		if (time != null) time = null;
		if (textwathcer != null) {
			et_newpassword.removeTextChangedListener(textwathcer);
			textwathcer = null;
		}
		setContentLayout(R.layout.activity_null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels a running countdown and unlocks the control, so a code can be
		// requested again on return.
		if (time != null) {
			time.cancel();
			butn_findpassword_code.setText("发送");
			butn_findpassword_code.setClickable(true);

		}
	}
}
