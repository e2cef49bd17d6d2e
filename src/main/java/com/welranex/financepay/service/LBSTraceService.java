/*
 * Runs a background service that follows the device with the Baidu location client and reacts to
 * nearby toll stations. Until a station list is loaded, each fix is broadcast and its province and
 * city are used to fetch stations over HTTP. Once the list is loaded, each fix goes to ranging.
 * Ranging picks a polling interval from the 2000 m, 500 m and 250 m bands, switches BLE on or off
 * by local broadcast, and announces a station once by text-to-speech. Announcing an "open" station
 * looks up the user's car and posts an entry record, and leaving the 2 km band later deletes it,
 * tracked by addGpsState.
 */
package com.welranex.financepay.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.track.AddPointRequest;
import com.baidu.trace.api.track.AddPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.Point;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.app.App;
import com.welranex.financepay.entity.Station;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.tts.BLLText2SpeechImpl;
import com.welranex.tts.IBLLText2Speech;
import com.welranex.tts.IUIText2Speech;
import com.welranex.utils.MapUtil;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceService extends Service implements BDLocationListener, IUIText2Speech {
    /**
     * Service id put on every trace point built in trace; static and not final, so it is shared by
     * all instances.
     */
    protected static long                       serviceId = 143540l;
    /**
     * Local action the SpeechReceiver listens for; senders put the text to speak in the "ssd" or
     * "ssa" extras.
     */
    public static final String                  ScanAction          = "com.welranex.ui.scan";
    /**
     * Both start at 0.0 and are overwritten on every fix; httpStations ranges with these stored
     * values when its reply arrives.
     */
    private Double latitude = 0.0;//纬度
    private Double longitude = 0.0;//经度
    private LocationClient locationClient = null;
    /**
     * Shared by every interval change in ranging and announceIfNear, each of which calls
     * setScanSpan on it and re-applies it with setLocOption.
     */
    private LocationClientOption option;
    /**
     * Empty until httpStations succeeds; onReceiveLocation uses its emptiness to choose between
     * fetching stations and ranging. A reply replaces the whole list.
     */
    private ArrayList<Station> stationlist = new ArrayList<>();
    /**
     * Trace client, created on first use in trace and cleared and dropped in distory.
     */
    private LBSTraceClient client = null;
    private AddPointRequest Request;
    /**
     * Read from the "uMobile" preference once in onCreate and used as the trace entity name; left
     * empty, trace sends a placeholder name.
     */
    private String MOBILE = "";
    private IBLLText2Speech tts;
    private SpeechReceiver receiver;
    /**
     * Name of the last announced station; it blocks a repeat announcement until the device leaves
     * the 500 m band, where it is reset to empty.
     */
    private String speekStationName = "";
    /**
     * Distance in metres to the tracked station at the previous fix within 500 m; 0 means no
     * previous reading and is set again after each announcement.
     */
    private Double lastDistance = 0.0;
    /**
     * Set to 1 after gpsAddEnter succeeds and to 0 after Reset succeeds; while it is 1, every fix
     * with no station within 2 km calls QueryCarState to delete the record.
     */
    private int addGpsState = 0;

    public LBSTraceService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        tts = new BLLText2SpeechImpl(this);
        receiver = new SpeechReceiver();
        IntentFilter filterBle = new IntentFilter();
        filterBle.addAction(ScanAction);
        // Registered only with LocalBroadcastManager, so it hears ScanAction broadcasts sent
        // inside this app; distory unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filterBle);
        // Starts with interval 60000. ranging later changes the interval on the same option object and
        // re-applies it, so option must stay the one built here.
        localtionGeographyRegion(getApplication(), 60000);
        MOBILE = PreferencesUtils.getInstance(getApplicationContext()).get("uMobile");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the default Service result; all setup happens in onCreate, so repeated start
        // commands add nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Reuses an existing locationClient but always builds a fresh option, replacing the one
     * ranging adjusts, and registers this listener on each call.
     */
    public void localtionGeographyRegion(Context context, int scanSpan) {//启动百度地图定位
        if (locationClient == null)
            locationClient = new LocationClient(context);
        option = new LocationClientOption();
        option.setOpenGps(true);//设置使用GPS
        // bd09ll yields coordinates in Baidu's latitude/longitude system, the values passed on to
        // MapUtil for station distances.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);//设置获取详细地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位
        option.setScanSpan(scanSpan);//设置发起定位请求间隔
        option.setIgnoreKillProcess(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
        locationClient.start();
        // requestLocation is sent only if the client reports it has started, asking for a fix now
        // rather than after the first interval.
        if (locationClient != null && locationClient.isStarted())
            locationClient.requestLocation();
    }
    /**
     * Runs from both unbindService and onDestroy, so it may run twice. The location client is
     * stopped and dropped only if it is running, and the trace client is nulled after clear. The
     * receiver field is kept, so a second call unregisters the same receiver again.
     */
    public void distory() {//销毁定位
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
            locationClient = null;
        }
        if (null != receiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        if (null != client) {
            client.clear();
            client = null;
        }

    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        distory();
        if (null != tts) {
            tts.release();
            tts = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        distory();
        // Nulling tts after release makes a second teardown skip the release and silences later
        // speak calls.
        if (null != tts) {
            tts.release();
            tts = null;
        }
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // An empty list means stations are not loaded yet: broadcast the fix and, if it has an
            // address, fetch stations for its province and city. Each such fix repeats the fetch
            // until a reply fills the list.
            if (stationlist.size() == 0) {
                BroadcastLocation(location);
                if (location.hasAddr()) {
                    PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
                    //获取省份和城市名称
                    String mProvinceName = location.getProvince();
                    // Every "市" is removed from the city name before it is stored and queried. A
                    // null city throws here and is caught below, which ends handling of this fix.
                    String mCityName = location.getCity().replace("市", "");
                    // A blank value falls back to the last stored one; with no stored value the
                    // fix is dropped without a fetch.
                    if (!TextUtils.isEmpty(mProvinceName)) {
                        preferencesUtils.put("province", mProvinceName);
                    } else {
                        if (!TextUtils.isEmpty(preferencesUtils.get("province"))) {
                            mProvinceName = preferencesUtils.get("province");
                        } else {
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(mCityName)) {
                        preferencesUtils.put("city", mCityName);
                    } else {
                        if (!TextUtils.isEmpty(preferencesUtils.get("city"))) {
                            mCityName = preferencesUtils.get("city");
                        } else {
                            return;
                        }
                    }
                    neice(mProvinceName, mCityName);
                } else {
                    Log.i("Addrstr", "地址为空");
                }
            } else {
                // Once stations exist, every fix is both broadcast and ranged.
                BroadcastLocation(location);
                ranging(longitude, latitude);
            }
        } catch (Exception e) {
            // Exceptions from address handling are printed and the fix is skipped; ranging catches
            // its own.
            e.printStackTrace();
        }
    }

    private void neice(String mProvinceName, String mCityName) {
        httpStations(mProvinceName, mCityName);
    }

    /**
     * 广播当前定位
     * @param location
     */
    private void BroadcastLocation(BDLocation location) {
        // The extra is "longitude,latitude", longitude first, built from the fields
        // onReceiveLocation has just set rather than from location.
        Intent mintent = new Intent("com.welranex.activity.messageadapter");
        mintent.putExtra("BDLocation", longitude + "," + latitude);
        mintent.putExtra("city", location.getAddress().city);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mintent);
        Log.d("定位地址", location.getAddress().city + location.getAddress().district + location.getAddress().street);
    }

    /**
     * 轨迹点上传
     * @param longitude
     * @param latitude
     */
    private void trace(double longitude, double latitude) {
        LatLng latLng = new LatLng();
        latLng.setLatitude(latitude);
        latLng.setLongitude(longitude);

        Point point = new Point();
        point.setLocation(latLng);
        point.setLocTime(MapUtil.getCurrentTime());

        // A new request object replaces Request on each call, reusing the static serviceId.
        Request = new AddPointRequest(10000, serviceId);
        Request.setPoint(point);
        // An empty MOBILE sends the placeholder entity name instead of an empty one.
        if (TextUtils.isEmpty(MOBILE)) {
            Request.setEntityName("未知用户");
        } else {
            Request.setEntityName(MOBILE);
        }
        Log.d("上传", "打印中");
        try {
            // Created with the application context on first use; after distory clears it, the next
            // call creates a new one.
            if (client == null) {
                client = new LBSTraceClient(getApplicationContext());
            }
            // The upload is asynchronous: the callback only logs the response, and the catch
            // covers only exceptions thrown while issuing the call.
            client.addPoint(Request, new OnTrackListener() {
                @Override
                public void onAddPointCallback(AddPointResponse addPointResponse) {
                    super.onAddPointCallback(addPointResponse);
                    Log.d("回调结果", "打印中" + addPointResponse.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据与附近收费站的距离调整定位间隔并播报站点
     * @param mLongiude
     * @param mLatitude
     */
    private void ranging(double mLongiude, double mLatitude) {
        try {
            if (null == stationlist || stationlist.size() == 0) {
                return;
            }
            // Bands: no station within 2000 m sets 60000 ms polling, stations within 2000 m but
            // none within 500 m set 5000 ms, and any within 500 m sets 2000 ms, which the trend
            // check or announceIfNear may change again.
            List<Station> aroundStation = MapUtil.getAroundStation("" + mLongiude, "" + mLatitude, "2000", stationlist);
            int length = aroundStation.size();
            Log.i("LBSTraceService", "2000米范围坐标点" + length);
            if (length == 0) {
                Log.i("LBSTraceService", "2公里附近无坐标");
                option.setScanSpan(60000);
                locationClient.setLocOption(option);
                // BLE state 1 or 0 counts as on, so leaving the band sets -1 and broadcasts "off"
                // once; later fixes see -1 and send nothing.
                if (App.getBleState() == 1 || App.getBleState() == 0) {
                    App.setBleState(-1);
                    sendiBeaconBroadcast("off");
                }
                // A record added by gpsAddEnter is deleted through QueryCarState with state false;
                // station is passed as null, and that path never reads it.
                if (addGpsState == 1) {
                    QueryCarState(null, false);
                }
                return;
            }
            List<Station> aroundStation500 = MapUtil.getAroundStation("" + mLongiude, "" + mLatitude, "500", stationlist);
            int length500Coord = aroundStation500.size();
            if (length500Coord == 0) {
                Log.i("LBSTraceService", "5秒一次查坐标");
                option.setScanSpan(5000);
                locationClient.setLocOption(option);
                if (App.getBleState() == 1 || App.getBleState() == 0) {
                    App.setBleState(-1);
                    sendiBeaconBroadcast("off");
                }
                // Clearing the name lets the same station be announced again on the next approach.
                speekStationName = "";
                return;
            }
            //设备状态为关闭
            if (App.getBleState() == -1) {
                //开启蓝牙设备
                App.setBleState(1);
                sendiBeaconBroadcast("on");
            }
            // Polling speeds up to 2000 ms before the trend check, which may slow it again to 5000
            // ms.
            option.setScanSpan(2000);
            locationClient.setLocOption(option);

            // Only the first station from the 500 m search is tracked; the trend compares against
            // lastDistance even if a different station comes first on the next fix.
            Station station = aroundStation500.get(0);
            Log.i("LBSTraceService", "" + station);
            // split[0] and split[1] go in the same argument positions as the device's longitude
            // and latitude; a coordinate without a comma throws, and the catch below resets
            // polling.
            String[] split = station.getStationCoord().split(",");
            Double d = Double.valueOf(MapUtil.getDistance("" + mLongiude, "" + mLatitude, split[0], split[1]));
            Log.i("LBSTraceService", "" + d);
            // Trend check: readings of 400 then 450 m slow polling to 5000 ms and stay silent; 400
            // then 300 m keep 2000 ms and call announceIfNear, which still waits until 250 m or less.
            if (lastDistance == 0) {
                announceIfNear(d, station, mLongiude, mLatitude);
                lastDistance = d;
                Log.i("d2", "" + lastDistance);
            } else {
                if (d > lastDistance) {
                    lastDistance = d;
                    option.setScanSpan(5000);
                    locationClient.setLocOption(option);
                    Log.i("LBSTraceService", "距离越来越远了");
                } else {
                    lastDistance = d;
                    Log.i("d2", "" + lastDistance);
                    Log.i("LBSTraceService", "距离越来越近了");
                    announceIfNear(d, station, mLongiude, mLatitude);
                }
            }
        } catch (Exception e) {
            // Any failure while ranging falls back to 60000 ms polling.
            Log.i("LBSTraceService", "计算距离异常");
            option.setScanSpan(60000);
            locationClient.setLocOption(option);
        }
    }

    /**
     * Announces at most once per station name and only within 250 m; after announcing it resets lastDistance
     * and slows polling to 60000 ms.
     */
    private void announceIfNear(Double d, Station station, double mLongiude, double mLatitude) {
        if (d > 250) {
            return;
        }
        Log.i("LBSTraceService", station.getStationName());
        // Both early returns leave lastDistance and polling as ranging set them.
        if (station.getStationName().equals(speekStationName)) {
            return;
        }
        // Resetting lastDistance makes the next fix within 500 m skip the trend check.
        lastDistance = 0d;
        speekStationName = station.getStationName();
        Log.i("LBSTraceService", "播报一次站点");
        remind(mLatitude, mLongiude, station);
        option.setScanSpan(60000);
        locationClient.setLocOption(option);
        Log.i("LBSTraceService", "打开二维码页面");
    }

    /**
     * Speaks the station announcement, then, only for station type "open", looks up the car with
     * state true so an entry record is posted at this station.
     */
    private void remind(double mLatitude, double mLongitude, Station station) {
        boolean mLe = MapUtil.getDistance(mLatitude, mLongitude, station);
        if (mLe) {
            speak("前方" + station.getStationName() + "收费站支持吉行宝通行");
            Log.d("发送广播", "开启蓝牙");
        } else {
            speak("前方" + station.getStationName() + "收费站支持吉行宝通行");
            Log.d("发送广播", "开启蓝牙");
        }
        if ("open".equals(station.getStationType())) {
            QueryCarState(station, true);
        }
    }

    /**
     * 查询当前使用车辆，并上传或删除定位信息
     */
    private void QueryCarState(Station station, boolean state) {
        // Reads tokenId and uCode from preferences on each call; the reply's value.carNo decides
        // what follows.
        String tokenId = PreferencesUtils.getInstance(LBSTraceService.this).get("tokenId");
        String uCode = PreferencesUtils.getInstance(LBSTraceService.this).get("uCode");
        RequestParams params = new RequestParams();
        params.put("tokenId", tokenId);
        params.put("uCode", uCode);
        HttpUtil.post("https://app.example/zpay/tempCar/free/UseCar.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                JsonParser parser = new JsonParser();
                JsonObject json = (JsonObject) parser.parse(content);
                JsonObject value = json.get("value").getAsJsonObject();
                // Errors inside this block, such as a missing carNo or carPlateColor, end the
                // callback without any log.
                try {
                    String carNo = value.get("carNo").getAsString();
                    // An empty carNo records isExistUseCar as N and stops. Otherwise Y is
                    // recorded, and the location record is changed only when the balance
                    // preference equals "-1".
                    if (TextUtils.isEmpty(carNo)) {
                        PreferencesUtils.getInstance(LBSTraceService.this).put("isExistUseCar", "N");
                    } else {
                        PreferencesUtils.getInstance(LBSTraceService.this).put("isExistUseCar", "Y");
                        if ("-1".equals(PreferencesUtils.getInstance(LBSTraceService.this).get("balance"))) {
                            // state true adds an entry at the station's code and false deletes the
                            // record, so station can be null only when state is false.
                            if (state) {
                                gpsAddEnter(carNo, value.get("carPlateColor").getAsString(), station.getStationCode());
                            } else {
                                Reset(carNo, value.get("carPlateColor").getAsString());
                            }
                        } else {
                            Log.d("定位数据没有发送", "该账户无支付方式");
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
            }
        });
    }

    /*
    * 新增定位信息上传
    * */
    private void gpsAddEnter(String carNo, String carColor, String stationCode) {
        // majorId, minorId and dbm are sent empty. Success sets addGpsState to 1, so a later exit
        // from the 2 km band deletes the record; failure leaves it unchanged.
        String uCode = PreferencesUtils.getInstance(LBSTraceService.this).get("uCode");
        RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("uCode", uCode);
        params.put("majorId", "");
        params.put("minorId", "");
        params.put("stationCode", stationCode);
        params.put("plateColor", carColor);
        params.put("dbm", "");
        HttpUtil.post("https://app.example/zpay/carNoAlgorithm/free/correctionAdd.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d("LBSTraceService", "位置信息上传成功");
                addGpsState = 1;
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                Log.d("LBSTraceService", "位置信息上传失败");
            }
        });
    }


    //删除定位信息
    private void Reset(String carNo, String carColor) {
        // Success sets addGpsState to 0; failure leaves it at 1, so the next fix outside 2 km
        // queries the car and tries the delete again.
        String uCode = PreferencesUtils.getInstance(LBSTraceService.this).get("uCode");
        RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("uCode", uCode);
        params.put("plateColor", carColor);
        HttpUtil.post("https://app.example/zpay/carNoAlgorithm/free/correctionDel.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d("LBSTraceService", "位置信息删除成功");
                addGpsState = 0;
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                Log.d("LBSTraceService", "位置信息删除失败");
            }
        });
    }

    private void httpStations(String provicename, String cityname) {
        HttpUtil.setTimeout(6000);
        RequestParams params = new RequestParams();
        String URL = "https://app.example/zpay/mobile/free/stations.htm";
        params.put("provinceName", provicename);
        params.put("stationCity", cityname);
        HttpUtil.post(URL, params, new JsonHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                JsonParser parser = new JsonParser();
                JsonObject o = parser.parse(content).getAsJsonObject();
                // Expects value to be an array whose first object holds the stations under "all";
                // an empty array leaves stationlist empty, so the next fix fetches again.
                JsonArray json_array = o.getAsJsonArray("value");
                if (json_array.size() == 0) {
                    return;
                }
                JsonObject jsonObject = json_array.get(0).getAsJsonObject();
                JsonArray asJsonArray = jsonObject.getAsJsonArray("all");
                Gson gson = new Gson();
                // The list is replaced and then ranged at once with the last stored coordinates
                // instead of waiting for the next fix.
                stationlist = gson.fromJson((asJsonArray), new TypeToken<List<Station>>() {
                }.getType());
                ranging(longitude, latitude);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /** 获取栈顶Activity的名称
     *
     * @return
     */
    private String getActivityName() {
        // Reads the top activity of the first running task and returns the text after the last
        // dot, e.g. "a.b.MainActivity" gives "MainActivity"; with no dot, lastIndexOf gives -1 and
        // the whole name is returned.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        String className = componentName.getClassName();
        int i = className.lastIndexOf(".");
        String substring = className.substring(i + 1, className.length());
        return substring;
    }

    /**
     * IUIText2Speech callbacks: the service supplies itself as context, reports no activity, and
     * ignores both finish requests.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Speaks the "ssd" extra, then the "ssa" extra, each only when non-empty, after replacing
     * every "行" with "型"; the contains check only decides whether to replace, since both branches
     * speak.
     */
    public class SpeechReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SpeechReceiver", "收到广播");
            if (!TextUtils.isEmpty(intent.getStringExtra("ssd"))) {
                String str = intent.getStringExtra("ssd").toString();
                if (str.contains("行")) {
                    str = str.replaceAll("行", "型");
                    speak(str);
                } else {
                    speak(str);
                }
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("ssa"))) {
                String passText = intent.getStringExtra("ssa").toString();
                if (passText.contains("行")) {
                    passText = passText.replaceAll("行", "型");
                    speak(passText);
                } else {
                    speak(passText);
                }
            }
        }
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void finish() {

    }

    @Override
    public void finishWithResult(Intent intent) {

    }

    /**
     * Every bind returns the same binder, whose getService hands bound clients this service
     * instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return LbsBinder;
    }

    public class MyBinder extends Binder {
        public LBSTraceService getService() {
            return LBSTraceService.this;
        }
    }

    /**
     * All speech goes through here; once teardown has nulled tts, text is dropped.
     */
    private void speak(String text) {
        if (null != tts) {
            tts.speak(text);
        }
    }

    /**
     * Created with the instance, so onBind never returns null.
     */
    public MyBinder LbsBinder = new MyBinder();

    /**
     * 发送广播开启或关闭蓝牙
     *
     * @param isOpenOrClose
     */
    private void sendiBeaconBroadcast(String isOpenOrClose) {
        // Asks whoever handles the BleAction local broadcast to switch BLE, with "on" or "off" in
        // the "switch" extra; ranging sends it only when App's BLE state changes.
        Intent intent = new Intent("com.welranex.MainActivity.BleAction");
        intent.putExtra("switch", isOpenOrClose);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
