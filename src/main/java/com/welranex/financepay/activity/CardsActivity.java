/*
 * Collects cardholder name, identity number, phone and, when shown, a card number, then submits a
 * withholding application over HTTP. onCreate binds the views in init before showMessage opens a
 * prompt whose callback reveals the card-number row, changes the phone hint and retitles the form,
 * so init must run first. The bind button runs check, which returns true on the first empty field,
 * and only a false result leads to setAccount. The server reply either closes the screen, hands
 * two specific failure texts to setNull, or toasts the text.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.FileUtil;
import com.welranex.view.RemindDialog;

/**
 * 绑定银行卡
 */
public class CardsActivity extends BaseActivity implements View.OnClickListener {

    private Button butn_bindcards;
    private EditText et_phoneNnumber, et_cardUser, et_cardnum, et_userNnumber;
    /**
     * Row holding the card-number field; its visibility decides whether check demands a card
     * number.
     */
    private RelativeLayout layout_xuanze;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cards);
        setTitle("设置代扣");
        showBackImage(true);
        init();
        showMessage();


    }


    private void init() {
        butn_bindcards = (Button) findViewById(R.id.butn_bindcards);
        butn_bindcards.setOnClickListener(this);
        et_phoneNnumber = (EditText) findViewById(R.id.et_phoneNnumber);
        et_cardUser = (EditText) findViewById(R.id.et_cardUser);
        layout_xuanze = (RelativeLayout) findViewById(R.id.layout_xuanze);
        title = (TextView) findViewById(R.id.title);
        et_cardnum = (EditText) findViewById(R.id.et_cardnum);
        et_userNnumber = (EditText) findViewById(R.id.et_userNnumber);

        // Replaces any filters on the cardholder-name field with the single filter returned by
        // FileUtil.filer().
        et_cardUser.setFilters(new InputFilter[]{FileUtil.filer()});


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_bindcards:

                // check returns true when a field is missing, so the request goes out only when it
                // returns false.
                if (!check()) {
                    setAccount();
                }

                break;
            default:
                break;

        }
    }

    /**
     * 校验输入，有空项时返回true
     */

    private Boolean check() {


        if (TextUtils.isEmpty(et_cardUser.getText().toString())) {
            showToast("持卡人姓名不能为空");
            return true;
        }

        // The card number is required only after the prompt callback has made this row visible;
        // while it is hidden an empty value passes.
        if (layout_xuanze.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(et_cardnum.getText().toString())) {
                showToast("银行卡号不能为空");
                return true;
            }

        }


        if (TextUtils.isEmpty(et_userNnumber.getText().toString())) {
            showToast("身份证号不能为空");
            return true;
        }


        if (TextUtils.isEmpty(et_phoneNnumber.getText().toString())) {
            showToast("请输入手机号");
            return true;
        }

        return false;
    }


    private void showMessage() {
        // Only the listener given here changes the form; the two button labels read "no" and
        // "already have".
        RemindDialog remindDialog2 = new RemindDialog(context, "请确认是否已有民生银行借记卡", "没有", "已有", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_xuanze.setVisibility(View.VISIBLE);
                et_phoneNnumber.setHint("请输入银行预留手机号");
                title.setText("已有民生银行借记卡");
            }
        });
        remindDialog2.show();
    }

    private void setAccount() {
        try {
            RequestParams params = new RequestParams();
            params.put("uCode", getCode());
            params.put("uName", et_cardUser.getText().toString());
            params.put("tel", et_phoneNnumber.getText().toString());
            params.put("certNo", et_userNnumber.getText().toString());
            // Sent even when the card-number row is hidden, in which case the field's text is
            // normally empty.
            params.put("bindBankCard", et_cardnum.getText().toString());


            // The host comes from the bankcard.host system property, with a built-in default when
            // the property is unset; the path is fixed.
            String HTTPURL="http://" + System.getProperty("bankcard.host", "192.168.1.126") + "/zpay/mobile/free/applyWithholding.htm";

            HttpUtil.post(HTTPURL, params, new JsonHandler() {
                @Override
                public void onSuccess(String return_json) {
                    super.onSuccess(return_json);
                    showToast("正在审核中");
                    finish();
                }

                @Override
                public void onFailuerShowMsg(String address) {
                    super.onFailuerShowMsg(address);
                    // The duplicate-login and frozen-account texts go to setNull unchanged; any
                    // other failure text is only toasted.
                    if ("重复登录".equals(address)) {
                        setNull("重复登录");
                    } else if ("您的账户已被冻结".equals(address)) {
                        setNull("您的账户已被冻结");
                    } else {
                        showToast(address);
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        } catch (Exception e) {
        }

    }

    @Override
    protected void release() {
        super.release();
    }




}
