/*
 * Collects a verification code. The send button and the confirm text forward their clicks to two
 * caller listeners, while the cancel text only dismisses. The button and edit field are public so
 * the caller can read the entered code and change the button.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.financepay.R;

/**
 * 发送验证码对话框
 */
public class SendCodeDialog extends Dialog {
    public Button sendcode;
    public EditText _code;
    private Context mContext;

    /**
     * 显示验证码对话框
     *
     * @param context 上下文
     */
    public SendCodeDialog(Context context, final View.OnClickListener listener, final View.OnClickListener sendCode) {
        super(context, R.style.progress_dialog);
        mContext = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_sendcode, null);
        sendcode = (Button) view.findViewById(R.id.btn_highspeed_code);
        _code = (EditText) view.findViewById(R.id.edit_highspeed_code);
        TextView tv_positve = (TextView) view.findViewById(R.id.tv_positve);
        TextView tv_positvecal = (TextView) view.findViewById(R.id.tv_positvecal);

        tv_positve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Confirm does not dismiss, so the dialog stays open until the caller closes it.
                listener.onClick(v);
            }
        });

        sendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Sending is left entirely to the caller's listener.
                sendCode.onClick(v);
            }
        });
        tv_positvecal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        _code.setText("");
    }
}
