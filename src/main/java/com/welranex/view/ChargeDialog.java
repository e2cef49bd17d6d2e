/*
 * Collects a top-up amount and a payment channel in a modal dialog. Two radio buttons choose
 * between a fixed mode, which sends the value shown from yugu, and a custom mode, whose input is
 * prefilled with jianyi; custom mode starts selected. Tapping either channel button validates the
 * current mode. On success it passes the amount text and a channel code to the caller and closes
 * the dialog; on failure a toast explains why and the dialog stays open.
 */
package com.welranex.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welranex.financepay.R;

public class ChargeDialog extends Dialog implements View.OnClickListener {
    private EditText et_charge;
    private RadioButton rb_alipay;
    private RadioButton rb_weixin;
    private ImageView cartype_image;
    private RadioButton charge_account;
    private RadioButton _charge_account;
    private TextView tv_account_;
    private TextView tv_yuguchongzhi;
    private TextView tv_account;
    private TextView tv_ssjissjins;
    private RelativeLayout rl_yugujine;
    private RelativeLayout rl_jianyijine;
    /**
     * Receives the amount string and channel code; it is invoked without a null check, so a
     * listener must be supplied.
     */
    private OnClickSelectItem selectItem = null;

    /**
     * Shown read-only in tv_yuguchongzhi. It is also the lower bound a custom amount must reach.
     */
    private int yugu = 0;
    /**
     * Seeds the input field, and is written back there whenever fixed mode is chosen.
     */
    private int jianyi = 0;

    public ChargeDialog(Context context, OnClickSelectItem selectItem, int account, int yugu, int jianyi) {
        super(context, R.style.mystyle);
        this.selectItem = selectItem;
        this.yugu = yugu;
        this.jianyi = jianyi;
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_charge, null);
        et_charge = layout.findViewById(R.id.et_charge);
        // Prefills the custom amount, so the field is non-empty unless the user clears it.
        et_charge.setText("" + jianyi);
        rb_alipay = layout.findViewById(R.id.rb_alipay);
        rb_alipay.setOnClickListener(this);
        rb_weixin = layout.findViewById(R.id.rb_weixin);
        rb_weixin.setOnClickListener(this);
        cartype_image = layout.findViewById(R.id.cartype_image);
        cartype_image.setOnClickListener(this);
        rl_yugujine = layout.findViewById(R.id.rl_yugujine);
        rl_yugujine.setOnClickListener(this);
        rl_jianyijine = layout.findViewById(R.id.rl_jianyijine);
        rl_jianyijine.setOnClickListener(this);
        charge_account = layout.findViewById(R.id.charge_account);
        _charge_account = layout.findViewById(R.id._charge_account);
        // Custom mode starts selected, so a channel tap made before any mode change validates the
        // input field.
        _charge_account.setChecked(true);
        _charge_account.setOnClickListener(this);
        charge_account.setOnClickListener(this);
        tv_account_ = layout.findViewById(R.id.tv_account_);
        tv_account_.setText("" + account);
        tv_yuguchongzhi = layout.findViewById(R.id.tv_yuguchongzhi);
        tv_yuguchongzhi.setText("" + yugu);
        tv_account = layout.findViewById(R.id.tv_account);
        tv_ssjissjins = layout.findViewById(R.id.tv_ssjissjins);
        // Fixed mode hides the cursor; touching the field shows it again without changing the
        // selected mode. Returning false lets the field handle the touch as usual, including
        // taking focus.
        et_charge.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    et_charge.setCursorVisible(true);// 再次点击显示光标
                }
                return false;
            }
        });
        // Outside taps do not close the dialog; only the close image or a successful channel tap
        // does.
        setCanceledOnTouchOutside(false);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cartype_image:
                this.dismiss();
                break;
            case R.id.rb_alipay:
                rb_weixin.setChecked(false);
                rb_alipay.setChecked(true);
                // In fixed mode the displayed yugu text is passed on without validation, and the
                // dialog closes.
                if (charge_account.isChecked()) {
                    selectItem.getCarType(tv_yuguchongzhi.getText().toString(), "ALIPAY");
                    this.dismiss();
                }
                if (_charge_account.isChecked()) {
                    if (TextUtils.isEmpty(et_charge.getText())) {
                        Toast.makeText(getContext(), "请先输入金额", Toast.LENGTH_SHORT).show();
                        // The break leaves the switch early, so the dialog stays open with this
                        // channel now checked.
                        break;
                    }
                    int amount;
                    try {
                        // Parses as a double and truncates, so "99.9" becomes 99. With yugu at 100
                        // that value is rejected, while "100.5" passes and the caller receives the
                        // untruncated text "100.5".
                        amount = Double.valueOf(et_charge.getText().toString()).intValue();
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "请先输入金额", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (amount >= yugu) {
                        selectItem.getCarType(et_charge.getText().toString(), "ALIPAY");
                        this.dismiss();
                    } else {
                        Toast.makeText(getContext(), "充值金额不能小于预估金额", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Mirrors the branch above, passing the other channel code.
            case R.id.rb_weixin:
                rb_alipay.setChecked(false);
                rb_weixin.setChecked(true);
                if (charge_account.isChecked()) {
                    selectItem.getCarType(tv_yuguchongzhi.getText().toString(), "WEIXIN");
                    this.dismiss();
                }
                if (_charge_account.isChecked()) {
                    if (TextUtils.isEmpty(et_charge.getText())) {
                        Toast.makeText(getContext(), "请先输入金额", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    int amount;
                    try {
                        amount = Double.valueOf(et_charge.getText().toString()).intValue();
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "请先输入金额", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (amount >= yugu) {
                        selectItem.getCarType(et_charge.getText().toString(), "WEIXIN");
                        this.dismiss();
                    } else {
                        Toast.makeText(getContext(), "充值金额不能小于预估金额", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.charge_account:
            case R.id.rl_yugujine:
                // Choosing fixed mode resets the field to jianyi, discarding any typed value.
                charge_account.setChecked(true);
                _charge_account.setChecked(false);
                et_charge.setCursorVisible(false);
                et_charge.setText("" + jianyi);
                break;
            case R.id._charge_account:
            case R.id.rl_jianyijine:
                // Custom mode keeps whatever text the field holds and shows the cursor for
                // editing.
                et_charge.setCursorVisible(true);
                charge_account.setChecked(false);
                _charge_account.setChecked(true);
                break;
            default:
                break;
        }
    }

    public interface OnClickSelectItem {
        void getCarType(String carLabel, String carValue);
    }

}
