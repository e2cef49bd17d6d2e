/*
 * Shows a dialog whose content holds a close image, and tapping that image dismisses the dialog.
 * Touching outside the dialog does not close it. The back key keeps Dialog's default behaviour
 * because onBackPressed only calls the superclass.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.welranex.financepay.R;

public class ImageDialog extends Dialog {




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public ImageDialog(Context context) {
        super(context, R.style.progress_dialog);
        // The layout is inflated with no parent, so its root layout parameters are not resolved
        // against any container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
        ImageView closeImg = (ImageView) view.findViewById(R.id.scan_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }
}
