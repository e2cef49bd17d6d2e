/*
 * A bound Android service that scans for BLE iBeacons, keeps those with one fixed proximity UUID
 * in a list, and reports an entry to an HTTP backend once their signal is strong enough. Each
 * advertisement goes from the scan callback through iBeaconClass.fromScanData into addDevice.
 * addDevice either reports a single beacon at once when it is at least 4 dBm above the threshold,
 * or updates the list and calls signal to judge the strongest group of beacons. A report runs only
 * while App.getBleState() is 1. It sets that state to 0, stops scanning, posts the enter and
 * correction requests, and broadcasts a switch-off intent. The HTTP callbacks empty the list
 * again.
 */
package com.melvilia;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.app.App;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AndroidBleService extends Service {
    private static final String TAG = "beacon";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Beacons seen since the last clear, one entry per Bluetooth address; signal sorts it
     * strongest first, so index 0 is the strongest beacon.
     */
    private ArrayList<iBeaconClass.iBeacon> mLeDevices = new ArrayList<>();
    /**
     * tap is set by a beacon whose minor % 4 is 1, tap1 by one whose minor % 4 is 3; a report
     * needs both, and they are reset after each report and in stopBle.
     */
    boolean tap = false;
    boolean tap1 = false;
    /**
     * RSSI threshold in dBm; onCreate may replace the default -76 with the "Value" preference.
     */
    private int bluetoothandoridvalue = -76;

    /**
     * 发现新设备的回调接口
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // addDevice drops a null result from fromScanData.
                    Log.d("device", device.getAddress());
                    iBeaconClass.iBeacon beacon = iBeaconClass.fromScanData(device, rssi, scanRecord);
                    addDevice(beacon);
                }

            };

    /**
     * onBind returns this binder, so a client bound in the same process gets this service instance
     * directly.
     */
    public class BleBinder extends Binder {
        public AndroidBleService getService() {
            return AndroidBleService.this;
        }
    }

    public BleBinder bleBinder = new BleBinder();


    @Override
    public void onCreate() {
        super.onCreate();


        // The adapter stays null when no Bluetooth manager is available; onCreate and startleScan
        // check for that before use.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
            mBluetoothAdapter = bluetoothManager.getAdapter();
        mLeDevices.clear();

        // A value such as "-80" sets the threshold to -80; a non-numeric value makes
        // Integer.valueOf throw, and the catch restores -76.
        try {
            String threshold = PreferencesUtils.getInstance(this).get("Value");
            if (!TextUtils.isEmpty(threshold)) {
                bluetoothandoridvalue = Integer.valueOf(threshold);
                Log.d("bluetoothandoridvalue", "" + bluetoothandoridvalue);
            }
        } catch (Exception e) {
            bluetoothandoridvalue = -76;
        }

        // Classic discovery is started only if it is not already running; the BLE scan then starts
        // with mLeScanCallback.
        if (mBluetoothAdapter != null)
            if (!mBluetoothAdapter.isDiscovering())
                mBluetoothAdapter.startDiscovery();//开始蓝牙扫描
        startleScan();
    }

    private void startleScan() {
        if (mBluetoothAdapter == null)
            return;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Drops null beacons, other UUIDs and signals weaker than -90 dBm before any report or list
     * update.
     */
    private void addDevice(iBeaconClass.iBeacon device) {
        if (device == null) {
            Log.d("Activity ", "iBeacon == null ");
            return;
        }

        if (!"88888888-aaaa-ffff-1111-666666666666".equals(device.proximityUuid)) {
            Log.d("HTTP", "Uuid=" + device.proximityUuid);
            return;
        }
        if (device.rssi < -90) {
            return;
        }

        // With the default threshold of -76, a reading of -72 or stronger takes this branch; -73
        // falls through to the list update.
        if (device.rssi >= bluetoothandoridvalue + 4) {
            // An RSSI of 0 is treated as no reading and never triggers a report.
            if (0 != device.rssi) {
                if (App.getBleState() == 1) {
                    try {
                        // Scanning stops and the state drops to 0 before the requests, so
                        // callbacks still queued skip every report branch.
                        stopBle();
                        App.setBleState(0);
                        // Sends the enter request, then a correction request with an empty car
                        // number and color for this beacon.
                        httpBlueToothEnter(device.major(), device.minor());
                        gpsAddEnter("", "", device.major(), device.minor(), device.rssi());
                        exitBle();
                    } catch (Exception e) {
                    }
                    // The flags are reset even if the report threw, because the catch above
                    // ignores the error.
                    tap1 = false;
                    tap = false;
                    return;
                }
            }

        }


        // A known address only gets its RSSI updated, which keeps one entry per address; a new
        // address is appended below.
        if (mLeDevices.size() > 0) {
            for (int i = 0; i < mLeDevices.size(); i++) {
                if (mLeDevices.get(i).bluetoothAddress.equals(device.bluetoothAddress)) {
                    mLeDevices.get(i).setRssi(device.rssi);
                    signal();
                    return;
                }
            }
        }

        mLeDevices.add(device);
        signal();
    }

    /**
     * Uses the same filters as addDevice but the plain threshold without +4, and on a match it
     * queries the car state for the first listed beacon.
     */
    private void mjsbao(iBeaconClass.iBeacon device) {
        if (device == null) {
            Log.d("Activity ", "iBeacon==null ");
            return;
        }
        if (!"88888888-aaaa-ffff-1111-666666666666".equals(device.proximityUuid)) {
            Log.d("HTTP", "Uuid=" + device.proximityUuid);
            return;
        }

        // Converting to Double gives the same result as the int comparison, for example -91 is
        // dropped and -90 is kept.
        if (Double.valueOf(device.rssi) < -90.0) {
            return;
        }
        if (device.rssi() >= bluetoothandoridvalue) {
            if (0 != device.rssi()) {
                if (App.getBleState() == 1) {
                    try {
                        App.setBleState(0);
                        QueryCarState(mLeDevices.get(0));
                        stopBle();
                        exitBle();
                        Log.d("ide", "蓝牙停止");
                    } catch (Exception e) {
                    }

                }
                return;
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        stopBle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopBle();
    }

    /**
     * The catch lets this run again after scanning has stopped, as it does from reports,
     * unbindService and onDestroy.
     */
    private void stopBle() {
        try {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            tap1 = false;
            tap = false;
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.cancelDiscovery();
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return bleBinder;
    }

    /**
     * 按信号强度从强到弱排列设备
     */
    private void collection() {
        // Sorts strongest first: for o1 at -60 and o2 at -70, o2 - o1 is -10, so o1 comes first;
        // RSSI values are small enough that the subtraction cannot overflow.
        Collections.sort(mLeDevices, new Comparator<iBeaconClass.iBeacon>() {
            @Override
            public int compare(iBeaconClass.iBeacon o1, iBeaconClass.iBeacon o2) {
                return o2.rssi - o1.rssi;
            }
        });

    }

    /**
     * Looks only at beacons in the same group as the strongest, where the group is minor / 4. A
     * beacon with minor % 4 equal to 1 or 3 that is 4 dBm above the threshold reports at once.
     * Otherwise such beacons at or above the threshold set tap and tap1, and the report fires when
     * both are set.
     */
    private void signal() {
        collection();

        for (int i = 0; i < mLeDevices.size(); i++) {

            // Integer division groups minors in fours: if the strongest has minor 9 (group 2),
            // minor 10 is kept and minor 13 (group 3) is skipped; index 0 always matches itself.
            if ((mLeDevices.get(0).minor() / 4) != (mLeDevices.get(i).minor() / 4)) {
                Log.d("不符合 ", mLeDevices.get(0).minor() / 4 + "||" + mLeDevices.get(i).minor() / 4);
                continue;
            }


            // For example minor 9 gives 9 % 4 == 1 and minor 11 gives 3; with the default
            // threshold, -72 or stronger reports immediately.
            if (mLeDevices.get(i).minor() % 4 == 1 || mLeDevices.get(i).minor() % 4 == 3) {
                if (mLeDevices.get(i).rssi() >= bluetoothandoridvalue + 4) {
                    if (0 != mLeDevices.get(i).rssi())
                        if (App.getBleState() == 1) {
                            cautionThreshold();
                            return;
                        }
                }
            }


            // Beacons with minor % 4 equal to 0 or 2 change neither flag and go straight to the
            // check below.
            if (mLeDevices.get(i).minor() % 4 == 1) {
                if (mLeDevices.get(i).rssi() >= bluetoothandoridvalue) {
                    if (0 != mLeDevices.get(i).rssi())
                        tap = true;
                    else
                        continue;
                } else
                    continue;

            }

            if (mLeDevices.get(i).minor() % 4 == 3) {
                if (mLeDevices.get(i).rssi() >= bluetoothandoridvalue) {
                    if (0 != mLeDevices.get(i).rssi())
                        tap1 = true;
                    else
                        continue;
                } else
                    continue;

            }


            // The flags persist between calls, so the two beacons may cross the threshold in
            // different scan callbacks.
            if (tap1 == true && tap == true) {
                if (App.getBleState() == 1) {
                    try {
                        App.setBleState(0);
                        stopBle();
                        reportEntry(mLeDevices);
                        exitBle();
                    } catch (Exception e) {
                    }
                    tap1 = false;
                    tap = false;
                    return;
                }

            }
        }

    }

    /**
     * Runs the same report sequence as the two-flag path in signal, for a single beacon well above
     * the threshold.
     */
    private void cautionThreshold() {
        try {
            App.setBleState(0);
            stopBle();
            reportEntry(mLeDevices);
            exitBle();
        } catch (Exception e) {
        }
        tap1 = false;
        tap = false;


    }


    /**
     * Always reports the strongest beacon at index 0, which may not be the one that triggered the
     * report; the parameter hides the field of the same name.
     */
    private void reportEntry(ArrayList<iBeaconClass.iBeacon> mLeDevices) {
        Log.d("ide", "蓝牙停止");
        httpBlueToothEnter(mLeDevices.get(0).major(), mLeDevices.get(0).minor());
        gpsAddEnter("", "", mLeDevices.get(0).major(), mLeDevices.get(0).minor(), mLeDevices.get(0).rssi());
    }

    private void send() {
        Intent sIntent = new Intent("com.welranex.ui.scan");
        sIntent.putExtra("ssa", "车辆通过");
        LocalBroadcastManager.getInstance(this).sendBroadcast(sIntent);
    }


    /**
     * Posts the stored user code with the major and minor ids and an empty location.
     */
    private void httpBlueToothEnter(int major, int minor) {
        final RequestParams params = new RequestParams();
        params.put("uCode", PreferencesUtils.getInstance(this).get("uCode"));
        params.put("majorId", major);
        params.put("minorId", minor);
        params.put("location", "");
        HttpUtil.post("https://m.beaconpay.example/zpay/btp/free/blueToothEnter.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                // Each outcome empties the list, so beacons from before the report do not carry
                // over into the next scan.
                mLeDevices.clear();

            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                try {
                    mLeDevices.clear();
                } catch (Exception e) {

                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                try {
                    mLeDevices.clear();
                } catch (Exception e) {
                }

            }
        });
    }


    /**
     * Posts the stored token and user code; a reply with a non-empty value.carNo triggers a
     * correction request with that car number, its plate color and the given beacon.
     */
    private void QueryCarState(final iBeaconClass.iBeacon device) {

        final String tokenId = PreferencesUtils.getInstance(this).get("tokenId");
        final String uCode = PreferencesUtils.getInstance(this).get("uCode");
        final RequestParams params = new RequestParams();
        params.put("tokenId", tokenId);
        params.put("uCode", uCode);
        HttpUtil.post("https://m.beaconpay.example/zpay/tempCar/free/UseCar.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                // These two lines sit outside the try, so only missing carNo or carPlateColor
                // fields reach the catch below.
                JsonObject body = new JsonParser().parse(msg).getAsJsonObject();
                JsonObject root = body.get("value").getAsJsonObject();
                String carno, carColor;
                try {
                    carno = root.get("carNo").getAsString();
                    if (!TextUtils.isEmpty(carno)) {
                        carColor = root.get("carPlateColor").getAsString();
                        gpsAddEnter(carno, carColor, device.major(), device.minor(), device.rssi());
                    }
                } catch (Exception e) {
                    mLeDevices.clear();
                    Log.d("定位数据发送异常", "该账户当前用车为空");
                }


            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                mLeDevices.clear();
            }

        });
    }

    /**
     * Posts the car number, plate color, ids and signal strength as "dbm", with an empty station
     * code; success and failure both empty the list.
     */
    private void gpsAddEnter(String carNo, String carColor, int major, int minor, int rssi) {
        final RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("uCode", PreferencesUtils.getInstance(this).get("uCode"));
        params.put("majorId", major);
        params.put("minorId", minor);
        params.put("stationCode", "");
        params.put("plateColor", carColor);
        params.put("dbm", rssi);
        HttpUtil.post("https://m.beaconpay.example/zpay/carNoAlgorithm/free/correctionAdd.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                mLeDevices.clear();

                Log.d("LBSTraceService", "位置信息上传成功");

            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                mLeDevices.clear();
                Log.d("LBSTraceService", "位置信息上传失败");
            }

        });
    }

    /**
     * Sends a local broadcast with "switch" set to "off"; only receivers in this process
     * registered for this action get it.
     */
    private void exitBle() {
        Intent intent = new Intent("com.welranex.MainActivity.BleAction");
        intent.putExtra("switch", "off");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
