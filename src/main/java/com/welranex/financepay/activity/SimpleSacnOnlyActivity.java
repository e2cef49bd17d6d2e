/*
 * Runs a camera QR scanner that submits each new code to the payment server and stays open until a
 * request succeeds. Scanning starts only once the camera permission is confirmed.
 * onScanQRCodeSuccess stops spotting, skips a code equal to the last one handled, and routes by
 * the intent's "type" extra and the code's form. Codes starting with "http" go to httpPayment;
 * other codes are decrypted and, when the result starts with "b|", go to httpPay. The rejection
 * paths call startScan, which resumes spotting and re-reads the ringer mode to decide on the beep;
 * the flashlight is switched off on pause and stop.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.DesUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;

import java.io.IOException;

public class SimpleSacnOnlyActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult starts the camera
     * only for a result carrying this same code.
     */
    protected static final int REQUEST_CAMERA_ACCESS_PERMISSION = 101;
    private String TAG="sacn";
    private LinearLayout image_back4;
    private ZBarView mQRCodeView;
    private String resultString;
    private ImageView flight;
    /**
     * Last code that was handled; a scan equal to it is not sent again and only restarts spotting.
     * It starts empty, so the first non-empty code always passes.
     */
    private String s1="";
    /**
     * True means the next flashlight tap turns the light on; flashlight() stores the opposite
     * after each change.
     */
    private boolean flag=true;
    private RemindDialog loginDialog = null;
    private MediaPlayer mediaPlayer;
    /**
     * Both flags are set by startScan: playBeep is true only while the ringer is in normal mode,
     * and vibrate stays false until the first startScan.
     */
    private boolean vibrate;
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.5F;
    private static final long VIBRATE_DURATION = 200L;
    private RelativeLayout rl_icon;
    private ImageView scan_close;
    private TextView text_click;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_simplesacnonly);
        hideToolBar();
        init();
        initlistener();
        checkCameraPermission();
    }

    private void init() {
        flight = (ImageView) findViewById(R.id.flight);
        mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
        image_back4 = (LinearLayout)findViewById(R.id.image_back4);
        scan_close = (ImageView)findViewById(R.id.scan_close);
        rl_icon = (RelativeLayout)findViewById(R.id.rl_icon);
        text_click = (TextView)findViewById(R.id.text_click);
        mQRCodeView.setDelegate(this);

        text_click.setOnClickListener(this);
        scan_close.setOnClickListener(this);

        flight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flashlight tap is ignored while the rl_icon overlay is visible; onClick shows
                // it for text_click and hides it for scan_close.
                if (rl_icon.getVisibility()!=View.VISIBLE){
                    flashlight(flag);
                }
            }
        });
    }

    private void initlistener() {
        image_back4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Passing the current flag turns the light on when it is true and off otherwise, then stores
     * the opposite so taps alternate. onPause passes false, which forces the light off and leaves
     * flag true, so the next tap turns it on. If the camera call throws, the icon and flag stay
     * unchanged.
     */
    private void flashlight(boolean flag) {
        try {
            if (flag) {
                mQRCodeView.openFlashlight();
                flight.setBackgroundResource(R.mipmap.isflight);
                this.flag=false;
            }else{
                mQRCodeView.closeFlashlight();
                flight.setBackgroundResource(R.mipmap.flight);
                this.flag=true;
            }
        }catch (Exception e){
        }
    }
    /**
     * Sends the code cut from an http-style scan to the pay-state endpoint with a 5-second
     * timeout. On success the body is not inspected: the code is passed to PaymentActivity under
     * the "ZXing" extra and this screen closes.
     */
    private void httpPayment(final String conCode){
        RequestParams params=new RequestParams();
        params.put("conCode",conCode);
        HttpUtil.setTimeout(5000);
        HttpUtil.post("https://m.payservice.example/zpay/mpay/free/getPayState.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Intent intent=new Intent(SimpleSacnOnlyActivity.this, PaymentActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("ZXing",conCode);
                intent.putExtras(bundle);
                startActivity(intent);

                Log.d(TAG,conCode);
                finish();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // The repeated-login and frozen-account messages open the dialogs built in
                // showMsg; any other failure shows an invalid-QR-code toast.
                if("重复登录".equals(msg)){
                    showMsg("重复登录");
                }else if("您的账户已被冻结".equals(msg)){
                    showMsg("您的账户已被冻结");
                }else{
                    try {
                        showToast("无效二维码");
                    }catch (Exception e){
                    }
                }
                // Spotting resumes after each failure; s1 still holds this code, so scanning the
                // same one again is only skipped.
                startScan();
            }
        });
    }
    //向后台发送二维码信息
    private void httpPay(String result) {
        // Vehicle fields come from the launching intent's extras, with carPlateColor sent as
        // plateColor. The raw scanned text, not its decrypted form, goes out as scanInfo, and
        // location is always empty.
        RequestParams params = new RequestParams();
        params.put("carNo",getIntent().getStringExtra("carNo"));
        params.put("plateColor",getIntent().getStringExtra("carPlateColor"));
        params.put("carType",getIntent().getStringExtra("carType"));
        params.put("scanInfo",result);
        params.put("location","");
        HttpUtil.setTimeout(5000);
        HttpUtil.post("https://m.payservice.example/zpay/card/free/scanStation.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // The reply must hold an object under "value" with "resultCode" and
                    // "resultMessage". A missing field or non-object throws into the catch, which
                    // shows a scan-error toast and resumes scanning.
                    JsonObject obj = new JsonParser().parse(response).getAsJsonObject().get("value").getAsJsonObject();
                    // Only "enterfail" keeps the user here, showing the server's message;
                    // "enterok" and any other code both count as success and close the screen.
                    if ("enterfail".equals(obj.get("resultCode").getAsString())) {
                        showToast(obj.get("resultMessage").getAsString());
                        startScan();

                    }else if("enterok".equals(obj.get("resultCode").getAsString())){
                        showToast("扫码成功");
                        finish();
                    }else{
                        showToast("扫码成功");
                        finish();
                    }
                } catch (Exception e) {
                    showToast("扫码异常");
                    startScan();

                }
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
                        showToast("无效二维码");
                    }catch (Exception e){
                    }
                }
                startScan();
            }
        });
    }




    private void checkCameraPermission() {
        // Android 6.0 以上版本需动态获取相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {
            mQRCodeView.startCamera();
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_ACCESS_PERMISSION) {
            // An empty grantResults array, as when the prompt is cancelled, counts as a denial:
            // only a toast is shown and the camera stays closed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mQRCodeView.startCamera();
                startScan();
            } else {
               showToast("相机权限被限制，请在设置中修改");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i("11111", "result:" + result);
        resultString=result;
        // Feedback is given for every decoded result, even empty or repeated ones. stopScan then
        // halts spotting, so no second callback arrives while this one is handled or a request is
        // pending.
        playBeepSoundAndVibrate();
        stopScan();
        if (TextUtils.isEmpty(resultString)) {
            showToast("解析失败");
            startScan();
        } else {
            if (!s1.equals(resultString)){
                s1=resultString;
                // Codes are submitted only when the screen was launched with type "paycode"; for
                // any other type each scan just restarts spotting.
                if ("paycode".equals(getIntent().getStringExtra("type"))){
                    try {
                        if(resultString.startsWith("http")){
                            // The code is the text after the last '/'; for example, a scan ending
                            // in "/q/ABC123" gives "ABC123". With no '/', lastIndexOf returns -1
                            // and the whole string is used.
                            String s = resultString.substring(resultString.lastIndexOf("/") + 1, resultString.length());
                            httpPayment(s);
                        }else{
                            // Other codes are decrypted with DesUtil. Only a decrypted text
                            // beginning with "b|" sends the original scan to httpPay; a decryption
                            // exception falls to the catch below and restarts spotting.
                            String s = DesUtil.doWork(resultString, "YOUR_DES_KEY", 1);
                            Log.i("11111", "result:" + s);
                            if (s.startsWith("b|")) {
                                httpPay(resultString);
                            }else{
                                startScan();
                            }
                        }
                    }catch (Exception e){
                        startScan();
                    }
                }else{
                    startScan();
                }
            }else{
                startScan();
            }
        }
    }
    /**
     * Sound plays only if startScan found normal ringer mode and initBeepSound produced a prepared
     * player; vibration lasts a fixed 200 ms.
     */
    private void playBeepSoundAndVibrate() {
        if (this.playBeep && this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }

        if (this.vibrate) {
            Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }

    }
    /**
     * The player is built only once, and nothing happens while beeping is off. A player made in
     * normal ringer mode is kept when the mode later changes, since playBeep still gates playback.
     * The resource descriptor is closed right after setDataSource; on an IOException the player is
     * dropped, so no sound plays and the next startScan tries again.
     */
    private void initBeepSound() {
        if (this.playBeep && this.mediaPlayer == null) {
            this.setVolumeControlStream(3);
            this.mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this.beepListener);
            AssetFileDescriptor fb = this.getResources().openRawResourceFd(R.raw.beep);

            try {
                mediaPlayer.setDataSource(fb.getFileDescriptor(), fb.getStartOffset(), fb.getLength());
                fb.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                try {
                    fb.close();
                } catch (IOException ignored) {
                }
                this.mediaPlayer = null;
            }
        }

    }
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }


    @Override
    public void onScanQRCodeOpenCameraError() {
       Log.e("11111", "打开相机出错");
        showToast("扫码异常");
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each beep so the next start() plays the sound from the beginning.
            mediaPlayer.seekTo(0);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After super, cleanup stops spotting, turns the light off, destroys the scanner view, and
        // stops and releases the player. Any exception during these steps is ignored.
        try {
            stopScan();
            mQRCodeView.closeFlashlight();
            mQRCodeView.onDestroy();
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mQRCodeView.closeFlashlight();
    }
    private void showMsg(String msg) {
        // Both dialogs end the session: they clear preferences, start LoginActivity as a new task
        // with the old task cleared, then finish this screen.
        if("重复登录".equals(msg)){
            loginDialog = new RemindDialog(SimpleSacnOnlyActivity.this, "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesUtils.getInstance(SimpleSacnOnlyActivity.this).clearAll();
                    Intent intent = new Intent(SimpleSacnOnlyActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }, 1);
        }else if("您的账户已被冻结".equals(msg)){
            // The frozen-account dialog's two listeners do the same thing; both dismiss the dialog
            // and pass the frozen message to LoginActivity under "DJTS".
            loginDialog = new RemindDialog(SimpleSacnOnlyActivity.this, "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(SimpleSacnOnlyActivity.this).clearAll();
                    Intent intent = new Intent(SimpleSacnOnlyActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS",  "您的账户已被冻结");
                    startActivity(intent);
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(SimpleSacnOnlyActivity.this).clearAll();
                    Intent intent = new Intent(SimpleSacnOnlyActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    finish();
                }
            });
        }
    }


    private void startScan() {
        // Resumes spotting and recomputes the beep and vibration settings. It runs after the
        // permission check, in onResume and after each rejected scan.
        mQRCodeView.startSpot();
        playBeep = true;
        AudioManager audioService = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        this.initBeepSound();
        vibrate = true;
    }

    private void stopScan() {
        if(mQRCodeView!=null){
            mQRCodeView.stopSpot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts spotting on return to the screen if the camera permission is already held,
        // since onPause stopped it. On first launch this runs right after onCreate's own
        // startScan.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Override
    public void onPause() {
        // The light is forced off and spotting stops before the activity pauses.
        flashlight(false);
        stopScan();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_click:
                rl_icon.setVisibility(View.VISIBLE);
                  break;
                case R.id.scan_close:
                    rl_icon.setVisibility(View.GONE);
              break;
            }
    }
}
