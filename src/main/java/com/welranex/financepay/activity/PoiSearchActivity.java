/*
 * Shows a map, tracks the device location and offers place suggestions as the user types a
 * keyword, so that either the device position or a picked place can be saved as the start or end
 * point in preferences. onCreate wires the views and the suggestion search in init, then starts
 * periodic location in initdate. Typing sends a suggestion request, onGetSuggestionResult refills
 * poilist and attaches a new dropdown adapter, and picking a row stores its coordinates in the end
 * fields and marks the map. The first location fix fills the start fields and recenters the map.
 * Tapping either label writes one of these coordinate pairs under start or end keys, chosen by the
 * stored "lat" flag.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.welranex.financepay.R;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关键字查询界面
 */
public class PoiSearchActivity extends BaseActivity implements OnGetSuggestionResultListener , View.OnClickListener{
    /**
     * tv_current saves the device position and tv_poiLatLng saves the picked place when tapped
     * (see onClick).
     */
    private TextView tv_current,tv_poiLatLng;
    private SuggestionSearch mSuggestionSearch = null;
    private BaiduMap mBaiduMap = null;
    private AutoCompleteTextView keyWorldsView = null;
    private ArrayAdapter<String> sugAdapter = null;
    private int loadIndex = 0;
    int searchType = 0;
    public  MyLocationListenner myListener = new MyLocationListenner();
    private PreferencesUtils preferences;//配置文件
    /**
     * The start pair is set once, from the first location fix, and the end pair is set each time a
     * suggestion is picked. Both stay 0.0 until then, so onClick would save the string "0.0".
     */
    private double startlatitude = 0.0, startlongitude = 0.0,
            endlatitude = 0.0, endlongitude = 0.0;// 保存需要的经纬度
    private String endAdress = "", startAdress = "";// 起始地址
    /**
     * startMarker marks the first location fix and queryMarker marks a picked place; both are
     * built from the same drawable.
     */
    BitmapDescriptor startMarker,queryMarker;
    /**
     * Cleared by the first fix, so later fixes, which arrive every 5000 ms, update the location
     * data without moving the camera or adding another marker.
     */
    boolean isFirstLoc = true;
    private LocationClientOption.LocationMode mCurrentMode;
    LocationClient mLocClient;
    /**
     * 动态需要改变的控件
     */
    private List<String> suggest;
    /**
     * Backing rows for the dropdown, one map per suggestion with keys poikey, city, district,
     * latitude and longitude; onGetSuggestionResult clears and refills this same list.
     */
    private List<Map<String,Object>> poilist =new ArrayList<Map<String,Object>>();
    private MapView mapView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisearch);
        //一定是在之前调用，mapview实例化之前
        SDKInitializer.initialize(getApplicationContext());
        preferences = PreferencesUtils.getInstance(this);
        init();
        //定位初始化
        initdate();
    }
    /**
     * init开头的用来初始化组件或者控件
     */
    private void init() {
        tv_current= (TextView) findViewById(R.id.tv_current);
        tv_poiLatLng= (TextView) findViewById(R.id.tv_poiLatLng);
        tv_current.setOnClickListener(this);
        tv_poiLatLng.setOnClickListener(this);

        // Results come back asynchronously to onGetSuggestionResult, which this activity
        // implements.
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        SimpleAdapter adapter = new SimpleAdapter(this, poilist, R.layout.listview_poi_item,
                new String[]{"poikey", "city","district"},
                new int[]{R.id.tv_city, R.id.tv_poikey,R.id.tv_describeContents });
        keyWorldsView.setAdapter(adapter);
        // With a threshold of 1, the dropdown can show after the first typed character.
        keyWorldsView.setThreshold(1);
        mapView = (MapView) findViewById(R.id.map);
        mBaiduMap = mapView.getMap();
        keyWorldsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2,
                                      int arg3) {
                // Deleting all the text sends no request, so the last rows stay in poilist.
                if (text.length() <= 0) {
                    return;
                }
                /**
                 * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
                 */
                mSuggestionSearch
                        .requestSuggestion((new SuggestionSearchOption())
                                .keyword(text.toString()).city(""));
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        keyWorldsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes the adapter's current (possibly filtered) rows, so the row is
                // taken from the adapter rather than from poilist.
                Map<String,Object> item = (Map<String,Object>) keyWorldsView.getAdapter().getItem(position);
                keyWorldsView.setText(item.get("poikey").toString());

                // The coordinates were stored as Double objects in onGetSuggestionResult; toString
                // and parseDouble turn them back into primitives, e.g. 39.9 becomes "39.9" and
                // then 39.9 again.
                endlatitude =  Double.parseDouble(item.get("latitude").toString());
                endlongitude =  Double.parseDouble(item.get("longitude").toString());
                endAdress = item.get("poikey").toString();
//                指定搜索地点坐标
                LatLng point = new LatLng(endlatitude, endlongitude);

                queryMarker = BitmapDescriptorFactory.fromResource( R.mipmap.location);
                //构建MarkerOption，用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions()
                        .position(point)
                        .icon(queryMarker);
                mBaiduMap.addOverlay(option);
                Log.i("point",""+point);
                // Centers the map on the picked place without changing the zoom.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                overlay(point,queryMarker,mBaiduMap);
            }
        });
    }
    /**
     * 初始化基础数据
     */
    private void initdate() {
        startMarker = BitmapDescriptorFactory.fromResource( R.mipmap.location);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // From here on, markers and location data go to the map held by the fragment found under
        // R.id.map, replacing the reference taken in init.
        mBaiduMap = mapFragment.getBaiduMap();

        /**
         * 定位
         */
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();

        /**
         *setLocationMode 设置定位模式
         * 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
         */
        option.setLocationMode(mCurrentMode.Hight_Accuracy);//高精度


        /**
         *
         * 可选，默认gcj02，设置返回的定位结果坐标系，
         */
        option.setCoorType("bd09ll");
        // Asks for a new fix every 5000 ms, and each one is delivered to
        // MyLocationListenner.onReceiveLocation.
        option.setScanSpan(5000);
        /**
         *可选，设置是否使用gps，默认false
         */
        option.setOpenGps(true);


        // Address lookup is needed because getAddrStr on the first fix fills startAdress.
        option.setIsNeedAddress(true);

        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // The built-in location layer stays off; the first fix is shown with startMarker through
        // overlay instead.
        mBaiduMap.setMyLocationEnabled(false);

        // 开启交通图
        mBaiduMap.setTrafficEnabled(true);



    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_current:
                // The "lat" preference picks the target: "0" writes the start keys, "1" writes the
                // end keys, and any other value writes nothing. Values are saved as strings, e.g.
                // 31.2 becomes "31.2".
                if("0".equals(preferences.get("lat"))){
                    preferences.put("startlatitude",""+startlatitude);
                    preferences.put("startlongitude",""+startlongitude);
                }else if("1".equals(preferences.get("lat"))){
                    preferences.put("endlatitude",""+startlatitude);
                    preferences.put("endlongitude",""+startlongitude);
                }
                break;

            // Same choice as above, but this saves the last picked suggestion, or 0.0 if none has
            // been picked yet.
            case R.id.tv_poiLatLng:
                if("0".equals(preferences.get("lat"))){
                    preferences.put("startlatitude",""+endlatitude);
                    preferences.put("startlongitude",""+endlongitude);
                }else if("1".equals(preferences.get("lat"))){
                    preferences.put("endlatitude",""+endlatitude);
                    preferences.put("endlongitude",""+endlongitude);
                }
                break;

        }

    }


    /**
     * 在某一位置标注
     *
     * @param point
     * @param icon
     * @param mBaiduMap
     */
    private void overlay(LatLng point, BitmapDescriptor icon,
                         BaiduMap mBaiduMap) {

        // Each call adds a new overlay; earlier markers are not removed.
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(icon);
        mBaiduMap.addOverlay(option);
    }

    @Override
    protected void onPause() {
        // The map view follows the activity's pause and resume, so its rendering stops while the
        // screen is hidden.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        //退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * 获取在线建议返回结果
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A failed or empty response leaves the current rows unchanged.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        poilist.clear();
        // suggest gets every non-null key, including keys without coordinates, while poilist only
        // gets rows that have both a key and a point.
        suggest = new ArrayList<String>();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            // Entries without a key or a location point are skipped, so every row in poilist has a
            // name and coordinates to show and select.
            if (info.key != null && info.pt != null) {
                Map<String,Object> map =new HashMap<>();
                map.put("poikey",info.key);
                map.put("city",info.city);
                map.put("district",info.district);
                map.put("latitude",info.pt.latitude);
                map.put("longitude",info.pt.longitude);
                poilist.add(map);
                Log.i("info的查询结果",info.district+info.pt);
            }
            if (info.key != null)
                suggest.add(info.key);
        }
        // A new adapter is attached on each result so the dropdown shows the refilled poilist;
        // poikey, city and district map in order to their text views.
        SimpleAdapter adapter = new SimpleAdapter(this, poilist, R.layout.listview_poi_item,
                new String[] { "poikey", "city","district"},
                new int[] {R.id.tv_poikey, R.id.tv_city,R.id.tv_describeContents });
        keyWorldsView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mBaiduMap == null)
                return;
            // Direction is fixed at 100 degrees rather than read from the fix; accuracy comes from
            // the fix radius.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                startlatitude = location.getLatitude();
                startlongitude = location.getLongitude();
                startAdress = location.getAddrStr();
                LatLng ll = new LatLng(startlatitude, startlongitude);
                // Zooms to six levels below the map's maximum, e.g. 15 when the maximum is 21.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, mBaiduMap.getMaxZoomLevel()-6);
                mBaiduMap.animateMapStatus(u);
                overlay(ll, startMarker, mBaiduMap);
            }
        }
    }
}
