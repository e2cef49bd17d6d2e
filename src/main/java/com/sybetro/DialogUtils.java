/*
 * Static helpers that build and show styled dialogs: alert dialogs with up to three buttons, a
 * spinner progress dialog and a percentage download dialog. Each text goes through getTitle,
 * getMessage or getButton, which wrap it in a SpannableString with a color span and, for titles
 * and positive or neutral buttons, a bold span. The shorter showAlertDialog and showProgressDialog
 * overloads fill defaults and delegate to the full versions. Each method shows its dialog before
 * returning it.
 */
package com.sybetro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    /**
     * msg must be non-null since endsWith is called on it, and title goes into a SpannableString.
     * A button is added only when its label is non-empty; a null listener still gives a button
     * that just closes the dialog.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String msg, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener, String neutral, DialogInterface.OnClickListener neutralListener) {
        // Drops one trailing "。" from the message; a message ending in two keeps one.
        if (msg.endsWith("。")) {
            msg = msg.substring(0, msg.length() - 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back press and outside touches do not close it, so the user must pick a button.
        builder.setCancelable(false);
        builder.setTitle(getTitle(title));
        builder.setMessage(getMessage(msg));
        if (!TextUtils.isEmpty(positive)) {
            if (positiveListener != null) {
                builder.setPositiveButton(positive, positiveListener);
            } else {
                builder.setPositiveButton(positive, null);
            }
        }
        if (!TextUtils.isEmpty(negative)) {
            if (negativeListener != null) {
                builder.setNegativeButton(negative, negativeListener);
            } else {
                builder.setNegativeButton(negative, null);
            }
        }

        if (!TextUtils.isEmpty(neutral)) {
            if (neutralListener != null) {
                builder.setNeutralButton(neutral, neutralListener);
            } else {
                builder.setNeutralButton(neutral, null);
            }
        }
        AlertDialog dialog = builder.create();
        // Buttons are restyled only after show(), because getButton returns null before the
        // dialog's views exist.
        dialog.show();
        if (!TextUtils.isEmpty(positive)) {
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Turning off all-caps keeps the caps transformation from discarding the spans set on
            // the next line.
            btnPositive.setAllCaps(false);
            btnPositive.setText(getButton(positive, true));
        }

        if (!TextUtils.isEmpty(negative)) {
            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setAllCaps(false);
            btnNegative.setText(getButton(negative, false));
        }

        if (!TextUtils.isEmpty(neutral)) {
            Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btnNeutral.setAllCaps(false);
            // The neutral button reuses the positive style, bold and blue.
            btnNeutral.setText(getButton(neutral, true));
        }
        return dialog;
    }


    public static ProgressDialog showDownloadDialog(Context context, int progress) {

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(getTitle("正在下载新版本"));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getMessage("下载完成后将会自动安装"));
        // Max 100 makes progress a percentage, so callers pass 0 to 100; the user cannot dismiss
        // this dialog.
        progressDialog.setMax(100);
        progressDialog.setProgress(progress);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        return progressDialog;
    }

    public static AlertDialog showAlertDialog(Context context, String title, String msg, String positive, DialogInterface.OnClickListener positiveListener) {

        return showAlertDialog(context, title, msg, positive, positiveListener, null, null, null, null);

    }

    public static AlertDialog showAlertDialog(Context context, String title, String msg, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {

        return showAlertDialog(context, title, msg, positive, positiveListener, negative, negativeListener, null, null);

    }

    /**
     * Title and message are set only when non-empty, so passing null or "" leaves them out.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(getTitle(title));
        }
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(getMessage(msg));
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Adds the default loading message; the one-argument overload also defaults the title.
     */
    public static ProgressDialog showProgressDialog(Context context, String title) {
        return showProgressDialog(context, title, "努力加载中，请稍后");
    }

    public static ProgressDialog showProgressDialog(Context context) {
        return showProgressDialog(context, "正在请求");
    }

    /**
     * Colors the whole text near-black and makes it bold; content must be non-null.
     */
    public static SpannableString getTitle(String content) {
        SpannableString spannableString = new SpannableString(content);
        StyleSpan style_bold = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#171717")), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(style_bold, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString getMessage(String content) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7B7B7B")), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Positive labels get bold blue text and others plain gray, each span covering the whole
     * label.
     */
    private static SpannableString getButton(String content, boolean positive) {
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan;
        if (positive) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0084EC"));
        } else {
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#727272"));
        }
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;

    }
}
