/*
 * A payment dialog that switches from its first content area to a loading animation and ends with
 * a success or failure result. The constructor inflates the layout once, keeps references to its
 * parts and wires two close controls. Callers then use setText for the result line, start to show
 * and run the animation, and success or error to set a label and show the matching state on
 * LoadingForResultView. A listener given to setOnLoadingResultListener is passed on to that view.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.view.suceess.LoadingForResultView;
import com.welranex.view.suceess.OnLoadingResultListener;

public class FingerPrintDialog extends Dialog {

    TextView tv_result;
    public LoadingForResultView loadingresult;
    private OnLoadingResultListener onLoadingResultListener;
    LinearLayout ll_imagefinger ;
    LinearLayout ll_donghua ;
    LinearLayout ll_xiaoshi ;
    public TextView tv_close;
    public TextView text_donghua;
    public TextView tv_inputpassword;
    public FingerPrintDialog(Context context) {
        super(context, R.style.finger);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_finger, null);
        tv_result = view.findViewById(R.id.tv_result);
        loadingresult = view.findViewById(R.id.loadingresult);
         ll_imagefinger = view.findViewById(R.id.ll_imagefinger);
         ll_donghua = view.findViewById(R.id.ll_donghua);
         ll_xiaoshi = view.findViewById(R.id.ll_xiaoshi);
         // Both tv_close and the rr_image_xxx area stop the loading view before dismissing, so
         // closing the dialog with either control also stops it.
         tv_close = view.findViewById(R.id.ll_xxxxxxx);
         RelativeLayout rr_image_xxx = view.findViewById(R.id.rr_image_xxx);
         text_donghua = view.findViewById(R.id.text_donghua);
         tv_inputpassword = view.findViewById(R.id.tv_inputpassword);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingresult.stop();
                dismiss();
            }
        });

        rr_image_xxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingresult.stop();
                dismiss();
            }
        });
        setContentView(view);
        // A tap outside the window never closes the dialog; within this class, only the two close
        // controls dismiss it.
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }


    /**
     * The listener is passed straight to loadingresult as well as stored here.
     */
    public void setOnLoadingResultListener(OnLoadingResultListener onLoadingResultListener) {
        this.onLoadingResultListener = onLoadingResultListener;
        loadingresult.setOnLoadingResultListener(onLoadingResultListener);
    }

    public void setText(String word) {
        tv_result.setText(word);
    }

    public void start(){
        // Hides the other two content areas so only the animation area shows, then sets the stroke
        // widths and the loading, error and success colours before calling start().
        ll_xiaoshi .setVisibility(View.GONE);
        ll_imagefinger.setVisibility(View.GONE);
        ll_donghua .setVisibility(View.VISIBLE);
        loadingresult.setRingStrokeWidth(15);
        loadingresult.setErrorStrokeWidth(15);
        loadingresult.setCheckMarkWidth(15);
        loadingresult.setLoadingColor(getContext().getResources().getColor(R.color.blue));
        loadingresult.setErrorColor(getContext().getResources().getColor(R.color.red));
        loadingresult.setSuccessColor(getContext().getResources().getColor(R.color.google_green));
        loadingresult.start();
    }

    public void success(){
        // Sets a success label ("payment succeeded") and then asks the loading view for its
        // success state; error() does the same with a failure label.
        text_donghua.setText("支付成功");
        loadingresult.showSuccessResult();
    }
    public void error(){
        text_donghua.setText("支付失败");
        loadingresult.showErrorResult();
    }
}
