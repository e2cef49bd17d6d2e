/*
 * Runs the sign-in screen, where a user logs in either with a phone number and password or with a
 * phone number and an SMS code. onCreate records which push-message kind opened the screen, and
 * onClick checks the input and, after an 800 ms delay posted on mHandler, calls one of the two
 * login requests. A successful response is copied field by field into preferences. Then either the
 * pending message target is opened or the SubmitButton is told to finish, and its end callback set
 * up in anim() opens MainActivity. A frozen-account reply opens a dialog whose button places a
 * phone call once the CALL_PHONE permission is granted.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.DesUtil;
import com.welranex.utils.FileUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.UesrPreferencesUtil;
import com.welranex.view.RemindDialog;
import com.welranex.view.SubmitButton;
import com.sytator.cemanager.repository.local.SPManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText editLoginTel; // 登录手机号
	private EditText editLoginPassword; // 登录密码
	private EditText editLoginmessage;
	private TextView tv_no_account; // 无账号注册
	private TextView message_Login, tv_password_Login, tv_findpassword; // 通过信息登录,通过密码登录,密码找回
	private RelativeLayout ll_message_login, ll_password_login;
	private SubmitButton butn_login; // 登录
	/**
	 * Shared between onClick and the delayed Runnable; each login click overwrites it with the
	 * trimmed, still space-formatted text of the phone field before the request reads it.
	 */
	private String mobile = "";
	//系统消息ID
	private String messageid=null;
	//系统绑定通知
	private String BindCode = null;
	//系统通行费支付通知
	private String intentConCodeStr = null;
	//通行费支付结果通行
	private String paymessages = null;
	//退款通知
	private String refund = null;
	// 获取验证码
	private TimeCount time;
	/**
	 * The "get code" control; TimeCount disables it and shows the remaining seconds, and
	 * MobileTextWatcher colours it by the phone length.
	 */
	private TextView send_text;
	private String TAG = "LoginActivity";
	private String password = "";
	private Animation shakeAnim; // 错误震荡动画
	private String sendcode = ""; // 接收验证码的
	/**
	 * Back-press state: isBack turns true after the first press, and downTime holds that press's
	 * time so onKeyDown can measure the gap to the next press.
	 */
	private boolean isBack = false;
	private long downTime;
	/**
	 * Dropped in onPause and release without being dismissed; setDialog keeps its own reference so
	 * the cancel button can still dismiss the dialog.
	 */
	private RemindDialog loginDialog;
	private MobileTextWatcher lister;

	// ---------------------------------------------------------------
	private static class MyHandler extends Handler {
		/**
		 * Holds the activity only weakly, so messages and Runnables still queued on this handler
		 * do not keep a finished activity reachable.
		 */
		private final WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// No message types are handled; the handler is used only for postDelayed Runnables,
			// and this check just returns once the activity has been collected.
			if (mActivity.get() == null) {
				return;
			}
		}
	}

	/**
	 * 拨打电话权限的请求码
	 */
	private final int REQUEST_CALL_PHONE = 900;

	/**
	 * Carries the 800 ms delayed login Runnables; release() clears every pending callback and then
	 * sets this to null.
	 */
	private Handler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentLayout and hideToolBar come from BaseActivity and must run before initview,
		// which looks up views in the inflated layout.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_login);
		hideToolBar();
		initview();
		// At most one branch runs, so at most one of the five push fields gets the "id" extra;
		// after login the success handlers check them in this same order and route by the first
		// non-empty one.
		if ("SYSTEM".equals(getIntent().getStringExtra("JPUSP"))) {
			messageid = getIntent().getStringExtra("id");
			Log.d(TAG,messageid);
		} else if ("BIND_MESSAGE".equals(getIntent().getStringExtra("JPUSP"))) {
			BindCode = getIntent().getStringExtra("id");
		} else if ("PAY_MESSAGE".equals(getIntent().getStringExtra("JPUSP"))) {
			intentConCodeStr = getIntent().getStringExtra("id");
		} else if ("PAY_RESULT_MESSAGE"
				.equals(getIntent().getStringExtra("JPUSP"))) {
			paymessages = getIntent().getStringExtra("id");
		} else if ("REFUND".equals(getIntent().getStringExtra("JPUSP"))) {
			refund = getIntent().getStringExtra("id");
		}
	}

	// 控件初始化
	private void initview() {
		// Views are wired here, and this activity handles every click in onClick by view id.
		editLoginTel = (EditText) findViewById(R.id.editLoginTel);
		editLoginPassword = (EditText) findViewById(R.id.editLoginPassword);
		editLoginmessage = (EditText) findViewById(R.id.editLoginmessage);
		message_Login = (TextView) findViewById(R.id.message_Login);
		tv_no_account = (TextView) findViewById(R.id.tv_no_account); // 无账号注册
		tv_password_Login = (TextView) findViewById(R.id.tv_password_Login);
		tv_findpassword = (TextView) findViewById(R.id.tv_findpassword);
		ll_message_login = (RelativeLayout) findViewById(R.id.ll_message_login);
		ll_password_login = (RelativeLayout) findViewById(R.id.ll_password_login);
		butn_login = (SubmitButton) findViewById(R.id.butn_login);
		send_text = (TextView) findViewById(R.id.send_text);
		send_text.setOnClickListener(this);
		tv_no_account.setOnClickListener(this);
		butn_login.setOnClickListener(this);
		message_Login.setOnClickListener(this);
		tv_findpassword.setOnClickListener(this);
		tv_password_Login.setOnClickListener(this);
		softinput();
		// Password mode is the start state: the password panel and the "login by SMS" link are
		// shown, and their counterparts are hidden.
		ll_message_login.setVisibility(View.GONE);
		ll_password_login.setVisibility(View.VISIBLE);
		message_Login.setVisibility(View.VISIBLE);
		tv_password_Login.setVisibility(View.GONE);
		editLoginmessage.setText("");
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// The watcher is attached before the saved number is filled in, so the restored number is
		// run through the same space formatting and "get code" colouring as typed input.
		lister = new MobileTextWatcher(editLoginTel);
		editLoginTel.addTextChangedListener(lister);
		try {
			// 填入上次登录的手机号
			UesrPreferencesUtil preferences = UesrPreferencesUtil.getInstance(this);
			// Any exception from reading the stored number, such as on first launch, leaves the
			// field empty instead of stopping initialisation.
			editLoginTel.setText(preferences.get("mobile"));
		} catch (Exception e) {
			editLoginTel.setText("");
		}
		anim();
		// A caller that passes the frozen-account message ("your account has been frozen") under
		// DJTS gets the customer-service call flow at once, which may begin with a permission
		// prompt.
		if("您的账户已被冻结".equals(getIntent().getStringExtra("DJTS"))){
			checkTelPermission();
		}
	}

	/**
	 * 隐藏软件盘
	 */
	private void softinput() {
		try {
			// getCurrentFocus() can be null when no view has focus, and the call then throws; the
			// catch only logs it, so hiding the keyboard is best effort.
			if (((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.isActive()) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			//捕获到异常
			Log.d("InputMethodManager", "InputMethodManager异常");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
// ---------------------------------登录----------------------------------
		case R.id.butn_login:// 登录
				softinput();
				// The offline toast does not stop the flow; validation and the request still go
				// ahead.
				boolean networkAvailable = HttpUtil.isNetworkAvailable(this);
				if(networkAvailable == false){
					showToast("当前没有网络");
				}
				// The active mode is read from panel visibility: a GONE password panel means
				// SMS-code mode. The message_Login and tv_password_Login cases below are the only
				// places that switch it.
				if (ll_password_login.getVisibility() == View.GONE) {// 点击通过信息登录
					mobile = editLoginTel.getText().toString().trim();
					if (TextUtils.isEmpty(mobile)) {
						showToast("请输入手机号");
						butn_login.startAnimation(shakeAnim);
						return;
					}
					// Spaces are stripped before checking, because the watcher formats input as
					// "138 1234 5678" while FileUtil.isMobileNO gets the bare 11 digits.
					if (!FileUtil.isMobileNO(mobile.replace(" ", ""))) {
						showToast("请输入正确的手机号");
						butn_login.startAnimation(shakeAnim);
						return;
					}
					sendcode = editLoginmessage.getText().toString().trim();
					if (TextUtils.isEmpty(sendcode)) {
						showToast("请输入验证码");
						butn_login.startAnimation(shakeAnim);
						return;
					}
					// When isShow() reports true, the click is ignored, so no second request is
					// queued behind a submit that is still running.
					if (butn_login.isShow()) {
						return;
					}
					// The submit animation starts right away, and the request goes 800 ms later
					// through mHandler; release() can drop that Runnable if the activity is torn
					// down first.
					butn_login.startSubmitAnim();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							httpMessageLogin(mobile, sendcode);
						}
					}, 800);
				} else {
					// 点击通过密码登录
					mobile = editLoginTel.getText().toString().trim();
					if (TextUtils.isEmpty(mobile)) {
						showToast("请输入手机号");
						butn_login.startAnimation(shakeAnim);
						return;
					}
					if (!FileUtil.isMobileNO(mobile.replace(" ", ""))) {
						showToast("请输入正确的手机号");
						butn_login.startAnimation(shakeAnim);
						return;
					}
					password = editLoginPassword.getText().toString().trim();
					if (TextUtils.isEmpty(password)) {
						showToast("请输入登录密码");
						butn_login.startAnimation(shakeAnim);
						return;
					}
					if (butn_login.isShow()) {
						return;
					}
					butn_login.startSubmitAnim();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							httpPasswordLogin(mobile, password);
						}
					}, 800);
				}
				break;
