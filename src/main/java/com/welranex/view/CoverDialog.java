/*
 * Shows a centred, full-width notice dialog whose text has one coloured span. It has a button that
 * forwards clicks to an optional EnSurelistener and a row that toggles a stored "cover"
 * preference. Because the button's handler reads the listener field at click time,
 * setOnClickListener works before or after the dialog is shown. show() resizes the window each
 * time the dialog is displayed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.utils.PreferencesUtils;

public class CoverDialog extends Dialog {
    private ImageView check;
    private Context mContext;

    public CoverDialog(Context context){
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
        setContentView(R.layout.cover_forecast);
        setCanceledOnTouchOutside(false);
        Button isee =  findViewById(R.id.isee);
        TextView t1 = findViewById(R.id.t1);
        LinearLayout l_check =  findViewById(R.id.l_check);
        check = findViewById(R.id.check);
        msp = new SpannableString(t1.getText());
        // Colours characters 5 to 9 (the end index is exclusive); the layout text must be at least
        // 10 characters long or setSpan throws.
        msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue)),5,10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        t1.setText(msp);
        isee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog does not dismiss itself here; closing it is left to the listener.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        l_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any stored value other than "true", including none at all, counts as unchecked,
                // so the first tap stores "true"; the icon and the preference always flip
                // together.
                if("true".equals(PreferencesUtils.getInstance(mContext).get("cover"))){
                    check.setBackgroundResource(R.mipmap.zhifu);
                    PreferencesUtils.getInstance(mContext).put("cover","false");
                }else{
                    check.setBackgroundResource(R.mipmap.zhifuxuanzhong);
                    PreferencesUtils.getInstance(mContext).put("cover","true");
                }
            }
        });
    }

    public void setOnClickListener(EnSurelistener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;//设置位置
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽高
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Clearing the decor view's padding lets the MATCH_PARENT width reach the screen edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }
}
