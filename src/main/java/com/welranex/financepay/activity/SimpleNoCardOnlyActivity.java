/*
 * Runs a QR scanner that, once a code is read, gets a device location and posts the code, the
 * location and the user's vehicle details to a station-scan endpoint. onCreate starts loading the
 * vehicle (carNo, carType, carPlateColor) from a cloud-car query, asks for camera permission and
 * registers a local receiver that closes the screen on an exit broadcast. A successful scan stops
 * spotting and beeps, then for the "wuka" type checks location permission. The location callback
 * submits, and the server reply either finishes the activity or restarts scanning. startScan and
 * stopScan bracket each scan, and release tears down the receiver, flashlight, location client,
 * scanner and beep player.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;

import java.io.IOException;

public class SimpleNoCardOnlyActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, QRCodeView.Delegate {
    private LinearLayout image_back4;
    private ImageView flight;
    private ZBarView mQRCodeView;
    /**
     * Prepared once by initBeepSound and replayed from the start on each successful scan; it stays
     * null when sound is off or the raw resource fails to load.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed by every startScan call: true only while the ringer mode is normal, so silent and
     * vibrate modes get no sound.
     */
    private boolean playBeep;
    private boolean vibrate;
    private static final float BEEP_VOLUME = 0.50f;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Holds the latest decoded text between the scan callback and the asynchronous location fix,
     * which submits it.
     */
    private String resultString = "";

    /**
     * Longitude and latitude joined as "lng,lat"; cleared at each scan so an earlier fix is not
     * reused.
     */
    private String Slocation = "";
    /**
     * Created anew by each localtionRegion call and nulled in release.
     */
    private LocationClient locationClient = null;

    /**
     * Filled only when the cloud-car query reports isCloud "Y"; while carNo is empty, a scan shows
     * a toast instead of locating.
     */
    private String carNo = "";
    private String carPlateColor = "";
    private String carType = "";

    /**
     * Shared by both dialog variants of showMsg so their button handlers can dismiss it.
     */
    private RemindDialog loginDialog = null;

    private ImageView scan_close;
    private RelativeLayout rl_icon;
    private TextView text_click;

    //定义广播
    public static final String Outstie = "com.welranex.ui.outstie";
    /**
     * Registered in onCreate and unregistered in release, which nulls it so a second release skips
     * the unregister.
     */
    private OutStie receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);;
        setContentLayout(R.layout.activity_simnocardonly);
        hideToolBar();
        init();
        checkCameraPermission();
        receiver = new OutStie();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Outstie);
        // LocalBroadcastManager delivers only in-process broadcasts, so only this app's Outstie
        // action reaches the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void init() {
        image_back4 = (LinearLayout) findViewById(R.id.image_back4);
        image_back4.setOnClickListener(this);
        mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
        flight = (ImageView) findViewById(R.id.flight);
        scan_close = (ImageView)findViewById(R.id.scan_close);
        rl_icon = (RelativeLayout)findViewById(R.id.rl_icon);
        text_click = (TextView)findViewById(R.id.text_click);

        scan_close.setOnClickListener(this);
        text_click.setOnClickListener(this);
        flight.setOnClickListener(this);
        mQRCodeView.setDelegate(this);
        // The vehicle query runs in the background while the camera starts; a scan that arrives
        // before the reply sees an empty carNo.
        httpquerycloudcars();
    }

    /**
     * true means the next tap turns the light on; flashlight flips it after each switch, e.g. true
     * opens the light and sets it to false.
     */
    private boolean flag = true;
    private void flashlight(boolean z) {

        // Flashlight errors are swallowed, so the icon and flag change only when the open or close
        // call returns normally.
        try {
            if (z) {
                mQRCodeView.openFlashlight();
                flight.setBackgroundResource(R.mipmap.isflight);
                flag = false;
            } else {
                mQRCodeView.closeFlashlight();
                flight.setBackgroundResource(R.mipmap.flight);
                flag = true;
            }
        } catch (Exception e) {

        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back4:
                finish();
                break;
            case R.id.flight:
                // The torch toggle is ignored while the rl_icon overlay is showing.
                if (rl_icon.getVisibility() != View.VISIBLE) {
                    flashlight(flag);
                }
                break;

            case R.id.scan_close:
                rl_icon.setVisibility(View.GONE);
                break;
            case R.id.text_click:
                rl_icon.setVisibility(View.VISIBLE);
                break;
        }

    }


    /**
     * Last accepted scan text; a result equal to it is not submitted again and scanning simply
     * resumes.
     */
    private String s1 = "";

    @Override
    public void onScanQRCodeSuccess(String result) {
        resultString = result;
        Log.d("resultString", resultString);
        Slocation = "";
        // Spotting is paused first so no second result arrives while this one is being located and
        // submitted.
        stopScan();
        // An empty result counts as a decode failure: toast, beep, and resume scanning.
        if (TextUtils.isEmpty(resultString)) {
            showToast("解析失败");
            playBeepSoundAndVibrate();
            startScan();
        } else {
            if (!s1.equals(resultString)) {
                s1 = resultString;
                playBeepSoundAndVibrate();
                // Only the "wuka" entry type goes on to locate and submit. For any other type,
                // scanning resumes after the beep.
                if ("wuka".equals(getIntent().getStringExtra("type"))) {
                    if (!TextUtils.isEmpty(carNo)) {
                        checkLocPermission();
                    } else {
                        showToast("请先添加无卡通行车辆");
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
    public void onScanQRCodeOpenCameraError() {
        Log.e("11111", "打开相机出错");
        showToast("扫码异常");
    }

    /**
     * Request code 3 identifies the camera request in onRequestPermissionsResult; below API 23
     * permissions are granted at install, so the camera starts at once.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
            } else {
                mQRCodeView.startCamera();
                startScan();
            }
        } else {
            mQRCodeView.startCamera();
            startScan();
        }
    }

    /**
     * Coarse and fine location must both be granted; if either is missing, both are requested
     * under code 4, otherwise the fix is requested right away.
     */
    private void checkLocPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 4);
            } else {
                localtionRegion(this);
            }
        } else {
            localtionRegion(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera starts only when the first grant result is granted; a denial shows a toast
        // and leaves the camera off.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mQRCodeView.startCamera();
                startScan();
            } else {
                showToast("相机权限被限制，请在设置中修改");
            }
        } else if (requestCode == 4) {
            // The first result is checked, then both permissions are rechecked, so the fix starts
            // only when coarse and fine are both granted; a denial resumes scanning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                localtionRegion(this);
            } else {
                showToast("定位权限被禁止，将影响正常功能使用，请到设置中去修改");
                startScan();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        // The client is stopped after the first callback, so each scan yields at most one
        // submission.
        locationClient.stop();
        // Either coordinate equal to Double.MIN_VALUE is treated as a failed fix, and scanning
        // resumes.
        if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
            showToast("定位失败");
            startScan();
            return;
        }
        // For example, longitude 116.4 and latitude 39.9 give "116.4,39.9".
        Slocation = location.getLongitude() + "," + location.getLatitude();

        // Submits only when all three vehicle fields are set; otherwise the fix is only logged.
        if (!TextUtils.isEmpty(carNo) && !TextUtils.isEmpty(carPlateColor) && !TextUtils.isEmpty(carType)) {
            httpscanStation(resultString, Slocation);
        }
        Log.d("Slocation", Slocation);
    }

    /**
     * Asks for "bd09ll" coordinates in high-accuracy mode with address data; this activity is the
     * listener, so the result lands in onReceiveLocation.
     */
    public void localtionRegion(Context context) {
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
        locationClient.start();
        // requestLocation is called only once start reports the client as running.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.requestLocation();
        }
    }

    /**
     * Posts the user code; the response's "value" object carries isCloud and, when that is "Y",
     * the plate number, type and plate colour used by every later submission.
     */
    private void httpquerycloudcars() {

        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        HttpUtil.post("https://m.tollpay.example/zpay/tempCar/free/queryCloudCars.htm",
                params, new JsonHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        JsonParser parser = new JsonParser();

                        JsonObject jb = parser.parse(response).getAsJsonObject();
                        JsonObject jsonObject = jb.get("value").getAsJsonObject();
                        if ("Y".equals(jsonObject.get("isCloud").getAsString())) {
                            carNo = jsonObject.get("carNo").getAsString();
                            carType = jsonObject.get("carType").getAsString();
                            carPlateColor = jsonObject.get("carPlateColor").getAsString();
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
                                showToast(msg);
                            } catch (Exception e) {

                            }

                        }
                    }
                });

    }


