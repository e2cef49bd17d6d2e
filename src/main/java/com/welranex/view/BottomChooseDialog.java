/*
 * Shows a bottom action sheet with three choice rows and a cancel row. All three choice rows
 * report to the one click listener passed in, so the caller must tell them apart by view id and
 * decide whether to dismiss. Only the cancel row closes the sheet from inside.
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
import android.widget.TextView;

import com.welranex.financepay.R;

public class BottomChooseDialog extends Dialog {

    public BottomChooseDialog(Context context, View.OnClickListener ocl) {
        super(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_choose_video_img, null);
        layout.setMinimumWidth(10000);
        TextView tv_choose_from_phone = layout.findViewById(R.id.tv_choose_from_phone);
        tv_choose_from_phone.setOnClickListener(ocl);
        TextView tv_shot_video = layout.findViewById(R.id.tv_shot_video);
        tv_shot_video.setOnClickListener(ocl);
        TextView tv_take_photo = layout.findViewById(R.id.tv_take_photo);
        tv_take_photo.setOnClickListener(ocl);
        TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
        // Cancel is handled here rather than by the caller's listener, so it only dismisses and
        // reports nothing to the caller.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomChooseDialog.this.dismiss();
            }
        });

        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.x = 0;
        wlp.y = -1000;
        wlp.gravity = Gravity.BOTTOM;
        this.onWindowAttributesChanged(wlp);
        // Tapping outside the sheet also closes it, without any callback to the caller.
        this.setCanceledOnTouchOutside(true);
        setContentView(layout);
    }
}
