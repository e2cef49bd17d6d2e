/*
 * Shows a failure message in a dialog built from the dialog_unsuccess layout, with the given text
 * placed in its text view. Tapping the close icon dismisses the dialog and then notifies the
 * optional close listener. That listener may be set before or after construction, because it is
 * read only when the click happens.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.financepay.R;

public class UnSuccessfulDialog extends Dialog {

    private OnButnClickListener mOnButnClickListener = null;
    private OnCloseClickListener mOnCloseClickListener = null;

    public UnSuccessfulDialog(Context context, String text) {
        super(context, R.style.share);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_unsuccess, null);
        ((TextView) view.findViewById(R.id.tv_text)).setText(text);
        ImageView image_xxx = view.findViewById(R.id.image_xxx);
        image_xxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before calling the listener, so the listener runs with the dialog
                // already closed.
                dismiss();
                // A listener is optional; with none set, the tap only dismisses.
                if (mOnCloseClickListener != null) {
                    mOnCloseClickListener.onClick(view);
                }
            }
        });
        setContentView(view);
        // Outside taps are ignored, leaving the close icon, or the back key, as the ways to close
        // it.
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    public void setOnButnClickListener(OnButnClickListener onButnClickListener) {
        mOnButnClickListener = onButnClickListener;
    }

    public interface OnButnClickListener {
        void onClick(View view);
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        mOnCloseClickListener = onCloseClickListener;
    }

    public interface OnCloseClickListener {
        void onClick(View view);
    }
}
