/*
 * Builds an update prompt with a description, a message and two buttons. Each button dismisses the
 * dialog and then calls its own listener. Every "</br>" in the description becomes a newline.
 * Outside touches do not cancel the dialog and onKeyDown consumes the back key, so only the
 * buttons close it.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welranex.financepay.R;

/***
 * 升级dialog
 */
public class MandatoryUpDateDialog extends Dialog {

    public MandatoryUpDateDialog(Context context, String desc, String msg, String btnText
            , View.OnClickListener listener
            , View.OnClickListener cancel
            , String btnText2) {
        super(context, R.style.progress_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mandatory_update, null);
        //描述
        TextView descTv = (TextView) view.findViewById(R.id.desc);
        // desc must be non-null, because contains is called on it. replace changes every
        // occurrence, so "a</br>b</br>c" shows as three lines.
        if (desc.contains("</br>")) {
            desc = desc.replace("</br>", "\n");
            descTv.setText(desc);
        } else {
            descTv.setText(desc);
        }
        //主要内容
        TextView contentTv = (TextView) view.findViewById(R.id.tv_content);
        contentTv.setText(msg);
        //确定
        TextView btnTv = (TextView) view.findViewById(R.id.tv_positve);

        TextView btnTv2 = (TextView) view.findViewById(R.id.tv_cance);

        btnTv2.setText(btnText2);
        btnTv.setText(btnText);

        btnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. Both listener and cancel must
                // be non-null, since each is called on its button's tap.
                dismiss();
                listener.onClick(v);
            }
        });
        btnTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel.onClick(v);
            }
        });
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so Dialog's default cancel on back never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
