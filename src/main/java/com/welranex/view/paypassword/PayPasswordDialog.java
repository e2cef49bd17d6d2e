/*
 * Builds a pay-password dialog in code. The inflated layout gets a white vertical column holding a
 * title, a GridPasswordView and a cancel row, and that root becomes the dialog's content. Both
 * ways out dismiss first and then notify the listener given to setListener: a full password goes
 * to onOK, the cancel row to onCancel. The listener is read when the event happens, so it may be
 * set after construction.
 */
package com.welranex.view.paypassword;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog asking for the six-digit pay password. Its content is the given layout, filled with a
 * title, a GridPasswordView and a cancel button. When the sixth digit is typed the dialog closes
 * and InputDialogListener.onOK gets the password; cancel closes it with onCancel.
 */
public class PayPasswordDialog extends Dialog {

    public interface InputDialogListener {
        void onOK(String content);

        void onCancel();
    }

    private InputDialogListener listener;

    public PayPasswordDialog(Context context, int theme, int layout) {
        super(context, theme);
        // Inflated with no parent, so the root's own layout attributes are ignored. The cast
        // requires the layout's root to be a ViewGroup, because the column is added to it below.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels, e.g. 32 px at density 2. It is reused as the password view's top and
        // bottom margin.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText("请输入支付密码");
        title.setTextSize(17);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        content.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        GridPasswordView passwordView = new GridPasswordView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        params.bottomMargin = padding;
        content.addView(passwordView, params);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
            }

            @Override
            public void onMaxLength(String psw) {
                // The dialog is already dismissed when onOK runs. With no listener set, completing
                // the password just closes it.
                dismiss();
                if (listener != null) {
                    listener.onOK(psw);
                }
            }
        });

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as completion: dismiss first, then onCancel if a listener is set.
                // Only this click calls listener.onCancel in this class.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        content.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }
}