// ----------------------------------------通过短信登录-----------------------------
			case R.id.message_Login:
				softinput();
				// Switching to SMS mode clears the password field, so a stale password never sits
				// behind the hidden panel.
				ll_message_login.setVisibility(View.VISIBLE);
				ll_password_login.setVisibility(View.GONE);
				tv_password_Login.setVisibility(View.VISIBLE);
				message_Login.setVisibility(View.GONE);
				editLoginPassword.setText("");
				break;
// -----------------------------------------------通过密码登录----------------------------
			case R.id.tv_password_Login:
				softinput();
				ll_message_login.setVisibility(View.GONE);
				ll_password_login.setVisibility(View.VISIBLE);
				message_Login.setVisibility(View.VISIBLE);
				tv_password_Login.setVisibility(View.GONE);
				editLoginmessage.setText("");
				break;
// ---------------------------------获取验证码---------------------------------------
			case R.id.send_text:
				softinput();
				// The emptiness check uses the raw, untrimmed text, while the format check strips
				// spaces; a field of only spaces passes the first and fails the second.
				if (TextUtils.isEmpty(editLoginTel.getText().toString())) {
					showToast("请输入手机号");
					return;
				}
				if (FileUtil.isMobileNO(editLoginTel.getText().toString()
						.replace(" ", ""))) {
					httpGetCode();
				} else {
					showToast("请输入正确的手机号");
				}
				break;