//扫码
    private void httpscanStation(String scanInfo, String location) {

        RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("plateColor", carPlateColor);
        params.put("carType", carType);
        params.put("scanInfo", scanInfo);
        params.put("location", location);
        // Sets a 5000 ms timeout on HttpUtil before this post.
        HttpUtil.setTimeout(5000);
        HttpUtil.post("https://m.tollpay.example/zpay/card/free/scanStation.htm",
                params, new JsonHandler() {
                    @Override

                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject jb = parser.parse(response).getAsJsonObject();
                            JsonObject jsonObject = jb.get("value").getAsJsonObject();
                            // resultCode "enterfail" shows the server's resultMessage and resumes
                            // scanning; every other code, including "enterok", is shown as success
                            // and closes the screen.
                            if ("enterfail".equals(jsonObject.get("resultCode").getAsString())) {
                                showToast(jsonObject.get("resultMessage").getAsString());
                                startScan();
                            } else if ("enterok".equals(jsonObject.get("resultCode").getAsString())) {
                                showToast("扫码成功");
                                finish();
                            } else {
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
                        if ("重复登录".equals(msg)) {
                            showMsg("重复登录");
                        } else if ("您的账户已被冻结".equals(msg)) {
                            showMsg("您的账户已被冻结");
                        } else {
                            showToast(msg);
                        }
                        // Scanning resumes after any request failure, whatever message was shown.
                        startScan();
                    }
                });
    }

    /**
     * Builds a RemindDialog for the repeated-login or frozen-account message; each button clears
     * stored preferences, opens LoginActivity as a fresh task and finishes this screen.
     */
    private void showMsg(String msg) {
        if ("重复登录".equals(msg)) {
            loginDialog = new RemindDialog(this, "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PreferencesUtils.getInstance(SimpleNoCardOnlyActivity.this).clearAll();
                    loginDialog.dismiss();

                    Intent intent = new Intent(SimpleNoCardOnlyActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot
                    // return to screens of the cleared session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }, 1);
        } else if ("您的账户已被冻结".equals(msg)) {
            loginDialog = new RemindDialog(this, "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(SimpleNoCardOnlyActivity.this).clearAll();

                    Intent intent = new Intent(SimpleNoCardOnlyActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The DJTS extra passes the frozen-account notice on to LoginActivity.
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    finish();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(SimpleNoCardOnlyActivity.this).clearAll();

                    Intent intent = new Intent(SimpleNoCardOnlyActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    finish();
                }
            });
        }
        loginDialog.show();
    }

    /**
     * Rewinds the beep after each play so the next start plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Volume keys then adjust the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                // The descriptor is closed right after setDataSource and prepare runs
                // synchronously; on IOException the player is set to null so no beep is attempted.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();

            } catch (IOException e) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
                mediaPlayer = null;
            }
        }
    }

    /**
     * Plays the beep only if it was prepared and the ringer is normal; vibrates for 200 ms
     * whenever vibrate is set, which startScan always does.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // release runs after super.onDestroy and before the scanner view is destroyed.
        release();

        mQRCodeView.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The light is switched off whenever the screen stops, even if the user left it on.
        mQRCodeView.closeFlashlight();
    }

    //开启扫码服务
    private void startScan() {
        // Each call resumes spotting and rereads the ringer mode; initBeepSound builds the player
        // only the first time sound is allowed.
        mQRCodeView.startSpot();
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }
    //关闭扫码服务
    private void stopScan() {
        if (null != mQRCodeView) {
            mQRCodeView.stopSpot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only with camera permission; on first launch checkCameraPermission or the
        // permission result starts the camera instead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Override
    public void onPause() {
        // flashlight(false) also resets flag to true, so the first tap after returning turns the
        // light on.
        flashlight(false);
        stopScan();
        super.onPause();
    }

    @Override
    protected void release() {
        super.release();
        if (receiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        // Any exception in the teardown below is swallowed, and the steps after it in this block
        // are then skipped.
        try {
            mQRCodeView.closeFlashlight();
            if (locationClient != null) {
                if (locationClient.isStarted()) {
                    locationClient.stop();
                }
                locationClient.unRegisterLocationListener(this);
                locationClient = null;
            }
            stopScan();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 定制一套退出的广播
     */
    public class OutStie extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the screen only when a user code is stored and the activity is not already
            // finishing; release runs before finish.
            if (!TextUtils.isEmpty(getCode())){
                if (!isFinishing()){
                    release();
                    finish();
                }
            }
        }
    }

}
