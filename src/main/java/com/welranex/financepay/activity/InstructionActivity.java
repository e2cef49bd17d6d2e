/*
 * Shows the help screen and appends a tappable "(查看扫码位置)" link to its text; tapping it opens an
 * ImageDialog, which is built on the first tap and reused after that.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.view.ImageDialog;

public class InstructionActivity extends BaseActivity{
    private ImageDialog imageDialog;
    private TextView text_dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_instruction);
        setTitle("使用帮助");
        showBackImage(true);

        initView();

    }

    public void initView(){
        text_dialog = (TextView) findViewById(R.id.text_dialog);

        SpannableString spannableString = new SpannableString("(查看扫码位置)");
        // Indices 1 to 7 cover the text inside the parentheses, so only that part is underlined
        // and clickable, while the colour span covers all 8 characters, brackets included.
        spannableString.setSpan(new UnderlineSpan(),1,7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MyClickableSpan(""), 1, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        text_dialog.setMovementMethod(LinkMovementMethod.getInstance());
        text_dialog.append(spannableString);

    }

    class MyClickableSpan extends ClickableSpan {
        private String content;
        public MyClickableSpan(String content) {
            this.content=content;
        }
        /**
         * Left empty so the default link styling is not applied; the underline and colour spans
         * set above give the link its look.
         */
        @Override
        public void updateDrawState(TextPaint ds) { }
        @Override
        public void onClick(View widget) {
            showImageDialog();
        }
    }

    private void showImageDialog() {
        if (imageDialog==null){
            imageDialog = new ImageDialog(this);
        }
        imageDialog.show();
    }

    /**
     * 释放界面，切换为空布局
     */
    @Override
    protected void release() {
        // Replaces the whole screen with the empty layout.
        setContentLayout(R.layout.activity_null);
    }
}
