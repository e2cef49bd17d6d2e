/*
 * Shows a recharge-success popup built on the dialog_payshare layout, with the success text set in
 * code. The main button and the close image each dismiss the dialog and then notify an optional
 * caller listener. Listeners can be set any time before a click, because each handler reads its
 * field when the click happens.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.financepay.R;

public class RechargeDialog extends Dialog {
    private RechargeDialog.OnButnClickListener mOnButnClickListener
            = null;

    private RechargeDialog.OnCloseClickListener mOnCloseClickListener
            = null;

    public RechargeDialog(Context context) {
        super(context, R.style.share);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_payshare, null);
        TextView tv_success = (TextView) view.findViewById(R.id.tv_success);
        tv_success.setText("充值成功");
        Button mButn = (Button) view.findViewById(R.id.butn_share);

        mButn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the listener, if any, is told afterwards; with
                // no listener set the click is just a close.
                dismiss();
                if (mOnButnClickListener != null) {
                    mOnButnClickListener.onClick(v);
                }
            }
        });

        ImageView img_close = (ImageView) view.findViewById(R.id.image_xx);
        img_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnCloseClickListener != null) {
                    mOnCloseClickListener.onClick(v);
                }
            }
        });

        setContentView(view);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    /**
     * Separate interfaces for the main button and the close image let a caller react to each of
     * the two clicks on its own.
     */
    public interface OnButnClickListener {

        public void onClick(View v);
    }

    public interface OnCloseClickListener {

        public void onClick(View v);
    }

    /**
     * Passing null here turns the main button back into a plain close.
     */
    public void setOnButnClickListener(RechargeDialog.OnButnClickListener listener) {
        this.mOnButnClickListener = listener;
    }

    public void setOnCloseClickListener(RechargeDialog.OnCloseClickListener listener) {
        this.mOnCloseClickListener = listener;
    }
}
