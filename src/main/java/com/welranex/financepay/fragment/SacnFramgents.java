/*
 * Runs a camera-based code scanner inside a fragment and sends each new decoded result to one of
 * two server calls, then reacts to the reply. Scanning is split in two: checkCameraPermission
 * opens the camera once the views exist, while startScan and stopScan switch recognition on and
 * off around each result and the fragment's lifecycle callbacks. onScanQRCodeSuccess stops
 * recognition first and then chooses a path. A URL goes to httpPayment, and text whose
 * DesUtil.doWork output starts with "b|" goes to httpPay. Any rejected or failed result ends in
 * startScan again, so at most one request runs at a time. The fields s1, flag, playBeep and
 * mediaPlayer carry state between these calls.
 */
package com.welranex.financepay.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.mic.etoast2.Toast;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.DesUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;

import java.io.IOException;

public class SacnFramgents extends BaseFramgent implements QRCodeView.Delegate {
    private String TAG = "sacn";
    private ZBarView mQRCodeView;
    private View view;
    /**
     * Holds the most recent decoded text as passed to onScanQRCodeSuccess, before any checks are
     * made.
     */
    private String resultString;
    /**
     * Last result that was acted on; a scan equal to it is skipped and scanning restarts. Failure
     * handlers reset it to "" so the same code can be tried again.
     */
    private String s1 = "";
    private MediaPlayer mediaPlayer;
    private ImageView flight;
    /**
     * Recomputed by each startScan: true only while the ringer is in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * True means the next tap on the flashlight icon turns the light on; flashlight() flips it
     * after each switch.
     */
    private boolean flag = true;
    /**
     * Holds the dialog so its own click listeners can dismiss it.
     */
    private RemindDialog loginDialog = null;
    private static final float BEEP_VOLUME = 0.50f;

    @Override
    protected void invisible() {
        // Called when the fragment is hidden, so recognition and the torch are both switched off.
        Log.d("invisible", "invisible");
        stopScan();
        flashlight(false);
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init() must run before checkCameraPermission, because the permission path calls
        // startCamera on mQRCodeView, which init() looks up.
        view = inflater.inflate(R.layout.fragment_sacns, container, false);
        init();
        checkCameraPermission();
        return view;
    }

    @Override
    protected void initData() {
        // Starts recognition only; the camera itself is opened by checkCameraPermission or the
        // permission callback.
        startScan();
        Log.d("initData", "initData");
    }

    @Override
    protected void startThread() {
        Log.d("startThread", "startThread");
    }

