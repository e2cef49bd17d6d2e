/*
 * Collects the details for binding a credit card, checks them locally and posts them to a
 * card-binding endpoint, returning RESULT_OK to the caller on success. The phone field drives an
 * SMS code request; its success starts a sixty-second countdown on the code button, carried by
 * delayed Handler messages that onDestroy stops. Two TextWatchers regroup the phone and card
 * numbers with spaces as the user types. Leaving the card field starts a bank lookup that fills
 * the bank row, and any later card edit hides that row again. Spaces are stripped from both
 * numbers before they are checked or sent.
 */
package com.sybetro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.FileUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定信用卡
 */
public class BindCreditActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_validDate;
    private EditText et_cvn2;
    private EditText et_validCode;
    private Button btn_validCode;
    private Button btn_bindCredit;
    private TextView tv_licence;
    private CountDownHandler handler;
    private RelativeLayout rl_credit_bank;
    private TextView et_creditbank;
    private LinearLayout image_tip;
    /**
     * Used on the name field. It rejects the whole inserted chunk when any character in it falls
     * outside the allowed set. Returning "" drops the insertion, and returning null keeps the
     * source unchanged.
     */
    InputFilter inputFilter = new InputFilter() {
        // The negated class matches anything that is not an ASCII letter, a digit, an underscore
        // or a character in the basic CJK range, so a single find() is enough to detect a
        // disallowed character.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                showToast("只能输入汉字,英文，数字");
                return "";
            }
            return null;
        }
    };
    private EditText et_name;
    private EditText et_id;
    private EditText et_phone;
    private EditText et_creditNo;

    /**
     * Wraps showLoading with a fixed title. It is used by the SMS request, while the bind and bank
     * requests use the base class's dialog helpers instead.
     */
    private void showLoading() {
        showLoading("正在请求");
    }


    private ProgressDialog loadingDialog;

    /**
     * Reuses an open dialog by only changing its title, so repeated calls never stack a second
     * dialog.
     */
    private void showLoading(String title) {
        if (loadingDialog != null) {
            loadingDialog.setTitle(DialogUtils.getTitle(title));
        } else {
            loadingDialog = DialogUtils.showProgressDialog(this, title);
        }
    }

    /**
     * Clearing the field after dismissing lets the next showLoading create a fresh dialog rather
     * than retitle a dismissed one.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bind_credit);
        setTitle("绑定信用卡");
        showBackImage(true);
        // initView must run before initListener and initData, because both of them use the view
        // fields it assigns.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_creditNo = (EditText) findViewById(R.id.et_creditNo);
        et_id = (EditText) findViewById(R.id.et_id);
        et_validDate = (EditText) findViewById(R.id.et_validDate);
        et_cvn2 = (EditText) findViewById(R.id.et_cvn2);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_validCode = (EditText) findViewById(R.id.et_validCode);
        btn_validCode = (Button) findViewById(R.id.btn_validCode);
        btn_bindCredit = (Button) findViewById(R.id.btn_bindCredit);
        tv_licence = (TextView) findViewById(R.id.tv_licence);
        image_tip = (LinearLayout) findViewById(R.id.image_tip);
        et_creditbank = (TextView) findViewById(R.id.et_creditbank);
        rl_credit_bank = (RelativeLayout) findViewById(R.id.rl_credit_bank);
        // Caps the name at 6 characters on top of the character-set filter; both filters apply to
        // every edit.
        et_name.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(6)});
        et_phone.addTextChangedListener(new MobileTextWatcher(et_phone));
        et_creditNo.addTextChangedListener(new CreditNoTextWatcher(et_creditNo));
    }

    private void initListener() {

        btn_validCode.setOnClickListener(this);
        btn_bindCredit.setOnClickListener(this);
        rl_credit_bank.setOnClickListener(this);
        // Looks the same view up again, so the field set in initView is overwritten with the same
        // view.
        image_tip = (LinearLayout) findViewById(R.id.image_tip);
        image_tip.setVisibility(View.VISIBLE);
        image_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BindCreditActivity.this, CreditHelpActivity.class));
            }
        });
        // query the issuing bank once the card number field loses focus
        et_creditNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The length here still includes the grouping spaces. For example, 15 digits
                    // format as "1234 5678 9012 345", which is 18 characters, so the lookup starts
                    // from 15 digits upward.
                    if (et_creditNo.getText().length() >= 18) {
                        httpQueryBank(et_creditNo.getText().toString().replace(" ", ""));
                    }
                }
            }
        });
        // This replaces the listener set to this activity above, so taps on the bank row open the
        // help screen instead of reaching onClick.
        rl_credit_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BindCreditActivity.this, CreditHelpActivity.class));
            }
        });
    }

    private void initData() {
        tv_licence.setHighlightColor(Color.parseColor("#0000ff"));
        SpannableString spanableInfo = new SpannableString("点击绑定信用卡即表示您已阅读并接受" + "\n"
                + "《支付授权书》条款");
        // Offsets 18 to 25 cover the bracketed title. The 17-character prefix plus the newline
        // occupy indices 0 to 17, and the bracketed title is 7 characters long.
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(BindCreditActivity.this, R.color.colorPrimary));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(BindCreditActivity.this, LicenceActivity.class));
            }
        }, 18, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_licence.setText(spanableInfo);
        tv_licence.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks the phone with spaces removed, shows a toast and stops at the first failing check,
     * and only then sends the SMS request.
     */
    private void tryToGetValidCode() {

        String phone = et_phone.getText().toString().replace(" ", "");

        if (TextUtils.isEmpty(phone)) {
            onInvalidInput("预留手机号不能为空");
            return;
        }

        if (!FileUtil.isMobileNO(phone)) {
            onInvalidInput("请输入正确的手机号");
            return;
        }
        getValidCode(phone);
    }

    private void getValidCode(String mobile) {
        showLoading();
        final ValidCodeRequest validCodeRequest = new ValidCodeRequest();
        validCodeRequest.setVerCodeType("bindbankcard");
        validCodeRequest.setMobile(mobile);
        // On success the server's message is shown and the countdown starts. On failure only the
        // message is shown, so the button stays enabled for a retry.
        new HttpRunner<>(validCodeRequest, ValidCodeResponse.class).doPost("mobile/free/sendSms.htm", new HttpCallback<ValidCodeResponse>() {
            @Override
            public void onSuccess(ValidCodeResponse response) {
                dismissLoading();
                onInvalidInput(response.getMessage());
                startCountDown();
            }

            @Override
            public void onFailed(String message) {
                dismissLoading();
                onInvalidInput(message);
            }
        });
    }

    /**
     * Runs the checks in field order and stops at the first failure with a toast, so only one
     * problem is reported per tap.
     */
    private void tryToBind() {
        KeyboardUtils.hideKeyboard(this);

        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            onInvalidInput("姓名不能为空");
            return;
        }
        String creditNo = et_creditNo.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(creditNo)) {
            onInvalidInput("信用卡卡号不能为空");
            return;
        }
        // The card number's length is checked after its spaces are removed, so 16 digits is the
        // minimum accepted.
        if (creditNo.length() < 16) {
            onInvalidInput("请输入正确长度的卡号");
            return;
        }
        // The bank name is sent as shown and is not checked, so it may be empty or hold the
        // unsupported-card text.
        String bankname = et_creditbank.getText().toString();
        String validDate = et_validDate.getText().toString();
        if (TextUtils.isEmpty(validDate)) {
            onInvalidInput("信用卡有效期不能为空");
            return;
        }
        // Only the length is checked here, so any four characters pass.
        if (validDate.length() != 4) {
            onInvalidInput("信用卡有效期长度必须为4位");
            return;
        }
        String cvn2 = et_cvn2.getText().toString();
        if (TextUtils.isEmpty(cvn2)) {
            onInvalidInput("信用卡背面后三位数字不能为空");
            return;
        }

        if (cvn2.length() != 3) {
            onInvalidInput("信用卡背面后三位数字不正确");
            return;
        }

        String idNo = et_id.getText().toString();
        if (TextUtils.isEmpty(idNo)) {
            onInvalidInput("身份证号不能为空");
            return;
        }
        if (!FileUtil.IsIDcard(idNo)) {
            onInvalidInput("请输入正确身份证");
            return;
        }

        String phone = et_phone.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            onInvalidInput("预留手机号不能为空");
            return;
        }

        if (phone.length() != 11) {
            onInvalidInput("预留手机号长度必须为11位");
            return;
        }

        String validCode = et_validCode.getText().toString();
        if (TextUtils.isEmpty(validCode)) {
            onInvalidInput("验证码不能为空");
            return;
        }

        // The argument order differs from the field order above and must match httpAuthen's
        // parameter list.
        httpAuthen(idNo, name, phone, cvn2, validDate, creditNo, validCode, bankname);
    }


    /**
     * Posts all fields plus the value returned by getCode() as uCode. On success it shows a toast,
     * sets RESULT_OK and finishes the activity.
     */
    private void httpAuthen(String certificateId, String customerNm, String phoneNo, String cvn2, String expired, String cardNo, String vCode, String bankname) {
        showLoadingDialog(this, "");
        RequestParams requestParams = new RequestParams();
        requestParams.put("certificateId", certificateId);
        requestParams.put("customerNm", customerNm);
        requestParams.put("phoneNo", phoneNo);
        requestParams.put("cvn2", cvn2);
        requestParams.put("expired", expired);
        requestParams.put("cardNo", cardNo);
        requestParams.put("uCode", getCode());
        requestParams.put("vCode", vCode);
        requestParams.put("bankName", bankname);

        HttpUtil.post("https://api.example/zpay/unionpay/free/realAuthBackBindId.htm", requestParams, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                finalizeLoadingDialog();
                showToast("添加成功");
                BindCreditActivity.this.setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                finalizeLoadingDialog();
                // Two specific server messages go to setNull instead of a toast; every other
                // message is shown as a toast.
                if ("重复登录".equals(message)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(message)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(message);

                }
            }

            @Override
            public void onFailure(String message) {
                // This path shows only the message and does not dismiss the dialog here, which
                // leaves onFinish to close it.
                super.onFailure(message);
                showToast(message);
            }
        });

    }

    private void onInvalidInput(String message) {
        showToast(message);
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view that still uses this listener close the screen.
        if (v.getId() == R.id.btn_validCode) {
            tryToGetValidCode();
        } else if (v.getId() == R.id.btn_bindCredit) {
            tryToBind();
        } else {
            finish();
        }
    }

    /**
     * Each message carries the seconds left and reschedules itself one second later. For example,
     * 60 arrives with no delay, disables the button and sends 59; 59 down to 1 update the text; 0
     * re-enables the button and ends the chain.
     */
    private void handleMessage(Message message) {
        if (message.what == 0) {
            int countDown = (int) message.obj;
            // Only the first tick (60) disables the button, so the ticks in between only need to
            // change the text.
            if (countDown >= 60) {
                setGetValidCodeEnable(false);
                btn_validCode.setText(String.format(Locale.CHINA, "%d秒后可重新获取", countDown));
                countDown--;
                sendCountDownMessage(countDown, 1000);
            } else if (countDown <= 0) {
                setGetValidCodeEnable(true);
                btn_validCode.setText("获取验证码");
            } else {
                btn_validCode.setText(String.format(Locale.CHINA, "%d秒后可重新获取", countDown));
                countDown--;
                sendCountDownMessage(countDown, 1000);
            }
        }
    }

    private void startCountDown() {
        // Stopping first ensures that only one countdown chain runs if a new code is requested
        // while one is active.
        stopCountDown();
        handler = new CountDownHandler(new WeakReference<>(this));
        sendCountDownMessage(60, 0);
    }

    private void stopCountDown() {
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }

    private void sendCountDownMessage(int countDown, long delay) {
        // When stopCountDown has cleared the handler, sending is skipped, which is what ends a
        // pending chain.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = countDown;
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * The enabled and disabled states differ only by these two text colours.
     */
    private void setGetValidCodeEnable(boolean enable) {
        btn_validCode.setEnabled(enable);
        if (enable) {
            btn_validCode.setTextColor(Color.parseColor("#5FA0FF"));
        } else {
            btn_validCode.setTextColor(Color.parseColor("#979797"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so that no delayed message runs against the destroyed activity.
        stopCountDown();
    }

    /**
     * Static, and holding the activity only weakly, so queued delayed messages do not keep the
     * activity reachable. Ticks are dropped once it has been collected.
     */
    private static class CountDownHandler extends Handler {

        private WeakReference<BindCreditActivity> reference;

        CountDownHandler(WeakReference<BindCreditActivity> reference) {
            this.reference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            BindCreditActivity activity = reference.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }


    /**
     * Groups the card number in blocks of four digits separated by spaces.
     */
    class CreditNoTextWatcher implements TextWatcher {

        private EditText editText;

        public CreditNoTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the field needs no reformatting, and the sb.charAt(start) call below needs
            // a non-empty builder.
            if (s == null || s.length() == 0)
                return;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Indices 4, 9, 14 and 19 are the separator slots, so a space there is kept while
                // stray spaces elsewhere are dropped.
                if (i == 4 || i == 9 || i == 14 || i == 19 || s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                    // When a digit lands on a separator slot, a space is inserted before it. For
                    // example, "12345" becomes "1234 5".
                    if (sb.length() == 5 || sb.length() == 10 || sb.length() == 15 || sb.length() == 20) {
                        if (sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
            }
            // setText re-enters this method, but the second pass produces identical text and stops
            // here, which prevents endless recursion.
            if (!sb.toString().equals(s.toString())) {
                // Places the caret after the edited character. If the rebuilt text has a space at
                // the edit position, the caret skips forward past it on insertion or moves back on
                // deletion. For example, typing "5" into "1234" gives start 4 and before 0, so the
                // caret lands at 6, after "1234 5".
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
                // A multi-character change such as a paste sends the caret to the end, because the
                // single-character index math does not apply.
                editText.setSelection(count > 1 ? sb.length() : index);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any card edit invalidates the previous lookup, so the bank row is hidden until the
            // field loses focus again.
            rl_credit_bank.setVisibility(View.GONE);
            et_creditbank.setText("");

        }
    }

    /**
     * Formats the phone number as 3-4-4 digits separated by spaces.
     */
    class MobileTextWatcher implements TextWatcher {

        private EditText editText;

        public MobileTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null || s.length() == 0)
                return;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // This is the same scheme as the card watcher, with separator slots at 3 and 8,
                // which gives a 3-4-4 grouping. For example, "1381" becomes "138 1".
                if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                    if (sb.length() == 4 || sb.length() == 9) {
                        if (sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
            }
            // As in the card watcher, the second pass triggered by setText matches the text and
            // stops the recursion.
            if (!sb.toString().equals(s.toString())) {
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
                editText.setSelection(count > 1 ? sb.length() : index);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * The request expects the card number without spaces. The bank row is shown on success
     * whatever the result.
     */
    private void httpQueryBank(String cardNo) {
        showLoadingDialog(this, "");
        RequestParams requestParams = new RequestParams();
        requestParams.put("card", cardNo);
        HttpUtil.post("https://api.example/zpay/unionpay/free/getBankInfoByCard.htm", requestParams, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Reads the bank name from the response's "message" field.
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                String bankName = jsonObject.get("message").getAsString();
                rl_credit_bank.setVisibility(View.VISIBLE);
                // This specific value marks a card type that is not accepted, so a notice is shown
                // in place of a bank name.
                if ("储蓄卡".equals(bankName)) {
                    et_creditbank.setText("暂不支持该卡");
                    return;
                }
                et_creditbank.setText(bankName);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                finalizeLoadingDialog();
                if ("重复登录".equals(message)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(message)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(message);

                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                showToast(message);
            }
        });

    }


}
