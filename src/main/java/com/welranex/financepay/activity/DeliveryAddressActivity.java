/*
 * Collects a new delivery address and posts it to the server. The name, phone, region and detail
 * fields are checked in turn when the submit button is tapped. A region picker dialog fills the
 * region field. An input filter limits the name and detail fields to letters, digits, CJK
 * ideographs and underscore. A text watcher keeps the phone number grouped as 3-4-4 digits
 * separated by spaces, and those spaces are removed again before validation and upload. On a
 * successful post the activity shows a toast and closes.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.FileUtil;
import com.welranex.view.AddressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeliveryAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled only by the picker dialog's callback, and it must be non-empty before submission;
     * tapping it opens the dialog.
     */
    private TextView et_select_address;
    private EditText et_sendee;
    private EditText et_sendee_phone;//手机号
    private TextView et_sendee_address;//详细地址
    private Button butn_sendInvoice;
    private AddressDialog addressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_deliveryaddress);
        setTitle("新增收货地址");
        showBackImage(true);
        initview();
    }

    private void initview() {
        et_select_address = (TextView) findViewById(R.id.et_select_address);
        et_select_address.setOnClickListener(this);

        et_sendee = (EditText) findViewById(R.id.et_sendee);
        // The character filter runs first and can reject a whole insertion. The length filter then
        // caps the name at 6 characters.
        et_sendee.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(6)});
        et_sendee_phone = (EditText) findViewById(R.id.et_sendee_phone);
        et_sendee_address = (TextView) findViewById(R.id.et_sendee_address);
        butn_sendInvoice = (Button) findViewById(R.id.butn_sendInvoice);
        butn_sendInvoice.setOnClickListener(this);
        // The watcher is bound to this same field, because it rewrites the field's text and cursor
        // itself.
        et_sendee_phone.addTextChangedListener(new MobileTextWatcher(et_sendee_phone));
        // The detail address uses the same character rule as the name, with a cap of 30
        // characters.
        et_sendee_address.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(30)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_sendInvoice:
                // The checks run in field order, and the first failure shows its toast and
                // returns, so each tap reports at most one problem and posts nothing.
                if (TextUtils.isEmpty(et_sendee.getText().toString())) {
                    showToast("收件人不能为空");
                    return;
                }
                if (TextUtils.isEmpty(et_sendee_phone.getText().toString())) {
                    showToast("请输入手机号");
                    return;
                } else if (!FileUtil.isMobileNO(et_sendee_phone.getText().toString().replace(" ",""))) {
                    showToast("请输入正确的手机号");
                    return;
                }
                if(TextUtils.isEmpty(et_select_address.getText().toString())){
                    showToast("地区不能为空");
                    return;
                }
                if (TextUtils.isEmpty(et_sendee_address.getText().toString())) {
                    showToast("地址不能为空");
                    return;
                }
                httpPrint();
                break;
            case R.id.et_select_address:
                // The dialog is built on the first tap and then reused, so the sure-click listener
                // is attached only once.
                if (addressDialog == null) {
                    addressDialog = new AddressDialog(this, null);
                    addresslister();
                }

                addressDialog.show();
                break;

        }
    }

    private void addresslister() {
        addressDialog.setOnSureClickListener(new AddressDialog.OnSureClickListener() {
            @Override
            public void onItemClick(String Province, String Cities, String Areas, String Street) {
                // Only the first callback argument is used. The region marker text is removed, and
                // the "市 县" form is collapsed to "市" before display.
                if (Province.contains("市辖区")) {
                    et_select_address.setText(Province.replace("市辖区", ""));
                } else if (Province.contains("市 县")) {
                    et_select_address.setText(Province.replace("市 县", "市"));
                } else {
                    et_select_address.setText(Province);
                }
            }
        });
    }


    /**
     * Builds the form from the current field values plus the stored code and token, then posts it.
     * The response handler either closes the screen or reports the failure.
     */
    private void httpPrint() {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("name", et_sendee.getText().toString());
        params.put("address", et_sendee_address.getText().toString());
        // No postal code is collected on this screen, so the key is always sent empty.
        params.put("zipCode", "");
        params.put("mobile", et_sendee_phone.getText().toString().replace(" ",""));
        // Spaces are removed from the region text, along with the phone spaces removed above.
        params.put("area",et_select_address.getText().toString().replace(" ",""));
        params.put("tokenId", gettokenId());
        HttpUtil.post("http://m.app.example/zpay/address/free/add.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                showToast("提交成功");
                finish();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // These two server messages go to setNull instead of a plain toast; any other
                // message is shown as is.
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * A single filter instance is shared by the name and detail fields.
     */
    InputFilter inputFilter = new InputFilter() {
        // The pattern matches any character other than ASCII letters, digits, underscore or
        // U+4E00–U+9FA5, so spaces and punctuation count as matches.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The matcher scans the whole source, not just the start..end range.
            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {// 没有找到
                // Returning null accepts the inserted text unchanged.
                return null;
            }
            showToast("只能输入汉字,英文，数字");
            // Returning "" drops the entire insertion. For example, pasting "ab c" inserts
            // nothing, because the space matches.
            return "";

        }
    };


    /**
     * 手机号格式监听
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
            // Rebuilds the text with spaces only at indexes 3 and 8. Typing "1381" gives "138 1":
            // the fourth character makes the length 4, so a space goes in before it.
            if (s == null || s.length() == 0) return;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Spaces anywhere else are dropped; a space already at index 3 or 8 is kept.
                if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                    if ((sb.length() == 4 || sb.length() == 9)) {
                        char c = sb.charAt(sb.length() - 1);
                        if (c != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
            }
            // Calling setText runs this method again. The second pass finds the text already
            // formatted, so this check stops the recursion.
            if (!sb.toString().equals(s.toString())) {
                // In the "1381" case start is 3 and before is 0, so the cursor moves from 4 to 5
                // and ends after "138 1". If a space is deleted (before is 1), it is re-inserted
                // and the cursor steps back to 3.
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

        @Override
        public void afterTextChanged(Editable s) {
        }
    }





    /**
     * Adds nothing to the base release.
     */
    @Override
    protected void release() {
        super.release();
    }
}
