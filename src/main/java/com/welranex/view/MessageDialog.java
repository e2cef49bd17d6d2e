/*
 * Shows a message dialog whose title row is hidden when the title is empty. Tapping the message
 * text dismisses it, and the first constructor also passes that tap on to the caller's listener.
 * Both constructors build the same view and differ only in the click handler. Outside touches are
 * ignored, and the empty onBackPressed keeps the back key from closing it.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.financepay.R;

public class MessageDialog extends Dialog{

    /**
     * listener must be non-null, because every tap on the message calls it after dismissing the
     * dialog.
     */
    public MessageDialog(Context context,String title, String message,View.OnClickListener listener) {
        super(context, R.style.progress_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_message_message);
        tv_msg.setText(message);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title_message);
        LinearLayout ll_title = (LinearLayout) view.findViewById(R.id.ll_title_message);
        // TextUtils.isEmpty treats null and "" the same, so either value hides the whole title row
        // rather than showing a blank title.
        if (TextUtils.isEmpty(title)){
            ll_title.setVisibility(View.GONE);
        }else {
            ll_title.setVisibility(View.VISIBLE);

            tv_title.setText(title);

        }

        tv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });


        setContentView(view);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }


    /**
     * Without a listener, tapping the message only closes the dialog.
     */
    public MessageDialog(Context context,String title, String message) {
        super(context, R.style.progress_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_message_message);
        tv_msg.setText(message);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title_message);
        LinearLayout ll_title = (LinearLayout) view.findViewById(R.id.ll_title_message);
        if (TextUtils.isEmpty(title)){
            ll_title.setVisibility(View.GONE);
        }else {
            ll_title.setVisibility(View.VISIBLE);

            tv_title.setText(title);

        }

        tv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        setContentView(view);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    /**
     * The empty body skips Dialog's default back handling, which would otherwise cancel the
     * dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