// --------------------------------------忘记密码------------------------------------
			case R.id.tv_findpassword:
				softinput();
				mobile = editLoginTel.getText().toString().trim();
				// Thirteen characters is a complete number in the watcher's format (11 digits plus
				// two spaces), e.g. "138 1234 5678", and only then is it passed on prefilled. The
				// number is sent with its spaces.
				if(mobile.length()==13){
					Intent loginin = new Intent(LoginActivity.this,
							FindPasswordActivity.class);
					loginin.putExtra("mobile", mobile);
					startActivity(loginin);
				}else{
					startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
				}
				break;
// --------------------------------------无账号注册------------------------------------
			case R.id.tv_no_account:// 无账号注册
				softinput();
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
				break;
		}
	}
	

	/**
	 * @category 密码登录(http请求)
	 **/
	@SuppressWarnings("deprecation")
	private void httpPasswordLogin(final String mobile, final String password) {
		// Disabled until JsonHandler.onFinish re-enables it, which blocks repeated taps during the
		// request.
		butn_login.setEnabled(false);
		String regId = UesrPreferencesUtil.getInstance(this).get("regId");
		try {
			// 组装tokenId

			final String tokenId = DesUtil.encrypt(mobile.replace(" ", "")
					+ "," + regId);
			RequestParams params = new RequestParams();
			params.put("mobile", mobile.replace(" ", ""));
			params.put("password", password);
			params.put("tokenId", tokenId);
			// Any exception while building the token or posting is caught by the outer empty
			// catch, so none of the callbacks below run in that case.
			HttpUtil.post("https://m.pay.example/zpay/mobile/free/login.htm", params, new JsonHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.d("HTTP", result);
					PreferencesUtils prefs = new PreferencesUtils(
							LoginActivity.this);
					// These two preferences are written before the body is parsed, so they are
					// stored even if the "value" object is missing or malformed.
					prefs.put("tokenId", tokenId);
					prefs.put("recharge", 2);
					JSONObject jsonObject = null;
					UesrPreferencesUtil userPrefs = new UesrPreferencesUtil(
							LoginActivity.this);
					try {
						// JSONObject.getString throws JSONException when a key is absent, so the
						// first missing field stops the rest of this block; the catch only prints
						// the trace and the routing below still runs.
						jsonObject = new JSONObject(result).getJSONObject("value");
						// The mobile is stored as typed, with spaces, which is the form initview
						// later puts back into the phone field.
						userPrefs.put("mobile", mobile);
						if (!TextUtils.isEmpty(jsonObject.getString("role"))) {
							SPManager.getInstance(getApplicationContext())
									.putString("ROLE",
											jsonObject.getString("role"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("uCode"))) {
							prefs.put("uCode",
									jsonObject.getString("uCode"));
							SPManager
									.getInstance(getApplicationContext())
									.putString("USER_CODE",
											jsonObject.getString("uCode"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("uHeadImage"))) {
							prefs.put("uHeadImage",
									jsonObject.getString("uHeadImage"));
							// 头像
							userPrefs.put(jsonObject.getString("uMobile"),"http://m.pay.example/zpay/"
											+ jsonObject.getString("uHeadImage"));
						}
						if (!TextUtils
								.isEmpty(jsonObject.getString("uMobile"))) {
							prefs.put("uMobile",
									jsonObject.getString("uMobile"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("uName"))) {
							prefs.put("uName", jsonObject.getString("uName"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("fState"))) {
							prefs.put("funState",
									jsonObject.getString("fState"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("isUserFinger"))) {
							prefs.put("指纹密码",
									jsonObject.getString("isUserFinger"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("uSortCriteria"))) {
							prefs.put("uSortCriteria",
									jsonObject.getString("uSortCriteria"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("isUseTicket"))) {
							prefs.put("isUseTicket",
									jsonObject.getString("isUseTicket"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("uCertifyState"))) {
							prefs.put("uCertifyState",
									jsonObject.getString("uCertifyState"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("testUserState"))) {
							prefs.put("testUserState",
									jsonObject.getString("testUserState"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("bankCardState"))) {
							prefs.put("bankCardState",
									jsonObject.getString("bankCardState"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("orderCarNo"))) {
							prefs.put("carNo",
									jsonObject.getString("orderCarNo"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("orderCarColor"))) {
							prefs.put("carColor",
									jsonObject.getString("orderCarColor"));
						}
						if (!TextUtils.isEmpty(jsonObject
								.getString("bluetoothAndroidValue"))) {
							prefs.put("Value", jsonObject
									.getString("bluetoothAndroidValue"));
						}
						// From here on, isNull checks are used, so a present but empty string is
						// still stored. bankCardState may therefore be overwritten with "" after
						// the earlier non-empty check skipped it.
						if (!jsonObject.isNull("defaultPayType")) {
							prefs.put("balance",
									jsonObject.getString("defaultPayType"));
						}
						if (!jsonObject.isNull("bankCardState")) {
							prefs.put("bankCardState", jsonObject.getString("bankCardState"));
						}
						if (!jsonObject.isNull("isExistBindCar")) {
							prefs.put("isExistBindCar", jsonObject.getString("isExistBindCar"));
						}
						if (!jsonObject.isNull("isExistUseCar")) {
							prefs.put("isExistUseCar", jsonObject.getString("isExistUseCar"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Set whether or not parsing succeeded, since it sits outside the JSON try
					// block.
					prefs.put("push_reg_id_success", "true");
					try{
					// Exactly one target is opened, in the order the fields were set in onCreate,
					// and finish() follows each so back does not return to the login screen.
					if(!TextUtils.isEmpty(messageid)){
						PreferencesUtils preference = PreferencesUtils.getInstance(context);
						String uCode=preference.get("uCode"); 
						String url = "http://m.pay.example/zpay/info/free/sysmsg.htm?id="+messageid+"&uCode="+uCode;
						Intent intent = new Intent(LoginActivity.this,
								AgreementActivity.class);
						intent.putExtra("URL", url);
						intent.putExtra("name", "系统消息");
						startActivity(intent);
						finish();
					}else if(!TextUtils.isEmpty(BindCode)){
						Intent intent = new Intent(LoginActivity.this,
								MessagePayItemActivity.class);
						intent.putExtra("BindCode",BindCode);
						intent.putExtra("messbol", true);
						startActivity(intent);
						finish();
					}else if(!TextUtils.isEmpty(intentConCodeStr)){
						Intent it = new Intent(LoginActivity.this,
								PaymentActivity.class);
						it.putExtra("Login", intentConCodeStr);
						startActivity(it);
						finish();
					}else if(!TextUtils.isEmpty(paymessages)){
						// The id is expected as "conCode,messageId", for example "C100,42" giving
						// conCode "C100" and messageId "42". A value without a comma makes str[1]
						// throw, and the outer catch only prints it.
						String[] str = paymessages.split(",");
						String conCode = str[0];
						String messageId = str[1];
						Intent intent = new Intent(context,
								AgreementActivity.class);
						String url = "http://m.pay.example/m/free/n.htm?account=j&page=app_pay_detail&conCode="
								+ conCode;
						intent.putExtra("URL", url);
						intent.putExtra("name", "通行费支付");
						intent.putExtra("messageid", messageId);
						// NEW_TASK is set because the start goes through the context field and not
						// through LoginActivity.this.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						finish();
					}
					else if(!TextUtils.isEmpty(refund)){
						String[] str = refund.split(",");
						String conCode = str[0];
						String messageId = str[1];
						Intent intent = new Intent(context,
								AgreementActivity.class);
						String url = "http://m.pay.example/m/free/n.htm?account=j&page=app_pay_detail&conCode="
								+ conCode;
						intent.putExtra("URL", url);
						intent.putExtra("name", "退款通知");
						intent.putExtra("messageid", messageId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						finish();
					}
					else{
						// With no pending target, the button's result animation plays, and
						// anim()'s end listener opens MainActivity.
						butn_login.doResult(true);
					} 
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailuerShowMsg(String message) {
					super.onFailuerShowMsg(message);
					// The button always gets a failed result here; the server message picks either
					// the frozen-account dialog or a plain toast.
					butn_login.doResult(false);
					if("您的账户已被冻结".equals(message)){
						setDialog();
					}else{
						showToast(message);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after both success and failure, and is the only place that re-enables
					// the button disabled at the start of the request.
					butn_login.setEnabled(true);
				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * @category 信息码登录(http请求)
	 **/
	private void httpMessageLogin(final String mobile, final String verCode) {
		// Mirrors httpPasswordLogin with verCode in place of password, the same token scheme and
		// the same response handling. The differences are in the defaultPayType check and in the
		// extra key used for the PAY_MESSAGE target.
		butn_login.setEnabled(false);
		String regId = UesrPreferencesUtil.getInstance(this).get("regId");
		try {
			final String tokenId = DesUtil.encrypt(mobile.replace(" ", "")
					+ "," + regId);

			RequestParams params = new RequestParams();
			params.put("mobile", mobile.replace(" ", ""));
			params.put("verCode", verCode);
			params.put("tokenId", tokenId);
			HttpUtil.post("http://m.pay.example/zpay/mobile/free/loginByVerCode.htm", params, new JsonHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// Unlike the password path, the preference helpers here come from getInstance,
					// not new instances.
					PreferencesUtils prefs = PreferencesUtils.getInstance(LoginActivity.this);
					prefs.put("tokenId", tokenId);
					prefs.put("recharge", 2);
					UesrPreferencesUtil instance = UesrPreferencesUtil.getInstance(LoginActivity.this);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result).getJSONObject("value");
						instance.put("mobile", mobile);
						if (!TextUtils.isEmpty(jsonObject.getString("role"))) {
							SPManager.getInstance(getApplicationContext())
									.putString("ROLE",
											jsonObject.getString("role"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("uCode"))) {
							prefs.put("uCode",
									jsonObject.getString("uCode"));
							SPManager
									.getInstance(getApplicationContext())
									.putString("USER_CODE",
											jsonObject.getString("uCode"));
						}
						// The result of getString is already a String, so toString() adds nothing.
						if (!TextUtils.isEmpty(jsonObject.getString("uHeadImage").toString())) {
							prefs.put("uHeadImage",
									jsonObject.getString("uHeadImage"));
							// 头像
							instance.put(jsonObject.getString("uMobile"), "http://m.pay.example/zpay/"
									+ jsonObject.getString("uHeadImage"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("uMobile"))) {
							prefs.put("uMobile",
									jsonObject.getString("uMobile"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("uName"))) {
							prefs.put("uName", jsonObject.getString("uName"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("fState"))) {
							prefs.put("funState",
									jsonObject.getString("fState"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("isUserFinger"))) {
							prefs.put("指纹密码",
									jsonObject.getString("isUserFinger"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("uSortCriteria"))) {
							prefs.put("uSortCriteria",
									jsonObject.getString("uSortCriteria"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("isUseTicket"))) {
							prefs.put("isUseTicket",
									jsonObject.getString("isUseTicket"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("uCertifyState"))) {
							prefs.put("uCertifyState",
									jsonObject.getString("uCertifyState"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("testUserState"))) {
							prefs.put("testUserState",
									jsonObject.getString("testUserState"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("bankCardState"))) {
							prefs.put("bankCardState",
									jsonObject.getString("bankCardState"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("orderCarNo"))) {
							prefs.put("carNo",
									jsonObject.getString("orderCarNo"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("orderCarColor"))) {
							prefs.put("carColor", jsonObject.getString("orderCarColor"));
						}
						if (!TextUtils.isEmpty(jsonObject.getString("bluetoothAndroidValue"))) {
							prefs.put("Value", jsonObject.getString("bluetoothAndroidValue"));
						}
						// Here defaultPayType needs a non-empty string, and an absent key throws
						// like the fields above; the password path only checks isNull.
						if (!TextUtils.isEmpty(jsonObject.getString("defaultPayType"))) {
							prefs.put("balance",
									jsonObject.getString("defaultPayType"));
						}
						if (!jsonObject.isNull("bankCardState")) {
							prefs.put("bankCardState", jsonObject.getString("bankCardState"));
						}
						if (!jsonObject.isNull("isExistBindCar")) {
							prefs.put("isExistBindCar", jsonObject.getString("isExistBindCar"));
						}
						if (!jsonObject.isNull("isExistUseCar")) {
							prefs.put("isExistUseCar", jsonObject.getString("isExistUseCar"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					prefs.put("push_reg_id_success", "true");
					try{
					if(!TextUtils.isEmpty(messageid)){
						PreferencesUtils preference = PreferencesUtils.getInstance(context);
						String uCode=preference.get("uCode"); 
						String url = "http://m.pay.example/zpay/info/free/sysmsg.htm?id="+messageid+"&uCode="+uCode;
						Intent intent = new Intent(LoginActivity.this,
								AgreementActivity.class);
						intent.putExtra("URL", url);
						intent.putExtra("name", "系统消息");
						startActivity(intent);
						finish();
					}else if(!TextUtils.isEmpty(BindCode)){
						Intent intent = new Intent(LoginActivity.this,
								MessagePayItemActivity.class);
						intent.putExtra("BindCode",BindCode);
						intent.putExtra("messbol", true);
						startActivity(intent);
						finish();
					}
					else if(!TextUtils.isEmpty(intentConCodeStr)){
						Intent it = new Intent(LoginActivity.this,
								PaymentActivity.class);
						// The payment screen gets the code under the "conCode" extra here; the
						// password path passes the same value under "Login".
						it.putExtra("conCode", intentConCodeStr);
						startActivity(it);
						finish();
					}
					else if(!TextUtils.isEmpty(paymessages)){
						String[] str = paymessages.split(",");
						String conCode = str[0];
						String messageId = str[1];
						Intent intent = new Intent(context,
								AgreementActivity.class);
						String url = "http://m.pay.example/m/free/n.htm?account=j&page=app_pay_detail&conCode="
								+ conCode;
						intent.putExtra("URL", url);
						intent.putExtra("name", "通行费支付");
						intent.putExtra("messageid", messageId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						finish();
					}
					else if(!TextUtils.isEmpty(refund)){
						String[] str = refund.split(",");
						String conCode = str[0];
						String messageId = str[1];
						Intent intent = new Intent(context,
								AgreementActivity.class);
						String url = "http://m.pay.example/m/free/n.htm?account=j&page=app_pay_detail&conCode="
								+ conCode;
						intent.putExtra("URL", url);
						intent.putExtra("name", "退款通知");
						intent.putExtra("messageid", messageId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						finish();
					}
					else{
						butn_login.doResult(true);
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onFailuerShowMsg(String message) {
					super.onFailuerShowMsg(message);
					butn_login.doResult(false);
					if("您的账户已被冻结".equals(message)){
						setDialog();
					}else{
						showToast(message);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					butn_login.setEnabled(true);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * @category 获取验证码(http请求)
	 **/
	private void httpGetCode() {
			// The loading dialog opened here is closed in onFinish, which runs on both success and
			// failure.
			showLoadingDialog(this, "");
			String regId = UesrPreferencesUtil.getInstance(this).get("regId");
			try {
				final String tokenId = DesUtil.encrypt(editLoginTel
						.getText().toString().trim().replace(" ", "")
						+ "," + regId);
				RequestParams params = new RequestParams();
				params.put("mobile", editLoginTel.getText().toString().trim()
						.replace(" ", ""));
				// "login" tells the server which kind of verification code to send.
				params.put("verCodeType", "login");
				params.put("tokenId", tokenId);
				Log.d(TAG,editLoginTel.getText().toString().trim()
						.replace(" ", ""));
				HttpUtil.post("http://m.pay.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						showToast("验证码发送成功");
						PreferencesUtils prefs = new PreferencesUtils(LoginActivity.this);
						// The token is saved at send time as well as at login, computed from the
						// number in the field when the code was requested.
						prefs.put("tokenId", tokenId);
						// The countdown starts only after the server reports success, so a failed
						// send leaves the control clickable.
						yanzheng();
					}
					@Override
					public void onFailuerShowMsg(String message) {
						super.onFailuerShowMsg(message);
						showToast(message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						finalizeLoadingDialog();
					}
				});
			} catch (Exception e) {
			}
	}

	// 手机号输入的监听
	class MobileTextWatcher implements TextWatcher {
		private EditText editText;
		/**
		 * Latest formatted text, read by afterTextChanged to decide the highlight.
		 */
		private String temp = "";

		public MobileTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 为空时什么都不做
			if (null == s || 0 == s.length()) {
				return;
			}
			// Rebuilds the text: stray spaces are dropped, except at positions 3 and 8. When the
			// builder reaches length 4 or 9 with a non-space last character, a space goes in
			// before it. Typing "1381" gives "138 1".
			StringBuilder strBuilder = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				// 第3、8位以外的空格跳过
				if (3 == i || 8 == i || s.charAt(i) != ' ') {
					strBuilder.append(s.charAt(i));
					// 长度为4或9时，且最后一位不是空格时，自动插入空格
					if ((4 == strBuilder.length() || 9 == strBuilder.length())
							&& strBuilder.charAt(strBuilder.length() - 1) != ' ') {
						strBuilder.insert(strBuilder.length() - 1, ' ');
					}
				}
			}
			// 与原来的值不同时才重新设置
			if (!strBuilder.toString().equals(s.toString())) {
				// Cursor trace: typing the fourth digit gives start 3 and before 0. The rebuilt
				// text has a space at index 3, so index becomes 3+1+1 = 5, just after the new
				// digit in "138 1". A deletion with before 1 moves one position back.
				int index = start + 1;
				// 判断当前光标的位置
				if (strBuilder.charAt(start) == ' ') {
					if (before == 0) { // 追加
						index++;
					} else { // 删除
						index--;
					}
				} else {
					if (before == 1) { // 删除
						index--;
					}
				}
				editText.setText(strBuilder.toString());
				editText.setSelection(index);
			}
			temp = strBuilder.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The listener is removed around the colour change and added again; the colour change
			// itself does not edit the text.
			editText.removeTextChangedListener(this);
			// 手机号码为13位（含空格）时，验证码按钮高亮
			if (temp.length() == 13) {
				send_text.setTextColor(getResources().getColor(
						R.color.orange));
			} else {
				send_text.setTextColor(getResources().getColor(R.color.grey3));
			}
			editText.addTextChangedListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double-press to exit: the first back press only toasts. A second press within 2000 ms
		// finishes the activity, for example presses at 10000 and 11500 ms (gap 1500). A slower
		// one, such as 13000 ms (gap 3000), toasts again and restarts the window.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!isBack) {
				downTime = event.getDownTime();// 获取第一次按下的时间
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				isBack = true;
				// Each intercepted back press gives the button a failed result, so a running
				// submit animation is stopped.
				butn_login.doResult(false);
				return true;
			} else {
				long secondTime = event.getDownTime();// 再次获取按下的时间
				if (secondTime - downTime > 2000) {// 两次按下的时间差
					butn_login.doResult(false);
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					// 更改第一次的时间
					downTime = secondTime;
					return true;
				} else {
					this.finish();
				}
			}
		}
		// Reached after finish() and for every other key, so the default handling still runs.
		return super.onKeyDown(keyCode, event);
	}
	// 停止计时器
	@Override
	protected void onStop() {
		super.onStop();
		// Only cancels; the label may still show seconds, and onPause, which runs before this, is
		// where the text is reset.
		if (null != time) {
			time.cancel();
		}
	}

	private void yanzheng() {
		// A single timer is created lazily and reused; start() restarts it from the full 30 s on
		// each successful send.
		if (null == this.time) {
			time = new TimeCount(30000, 1000);// 构造CountDownTimer对象
		}
		time.start();
	}

	/**
	 * Ticks once per second for 30 s. Each tick shows whole seconds left, so 29999 ms shows "29秒".
	 * The control stays unclickable until onFinish restores the "get code" text.
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			send_text.setText("获取验证码");
			send_text.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send_text.setClickable(false);
			send_text.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	/**
	 * 拨打客服电话，android 6.0 以上需要动态申请权限
	 */
	private void checkTelPermission() {
		// From API 23 CALL_PHONE is a runtime permission. If it is missing, a request goes out
		// with REQUEST_CALL_PHONE and the call is placed in onRequestPermissionsResult; otherwise
		// the call is made at once.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int hasCallPermission = ActivityCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE);
			if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
				// 申请权限，结果在 onRequestPermissionsResult 中处理
				requestPermissions(new String[] { Manifest.permission.CALL_PHONE},
						REQUEST_CALL_PHONE);
				return;
			} else { // 已经获得 权限
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:000-00000000");
				intent.setData(data);
				context.startActivity(intent);
			}
		} else { // 6.0以下无需动态管理权限
			Intent intent = new Intent(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:000-00000000");
			intent.setData(data);
			context.startActivity(intent);
		}
	}
	// APP运行的时候点击授权后 执行
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CALL_PHONE: {
			// An empty result array means the request was interrupted, and that is treated like a
			// denial. The second checkSelfPermission is kept before ACTION_CALL even though the
			// grant was just reported.
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					
					return;
				}
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:000-00000000");
				intent.setData(data);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "应用权限被禁止，请到设置中去修改", Toast.LENGTH_SHORT).show();
			}
		}break;
		case 1: {
			
		};break;
		default: {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
		}
	}
	
	protected void setDialog() {
		// The cancel listener is created before the dialog exists, so the one-element array lets
		// it reach the dialog once it is assigned below. It also keeps working after onPause nulls
		// loginDialog.
		final RemindDialog[] shown = new RemindDialog[1];
		loginDialog = new RemindDialog(context, "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons wipe all preferences, so session data written by the login attempt
				// does not remain for a frozen account.
				PreferencesUtils.getInstance(context).clearAll();
				checkTelPermission();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shown[0].dismiss();
				PreferencesUtils.getInstance(context).clearAll();
				
			}
		});
		shown[0] = loginDialog;
		loginDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// release() may already have run on the success path before finish(); its null checks make
		// the repeated resets harmless.
		this.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the countdown and shows the send control again on every pause, so after returning
		// the user can request a new code at once.
		if (shakeAnim != null) {
			shakeAnim.cancel();
		}
		if (loginDialog != null) {
			loginDialog = null;
		}
		if (null != time) {
			time.cancel();
			send_text.setText("获取验证码");
			send_text.setClickable(true);
		}
	}
	@Override
	protected void release() {
		super.release();
		if (null != this.time) {
			time.cancel();
			time = null;
		}
		if (null != shakeAnim) {
			shakeAnim.cancel();
			shakeAnim = null;
		}
		// removeCallbacksAndMessages(null) drops every pending Runnable, including an 800 ms login
		// not yet started, before the handler reference is cleared.
		if (null != mHandler) {
			mHandler.removeCallbacks(null);
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (loginDialog != null) {
			loginDialog = null;
		}
		if (null != lister) {
			editLoginTel.removeTextChangedListener(lister);
			lister = null;
		}
		butn_login.stopAnim();
		butn_login.removeCallbacks(null);
		// The layout is swapped for an empty one as part of teardown; the preference helpers are
		// released after it.
		setContentLayout(R.layout.activity_null);
		PreferencesUtils.getInstance(this).realease();
		UesrPreferencesUtil.getInstance(this).realease();
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		// The password is cleared on every return to the foreground, including the first start
		// after onCreate.
		editLoginPassword.setText("");
	}

	// 登录按钮动画结束后的处理
	private void anim() {
		// This listener is where the success and failure paths meet: doResult from the handlers
		// plays the result animation, and this runs when it ends.
		butn_login.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
			@Override
			public void onResultEnd() {
				if (butn_login.getisSucceed()) {
					Intent intent = new Intent(LoginActivity.this,MainActivity.class);
					// CLEAR_TASK with NEW_TASK removes the login screen and anything below it, so
					// back from MainActivity does not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					release();
					finish();
				} else {
					butn_login.startAnimation(shakeAnim);
				}
			}
		});
	}
	
	private void Sms() {
						
	}
}
