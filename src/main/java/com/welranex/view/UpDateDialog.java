/*
 * Shows a prompt built from dialog_update with a description, a content text and a positive button
 * labelled by the caller. The positive button dismisses the dialog and then forwards the click to
 * the caller's listener. The cancel view only dismisses.
 */
package com.welranex.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welranex.financepay.R;

public class UpDateDialog extends Dialog {

    public UpDateDialog(Activity context, String desc, String content, String positive, View.OnClickListener listener) {
        super(context, R.style.progress_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_update, null);
        TextView tv_desc = view.findViewById(R.id.desc);
        tv_desc.setText(desc);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView tv_positve = view.findViewById(R.id.tv_positve);
        tv_positve.setText(positive);
        tv_positve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The listener is called without a null check, so callers must pass a non-null
                // one.
                listener.onClick(view);
            }
        });
        TextView tv_cancup = view.findViewById(R.id.tv_cancup);
        tv_cancup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(view);
        // Outside touches are ignored, so only the two buttons or the back key close the prompt.
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }
}
