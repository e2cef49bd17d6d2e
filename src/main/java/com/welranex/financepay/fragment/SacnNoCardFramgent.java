/*
 * Runs a QR scanning screen: the camera view hands each decoded code to onScanQRCodeSuccess, and a
 * code that differs from the last one handled gives a beep and vibration. When the host activity's
 * "type" extra is "wuka" and a car plate is known, the fragment then checks location permission
 * and asks for one location fix. The fix callback posts the code, "longitude,latitude" and the car
 * fields fetched at startup as a station scan, and the reply either finishes the activity or
 * restarts scanning. Scanning is stopped before any of this work starts. release() turns off the
 * flashlight and frees the location client, the scanning and the media player when the fragment is
 * hidden or destroyed.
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.mic.etoast2.Toast;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;

import java.io.IOException;

/**
 * 描述：扫码界面
 */
public class SacnNoCardFramgent extends BaseFramgent implements BDLocationListener, QRCodeView.Delegate {
    /**
     * Holds the latest decoded code; onReceiveLocation reads it later, so it must stay set until
     * the location fix arrives.
     */
    private String resultString = "";// 扫码
    /**
     * Set to "longitude,latitude" by onReceiveLocation and reset to empty on each new scan.
     */
    private String Slocation = "";// 地址
    /**
     * 0x7b is 123, which keeps this request code apart from REQUEST_CAMERA_ACCESS_PERMISSION (101)
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOC_PERMISSION = 0x7b;
    private LocationClient locationClient = null;

    private View view;
    private ZBarView mQRCodeView;
    private ImageView flight;
    /**
     * carNo, carPlateColor and carType are filled only when the queryCloudCars reply has isCloud
     * "Y"; while they stay empty, no station scan is posted.
     */
    private String carNo = "";// 车牌号
    private String carPlateColor = "";// 车牌颜色
    private String carType = "";// 车辆类型
    private RemindDialog loginDialog = null;

