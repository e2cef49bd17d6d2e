package com.welranex.financepay.service.lbs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.welranex.http.HttpUrlUtil;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PreferencesUtils;

/**
 * 位置上报服务：登录后由MainActivity启动，每分钟定位一次，把登录用户的位置提交到服务器
 */
public class LBSService extends Service implements BDLocationListener {
    private static final String TAG = "LBSService";
    /**
     * 定位间隔，毫秒
     */
    private static final int SCAN_SPAN = 60 * 1000;
    private LocationClient locationClient = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 已在定位时再次启动不重复创建
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setScanSpan(SCAN_SPAN);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(this);
            locationClient.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
            locationClient = null;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // 定位失败时经纬度为 Double.MIN_VALUE
        if (location == null || location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
            return;
        }
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
        String uCode = preferencesUtils.get("uCode");
        // 已退出登录则不再上报
        if (TextUtils.isEmpty(uCode)) {
            stopSelf();
            return;
        }
        httpAddTraceGps(uCode, preferencesUtils.get("tokenId"), location.getLongitude(), location.getLatitude());
    }

    private void httpAddTraceGps(String uCode, String tokenId, double longitude, double latitude) {
        RequestParams params = new RequestParams();
        params.put("uCode", uCode);
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("tokenId", tokenId);
        HttpUtil.post(HttpUrlUtil.ADD_TRACE_GPS, params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.d(TAG, result);
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                LogUtils.d(TAG, msg);
            }
        });
    }
}