    private void init() {
        flight = view.findViewById(R.id.flight);
        mQRCodeView = view.findViewById(R.id.zbarview);
        // Decode results and camera errors come back through the Delegate methods of this
        // fragment.
        mQRCodeView.setDelegate(this);

        flight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current flag, so taps alternate on, off, on.
                flashlight(flag);
            }
        });

    }

    //开启或关闭闪光灯
    private void flashlight(boolean flag) {
        // Both branches update the icon and flag together; if a torch call throws, the catch
        // leaves icon and flag unchanged.
        try {
            if (flag) {
                //闪光灯的开与关
                mQRCodeView.openFlashlight();
                flight.setBackgroundResource(R.mipmap.isflight);
                this.flag = false;
            } else {
                mQRCodeView.closeFlashlight();
                flight.setBackgroundResource(R.mipmap.flight);
                this.flag = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 查询二维码支付状态，成功后进入支付页面
     *
     * @param conCode
     */
    private void httpPayment(final String conCode) {
        // Sends only conCode; onSuccess ignores the response body, so any success reply counts as
        // a valid code.
        RequestParams params = new RequestParams();
        params.put("conCode", conCode);
        HttpUtil.setTimeout(5000);
        HttpUtil.post("https://m.pay.example/zpay/mpay/free/getPayState.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                Bundle bundle = new Bundle();
                // PaymentActivity reads the code under the key "ZXing".
                bundle.putString("ZXing", conCode);
                intent.putExtras(bundle);
                startActivity(intent);
                Log.d(TAG, conCode);
                getActivity().finish();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // The two messages handled by showMsg open a dialog; any other failure shows an
                // invalid-code toast and clears s1.
                if ("重复登录".equals(msg)) {
                    showMsg("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    showMsg("您的账户已被冻结");
                } else {
                    try {
                        Toast.makeText(getContext(), "无效二维码", 1).show();
                    } catch (Exception e) {

                    }
                    s1 = "";
                }
                // Runs on every failure, including the dialog cases, so recognition resumes behind
                // the dialog.
                startScan();
            }
        });
    }

    private void httpPay(String msg) {
        RequestParams params = new RequestParams();
        String QECode = msg;
        // Vehicle details come from the host activity's intent; the plate colour is read from the
        // "carPlateColor" extra but sent as "plateColor".
        params.put("carNo", getActivity().getIntent().getStringExtra("carNo"));
        params.put("plateColor", getActivity().getIntent().getStringExtra("carPlateColor"));
        params.put("carType", getActivity().getIntent().getStringExtra("carType"));
        // The raw scanned text is sent, not the DesUtil.doWork output that was checked in
        // onScanQRCodeSuccess.
        params.put("scanInfo", QECode);
        params.put("location", "");
        HttpUtil.setTimeout(5000);
        HttpUtil.post("https://m.pay.example/zpay/card/free/scanStation.htm",params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Expects a reply shaped like {"value":{"resultCode":..,"resultMessage":..}};
                    // a missing field or non-object throws and ends in the catch below.
                    JsonObject asJsonObject = new JsonParser().parse(result).getAsJsonObject();
                    JsonObject value = asJsonObject.get("value").getAsJsonObject();
                    //进站失败
                    if ("enterfail".equals(value.get("resultCode").getAsString())) {
                        Toast.makeText(getActivity(), value.get("resultMessage").getAsString(), 1).show();
                        // s1 still holds this code here, so scanning the same code again is
                        // skipped until a different one is read.
                        startScan();//扫描继续
                        //进站成功
                    } else if ("enterok".equals(value.get("resultCode").getAsString())) {
                        Toast.makeText(getActivity(), "扫码成功", 1).show();
                        getActivity().finish();
                    } else {
                        // Any result code other than "enterfail", including "enterok", shows the
                        // same success toast and closes the activity.
                        Toast.makeText(getActivity(), "扫码成功", 1).show();
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    // Parse errors are treated like a retryable failure: toast, then resume
                    // scanning.
                    Toast.makeText(getActivity(), "扫码异常", 1).show();
                    startScan();
                }
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if ("重复登录".equals(msg)) {
                    showMsg("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    showMsg("您的账户已被冻结");
                } else {
                    try {
                        Toast.makeText(getContext(), "无效二维码", 1).show();
                    } catch (Exception e) {

                    }
                    s1 = "";
                }
                startScan();
            }
        });
    }


    /**
     * Request code matched in onRequestPermissionsResult to tell the camera request apart from
     * others.
     */
    protected static final int REQUEST_CAMERA_ACCESS_PERMISSION = 101;

    private void checkCameraPermission() {
        // Below Android 6.0 permissions are granted at install, so the camera opens without a
        // runtime request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mQRCodeView.startCamera();
        } else {
            //请求拍照权限
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_ACCESS_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_ACCESS_PERMISSION) {
            // An empty grantResults array counts as denied; the camera then stays closed and only
            // a toast is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mQRCodeView.startCamera();
            } else {
                Toast.makeText(getContext(), "拍照权限被禁止，请到设置中去修改", 1).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i("11111", "result:" + result);
        resultString = result;
        playBeepSoundAndVibrate();
        // Stops recognition so no more results arrive while this one is handled; each later branch
        // either restarts it or leaves the screen.
        stopScan();
        if (TextUtils.isEmpty(resultString)) {
            // On an empty result scanning is not restarted here.
            Toast.makeText(getContext(), "解析失败", 1).show();
        } else {
            if (!s1.equals(resultString)) {
                s1 = resultString;
                // Results are acted on only when the host activity was started with type
                // "paycode"; otherwise scanning just resumes.
                if ("paycode".equals(getActivity().getIntent().getStringExtra("type"))) {
                    try {
                        if (resultString.startsWith("http")) {
                            String conCode = resultString.substring(resultString.lastIndexOf("/") + 1, resultString.length());
                            httpPayment(conCode);
                        } else {
                            // An exception from doWork or from the checks below lands in the
                            // catch, which restarts scanning without a toast and leaves s1 set.
                            String realCode = DesUtil.doWork(resultString, "PAYCODE_DES_KEY", 1);
                            Log.i("11111", "result:" + realCode);
                            if (realCode.startsWith("b|")) {
                                httpPay(resultString);
                            } else {
                                Toast.makeText(getContext(), "无效二维码", 1).show();
                                startScan();
                            }
                        }
                    } catch (Exception e) {
                        startScan();

                    }
                } else {
                    startScan();
                }
            } else {
                startScan();
            }
        }

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("11111", "打开相机出错");
        Toast.makeText(getContext(), "扫码异常", 1).show();
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // The beep does not need the activity, but the vibrator service does, so the check sits
        // between the two.
        if (getActivity() == null) {
            return;
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void initBeepSound() {
        // Creates the player only once; later startScan calls reuse it, and it is built only when
        // the ringer allows sound.
        if (playBeep && mediaPlayer == null) {
            // Lets the hardware volume keys control the music stream that the beep plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The listener rewinds to the start after each play, so the next start() plays the
            // beep from its beginning.
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If loading fails the player is dropped; playBeepSoundAndVibrate then skips the
                // sound and only vibrates.
                mediaPlayer = null;
            }
        }
    }

    private static final long VIBRATE_DURATION = 200L;
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down recognition, torch, scanner view and player; any exception during teardown is
        // ignored.
        try {
            stopScan();
            mQRCodeView.closeFlashlight();
            mQRCodeView.onDestroy();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause has already called flashlight(false) before this point.
        mQRCodeView.closeFlashlight();
    }

    /**
     * Handles only the two server messages also tested in the failure handlers; any other text
     * does nothing.
     */
    private void showMsg(String str) {
        if ("重复登录".equals(str)) {
            loginDialog = new RemindDialog(getActivity(), "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //清除所有activity
                    PreferencesUtils.getInstance(getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every existing activity, so the
                    // login screen becomes the only one in its task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }, 1);
            loginDialog.show();
        } else if ("您的账户已被冻结".equals(str)) {
            loginDialog = new RemindDialog(getActivity(), "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(getActivity()).clearAll();
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Both buttons of this dialog do the same thing, passing the frozen-account
                    // text to LoginActivity under "DJTS".
                    intent1.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent1);
                    getActivity().finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(getActivity()).clearAll();
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent1.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent1);
                    getActivity().finish();
                }
            });
            loginDialog.show();
        }
    }

    private void startScan() {
        mQRCodeView.startSpot();
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Must follow the playBeep update, since initBeepSound only builds the player when
        // playBeep is true.
        initBeepSound();
        vibrate = true;
    }

    /**
     * The null check allows a call before init() has set mQRCodeView, for example from
     * invisible().
     */
    private void stopScan() {
        if (mQRCodeView != null) {
            mQRCodeView.stopSpot();
        }
    }

    @Override
    public void onPause() {
        // Uses flashlight(false) rather than closeFlashlight so the icon and flag are reset too.
        flashlight(false);
        stopScan();
        super.onPause();
    }
}