    /**
     * The code last acted on; a repeat of it is ignored and scanning just restarts.
     * httpscanStation clears it so the same code can be handled again.
     */
    private String lastScanned = "";
    private MediaPlayer mediaPlayer;
    /**
     * playBeep and vibrate are set in startScan; playBeep turns false when the ringer is not in
     * normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;// 控制震动
    private static final float BEEP_VOLUME = 0.5f;// 控制声音的衰减
    protected static final int REQUEST_CAMERA_ACCESS_PERMISSION = 101;// 请求相机的访问权限
    /**
     * The state the flashlight button will ask for next: true means the next tap turns the light
     * on.
     */
    private boolean flag = true;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks its views up in this inflated layout, so inflation must come first.
        view = inflater.inflate(R.layout.fragment_sacn, container, false);
        // checkCameraPermission runs after init because it uses mQRCodeView, which init assigns.
        init();
        // 判断相机权限
        checkCameraPermission();
        return view;
    }

    private void init() {
        mQRCodeView = (ZBarView) view.findViewById(R.id.zbarview);
        flight = (ImageView) view.findViewById(R.id.flight);
        // Registers this fragment as the delegate, so decode results and camera errors arrive at
        // the callbacks below.
        mQRCodeView.setDelegate(this);
        // 闪光灯
        flight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing flag makes the button a toggle, because flashlight flips flag after each
                // change.
                flashlight(flag);
            }
        });
        // 查询是否为议定行车辆
        httpquerycloudcars();
    }

    @Override
    protected void initData() {
        // 开始扫码
        startScan();
    }

    @Override
    protected void invisible() {
        // Stops decoding, turns the flashlight off (which sets flag back to true) and then frees
        // the remaining resources.
        stopScan();
        // 关闭闪光灯
        flashlight(false);
        // 释放扫码等资源
        release();
    }

    @Override
    protected void startThread() {
        Log.d("startThread", "startThread");
    }

    /**
     * 打开或关闭闪光灯
     *
     * @param open true 打开，false 关闭
     */
    private void flashlight(boolean open) {
        // An exception from the camera view is swallowed; it skips the icon and flag updates, so
        // they keep their old values.
        try {
            if (open) {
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
    public void onScanQRCodeSuccess(String result) {
        // 扫码有二维码
        resultString = result;
        Log.d("resultString", resultString);
        // Cleared so that a fix from an earlier scan is not paired with this code.
        Slocation = "";
        // 关闭二维码识别
        stopScan();
        // An empty result gets a failure toast and still triggers the beep and vibration.
        if (TextUtils.isEmpty(resultString)) {
            Toast.makeText(getContext(), "解析失败", 1).show();
            playBeepSoundAndVibrate();
        } else if (!lastScanned.equals(resultString)) {
            lastScanned = resultString;
            playBeepSoundAndVibrate();
            // Only the "wuka" mode continues to the location step; this needs the fragment to be
            // attached to an activity.
            if ("wuka".equals(getActivity().getIntent().getStringExtra("type"))) {
                // 无卡通行
                if (TextUtils.isEmpty(carNo)) {
                    Toast.makeText(getActivity(), "请先添加无卡通行车辆", 1).show();
                    // 开启二维码识别
                    startScan();
                } else {
                    // 获取定位权限
                    checkLocPermission();
                }
            }
        } else {
            // 开启二维码识别
            startScan();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // 扫码错误
        Log.e("11111", "打开相机出错");
        Toast.makeText(getContext(), "扫码异常", 1).show();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 光线改变会调
    }

    // 检查相机权限
    private void checkCameraPermission() {
        // Below API 23 (M) permissions are granted at install time, so the camera starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                // The fragment's requestPermissions sends the result to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_ACCESS_PERMISSION);
            } else {
                mQRCodeView.startCamera();
                // 开启二维码识别
                startScan();
            }
        } else {
            mQRCodeView.startCamera();
            // 开启二维码识别
            startScan();
        }
    }

    // 检查定位权限
    private void checkLocPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both coarse and fine location are needed; if either is missing, both are requested
            // together.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOC_PERMISSION);
            } else {
                // 获取定位信息
                localtionRegion(getActivity());
            }
        } else {
            localtionRegion(getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_ACCESS_PERMISSION) {
            // Only the first result is checked, which is the camera since it is the only
            // permission requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mQRCodeView.startCamera();
                // 开启二维码识别
                startScan();
            } else {
                Toast.makeText(getContext(), "拍照权限被禁止，请到设置中去修改", 1).show();
            }
        } else if (requestCode == REQUEST_LOC_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After the first result is granted, both location permissions are checked again;
                // if either is still denied, the method returns with no message.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // 获取定位信息
                localtionRegion(getActivity());
            } else {
                Toast.makeText(getActivity(), "定位权限被禁止，请到设置中去修改", 1).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix is ignored and the client is left running, so a later callback can still
        // bring a fix.
        if (location == null) {
            return;
        }
        // 结束定位
        locationClient.stop();
        // 取出定位经纬度
        Slocation = location.getLongitude() + "," + location.getLatitude();
        // All three car fields must be non-empty, while checkLocPermission was reached after
        // checking carNo alone.
        if (!TextUtils.isEmpty(carNo) && !TextUtils.isEmpty(carPlateColor) && !TextUtils.isEmpty(carType)) {
            // 站点扫码
            httpscanStation(resultString, Slocation);
        }
        Log.d("Slocation", Slocation);
    }

    // 定位方法
    public void localtionRegion(Context context) {
        // Any earlier client is stopped and its listener removed, so only the new client delivers
        // fixes to this fragment.
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        // Asks for bd09ll coordinates and address data, although only longitude and latitude are
        // read here.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
        locationClient.start();
        // A location is requested only once the client reports that it has started.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.requestLocation();
        }
    }

    // 查询是否为议定行车辆
    private void httpquerycloudcars() {
        // The uCode sent with the query comes from the stored user preferences.
        final PreferencesUtils util = PreferencesUtils.getInstance(
                getActivity(), PreferencesUtils.shareName);
        RequestParams params = new RequestParams();
        params.put("uCode", util.get("uCode"));
        HttpUtil.post("https://pay.example/zpay/tempCar/free/queryCloudCars.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The car details are read from the "value" object inside the JSON reply.
                JsonObject jo = new JsonParser().parse(s).getAsJsonObject().get("value").getAsJsonObject();
                if ("Y".equals(jo.get("isCloud").getAsString())) {
                    carNo = jo.get("carNo").getAsString();
                    carType = jo.get("carType").getAsString();
                    carPlateColor = jo.get("carPlateColor").getAsString();
                }
            }

            @Override
            public void onFailuerShowMsg(String s) {
                super.onFailuerShowMsg(s);
                // These two server messages open dialogs that log the user out; any other message
                // is shown as a toast, and an exception from the toast is ignored.
                if ("重复登录".equals(s)) {
                    showMsg("重复登录");
                } else if ("您的账户已被冻结".equals(s)) {
                    showMsg("您的账户已被冻结");
                } else {
                    try {
                        Toast.makeText(getActivity(), s, 1).show();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // 站点扫码
    private void httpscanStation(String scanString, String location) {
        RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("plateColor", carPlateColor);
        params.put("carType", carType);
        params.put("scanInfo", scanString);
        params.put("location", location);
        // Cleared before the post, so a later scan of the same code is handled again instead of
        // being ignored as a repeat.
        lastScanned = "";
        // Sets the HttpUtil timeout to 5000 ms before this post.
        HttpUtil.setTimeout(5000);
        HttpUtil.post("https://pay.example/zpay/card/free/scanStation.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JsonObject jo = new JsonParser().parse(s).getAsJsonObject().get("value").getAsJsonObject();
                    // "enterfail" shows the server's resultMessage and resumes scanning; any other
                    // resultCode, "enterok" included, shows success and finishes the activity.
                    if ("enterfail".equals(jo.get("resultCode").getAsString())) {
                        Toast.makeText(getActivity(), jo.get("resultMessage").getAsString(), 1).show();
                        startScan();
                    } else if ("enterok".equals(jo.get("resultCode").getAsString())) {
                        Toast.makeText(getActivity(), "扫码成功", 1).show();
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "扫码成功", 1).show();
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    // An error while parsing the reply or showing the result lands here and
                    // resumes scanning.
                    Toast.makeText(getActivity(), "扫码异常", 1).show();
                    startScan();
                }
            }

            @Override
            public void onFailuerShowMsg(String s) {
                super.onFailuerShowMsg(s);
                if ("重复登录".equals(s)) {
                    showMsg("重复登录");
                } else if ("您的账户已被冻结".equals(s)) {
                    showMsg("您的账户已被冻结");
                } else {
                    Toast.makeText(getActivity(), s, 1).show();
                }
                // On every failure, scanning restarts after the message is shown.
                startScan();
            }
        });
    }

    /**
     * 功能：用户重新登录
     */
    private void showMsg(String msg) {
        // Each dialog button clears all preferences and opens LoginActivity with NEW_TASK |
        // CLEAR_TASK, which clears the existing task; the frozen-account dialog also adds the
        // "DJTS" extra, and both of its buttons do the same thing.
        if ("重复登录".equals(msg)) {
            loginDialog = new RemindDialog(
                    getActivity(),
                    "您的账号已在另一台设备登录请重新登录", "登录",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreferencesUtils.getInstance(getActivity())
                                    .clearAll();
                            // 取消弹窗
                            loginDialog.dismiss();
                            // 跳转到登录界面
                            Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }, 1);
        } else if ("您的账户已被冻结".equals(msg)) {
            loginDialog = new RemindDialog(getActivity(), "该账户已被冻结，如有疑问请拨打客服电话",
                    "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取消弹窗
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(getActivity())
                            .clearAll();
                    // 跳转到登录界面
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    getActivity().finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取消弹窗
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(getActivity())
                            .clearAll();
                    // 跳转到登录界面
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
        // loginDialog is assigned only in the two branches above, which match the only two
        // messages the callers pass in.
        loginDialog.show();
    }

    // 初始化声音资源
    private void initBeepSound() {
        // The player is built once; a non-null mediaPlayer means it is already prepared.
        if (playBeep && mediaPlayer == null) {
            // 获取音频资源
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                // The descriptor is closed once setDataSource has taken it.
                fileDescriptor.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If the player cannot be set up it is dropped, so playBeepSoundAndVibrate plays
                // no sound.
                mediaPlayer = null;
            }
        }
    }

    // 播放声音并且震动
    private void playBeepSoundAndVibrate() {
        // 播放声音
        if (playBeep && mediaPlayer != null) {
            // The same prepared player is reused, and beepListener rewinds it so each start plays
            // from the beginning.
            mediaPlayer.start();
        }

        // 控制震动
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(
                    Context.VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, which is 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds to 0 ms so the next start() replays the whole beep.
            mp.seekTo(0);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放扫码等资源
        release();
        // release runs before the view's own onDestroy, so the flashlight and decoding are stopped
        // while the view can still take the calls.
        mQRCodeView.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Turns the flashlight off when the fragment stops.
        mQRCodeView.closeFlashlight();
    }

    /**
     * 描述: 释放扫码等资源
     */
    private void release() {
        // All teardown runs in one try, so an exception at any step skips the steps after it.
        try {
            mQRCodeView.closeFlashlight();
            if (locationClient != null) {
                if (locationClient.isStarted()) {
                    locationClient.stop();
                }
                locationClient.unRegisterLocationListener(this);
                // Set to null so localtionRegion builds a new client the next time.
                locationClient = null;
            }
            // 关闭二维码扫描
            stopScan();
            // 关闭声音
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Set to null so initBeepSound builds and prepares a new player on the next
                // startScan.
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    // 打开二维码扫描
    private void startScan() {
        // Decoding starts and playBeep is set before the attachment check, so a detached call
        // still starts decoding but skips the audio setup and leaves vibrate unchanged.
        mQRCodeView.startSpot();
        playBeep = true;
        if (getActivity() == null) {
            return;
        }
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Silent or vibrate ringer modes turn the beep off, but vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    // 关闭二维码扫描
    private void stopScan() {
        // The null check covers calls made before init has assigned the view.
        if (mQRCodeView != null) {
            mQRCodeView.stopSpot();
        }
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void onPause() {
        // On pause the flashlight is turned off, which resets flag, and decoding stops.
        flashlight(false);
        stopScan();
        super.onPause();
    }
}
