/*
 * Shows a full-width explanation dialog anchored to the bottom of the screen, with a red span in
 * its text. Its single button notifies an optional EnSurelistener and then always dismisses the
 * dialog.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welranex.financepay.R;

public class ExplainDialog extends Dialog {
    private Context mContext;
    public ExplainDialog(Context context){
        super(context, R.style.share);
        mContext = context;

    }
    private SpannableString msp = null;
    private EnSurelistener listener = null;
    public interface EnSurelistener{
        public void onClick();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explaindialog);
        Button ensure =  findViewById(R.id.ensure);
        TextView textSpan = (TextView) findViewById(R.id.textSpan);
        msp = new SpannableString(textSpan.getText());
        // Colours characters 187 to 207 (the end index is exclusive); the layout text must be at
        // least 208 characters long or setSpan throws.
        msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)),187,208, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setText(msp);
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it runs while the dialog is still showing;
                // a null listener only skips the callback.
                if (listener != null) {
                    listener.onClick();
                }
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
    }

    public void setOnClickListener(EnSurelistener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Set after super.show() on every display, so the window sits at the bottom at full screen
        // width and content height.
        lp.gravity = Gravity.BOTTOM;//设置位置
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽高
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }
}
