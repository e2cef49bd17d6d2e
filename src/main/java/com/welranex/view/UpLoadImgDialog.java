/*
 * Presents a bottom action sheet from dialog_upload_img offering camera, gallery and cancel.
 * Camera and gallery share the caller's one listener, which must tell them apart by the clicked
 * view, for example by its id. Cancel only dismisses.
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

public class UpLoadImgDialog extends Dialog {

    public UpLoadImgDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_upload_img, null);
        // The oversized minimum width makes the layout stretch to the full width the window
        // allows.
        layout.setMinimumWidth(10000);
        TextView tv_camera = layout.findViewById(R.id.tv_dialog_camera);
        tv_camera.setOnClickListener(listener);
        TextView tv_gallery = layout.findViewById(R.id.tv_dialog_gallery);
        tv_gallery.setOnClickListener(listener);
        TextView tv_cancel = layout.findViewById(R.id.tv_dialog_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        // BOTTOM gravity pins the sheet to the lower edge of the screen, and
        // onWindowAttributesChanged then applies these parameters to the window.
        wl.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wl);
        setCanceledOnTouchOutside(false);
        setContentView(layout);
    }
}
