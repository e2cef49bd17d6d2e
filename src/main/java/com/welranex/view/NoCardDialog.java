/*
 * Shows a fixed no-card message in the progress_dialog style; outside taps are turned off, so
 * tapping the message area is how the user closes it.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welranex.financepay.R;

public class NoCardDialog extends Dialog {
    
    public NoCardDialog(Context context) {
        super(context, R.style.progress_dialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_nocard, null);
        LinearLayout ll_nocard_message = (LinearLayout) view.findViewById(R.id.ll_nocard_message);

        // The message row only dismisses the dialog; no callback reaches the caller.
        ll_nocard_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }
}
