/*
 * Shows a bottom sheet of four share targets that all report to one caller listener, plus a cancel
 * text that only dismisses. The caller tells the targets apart by the clicked view's id, since the
 * same listener receives all four. Window attributes are applied before the content view is set.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.financepay.R;

public class ShareItemDialog extends Dialog {
    public ShareItemDialog(Context context, final View.OnClickListener listener) {
        super(context, R.style.ActionSheet);
        // 动态获取布局资源
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.dialog_payshare_item, null);
        // 设置最小宽度,使对话框铺满宽度
        layout.setMinimumWidth(10000);
        // The target rows do not dismiss the dialog themselves; closing after a choice is up to
        // the listener.
        LinearLayout ll_pyq = (LinearLayout) layout.findViewById(R.id.ll_pyq);
        ll_pyq.setOnClickListener(listener);

        LinearLayout ll_wxhy = (LinearLayout) layout.findViewById(R.id.ll_wxhy);
        ll_wxhy.setOnClickListener(listener);

        LinearLayout ll_qqhy = (LinearLayout) layout.findViewById(R.id.ll_qqhy);
        ll_qqhy.setOnClickListener(listener);

        LinearLayout ll_dxfx = (LinearLayout) layout.findViewById(R.id.ll_dxfx);
        ll_dxfx.setOnClickListener(listener);

        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_share_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // 初始化窗口
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.x = 0;
        p.y = -1000;
        // Gravity.BOTTOM anchors the window to the bottom of the screen, and
        // onWindowAttributesChanged pushes these attributes to the window.
        p.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(p);
        setCanceledOnTouchOutside(false);
        setContentView(layout);

    }
}
