/*
 * Complaint form for an order: the user checks at most one of three reason boxes, or opens a
 * free-text area, and submits. The click handler keeps the boxes mutually exclusive and, with the
 * TextWatcher, enables the submit button only while a reason is checked or text is present.
 * Submitting builds one message from the reason label and trimmed text and passes it to
 * httpFeedback, which posts a FeedbackParam through HttpHelper. UploadListener then handles the
 * reply, resets the form on success and re-enables the button.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.FeedbackParam;
import com.welranex.http.HttpCallback;
import com.welranex.http.HttpHelper;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.MessageDialog;

public class ComplainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rebuilt on every submit in httpFeedback, so it only holds the last request.
     */
    private FeedbackParam uploadParam;
    private Button btn_feedback;
    private EditText et_content;
    private String TAG = "ComplainActivity";
    private CheckBox radio_why, radio_pay_error, radio_repeat;
    /**
     * Created on the first successful submit and reused after that.
     */
    private MessageDialog messageDialog;
    private RelativeLayout rl_repeat_pay, rl_pay_error, rl_why;
    private TextView out;
    private RelativeLayout rl_edit;

    /**
     * 意见TextWatcher
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        private TextView view;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Looked up on every change; shows the untrimmed length, so "hello " shows 6/200. The
            // 200 is only displayed, not enforced here.
            view = (TextView) findViewById(R.id.textnumber);
            int number = s.length();

            if (number > 0) {
                btn_feedback.setEnabled(true);
            }

            // Empty text disables submit only when no reason is checked, so clearing the text
            // after picking a reason keeps the button enabled.
            if (number == 0) {

                if (!radio_pay_error.isChecked() && !radio_repeat.isChecked() && !radio_why.isChecked()) {
                    btn_feedback.setEnabled(false);
                }
            }
            view.setText(number + "/200");

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_complain);
        setTitle("订单问题投诉");
        showBackImage(true);
        initView();
        initData();
    }

    private void initView() {
        et_content = (EditText) findViewById(R.id.et_feedcontent);
        btn_feedback = (Button) findViewById(R.id.btn_feedback);

        rl_why = (RelativeLayout) findViewById(R.id.rl_why);
        rl_pay_error = (RelativeLayout) findViewById(R.id.rl_pay_error);
        rl_repeat_pay = (RelativeLayout) findViewById(R.id.rl_repeat_pay);

        radio_repeat = (CheckBox) findViewById(R.id.radio_repeat);
        radio_pay_error = (CheckBox) findViewById(R.id.radio_pay_error);
        radio_why = (CheckBox) findViewById(R.id.radio_why);

        out = (TextView) findViewById(R.id.out);
        rl_edit = (RelativeLayout) findViewById(R.id.rl_edit);

        out.setOnClickListener(this);
        radio_why.setOnClickListener(this);
        radio_pay_error.setOnClickListener(this);
        radio_repeat.setOnClickListener(this);

        rl_why.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        rl_pay_error.setOnClickListener(this);
        rl_repeat_pay.setOnClickListener(this);
        et_content.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_feedback:
                String trim_text = et_content.getText().toString().trim();

                // Empty text sends the checked reason label alone; with text, label and text are
                // joined by a colon, so label X and text "abc" send "X:abc". Text with no box
                // checked is sent as typed.
                if (TextUtils.isEmpty(trim_text)) {

                    if (radio_pay_error.isChecked()) {
                        httpFeedback("扣费金额不对");
                        btn_feedback.setEnabled(true);

                    } else if (radio_why.isChecked()) {
                        httpFeedback("未通行，被扣费");
                        btn_feedback.setEnabled(true);

                    } else if (radio_repeat.isChecked()) {
                        httpFeedback("重复扣费");
                        btn_feedback.setEnabled(true);
                    } else {
                        showToast("意见不能为空");
                        btn_feedback.setEnabled(false);
                    }

                } else {

                    if (radio_pay_error.isChecked()) {
                        httpFeedback("扣费金额不对:" + trim_text);

                    } else if (radio_why.isChecked()) {
                        httpFeedback("未通行，被扣费:" + trim_text);

                    } else if (radio_repeat.isChecked()) {
                        httpFeedback("重复扣费:" + trim_text);
                    } else {
                        httpFeedback(trim_text);
                    }

                }
                break;
            case R.id.out:
                // Toggles the free-text area; opening it clears all three reasons and disables
                // submit until text is typed.
                if (rl_edit.getVisibility() == View.VISIBLE) {
                    rl_edit.setVisibility(View.GONE);
                } else {
                    rl_edit.setVisibility(View.VISIBLE);
                    btn_feedback.setEnabled(false);
                    radio_why.setChecked(false);
                    radio_pay_error.setChecked(false);
                    radio_repeat.setChecked(false);
                }
                break;

            // A box and its row share one branch: a checked reason is unchecked, with submit
            // disabled if no text remains; an unchecked reason is checked, the text area is hidden
            // and its text cleared. The other two boxes are cleared either way.
            case R.id.radio_pay_error:
            case R.id.rl_pay_error:
                if (radio_pay_error.isChecked()) {
                    radio_pay_error.setChecked(false);
                    String trim_text2 = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(trim_text2)) {
                        btn_feedback.setEnabled(false);

                    }

                } else {
                    // Set before the text is cleared so the TextWatcher, seeing a checked reason,
                    // leaves submit enabled.
                    radio_pay_error.setChecked(true);
                    btn_feedback.setEnabled(true);
                    rl_edit.setVisibility(View.GONE);
                    et_content.setText("");

                }
                radio_why.setChecked(false);
                radio_repeat.setChecked(false);

                break;
            case R.id.radio_repeat:
            case R.id.rl_repeat_pay:
                if (radio_repeat.isChecked()) {
                    radio_repeat.setChecked(false);
                    String trim_text2 = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(trim_text2)) {
                        btn_feedback.setEnabled(false);

                    }
                } else {
                    radio_repeat.setChecked(true);
                    btn_feedback.setEnabled(true);
                    rl_edit.setVisibility(View.GONE);
                    et_content.setText("");

                }
                radio_why.setChecked(false);
                radio_pay_error.setChecked(false);
                break;
            case R.id.radio_why:
            case R.id.rl_why:
                if (radio_why.isChecked()) {
                    radio_why.setChecked(false);

                    String trim_text2 = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(trim_text2)) {
                        btn_feedback.setEnabled(false);

                    }
                } else {
                    radio_why.setChecked(true);
                    btn_feedback.setEnabled(true);
                    rl_edit.setVisibility(View.GONE);
                    et_content.setText("");

                }
                radio_repeat.setChecked(false);
                radio_pay_error.setChecked(false);
                break;


            default:
                finish();
                break;

        }

    }

    /**
     * 投诉问题提交
     */
    private void httpFeedback(String messagee) {
        // Disables submit while the request is in flight; each UploadListener path turns it back
        // on and dismisses the loading dialog.
        showLoadingDialog(this, "");
        btn_feedback.setEnabled(false);
        // The stored uMobile value is sent as the complaint's author.
        String s1 = PreferencesUtils.getInstance(this).get("uMobile");
        uploadParam = new FeedbackParam();
        uploadParam.setIdeaTime("");
        uploadParam.setIdea(messagee);
        uploadParam.setIdeaUser(s1);
        uploadParam.setTokenId(gettokenId());
        uploadParam.setImgParams(null);
        uploadParam.setIdeaType("0");
        // The order code comes from the launching intent's code extra and is null if that extra is
        // absent.
        uploadParam.setConCode(getIntent().getStringExtra("code"));
        String Url = "https://m.payservice.example/zpay/userIdea/free/adduserIdae.htm";
        HttpHelper.getInstance().feedback(Url, uploadParam, new UploadListener());

    }

    /**
     * 意见反馈结果
     */
    class UploadListener extends HttpCallback {

        @Override
        public void onSuccess(String response) {

            Log.i("response", response + "");
            // Expects a JSON object with string code and message fields; a code of "error" is the
            // only failure this branch reads.
            JsonObject parse = new JsonParser().parse(response).getAsJsonObject();
            String codee = parse.get("code").getAsString();
            String messagee = parse.get("message").getAsString();

            if ("error".equals(codee)) {

                // Only the duplicate-login and frozen-account messages are acted on; any other
                // error message shows nothing to the user.
                if ("重复登录".equals(messagee)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(messagee)) {
                    setNull("您的账户已被冻结");
                }
            } else {
                // Success clears the reasons and text and shows the confirmation dialog, whose
                // button opens MainActivity.
                radio_why.setChecked(false);
                radio_repeat.setChecked(false);
                radio_pay_error.setChecked(false);
                showMessage("确定", "您的投诉将会在1-3个工作日内为您处理，感谢您对我们工作的支持！");
                et_content.setText("");
                btn_feedback.setEnabled(false);
            }
            // Runs after both branches, so submit ends enabled even though the success branch just
            // disabled it.
            finalizeLoadingDialog();
            btn_feedback.setEnabled(true);

        }

        @Override
        public void onFailuerShowMsg(String response) {
            super.onFailuerShowMsg(response);
            showToast("上传失败");
            btn_feedback.setEnabled(true);
            finalizeLoadingDialog();
        }

        @Override
        public void onFailed() {
            showToast("上传失败，请检查网络且不能使用特殊字符");
            finalizeLoadingDialog();
            btn_feedback.setEnabled(true);

        }
    }

    /*
     * 弹出窗提示
     */
    private void showMessage(String mesger, String messagee) {

        // Message and button text are fixed when the dialog is first built; later calls show that
        // first dialog whatever the arguments.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this, messagee,
                    mesger, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ComplainActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
        }
        messageDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //释放关闭进行中的activity
    @Override
    protected void release() {
        super.release();
        // After the base release, also calls realease on the PreferencesUtils instance.
        PreferencesUtils.getInstance(this).realease();

    }

    private void initData() {

    }


}
