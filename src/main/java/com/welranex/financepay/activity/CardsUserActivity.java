/*
 * Recharge form holding a name, card number, amount and a bank picked from CardListActivity.
 * Tapping the bank row starts CardListActivity for a result with request code 120, and
 * onActivityResult copies the returned CardName extra into the cardname label. The bind button
 * only runs check, which toasts the first empty field in the order name, card number, amount,
 * bank.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welranex.financepay.R;

/**
 * 绑定用户名 卡号
 */
public class CardsUserActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_name, et_cardnum, et_recharge;
    private Button butn_bindcards;
    private RelativeLayout rl_cards;
    /**
     * Shows the bank name picked in CardListActivity; check treats an empty label as no bank
     * chosen.
     */
    private TextView cardname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cardsuser);
        setTitle("银行卡充值");
        showBackImage(true);
        init();
    }


    private void init() {
        butn_bindcards = (Button) findViewById(R.id.butn_bindcards);
        butn_bindcards.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_cardnum = (EditText) findViewById(R.id.et_cardnum);
        et_recharge = (EditText) findViewById(R.id.et_recharge);
        cardname = (TextView) findViewById(R.id.cardname);
        rl_cards = (RelativeLayout) findViewById(R.id.rl_cards);
        rl_cards.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.butn_bindcards:

                check();

                break;
            case R.id.rl_cards:
                Intent intent = new Intent(this, CardListActivity.class);
                // 120 must match the case in onActivityResult, which is how the returned name
                // reaches cardname.
                startActivityForResult(intent, 120);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick that was backed out of normally arrives with no data, so the label keeps its
        // earlier value; resultCode is not checked, so any non-null data for code 120 updates it.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case 120:
                cardname.setText(data.getStringExtra("CardName"));
                break;
        }
    }

    /**
     * Returns true at the first empty field after toasting it, and false when all four are filled;
     * text is not trimmed, so whitespace-only input counts as filled.
     */
    private Boolean check() {

        if (TextUtils.isEmpty(et_name.getText().toString())) {
            showToast("姓名不能为空");
            return true;
        }

        if (TextUtils.isEmpty(et_cardnum.getText().toString())) {

            showToast("卡号不能为空");
            return true;
        }

        if (TextUtils.isEmpty(et_recharge.getText().toString())) {
            showToast("金额不能为空");
            return true;

        }
        if (TextUtils.isEmpty(cardname.getText().toString())) {
            showToast("银行卡不能为空");
            return true;
        }

        return false;
    }
}
