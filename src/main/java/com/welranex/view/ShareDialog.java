/*
 * Shows the points earned from a recharge and offers sharing, on the same dialog_payshare layout
 * that RechargeDialog uses. The point count goes into the text and the main button is relabelled.
 * Both the button and the close image dismiss first and then call an optional caller listener.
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

/**
 * 充值-分享提示框
 */
public class ShareDialog extends Dialog {
    private OnButnClickListener mOnButnClickListener
            = null;

    private OnCloseClickListener mOnCloseClickListener
            = null;

    public ShareDialog(Context context, int point) {
        super(context, R.style.share);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_payshare, null);
        TextView tv_integration = (TextView) view.findViewById(R.id.tv_integration);
        // The int is concatenated as is: a point of 20 gives 您获得了20个消费积分.
        tv_integration.setText("您获得了" + point + "个消费积分");
        Button mButn = (Button) view.findViewById(R.id.butn_share);
        mButn.setText("分享");
        mButn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // A listener left null means the click only closes the dialog.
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
     * These interfaces mirror RechargeDialog's but are separate types, so a listener written for
     * one cannot be passed to the other.
     */
    public interface OnButnClickListener {

        public void onClick(View v);
    }

    public interface OnCloseClickListener {

        public void onClick(View v);
    }

    public void setOnButnClickListener(OnButnClickListener listener) {
        this.mOnButnClickListener = listener;
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        this.mOnCloseClickListener = listener;
    }
}
