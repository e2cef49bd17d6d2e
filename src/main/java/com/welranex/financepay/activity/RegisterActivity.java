/*
 * Registration screen. It checks the phone, password and code fields, requests an SMS verification
 * code, submits the registration, then logs in automatically and opens the main screen. At startup
 * httpGetRadm fetches a key into value, which httpGetCode uses to encrypt its random field. A
 * successful SMS request saves a token and starts a 30-second TimeCount that disables the send
 * button. A successful registration calls httpLogin, which copies the returned profile fields into
 * preferences and SPManager, then starts MainActivity on a cleared task. release cancels the timer
 * and detaches the password watcher, and it runs from both onDestroy and tofinish.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import com.welranex.utils.PhoneFormatWatcher;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.UesrPreferencesUtil;
import com.sytator.cemanager.repository.local.SPManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "RegisterActivity";
    // 注册
    private Button butn_reigster;
    // 返回
    private LinearLayout image_back6;
    // 手机号
    private EditText et_reigster_tel;
    // 密码
    private EditText registPassword;
    // 验证码
    private EditText et_reigster_code;
    // 服务条款
    private TextView reigster_specification;
    // 发送按钮
    private TextView send_butn;
    // 验证码计时器
    private TimeCount time;
    // 密码强度显示布局
    private TextView textpass;
    // 推荐码
    private EditText registpasss;

    /**
     * Attached to the password field in initView and detached in release. It is nulled there so
     * that a second release call skips the removal.
     */
    private PasswordTextwatcher textwathcer;
    /**
     * Key returned by queryAuthCode. It stays null until that response arrives and is passed as
     * the key to DesUtil.encrypt when building the SMS random field.
     */
    private String value;
    // 字体样式
    private SpannableString msp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_register);
        hideToolBar();
        initView();
        //获取加密参数
        httpGetRadm();
    }

    public void initView() {
        send_butn = (TextView) findViewById(R.id.send_butn);
        send_butn.setOnClickListener(this);
        // 密码强度显示
        textpass = (TextView) findViewById(R.id.textpass);
        butn_reigster = (Button) findViewById(R.id.butn_reigster);
        butn_reigster.setOnClickListener(this);
        image_back6 = (LinearLayout) findViewById(R.id.image_back6);
        image_back6.setOnClickListener(this);
        et_reigster_tel = (EditText) findViewById(R.id.et_reigster_tel);
        // Every later read of this field strips spaces before it is checked or sent, so formatted
        // input such as "138 0000 0000" is handled as its digits alone.
        et_reigster_tel.addTextChangedListener(new PhoneFormatWatcher(et_reigster_tel));
        registPassword = (EditText) findViewById(R.id.registPassword);
        et_reigster_code = (EditText) findViewById(R.id.et_reigster_code);
        reigster_specification = (TextView) findViewById(R.id.reigster_specification);
        reigster_specification.setOnClickListener(this);
        registpasss = (EditText) findViewById(R.id.registpasss);
        textwathcer = new PasswordTextwatcher();
        textwathcer.setView(registPassword, textpass);
        registPassword.addTextChangedListener(textwathcer);
        msp = new SpannableString("点击上面注册按钮即表示您同意本平台《用户使用协议》");
        // Characters 0 to 16 are the 17-character lead-in. Indexes 17 through 24 are the eight
        // characters of 《用户使用协议》, so the exclusive end of 25 colours only the bracketed title.
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow1)), 17, 25,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reigster_specification.setText(msp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 注册按钮
            case R.id.butn_reigster:
                // 判断手机号,密码,验证码是否合格
                if (TextUtils.isEmpty(et_reigster_tel.getText().toString())) {
                    showToast("请输入手机号码");
                } else if (!FileUtil.isMobileNO(et_reigster_tel.getText().toString().replace(" ", ""))) {
                    showToast("请输入正确手机号");
                } else if (TextUtils.isEmpty(registPassword.getText().toString().trim())) {
                    showToast("新密码不能为空");
                } else if (registPassword.getText().toString().trim().length() < 6) {
                    showToast("密码长度为6到15位");
                } else if (TextUtils.isEmpty(et_reigster_code.getText().toString())) {
                    showToast("请输入验证码");
                } else {
                    // 上传注册信息
                    httpRegister();
                }
                break;
            // 返回按钮
            case R.id.image_back6:
                tofinish();
                break;
            // 服务条款
            case R.id.reigster_specification:
                // Opens the agreement page, passing the page address and display title as extras.
                Intent intent = new Intent(this, com.welranex.financepay.activity.AgreementActivity.class);
                intent.putExtra("URL", "http://m.payapp.example/zpay/info/free/agreement.htm");
                intent.putExtra("name", "使用协议");
                startActivity(intent);
                break;
            // 获取验证码
            case R.id.send_butn:
                // 判断手机号是否合格
                if (TextUtils.isEmpty(et_reigster_tel.getText().toString())) {
                    showToast("请输入手机号");
                } else if (!FileUtil.isMobileNO(et_reigster_tel.getText().toString().replace(" ", ""))) {
                    showToast("请输入正确手机号");
                } else {
                    // 获取验证码
                    httpGetCode();
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void httpGetCode() {
        // The dialog is closed in the request's onFinish callback.
        showLoadingDialog(RegisterActivity.this, "获取验证码");
        // The stored registration id becomes part of the token string below.
        String regId = UesrPreferencesUtil.getInstance(this).get("regId");
        try {
            String phone = et_reigster_tel.getText().toString().trim();
            // 随机数
            double a = Math.random();
            // b is a double in [0, 9000) and is concatenated as its decimal text. For example, b =
            // 1234.5 gives the plain text phone + "1234.5" + "1000" before encryption with value.
            double b = a * 9000;
            String random = DesUtil.encrypt(phone.replace(" ", "") + b + "1000", value);
            // Uses the one-argument encrypt overload on "phone,regId". The result is kept only if
            // the SMS request succeeds.
            final String tokenId = DesUtil.encrypt(phone.replace(" ", "") + "," + regId);
            RequestParams params = new RequestParams();
            params.put("mobile", phone.replace(" ", ""));
            params.put("verCodeType", "register");
            params.put("random", random);
            params.put("tokenId", tokenId);
            HttpUtil.post("http://m.payapp.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    showToast("验证码发送成功");
                    // 保存令牌
                    PreferencesUtils.getInstance(RegisterActivity.this).put("tokenId", tokenId);
                    yanzheng();// 计时器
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
            e.printStackTrace();
        }
    }


    /**
     * 获取加密参数
     */
    private void httpGetRadm() {
        // Sent once from onCreate with empty parameters. On failure value is left as it was, and
        // nothing retries.
        try {
            HttpUtil.post("http://m.payapp.example/zpay/version/free/queryAuthCode.htm", new RequestParams(), new JsonHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    // Expects a top-level value string in the response body.
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(content);
                    // 获取加密参数
                    value = jsonObject.get("value").getAsString();
                }

                @Override
                public void onFailuerShowMsg(String message) {
                    super.onFailuerShowMsg(message);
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
     * 验证码时间
     */
    private void yanzheng() {
        // Counts down 30000 ms in 1000 ms ticks. Each tick shows the whole seconds left, and
        // onFinish re-enables the button.
        time = new TimeCount(30000, 1000);
        time.start();
    }


    /**
     * 注册
     */
    private void httpRegister() {
        // The loading dialog covers only this request. Its onFinish closes the dialog while
        // httpLogin continues without one.
        showLoadingDialog(RegisterActivity.this, "");
        RequestParams params = new RequestParams();
        params.put("mobile", et_reigster_tel.getText().toString().trim().replace(" ", ""));
        // The password is sent as typed, without trimming, and httpLogin sends the same text.
        params.put("password", registPassword.getText().toString());
        params.put("verCode", et_reigster_code.getText().toString().trim());
        // Registration sends an empty token. The token saved by the SMS step is not used here.
        params.put("tokenId", "");
        params.put("recommendCode", registpasss.getText().toString().trim());
        Log.d(TAG, et_reigster_tel.getText().toString().trim());
        HttpUtil.post("https://m.payapp.example/zpay/mobile/free/reg.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // A successful registration moves straight into login with the same phone and
                // password.
                httpLogin();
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
    }

    /**
     * 自动登录
     */
    private void httpLogin() {
        String regId = UesrPreferencesUtil.getInstance(this).get("regId");
        try {
            String phone = et_reigster_tel.getText().toString().trim().replace(" ", "");
            // Rebuilds the token the same way as httpGetCode, so login works even if the SMS
            // step's token was never saved.
            final String tokenId = DesUtil.encrypt(phone + "," + regId);
            RequestParams params = new RequestParams();
            params.put("mobile", et_reigster_tel.getText().toString().trim().replace(" ", ""));
            params.put("password", registPassword.getText().toString());
            params.put("tokenId", tokenId);
            HttpUtil.post("https://m.payapp.example/zpay/mobile/free/login.htm", params, new JsonHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    PreferencesUtils mPreferenceUtils = PreferencesUtils.getInstance(RegisterActivity.this);
                    UesrPreferencesUtil preferenceUtil = UesrPreferencesUtil.getInstance(RegisterActivity.this);
                    mPreferenceUtils.put("recharge", 2);
                    mPreferenceUtils.put("tokenId", tokenId);//登录令牌
                    try {
                        // Stores the phone as shown in the field, spaces included, unlike the
                        // digits-only value sent to the server.
                        preferenceUtil.put("mobile", et_reigster_tel.getText().toString());

                        JSONObject jsonObject = new JSONObject(content);
                        JSONObject value = jsonObject.getJSONObject("value");

                        //非空判断。。防止其他异常
                        if (!TextUtils.isEmpty(value.getString("role"))) {
                            SPManager.getInstance(getApplicationContext()).putString("ROLE", value.getString("role"));
                        }
                        if (!TextUtils.isEmpty(value.getString("uCode").toString())) {
                            mPreferenceUtils.put("uCode", value.getString("uCode")); // 用户编号
                            SPManager.getInstance(getApplicationContext()).putString("USER_CODE", value.getString("uCode"));
                        }
                        if (!TextUtils.isEmpty(value.getString("uHeadImage").toString())) {
                            mPreferenceUtils.put("uHeadImage", value.getString("uHeadImage")); // 用户头像路径
                            // The avatar address is stored in the user preferences under the
                            // returned mobile number, so each account keeps its own entry.
                            preferenceUtil.put(value.getString("uMobile"), "http://m.payapp.example/zpay/" + value.getString("uHeadImage"));
                        }
                        if (!TextUtils.isEmpty(value.getString("uMobile").toString())) {
                            mPreferenceUtils.put("uMobile", value.getString("uMobile"));// 手机号
                        }
                        if (!TextUtils.isEmpty(value.getString("uName").toString())) {
                            mPreferenceUtils.put("uName", value.getString("uName"));// 用户名称
                        }
                        if (!TextUtils.isEmpty(value.getString("fState").toString())) {
                            mPreferenceUtils.put("funState", value.getString("fState"));
                        }
                        if (!TextUtils.isEmpty(value.getString("isUserFinger").toString())) {
                            mPreferenceUtils.put("指纹密码", value.getString("isUserFinger"));
                        }
                        if (!TextUtils.isEmpty(value.getString("uSortCriteria").toString())) {
                            mPreferenceUtils.put("uSortCriteria", value.getString("uSortCriteria"));
                        }
                        if (!TextUtils.isEmpty(value.getString("isUseTicket").toString())) {
                            mPreferenceUtils.put("isUseTicket", value.getString("isUseTicket"));
                        }
                        if (!TextUtils.isEmpty(value.getString("uCertifyState").toString())) {
                            mPreferenceUtils.put("uCertifyState", value.getString("uCertifyState"));
                        }
                        if (!TextUtils.isEmpty(value.getString("testUserState").toString())) {
                            mPreferenceUtils.put("testUserState", value.getString("testUserState"));
                        }
                        if (!TextUtils.isEmpty(value.getString("bankCardState").toString())) {
                            mPreferenceUtils.put("bankCardState", value.getString("bankCardState"));
                        }
                        if (!TextUtils.isEmpty(value.getString("orderCarNo"))) {
                            mPreferenceUtils.put("carNo", value.getString("orderCarNo"));//车牌号
                        }
                        if (!TextUtils.isEmpty(value.getString("orderCarColor"))) {
                            mPreferenceUtils.put("carColor", value.getString("orderCarColor"));//车牌颜色
                        }
                        if (!TextUtils.isEmpty(value.getString("bluetoothAndroidValue"))) {
                            mPreferenceUtils.put("Value", value.getString("bluetoothAndroidValue"));
                        }
                        if (!TextUtils.isEmpty(value.getString("defaultPayType"))) {
                            mPreferenceUtils.put("balance", value.getString("defaultPayType"));
                        }
                        // isNull is true when a key is absent or JSON null, so these three fields
                        // are skipped in that case instead of throwing.
                        if (!value.isNull("bankCardState")) {
                            mPreferenceUtils.put("bankCardState", value.getString("bankCardState"));
                        }
                        if (!value.isNull("isExistBindCar")) {
                            mPreferenceUtils.put("isExistBindCar", value.getString("isExistBindCar"));
                        }
                        if (!value.isNull("isExistUseCar")) {
                            mPreferenceUtils.put("isExistUseCar", value.getString("isExistUseCar"));
                        }
                        // Written last, so it is skipped whenever an earlier field throws.
                        mPreferenceUtils.put("push_reg_id_success", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    // 打开主页时清空任务栈中已有的Activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // Releases the timer and watcher, then finishes, so this screen is not left
                    // under MainActivity.
                    tofinish();
                }

                @Override
                public void onFailuerShowMsg(String message) {
                    super.onFailuerShowMsg(message);
                    showToast(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release may already have run through tofinish. Its null checks keep the timer and
        // watcher steps from repeating.
        release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the countdown and restores the button. On return, a new code
        // can be requested before 30 seconds have passed.
        if (time != null) {
            time.cancel();
        }
        send_butn.setText("获取验证码");
        send_butn.setClickable(true);
    }

    @Override
    protected void release() {
        super.release();
        if (time != null) {
            time.cancel();
            time = null;
        }
        if (textwathcer != null) {
            registPassword.removeTextChangedListener(textwathcer);
            textwathcer = null;
        }
        // Swaps in an empty layout once the listeners are detached.
        setContentLayout(R.layout.activity_null);
    }

    protected void tofinish() {
        release();
        finish();
    }



    /**
     * 验证码计时器
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            send_butn.setText("获取验证码");
            send_butn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clicking is disabled on every tick, so no second code can be requested during the
            // countdown.
            send_butn.setClickable(false);
            // Integer division drops the fraction. For example, 12400 ms left displays as "12秒".
            send_butn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
