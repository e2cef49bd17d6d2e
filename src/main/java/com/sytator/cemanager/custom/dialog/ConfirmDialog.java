/*
 * A two-button confirmation dialog whose title, message and button labels are set through
 * chainable setters. The setters write straight into views found in the constructor, so they can
 * be called before show(). Each button runs its listener, if any, and then dismisses the dialog.
 */
package com.sytator.cemanager.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.sytator.cemanager.R;

public class ConfirmDialog extends Dialog {

    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvCancel;
    private TextView mTvConfirm;

    private View.OnClickListener mOnConfirmListener;
    /**
     * Called only from the cancel button; closing with the back key does not reach it, since it is
     * not registered through setOnCancelListener.
     */
    private DialogInterface.OnCancelListener mOnCancelListener;

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_confirm);
        setCancelable(true);
        mTvTitle = findViewById(R.id.tv_title);
        mTvMessage = findViewById(R.id.tv_content);
        mTvCancel = findViewById(R.id.btn_cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel(ConfirmDialog.this);
                }
                // Dismissal happens whether or not a listener is set, so a null listener still
                // closes the dialog.
                dismiss();
            }
        });

        mTvConfirm = findViewById(R.id.btn_ok);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnConfirmListener != null) {
                    // The clicked confirm view is handed to the listener as its argument.
                    mOnConfirmListener.onClick(view);
                }
                dismiss();
            }
        });
    }

    public ConfirmDialog setTitle(String title) {
        mTvTitle.setText(title);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        mTvMessage.setText(message);
        return this;
    }

    public ConfirmDialog setConfirmTitle(String title) {
        mTvConfirm.setText(title);
        return this;
    }

    public ConfirmDialog setOnConfirmClickListener(View.OnClickListener mOnConfirmListener) {
        this.mOnConfirmListener = mOnConfirmListener;
        return this;
    }

    public ConfirmDialog setCancelTitle(String title) {
        mTvCancel.setText(title);
        return this;
    }

    public ConfirmDialog setOnCancelClickListener(DialogInterface.OnCancelListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
        return this;
    }
}
