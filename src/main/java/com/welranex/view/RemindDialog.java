/*
 * Builds a confirmation dialog with a message and a positive action, in five constructor forms.
 * They differ in layout, in which labels are set and in what the cancel view does. Every form
 * dismisses before running a caller listener and disables closing by an outside tap. The
 * overridden back press does nothing, so the dialog closes only through its own views. Four forms
 * inflate dialog_remind_new with a cancel view; the form taking an extra int inflates
 * dialog_remind and wires no cancel view.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.financepay.R;

public class RemindDialog extends Dialog {
    //提示的内容
    private String mess="";

    /**
     * 显示提醒对话框
     *
     * @param context 上下文
     * @param message 提醒信息
     */
    public RemindDialog(Context context, String message, String tvpositve, final View.OnClickListener listener) {
        super(context, R.style.progress_dialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind_new, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(message);
        LinearLayout ll_positve = (LinearLayout) view.findViewById(R.id.ll_positve);
        // The positive row is set visible before its label and click handler are applied.
        ll_positve.setVisibility(View.VISIBLE);
        TextView tv_positve = (TextView) view.findViewById(R.id.tv_positve);
        tv_positve.setText(tvpositve);
        tv_positve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                // The listener is called without a null check, so callers must pass a non-null
                // one.
                listener.onClick(v);
            }
        });
        TextView tv_cance = (TextView) view.findViewById(R.id.tv_cance);
        tv_cance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this form the cancel view keeps its layout text and only closes the dialog,
                // without telling the caller.
                dismiss();
            }
        });

        setContentView(view);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    /**
     * Uses the dialog_remind layout and wires only the positive button, so that button is the sole
     * way to close this form.
     */
    public RemindDialog(Context context, String message, String tvpositve, final View.OnClickListener listener,final int i) {
        super(context, R.style.progress_dialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(message);
        LinearLayout ll_positve = (LinearLayout) view.findViewById(R.id.ll_positve);
        ll_positve.setVisibility(View.VISIBLE);
        TextView tv_positve = (TextView) view.findViewById(R.id.tv_positve);
        tv_positve.setText(tvpositve);
        tv_positve.setOnClickListener(new View.OnClickListener() {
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
     * Same as the first form, except the cancel view also calls listener1 after dismissing; both
     * listeners must be non-null.
     */
    public RemindDialog(Context context, String message, String tvpositve, final View.OnClickListener listener,final View.OnClickListener listener1) {
        super(context, R.style.progress_dialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind_new, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(message);
        LinearLayout ll_positve = (LinearLayout) view.findViewById(R.id.ll_positve);
        ll_positve.setVisibility(View.VISIBLE);
        TextView tv_positve = (TextView) view.findViewById(R.id.tv_positve);
        tv_positve.setText(tvpositve);
        tv_positve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                listener.onClick(v);
            }
        });
        TextView tv_cance = (TextView) view.findViewById(R.id.tv_cance);
        tv_cance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                listener1.onClick(v);
            }
        });


        setContentView(view);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    /**
     * The cancel label is the third argument, before the positive label; swapping the two strings
     * swaps the button texts. Cancel here only dismisses.
     */
    public RemindDialog(Context context, String message, String cance, String tvpositve, final View.OnClickListener listener) {
        super(context, R.style.progress_dialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind_new, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(message);
        LinearLayout ll_positve = (LinearLayout) view.findViewById(R.id.ll_positve);
        ll_positve.setVisibility(View.VISIBLE);
        TextView tv_positve = (TextView) view.findViewById(R.id.tv_positve);
        tv_positve.setText(tvpositve);
        tv_positve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                listener.onClick(v);
            }
        });
        // cancel  dismiss
        TextView tv_cance = (TextView) view.findViewById(R.id.tv_cance);
        tv_cance.setText(cance);
        tv_cance.setOnClickListener(new View.OnClickListener() {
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
     * Here the positive label comes before the negative one, the reverse of the previous form's
     * order. The cancel view dismisses and then calls cancellistener.
     */
    public RemindDialog(Context context, String message, String tvpositve, String tvnegtive, final View.OnClickListener listener, final View.OnClickListener cancellistener) {
        super(context, R.style.progress_dialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind_new, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(message);
        LinearLayout ll_positve = (LinearLayout) view.findViewById(R.id.ll_positve);
        ll_positve.setVisibility(View.VISIBLE);
        TextView tv_positve = (TextView) view.findViewById(R.id.tv_positve);
        tv_positve.setText(tvpositve);
        tv_positve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                listener.onClick(v);
            }
        });
        TextView tv_cance = (TextView) view.findViewById(R.id.tv_cance);
        tv_cance.setText(tvnegtive);
        tv_cance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                cancellistener.onClick(v);
            }
        });


        setContentView(view);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }
    
    /**
     * The empty body swallows the back key; with outside taps also disabled, the user must pick
     * one of the buttons.
     */
    @Override
    public void onBackPressed() {
        
    }
}
