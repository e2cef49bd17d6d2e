/*
 * A non-cancelable dialog with a single text field, whose title, hint and button labels are set
 * through chainable setters on views bound in the constructor. The confirm button passes the
 * field's current text to an OnConfirmClickListener, and the cancel button notifies a cancel
 * listener. Either button then dismisses the dialog.
 */
package com.sytator.cemanager.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sytator.cemanager.R;

public class InputDialog extends Dialog {

    private TextView mTvTitle;
    private EditText mEtInput;
    private TextView mTvCancel;
    private TextView mTvConfirm;

    private DialogInterface.OnCancelListener mOnCancelListener;
    private OnConfirmClickListener mOnConfirmListener;

    public InputDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_input);
        // With cancelable off, the back key cannot close the dialog, so the user closes it through
        // the two buttons.
        setCancelable(false);
        mTvTitle = findViewById(R.id.tv_alc);
        mEtInput = findViewById(R.id.et_input);
        mTvCancel = findViewById(R.id.btn_refuse);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel(InputDialog.this);
                }
                dismiss();
            }
        });

        mTvConfirm = findViewById(R.id.btn_agree);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnConfirmListener != null) {
                    // The text is read at click time and is an empty string when nothing was
                    // typed.
                    mOnConfirmListener.onClick(view, mEtInput.getText().toString());
                }
                // Runs even without a listener, in which case the typed text is discarded.
                dismiss();
            }
        });
    }

    public InputDialog setTitle(String title) {
        mTvTitle.setText(title);
        return this;
    }

    public InputDialog setInputHint(String hint) {
        mEtInput.setHint(hint);
        return this;
    }

    public InputDialog setConfirmTitle(String title) {
        mTvConfirm.setText(title);
        return this;
    }

    public InputDialog setCancelTitle(String title) {
        mTvCancel.setText(title);
        return this;
    }

    public InputDialog setOnCancelClickListener(DialogInterface.OnCancelListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
        return this;
    }

    public InputDialog setOnConfirmClickListener(OnConfirmClickListener mOnConfirmListener) {
        this.mOnConfirmListener = mOnConfirmListener;
        return this;
    }

    /**
     * Receives the clicked view and the input as a plain String rather than the editable.
     */
    public interface OnConfirmClickListener {
        void onClick(View view, String input);
    }
}
