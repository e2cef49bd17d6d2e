/*
 * Shows a dialog with a message and an image that plays a loaded animation while the dialog is
 * started. onStart attaches and starts the animation, and onStop clears it. onDismiss stops the
 * animation and then closes the dialog if it is showing. Touching outside does not close the
 * dialog.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.financepay.R;

public class LoadingDialog extends Dialog {

    Animation anim;
    ImageView img;

    public LoadingDialog(Context context, String msg) {
        super(context,R.style.progress_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        setContentView(view);
        TextView txtmsg = (TextView) view.findViewById(R.id.progress_dialog_txt);
        img = (ImageView) view.findViewById(R.id.progress_dialog_img);
        // The animation is loaded once per dialog and reused each time the dialog starts.
        anim = AnimationUtils.loadAnimation(context,R.anim.loading_dialog_progressbar);
        txtmsg.setText(msg);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        //开启动画
        super.onStart();
        // Setting the animation and then starting it makes it play from the beginning on each
        // start.
        img.setAnimation(anim);
        img.startAnimation(anim);
    }

    @Override
    protected void onStop() {
        //关闭动画
        super.onStop();
        if (img != null) {
            img.clearAnimation();
        }

    }



    public void onDismiss(){
        // Calls onStop directly to stop the animation first. dismiss then runs only when the
        // dialog is showing, so calling this on a hidden dialog only clears the animation.
        onStop();
        if (this.isShowing()) {
            dismiss();
        }
    }
}
