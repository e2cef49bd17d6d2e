/*
 * Screen that lets the user pick a start and an end point on a Baidu map and then launches Baidu
 * turn-by-turn navigation. In onCreate, init reads the intent extras and NoLaction either uses the
 * position the caller passed or asks for location permission, after which onReceiveLocation keeps
 * latx/laty and the stored city up to date. Tapping the start or end field opens
 * SuggestionActivity (request codes 87 and 88), and onActivityResult writes the chosen coordinates
 * into the start/end fields. The start button calls startNavigation, which plans the route at once
 * if the navigation engine is ready, or else initialises it with initNavi(false) and plans the
 * route from initSuccess. A coordinate of 0 is treated throughout as "not chosen".
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.mic.etoast2.Toast;
import com.welranex.financepay.R;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ToPathActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {

    /**
     * Must match the case 123 branch in onRequestPermissionsResult, which starts location once
     * both location permissions are granted.
     */
    private static final int REQUEST_LOC_PERMISSION = 123;
    /**
     * Request code for the storage and fine-location request made before navigation init;
     * onRequestPermissionsResult does not handle it itself and passes it to super.
     */
    private static final int authBaseRequestCode = 1;
    /**
     * Used both as the folder created under the external storage root and as the folder name given
     * to the navigation engine's init.
     */
    private static final String APP_FOLDER_NAME = "吉行宝";
    /**
     * hasBasePhoneAuth returns true only if every entry here is granted.
     */
    private static final String[] authBaseArr =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Static and shared by all instances; onJumpToNavigator scans it so a guidance screen is not
     * opened twice.
     */
    public static List<Activity> activityList = new LinkedList<>();
    /**
     * Start and end coordinates of the route; 0 means not chosen yet, and the start button refuses
     * to navigate while any of the four is 0.
     */
    private double startlatitude = 0;
    private double startlongitude = 0;
    private double endlatitude = 0;
    private double endlongitude = 0;
    /**
     * Current position as latitude (latx) and longitude (laty). It comes from the caller's start
     * extras in "road" mode, otherwise from each location fix. A value of 0 or Double.MIN_VALUE
     * counts as no position.
     */
    private Double latx = 0.0;
    private Double laty = 0.0;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView startposition1, endposition1, passsition;
    private TextView tv_starttopath1;
    /**
     * Via points between start and end, filled only in "road" mode; routeplanToNavi adds them only
     * when passlongitude is non-zero.
     */
    public double passlatitude = 0, passlongitude = 0;
    public double passlatitude1 = 0, passlongitude1 = 0;
    /**
     * External storage root; set by initDirs and passed to the navigation engine's init.
     */
    private String mSDCardPath = null;
    private LocationClient locationClient = null;
    private LocationClientOption option;

    public static final String ROUTE_PLAN_NODE = "routePlanNode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_topath1);
        setTitle("导航");
        showBackImage(true);
        init();
        // The engine is initialised once per process. Passing true to initNavi only sets it up;
        // the route is planned later, when the start button is pressed.
        if (!BaiduNaviManager.isNaviInited()) {
            if (initDirs()) {
                initNavi(true);
                Log.d("百度导航设置", "成功");
            }
        }
    }

    private void init() {
        startposition1 = (TextView) findViewById(R.id.startposition1);
        passsition = (TextView) findViewById(R.id.passsition);
        // In "road" mode the caller's end extras become the second via point and its start extras
        // become the current position. The final destination is then chosen by the user in the
        // picker.
        if ("road".equals(getIntent().getStringExtra("type"))) {
            passlatitude1 = getIntent().getDoubleExtra("endlatitude", 0);
            passlongitude1 = getIntent().getDoubleExtra("endlongitude", 0);
            latx = getIntent().getDoubleExtra("startlatitude", 0);
            laty = getIntent().getDoubleExtra("startlongitude", 0);
            passlatitude = getIntent().getDoubleExtra("passlatitude", 0);
            passlongitude = getIntent().getDoubleExtra("passlongitude", 0);
            passsition.setText(getIntent().getStringExtra("passname") + "--" + getIntent().getStringExtra("passname1"));
        }
        endposition1 = (TextView) findViewById(R.id.endposition1);
        endposition1.requestFocus();
        tv_starttopath1 = (TextView) findViewById(R.id.tv_starttopath1);
        tv_starttopath1.setOnClickListener(this);
        startposition1.setOnClickListener(this);
        endposition1.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.topathmapView);
        mBaiduMap = mMapView.getMap();
        // Must run after the map is obtained, because both of its branches use mBaiduMap.
        NoLaction();
    }

    private void NoLaction() {
        // Without a position from the caller, a location fix is requested. Otherwise the caller's
        // position is used directly as the route start and drawn on the map.
        if (latx == 0 || (latx.equals(Double.MIN_VALUE))) {
            checkLocPermission();
            mBaiduMap.setTrafficEnabled(true);//显示实时交通状况
        } else {
            startlatitude = latx;
            startlongitude = laty;
            //开启交通图
            mBaiduMap.setTrafficEnabled(true);
            //在地图上显示当前位置
            initMyLocation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startposition1:
                // Picking a point needs both a position and a city: the "city" extra, else the city
                // a location fix stored in preferences.
                if (latx == 0 || latx.equals(Double.MIN_VALUE)) {
                    showToast("定位失败，请先开启定位");
                } else {// name 搜索关键字，city当前城市
                    if (TextUtils.isEmpty(city())) {
                        showToast("定位城市失败，无法查询");
                    } else {
                        Log.d("latx", latx + "");
                        Intent intent = new Intent(this, SuggestionActivity.class);
                        // The picker is centred on the chosen start if there is one, else on the
                        // current position. Both the latitude and the longitude choice test
                        // startlatitude.
                        intent.putExtra("lat", startlatitude != 0 ? startlatitude : latx);
                        intent.putExtra("long", startlatitude != 0 ? startlongitude : laty);
                        intent.putExtra("city", city());
                        intent.putExtra("name", "选择起点");
                        startActivityForResult(intent,87);
                    }
                }
                break;
            case R.id.endposition1:
                if (latx == 0 || latx.equals(Double.MIN_VALUE)) {
                    showToast("定位失败，请先开启定位");
                } else {
                    if (TextUtils.isEmpty(city())) {
                        showToast("定位城市失败，无法查询");
                    } else {
                        Log.d("latx", latx + "");
                        Intent intent = new Intent(this, SuggestionActivity.class);
                        intent.putExtra("lat", startlatitude != 0 ? startlatitude : latx);
                        intent.putExtra("long", startlatitude != 0 ? startlongitude : laty);
                        intent.putExtra("city", city());
                        intent.putExtra("name", "选择终点");
                        startActivityForResult(intent,88);
                    }
                }
                break;
            case R.id.tv_starttopath1:
                // Both fields need text, which is set in onActivityResult; coordinates passed in
                // by the caller alone do not fill the start field.
                if (TextUtils.isEmpty(startposition1.getText()) || TextUtils.isEmpty(endposition1.getText())) {
                    showToast("请输入完整起始地");
                } else if (0 != startlatitude && 0 != startlongitude && 0 != endlatitude && 0 != endlongitude && !latx.equals(Double.MIN_VALUE)) {
                    startNavigation();
                } else {
                    showToast("地点查询失败");
                }
                break;
        }
    }

    /**
     * Prefers the "city" extra. When it is empty or missing, it falls back to the city that
     * onReceiveLocation last stored in preferences.
     */
    private String city() {
        String city = getIntent().getStringExtra("city");
        return TextUtils.isEmpty(city) ? PreferencesUtils.getInstance(this).get("city") : city;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A picker closed without returning data leaves the current selection unchanged. The
        // result code is not checked.
        if (null == intent) {
            return;
        }
        switch (requestCode) {
            case 88:
                // Choosing "我的位置" copies the current position (latx/laty) rather than reading
                // coordinates from the result.
                if ("我的位置".equals(intent.getStringExtra("Adress"))) {
                    endlatitude = latx;
                    endlongitude = laty;
                    endposition1.setText("我的位置");
                } else {
                    endlatitude = intent.getDoubleExtra("latitude", 0);
                    endlongitude = intent.getDoubleExtra("longitude", 0);
                    endposition1.setText(intent.getStringExtra("Adress"));
                }
                break;
            case 87:
                if ("我的位置".equals(intent.getStringExtra("Adress"))) {
                    startlatitude = latx;
                    startlongitude = laty;
                    startposition1.setText("我的位置");
                } else {
                    startlatitude = intent.getDoubleExtra("latitude", 0);
                    startlongitude = intent.getDoubleExtra("longitude", 0);
                    startposition1.setText(intent.getStringExtra("Adress"));
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaiduMap != null) {
            mBaiduMap.removeMarkerClickListener(null);
            mBaiduMap.clear();
        }
        // 退出时销毁定位
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
            locationClient = null;
        }
        mMapView.onDestroy();
    }

    /**
     * 在地图上显示当前位置
     */
    private void initMyLocation() {
        mBaiduMap.setMyLocationEnabled(true);
        // Both coordinates 0 means no fix yet; the map is left as is and only a message is shown.
        if (latx == 0 && laty == 0) {
            showToast("地图加载异常");
        } else {
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(0F)
                    .direction(90)
                    .latitude(latx)
                    .longitude(laty)
                    .build();
            mBaiduMap.getMaxZoomLevel();//获取最大地图放大级别
            mBaiduMap.setMyLocationData(locData);
            mBaiduMap.setMyLocationEnabled(true);
            //地图状态更新
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latx
                    , laty), 14);//地图状态更新
            mBaiduMap.animateMapStatus(msu);
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            mBaiduMap.setTrafficEnabled(true);
            mBaiduMap.setMyLocationEnabled(false);
            //显示自定义覆盖物，
            LatLng llA = new LatLng(latx, laty);
            BitmapDescriptor bdA = BitmapDescriptorFactory
                    .fromResource(R.mipmap.location);
            MarkerOptions ooA = new MarkerOptions().position(llA).icon(bdA);
            // Each call adds another marker, and earlier markers are not removed here. This method
            // runs on every location fix.
            mBaiduMap.addOverlay(ooA);

        }
    }


    //开启导航
    private void startNavigation() {
        // If the engine is not ready, initNavi(false) plans the route itself once init succeeds,
        // so one press is enough either way.
        if (BaiduNaviManager.isNaviInited()) {
            routeplanToNavi();
        } else {
            if (initDirs()) {
                initNavi(false);
                Log.d("百度导航设置", "成功");
            }
        }
    }

    /**
     * Receives the result of launchNavigator. It holds the start node, which is handed on to the
     * guidance screen.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener{

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // If any activity in activityList has a class name ending in "BNDemoGuideActivity",
            // the guidance screen is not started again.
            for (Activity ac : activityList) {

                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

                    return;
                }
            }
            Intent intent = new Intent(ToPathActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
            intent.putExtras(bundle);
            // The guidance screen gets the start node under ROUTE_PLAN_NODE and a "topath" type
            // extra.
            intent.putExtra("type","topath");
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            showToast("算路失败");
        }
    }

    private void routeplanToNavi() {
        BNRoutePlanNode sNode = null;
        BNRoutePlanNode eNode = null;
        BNRoutePlanNode mNodebal=null;
        BNRoutePlanNode mNodePre=null;
        // BNRoutePlanNode takes longitude before latitude, and all points are in BD09LL, the type
        // also requested from the location client.
        sNode = new BNRoutePlanNode(startlongitude, startlatitude, "", null, BNRoutePlanNode.CoordinateType.BD09LL);
        eNode = new BNRoutePlanNode(endlongitude, endlatitude, "", null, BNRoutePlanNode.CoordinateType.BD09LL);
        // Both via points are added together, so the list holds start, via, via, end (4 nodes) in
        // "road" mode with a via point, and start, end (2 nodes) otherwise.
        if (0 != passlongitude) {
            mNodebal= new BNRoutePlanNode(passlongitude, passlatitude, "", null, BNRoutePlanNode.CoordinateType.BD09LL);
            mNodePre = new BNRoutePlanNode(passlongitude1, passlatitude1, "", null, BNRoutePlanNode.CoordinateType.BD09LL);
            Log.d("zNode","passlongitude =0");
        }
        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
        list.add(sNode);
        if (mNodebal!=null){
            list.add(mNodebal);
            list.add(mNodePre);
        }
        list.add(eNode);
        BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(list.get(0)));
    }


    /*
    获取SD卡根目录路径
     */
    private String getSdcardDir() {
        // Both branches return the external storage directory, so the result is the same whether
        // or not the storage state is MEDIA_MOUNTED.
        String mSDCardPath = "";
        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            mSDCardPath = Environment.getExternalStorageDirectory().toString();
            return mSDCardPath;
        }
        mSDCardPath = Environment.getExternalStorageDirectory().toString();
        return mSDCardPath;
    }

    /**
     * Returns false when the root path is null or when mkdir throws. If the folder already exists,
     * it returns true at once.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * flag true sets up the engine only; false also plans the route in initSuccess. On API 23 and
     * above, missing permissions cause a request and an early return, so init is retried on a
     * later button press.
     */
    private void initNavi(boolean flag) {
        // 申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasBasePhoneAuth()) {
                this.requestPermissions(authBaseArr, authBaseRequestCode);
                return;
            }
        }
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // The auth result is only logged; init success or failure is reported separately
                // through initSuccess and initFailed.
                String result;
                if (0 == status) {
                    result = "key校验成功!";
                    Log.d("BaiduNaviManager", result);
                } else {
                    result = "key校验失败!";
                    Log.d("BaiduNaviManager", result);
                }
            }

            @Override
            public void initSuccess() {
                // Route planning waits until this point because routeplanToNavi needs the engine
                // to be initialised.
                if (!flag)
                    routeplanToNavi();
                initSetting();
            }

            @Override
            public void initStart() {
                LogUtils.i("authinfo", "百度导航引擎初始化开始");
            }

            @Override
            public void initFailed() {
                LogUtils.i("authinfo", "百度导航引擎初始化失败");
            }
        }, null, null, null);
    }

    /**
     * Applies display, voice and live-traffic settings once the engine has started; it is called
     * after each successful init.
     */
    private void initSetting() {
        //设置是否显示全程条
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        //设置语音播报模式
        BNaviSettingManager.setVoiceMode(1);
        LogUtils.i("authinfo", "设置导航播报模式");
        //开启实时路况
        BNaviSettingManager.setRealRoadCondition(1);
        LogUtils.i("authinfo", "开启路况条");


    }

    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查定位权限
     */
    private void checkLocPermission() {
        // On API 23 and above, if either location permission is missing, both are requested.
        // Otherwise location starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOC_PERMISSION);
        } else {
            localtionGeographyRegion();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Only the first result is read, so both permissions are checked again before
                // location starts; if either is still missing, it returns without a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // 初始化地图定位
                    localtionGeographyRegion();
                } else {
                    Toast.makeText(this, "定位权限被禁止，请到设置中去修改", 0).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Reuses an existing client but builds fresh options and registers this listener on each call.
     * It asks for BD09LL coordinates with address details, so each fix includes a province and
     * city.
     */
    public void localtionGeographyRegion() {
        if (locationClient == null) {
            locationClient = new LocationClient(this);
        }
        option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);//是否需要地址，
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setIgnoreKillProcess(true);//stop时不杀死定位进程
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this); // 注册位置监听
        // 开启监听
        locationClient.start();
        // After start, an explicit request is sent so a fix is asked for right away.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.requestLocation();//重新发起定位
        }
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix is ignored, so the previous position stays.
        if (null == location) {
            return;
        }
        latx = location.getLatitude();
        laty = location.getLongitude();
        PreferencesUtils instance = PreferencesUtils.getInstance(this);
        String province = location.getProvince();
        Log.i("province", String.valueOf(province));
        String city = location.getCity();
        // Province and city are stored only when non-empty, so a fix without an address keeps the
        // last stored values that city() falls back to.
        if(!TextUtils.isEmpty(province))
            instance.put("province",province);
        if(!TextUtils.isEmpty(city))
            instance.put("city",city);
        // The map is redrawn with the new position. The chosen route start (startlatitude) is not
        // changed here.
        initMyLocation();
    }

}
