package com.welranex.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 密码强度显示：按密码中数字、字母、其他字符的种类数显示弱/中/强，不足6位为弱，空时不显示
 */
public class PasswordTextwatcher implements TextWatcher {

    private TextView textView;

    public PasswordTextwatcher() {
    }

    public void setView(EditText editText, TextView textView) {
        this.textView = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textView == null) {
            return;
        }
        String password = s.toString();
        if (password.length() == 0) {
            textView.setText("");
            return;
        }
        boolean digit = false, letter = false, other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        if (password.length() < 6 || kinds == 1) {
            textView.setText("密码强度：弱");
        } else if (kinds == 2) {
            textView.setText("密码强度：中");
        } else {
            textView.setText("密码强度：强");
        }
    }
}
