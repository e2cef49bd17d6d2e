/*
 * Shows the user's payment QR code and keeps it fresh. httpGetPayAbar posts the uCode and tokenId
 * and receives a code string in "value". calculateView draws that string as a QR bitmap sized to
 * the ImageView, hands its PNG bytes to Glide with caching off, and reschedules the shared
 * runnable on abarhandler for 180 s later. Two exact failure messages open a RemindDialog that
 * clears preferences and restarts at LoginActivity, and any other failure is shown as a toast.
 * startThread and invisible start and stop the timer, and onDestroy cancels it and drops the
 * handler.
 */
package com.welranex.financepay.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;
import com.zxing.QRCode;
import com.zxing.QRCodeUtils;

import java.io.ByteArrayOutputStream;

public class PayZxingFramgent extends BaseFramgent {
    private String TAG="PayZxing";
    private View view;
    private ImageView image_payabar ;
    /**
     * Static, so it is shared by every instance and overwritten on each render.
     */
    private static int width;
    private Bitmap bitmap;
    /**
     * Kept in a field so the dialog's own click listeners can dismiss it.
     */
    private RemindDialog loginDialog = null;

    /**
     * Constructed without a Looper argument, so it runs callbacks on the Looper of the thread that
     * creates the fragment.
     */
    Handler abarhandler = new Handler();

    //每3分钟刷新一次二维码
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            pass();
            abarhandler.postDelayed(this, 180*1000);//每隔3分钟执行
         }
    };

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_payzxing,container,false);

        init();
        // The first code is requested as soon as the view is built, without waiting for the
        // 3-minute timer.
        pass();
        return view;
    }

    private void init(){
        image_payabar=(ImageView)view.findViewById(R.id.image_payabar);
    }

    @Override
    protected void invisible() {
        // Removes any pending refresh so no further fetch is scheduled from the timer.
        abarhandler.removeCallbacks(runnable);
    }

    @Override
    protected void startThread() {
        abarhandler.postDelayed(runnable, 180*1000);//每隔3分钟执行
        Log.d("startThread", "startThread");
    }

    private void pass(){
        httpGetPayAbar();//获取支付二维码
    }


    private void  httpGetPayAbar(){
        // uCode comes from the preferences file named by PreferencesUtils.shareName, while tokenId
        // below is read through the default instance.
        final PreferencesUtils pUtils2 = PreferencesUtils.getInstance(getActivity(), PreferencesUtils.shareName);
        String tokenId= PreferencesUtils.getInstance(getActivity()).get("tokenId");
        RequestParams params = new RequestParams();
        params.put("uCode", pUtils2.get("uCode"));
        // Plate number and plate colour are always sent empty from this screen.
        params.put("plateNo", "");
        params.put("plateColor", "");
        params.put("tokenId", tokenId);

        HttpUtil.post("https://m.payapp.example/zpay/mpay/free/getPayCode.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                JsonObject jsonObjectResponse = new JsonParser().parse(content).getAsJsonObject();
                // The string in "value" is the payload encoded into the QR image.
                String result = jsonObjectResponse.get("value").getAsString();
                calculateView(result);
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if("重复登录".equals(msg)){
                    showMsg("重复登录");
                }else if("您的账户已被冻结".equals(msg)){
                    showMsg("您的账户已被冻结");
                }else{
                    try {
                        Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                    }
                }
            }
        });

    }

    private void calculateView(String result) {
        // The QR side follows the ImageView's measured width, which is 0 if the view has not been
        // measured yet.
        width = image_payabar.getMeasuredWidth();
        try {
            // The login_logo bitmap is passed to QRCode.createQRImage together with the width and
            // the payload.
            final Bitmap bitmap2= QRCodeUtils.gainBitmap(getActivity(),R.mipmap.login_logo);
            bitmap= QRCode.createQRImage(getActivity(),width, result, bitmap2);
            //把bitmap转byte[]
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. The bytes are what Glide
            // loads, not the bitmap itself.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            byte[] result2 = output.toByteArray();
            try {
                // Disk and memory caching are both turned off so each refresh shows the newly
                // generated code and not an earlier cached image.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(getActivity())
                        .load(result2)
                        .apply(options)
                        .into(image_payabar);
            }catch (Exception e){
            }
            // Glide was handed the byte array, so both source bitmaps are recycled right away.
            bitmap.recycle();
            bitmap2.recycle();
            output.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.i(TAG, "二维码生成异常");
        }

        // Removing before posting leaves at most one refresh pending. For example, the timer fires
        // at 180 s and posts the next run for 360 s; the render finishing at 181 s removes that
        // and posts one for 361 s.
        if(abarhandler!=null){
            abarhandler.removeCallbacks(runnable);
            abarhandler.postDelayed(runnable, 180*1000);//每隔3分钟执行
        }
    }

    private void showMsg(String msg) {
        if("重复登录".equals(msg)){
            // Clears all preferences and opens LoginActivity with NEW_TASK|CLEAR_TASK, which drops
            // every activity in the task before the host is finished.
            loginDialog = new RemindDialog(getActivity(), "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesUtils.getInstance(getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    //注册关闭所有Activity标识
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            },1);
        }else if("您的账户已被冻结".equals(msg)){
            // Both listeners given here do the same thing: dismiss, clear preferences, and open
            // LoginActivity with the "DJTS" extra carrying the frozen-account text.
            loginDialog = new RemindDialog(getActivity(), "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    //注册关闭所有Activity标识
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS","您的账户已被冻结");
                    startActivity(intent);
                    getActivity().finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    //注册关闭所有Activity标识
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS","您的账户已被冻结");
                    startActivity(intent);
                    getActivity().finish();
                }
            });

        }

        // Callers pass only the two messages matched above, so loginDialog has just been assigned
        // when it is shown.
        loginDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending refresh and nulls the handler, so the null check in calculateView
        // skips rescheduling for a response that arrives late.
        if(abarhandler!=null){
            if(runnable!=null){
                abarhandler.removeCallbacks(runnable);
            }
            abarhandler=null;
        }
        if(loginDialog!=null){
            loginDialog=null;
        }
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }
}
