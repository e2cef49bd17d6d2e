/*
 * Lets the user add a vehicle by plate number and plate colour, checking its binding status with
 * the server before submitting it. Picking a colour or typing more than six plate characters sends
 * a status query that only updates the hint text and the verification-code row. Pressing add
 * validates the input locally, queries status again, and then calls the submit request only for
 * plates that are unbound or bound to another account. The fields binduser and BindState hold the
 * latest status reply, and binduser is the mobile value that the SMS-code request sends. A
 * 30-second countdown locks the send-code button after a code is sent, and it is cancelled on
 * pause and on release.
 */
package com.welranex.financepay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.HighSpeed;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.FileUtil;
import com.welranex.utils.LicenseKeyboardUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class AddHighSpeedCarActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * rl_yibinder is the verification-code row; it is shown only when the server reports the plate
	 * as bound to another account, and every other path hides it.
	 */
	private LinearLayout rl_yibinder, ll_highspeedcarcolor1,
			ll_highspeedcarcolor2, ll_highspeedcarcolor3;
	private Button btn_highspeed_code, butn_addhighspeedcar;
	private EditText edit_highspeed_code;
	private TextView tv_highspeedcarcolor, et_highspeedcar, text_tishimessage;
	private CheckBox tv_highspeedcarcolor1, tv_highspeedcarcolor2,
			tv_highspeedcarcolor3;
	private String carNo = "";
	private ImageView image_carnumber;
	/**
	 * Holds "yellow", "blue" or "green", set only by setPlateColor; it stays empty until a colour
	 * is picked, and the length rules in onClick depend on it.
	 */
	private String plateColor = "";
	/**
	 * Filled from the uCode of the last status reply; it is later sent as the mobile parameter of
	 * the SMS request and as carBindUser on submit.
	 */
	private String binduser = "";
	private String BindState = "";
	private SpannableString msp = null;
	private LicenseKeyboardUtil licenseKeyboardUtil;
	/**
	 * Weak handle to this activity, passed to the plate keyboard in place of a direct strong
	 * reference.
	 */
	private Reference<Activity> reference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_addhighspeedcar);
		setTitle("新增");
		showBackImage(true);
		initViews();
	}

	public void initViews() {
		rl_yibinder = (LinearLayout) findViewById(R.id.rl_yibinder);
		ll_highspeedcarcolor1 = (LinearLayout) findViewById(R.id.ll_highspeedcarcolor1);
		ll_highspeedcarcolor1.setOnClickListener(this);
		ll_highspeedcarcolor2 = (LinearLayout) findViewById(R.id.ll_highspeedcarcolor2);
		ll_highspeedcarcolor2.setOnClickListener(this);
		ll_highspeedcarcolor3 = (LinearLayout) findViewById(R.id.ll_highspeedcarcolor3);
		ll_highspeedcarcolor3.setOnClickListener(this);
		btn_highspeed_code = (Button) findViewById(R.id.btn_highspeed_code);
		btn_highspeed_code.setOnClickListener(this);
		edit_highspeed_code = (EditText) findViewById(R.id.edit_highspeed_code);
		text_tishimessage = (TextView) findViewById(R.id.text_tishimessage);
		tv_highspeedcarcolor1 = (CheckBox) findViewById(R.id.tv_highspeedcarcolor1);
		tv_highspeedcarcolor2 = (CheckBox) findViewById(R.id.tv_highspeedcarcolor2);
		tv_highspeedcarcolor3 = (CheckBox) findViewById(R.id.tv_highspeedcarcolor3);
		butn_addhighspeedcar = (Button) findViewById(R.id.butn_addhighspeedcar);
		butn_addhighspeedcar.setOnClickListener(this);
		et_highspeedcar = (TextView) findViewById(R.id.et_highspeedcar);
		image_carnumber = (ImageView) findViewById(R.id.image_carnumber);
		tv_highspeedcarcolor = (TextView) findViewById(R.id.tv_highspeedcarcolor);
		// Colours the first two characters of the colour label, so the label text must have at
		// least two characters or setSpan will throw.
		msp = new SpannableString(tv_highspeedcarcolor.getText());
		msp.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.reddrak)), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_highspeedcarcolor.setText(msp);
		reference = new WeakReference<Activity>(this);
		et_highspeedcar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The plate keyboard is created lazily on the first tap; later taps switch it
				// between shown and hidden.
				if (licenseKeyboardUtil == null) {
					licenseKeyboardUtil = new LicenseKeyboardUtil((Context) reference.get(),
							et_highspeedcar);
					licenseKeyboardUtil.showKeyboard();
				} else {
					if (licenseKeyboardUtil.IsShow()) {
						hideShow();
					} else {
						licenseKeyboardUtil.showKeyboard();
					}
				}
			}
		});
		et_highspeedcar.addTextChangedListener(mTextWatcher);

		// Clears focus from the code field so the soft keyboard does not start on it while the
		// custom plate keyboard is in use.
		edit_highspeed_code.clearFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_highspeedcarcolor1:
			setPlateColor(1);
			break;
		case R.id.ll_highspeedcarcolor2:
			setPlateColor(2);
			break;
		case R.id.ll_highspeedcarcolor3:
			setPlateColor(3);
			break;
		case R.id.btn_highspeed_code:
			httpHighspeedCode();
			break;
		case R.id.butn_addhighspeedcar:
			hideShow();
			// Validation order: empty plate, then length by colour, then missing colour, then the
			// FileUtil.IsCarNo format check, then the code check. Yellow or blue plates must be 7
			// characters and green ones 8. With no colour chosen and 6 characters, the outer test
			// passes because the colour is neither yellow nor blue, so the user sees the
			// choose-colour toast rather than a length error.
			if (TextUtils.isEmpty(et_highspeedcar.getText().toString().trim())) {
				showToast("请填写车牌");
			} else if (!("yellow".equals(plateColor) || "blue".equals(plateColor))
					|| 7 == et_highspeedcar.getText().toString().trim().length()) {
				if ("green".equals(plateColor)
						&& 8 != et_highspeedcar.getText().toString().trim().length()) {
					showToast("请填写正确长度的车牌");
				} else if (TextUtils.isEmpty(plateColor)) {
					showToast("请选择车牌颜色");
				} else if (TextUtils.isEmpty(et_highspeedcar.getText().toString()
						.trim())) {
					showToast("车牌不能为空");
				} else if (FileUtil.IsCarNo(et_highspeedcar.getText().toString()
						.trim())) {
					carNo = et_highspeedcar.getText().toString().trim();
					// The code is required here only if an earlier status reply already showed the
					// row; the reply to the query below also checks the field.
					if (rl_yibinder.getVisibility() == View.VISIBLE
							&& TextUtils.isEmpty(edit_highspeed_code.getText()
									.toString().trim())) {
						showToast("请输入验证码");
					} else {
						// The loading dialog is dismissed inside the three-argument status
						// callback or in the submit callbacks, not here.
						showLoadingDialog(this, "");
						httpGetBinderState(carNo, plateColor, "");
					}
				} else {
					showToast("请输入正确的车牌号");
				}
			} else {
				showToast("请填写正确长度的车牌");
			}
			break;
		default:
			break;
		}
	}

	private void hideShow() {
		if (licenseKeyboardUtil != null && licenseKeyboardUtil.IsShow()) {
			licenseKeyboardUtil.hideKeyboard();
		}
	}

	/**
	 * Checks exactly one of the three boxes, hides the code row and fires a status query right
	 * away with the current plate text, which may be empty or incomplete.
	 */
	private void setPlateColor(int i) {
		hideShow();
		carNo = et_highspeedcar.getText().toString().trim();
		switch (i) {
		case 1:
			tv_highspeedcarcolor1.setChecked(true);
			tv_highspeedcarcolor2.setChecked(false);
			tv_highspeedcarcolor3.setChecked(false);
			rl_yibinder.setVisibility(View.GONE);
			plateColor = "yellow";
			httpGetBinderState(carNo, plateColor);
			image_carnumber.setBackgroundResource(R.mipmap.caryellow);
			break;
		case 2:
			tv_highspeedcarcolor2.setChecked(true);
			tv_highspeedcarcolor1.setChecked(false);
			tv_highspeedcarcolor3.setChecked(false);
			rl_yibinder.setVisibility(View.GONE);
			plateColor = "blue";
			httpGetBinderState(carNo, plateColor);
			image_carnumber.setBackgroundResource(R.mipmap.carblue);
			break;
		case 3:
			tv_highspeedcarcolor3.setChecked(true);
			tv_highspeedcarcolor1.setChecked(false);
			tv_highspeedcarcolor2.setChecked(false);
			rl_yibinder.setVisibility(View.GONE);
			plateColor = "green";
			httpGetBinderState(carNo, plateColor);
			image_carnumber.setBackgroundResource(R.mipmap.cargreen);
			break;
		}
	}

	/**
	 * Any edit hides the code row and resets the hint, so a status shown for an old plate does not
	 * carry over to new text.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			rl_yibinder.setVisibility(View.GONE);
			text_tishimessage.setText("暂时仅支持七座以下小客车申请，其它车型暂不支持");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The query starts from 7 characters; the plate colour sent may still be empty if none
			// has been picked.
			if (s.length() > 6) {
				httpGetBinderState(s.toString(), plateColor);
			}
		}
	};

	/**
	 * Sends the final add request. The button is disabled for the duration and re-enabled in
	 * onFinish, which blocks double submission whether the request succeeds or fails.
	 */
	private void httpTempCarList(String carBindUser, String carNo,
			String plateColor, String verCode, String bindState) {
		butn_addhighspeedcar.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		params.put("carNo", carNo);
		params.put("plateColor", plateColor);
		params.put("verCode", verCode);
		params.put("bindState", bindState);
		params.put("tokenId", gettokenId());
		params.put("carBindUser", carBindUser);
		HttpUtil.post("https://m.payservice.example/zpay/tempCar/free/tempCar.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String value) {
						super.onSuccess(value);
						finalizeLoadingDialog();
						et_highspeedcar.setText("");
						showToast("添加成功");
						tv_highspeedcarcolor2.setChecked(false);
						tv_highspeedcarcolor1.setChecked(false);
						tv_highspeedcarcolor3.setChecked(false);
						finish();
					}

					@Override
					public void onFailuerShowMsg(String msg) {
						super.onFailuerShowMsg(msg);
						// These two server messages go to setNull instead of a toast; any other
						// message is shown as is.
						if ("重复登录".equals(msg)) {
							setNull("重复登录");
						} else if ("您的账户已被冻结".equals(msg)) {
							setNull("您的账户已被冻结");
						} else {
							showToast(msg);
						}
						finalizeLoadingDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						butn_addhighspeedcar.setEnabled(true);
					}
				});
	}

	/**
	 * Status query used only to refresh the hint and the code row; unlike the three-argument
	 * overload it never submits. The reply's value object is read into HighSpeed. For example,
	 * BINDED shows the row and a hint that the code goes to the bound phone, while NO_BIND just
	 * hides the row.
	 */
	private void httpGetBinderState(String carno, String plateColor) {
		RequestParams params = new RequestParams();
		params.put("carNo", carno);
		params.put("plateColor", plateColor);
		params.put("uCode", getCode());
		params.put("tokenId", gettokenId());
		HttpUtil.post("https://m.payservice.example/zpay/mobile/free/bindState.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String value) {
				super.onSuccess(value);
				JsonObject jb = new JsonParser().parse(value).getAsJsonObject()
						.get("value").getAsJsonObject();
				Gson gson = new Gson();
				HighSpeed entityCarList = gson.fromJson(jb,
						new TypeToken<HighSpeed>() {
						}.getType());
				binduser = entityCarList.getuCode();
				BindState = entityCarList.getBindState();
				if ("BINDED".equals(entityCarList.getBindState())) {// 此车被认证
					rl_yibinder.setVisibility(View.VISIBLE);
					text_tishimessage.setText("该车牌已被认证，验证码将发送至被绑定手机号");
				}
				if ("NO_BIND".equals(entityCarList.getBindState())) {// 此车可以认证
					rl_yibinder.setVisibility(View.GONE);
				}
				if ("BINDED_MY".equals(entityCarList.getBindState())) {// 此车已经被当前用户认证
					text_tishimessage.setText("您已经添加当前车辆，请勿重复添加");
					rl_yibinder.setVisibility(View.GONE);
				}
				if ("BINDING".equals(entityCarList.getBindState())) {// 此车正在审核中
					text_tishimessage.setText("该车辆正在审核中，请稍后再试");
					rl_yibinder.setVisibility(View.GONE);
				}
				if ("BIND_FAIL".equals(entityCarList.getBindState())) {// 此车无法添加
					text_tishimessage.setText("您无法添加该车辆");
					rl_yibinder.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				if ("重复登录".equals(msg)) {
					setNull("重复登录");
				} else if ("您的账户已被冻结".equals(msg)) {
					setNull("您的账户已被冻结");
				} else {
					showToast(msg);
				}
			}
		});
	}

	/**
	 * Status query that runs after the add button passes validation and decides whether to submit.
	 * BINDED submits only if the code field is non-empty, using the code as read at reply time.
	 * NO_BIND submits with an empty code. BINDED_MY, BINDING and BIND_FAIL show a hint and a toast
	 * and stop.
	 */
	private void httpGetBinderState(final String carNo, final String plateColor,
			final String verCode) {
		RequestParams params = new RequestParams();
		params.put("carNo", carNo);
		params.put("plateColor", plateColor);
		params.put("uCode", getCode());
		params.put("tokenId", gettokenId());
		HttpUtil.post("https://m.payservice.example/zpay/mobile/free/bindState.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String value) {
				super.onSuccess(value);
				JsonObject jb = new JsonParser().parse(value).getAsJsonObject()
						.get("value").getAsJsonObject();
				Gson gson = new Gson();
				HighSpeed entityCarList = gson.fromJson(jb,
						new TypeToken<HighSpeed>() {
						}.getType());
				binduser = entityCarList.getuCode();
				BindState = entityCarList.getBindState();
				if ("BINDED".equals(entityCarList.getBindState())) {// 此车被认证
					rl_yibinder.setVisibility(View.VISIBLE);
					text_tishimessage.setText("该车牌已被认证，验证码将发送至被绑定手机号");
					finalizeLoadingDialog();
					// The dialog has already been dismissed here, so an empty code leaves the user
					// on the form with the row visible.
					if (TextUtils.isEmpty(edit_highspeed_code.getText()
							.toString().trim())) {
						showToast("请输入验证码");
					} else {
						httpTempCarList(binduser, carNo, plateColor,
								edit_highspeed_code.getText().toString().trim(),
								BindState);
					}
				} else if ("NO_BIND".equals(entityCarList.getBindState())) {// 此车可以认证
					rl_yibinder.setVisibility(View.GONE);
					// The dialog is left open in this branch; the submit callbacks dismiss it.
					httpTempCarList(binduser, carNo, plateColor, "",
							BindState);
				} else if ("BINDED_MY".equals(entityCarList.getBindState())) {// 此车已经被当前用户认证
					text_tishimessage.setText("您已经添加当前车辆，请勿重复添加");
					showToast("您已经添加当前车辆，请勿重复添加");
					rl_yibinder.setVisibility(View.GONE);
					finalizeLoadingDialog();
				} else if ("BINDING".equals(entityCarList.getBindState())) {// 此车正在审核中
					text_tishimessage.setText("该车辆正在审核中，请稍后再试");
					showToast("该车辆正在审核中，请稍后再试");
					rl_yibinder.setVisibility(View.GONE);
					finalizeLoadingDialog();
				} else if ("BIND_FAIL".equals(entityCarList.getBindState())) {// 此车无法添加
					text_tishimessage.setText("您无法添加该车辆");
					showToast("您无法添加该车辆");
					rl_yibinder.setVisibility(View.GONE);
					finalizeLoadingDialog();
				}
			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				if ("重复登录".equals(msg)) {
					setNull("重复登录");
				} else if ("您的账户已被冻结".equals(msg)) {
					setNull("您的账户已被冻结");
				} else {
					showToast(msg);
				}
				finalizeLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Sends a checkbind SMS to the binduser value from the last status reply, so a status query
	 * must have completed first. The countdown starts only after the server confirms the send.
	 */
	private void httpHighspeedCode() {
		RequestParams params = new RequestParams();
		params.put("verCodeType", "checkbind");
		params.put("mobile", binduser);
		params.put("tokenId", gettokenId());
		HttpUtil.post("https://m.payservice.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String value) {
				super.onSuccess(value);
				showToast("验证码发送成功");
				yanzheng();
			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				showToast(msg);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops the ticks, and calling onFinish by hand then puts the button back to
		// its send label and makes it clickable.
		if (time != null) {
			time.cancel();
			time.onFinish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void release() {
		super.release();
		// Base-class cleanup hook: it stops the countdown and detaches the text watcher, so no
		// queries or button updates run after release.
		if (time != null) {
			time.cancel();
			time = null;
		}
		if (mTextWatcher != null) {
			et_highspeedcar.removeTextChangedListener(mTextWatcher);
			mTextWatcher = null;
		}
	}

	private TimeCount time;

	private void yanzheng() {
		// 循环第一个参数表示总时间，循环第二个表示循环的间隔,都为毫秒
		time = new TimeCount(30000, 1000);
		time.start();
	}

	/**
	 * Inner class, so each tick writes straight to the activity's send-code button.
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// 循环第一个参数表示总时间，循环第二个表示循环的间隔,都为毫秒
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_highspeed_code.setText("发送");
			btn_highspeed_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_highspeed_code.setClickable(false);
			// Integer division truncates, so 12,400 ms left shows as "12秒".
			btn_highspeed_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
