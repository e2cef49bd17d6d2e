/*
 * Shows a bottom share sheet whose three option rows all send clicks to one caller-supplied
 * listener, which must switch on the row's view id. The sheet never dismisses itself after a
 * choice; the caller or an outside tap must close it.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welranex.financepay.R;

public class BottomShareDialog extends Dialog {
    public BottomShareDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_share, null);
        layout.setMinimumWidth(10000);
        LinearLayout ll_share_wechat = layout.findViewById(R.id.ll_share_wechat);
        ll_share_wechat.setOnClickListener(onClickListener);
        LinearLayout ll_share_qq = layout.findViewById(R.id.ll_share_qq);
        ll_share_qq.setOnClickListener(onClickListener);
        LinearLayout ll_share_copy_link = layout.findViewById(R.id.ll_share_copy_link);
        ll_share_copy_link.setOnClickListener(onClickListener);
        // Bottom gravity anchors the sheet to the lower screen edge, and the y offset is measured
        // from that edge; onWindowAttributesChanged then applies the edited attributes.
        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.x = 0;
        wlp.y = -1000;
        wlp.gravity = Gravity.BOTTOM;
        this.onWindowAttributesChanged(wlp);
        this.setCanceledOnTouchOutside(true);
        setContentView(layout);
    }
}
