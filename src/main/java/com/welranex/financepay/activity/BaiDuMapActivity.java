/*
 * Shows a Baidu map either for one station or for a driving route, and can start turn-by-turn
 * navigation, based on the extras in the Intent that launched it. onCreate calls initViews. With
 * "StationCoord" it places a marker and an info window; with a "type" of "road" it runs a driving
 * search whose async result onGetDrivingRouteResult draws; with "navigation" it starts guidance.
 * The start, end and via coordinate fields are shared state and must be set before
 * searchButtonProcess or routeplanToNavi reads them. Navigation needs the engine ready:
 * startNavigation either plans at once or runs initDirs and initNavi, whose success callback
 * plans, and DemoRoutePlanListener then opens the guide screen.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.welranex.financepay.R;
import com.welranex.financepay.baidumap.DrivingRouteOverlay;
import com.welranex.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 类描述 ：百度地图的展示以及导航页面
 */

public class BaiDuMapActivity extends BaseActivity implements OnGetRoutePlanResultListener {
    /**
     * Map widget whose lifecycle is forwarded from onResume, onPause and onDestroy; mBaiduMap is
     * its controller.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Station coordinate parsed in initViews, with latx used as latitude and laty as longitude;
     * both zero means no coordinate was parsed. The popup's navigate button later overwrites them
     * from "startPoint".
     */
    private float latx=0;
    private float laty =0;
    double startlatitude =0.0d;//起点纬度
    double startlongitude = 0.0d;//起点经度
    double endlatitude = 0.0d;//终点纬度
    double endlongitude = 0.0d;//终点经度
    /**
     * A zero longitude means there is no via point; both the driving search and routeplanToNavi
     * test the longitude, not the latitude.
     */
    public double passlatitude = 0.0d;//途经点纬度
    public double passlongitude = 0.0d;//途经点经度
    public double passlatitude1 = 0.0d;//第二途经点纬度
    public double passlongitude1 = 0.0d;//第二途经点经度
    /**
     * Marker icon, created lazily on first use and recycled in onDestroy.
     */
    private BitmapDescriptor bitmap;
    /**
     * Request code for the guide screen started for result; onActivityResult finishes this screen
     * when that request returns with data.
     */
    public final int HOMEFRAMGENT = 0x51;
    private static final String APP_FOLDER_NAME = "吉行宝";
    /**
     * Bundle key under which the serialized start node is handed to BNDemoGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    private String StationDesc;
    /**
     * Set only when the search returns more than one route line.
     */
    private DrivingRouteResult nowResultdrive = null;//搜索结果
    private DrivingRouteLine route = null;//路线方案
    private RoutePlanSearch mSearch = null;    // 搜索模块
    private boolean useDefaultIcon = false;
    /**
     * Rebuilt in onGetDrivingRouteResult from the first route's step entrances, followed by the
     * end point as the last node.
     */
    private List<BNRoutePlanNode> listnodes;
    /**
     * Reset to -1 for each result, then reused as the loop counter over route steps.
     */
    private int nodeIndex = -1; // 节点索引,供浏览节点时使用
    private String mSDCardPath = null;
    /**
     * Request code passed to requestPermissions together with authBaseArr.
     */
    private static final int authBaseRequestCode = 1;
    private static final String[] authBaseArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Static list that DemoRoutePlanListener scans to avoid opening a second guide screen; this
     * class only reads it.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();

    /**
     * 设置布局界面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_baidumap);
        setTitle("地图");
        showBackImage(true);
        // initViews runs before this check, so a "navigation" Intent has already reached
        // startNavigation; the initNavi(true) here only prepares the engine and does not plan a
        // route.
        initViews();
        // 初始化导航引擎
        if(!BaiduNaviManager.isNaviInited()){
            // The engine is initialized with mSDCardPath and the folder name, so the folder must
            // be prepared first.
            if(initDirs()){
                initNavi(true);
                Log.d("百度导航设置","成功");
            }
        }
    }

    /**
     * 初始化布局信息
     */
    public void initViews() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setTrafficEnabled(true);
        Intent intent = getIntent();
        // StationCoord is split on commas: the first part goes to laty/endlongitude and the second
        // to latx/endlatitude. For example "125.3,43.8" gives endlongitude 125.3 and endlatitude
        // 43.8. With fewer than two parts both stay 0 and initMyLocation shows an error toast.
        if (!TextUtils.isEmpty(intent.getStringExtra("StationCoord")))
        {
            String StationCoord = intent.getStringExtra("StationCoord");//当前位置
            if (!TextUtils.isEmpty(intent.getStringExtra("StationDesc")))
            {
                StationDesc = intent.getStringExtra("StationDesc");
            }else
            {
                StationDesc ="该站点暂无详情";
            }
            String[] x = StationCoord.split(",");
            if (x.length>= 2) {
                // Float.parseFloat throws NumberFormatException on non-numeric text, so a
                // malformed coordinate ends onCreate with an exception.
                laty =Float.parseFloat(x[0].toString()) ;
                latx=Float.parseFloat(x[1].toString())  ;
                endlatitude = latx;
                endlongitude  = laty;
            }
            initMyLocation();
        }

        //路线规划
        if ("road".equals(getIntent().getStringExtra("type")))
        {
            endlatitude = getIntent().getDoubleExtra("endlatitude",0);
            endlongitude= getIntent().getDoubleExtra("endlongitude",0);
            startlatitude = getIntent().getDoubleExtra("startlatitude",0);
            startlongitude= getIntent().getDoubleExtra("startlongitude",0);
            passlatitude = getIntent().getDoubleExtra("passlatitude",0);
            passlongitude= getIntent().getDoubleExtra("passlongitude",0);
            Log.d("BaiDuMap",endlatitude+"/"+endlongitude+"/"+startlatitude+"/"+startlongitude+
                    passlatitude+"/"+passlongitude );
            // The listener is registered before searching because the driving result arrives
            // asynchronously in onGetDrivingRouteResult.
            mSearch = RoutePlanSearch.newInstance();
            mSearch.setOnGetRoutePlanResultListener(this);
            searchButtonProcess();
        }
        //路线导航
        if ("navigation".equals(getIntent().getStringExtra("type")))
        {
            endlatitude = getIntent().getDoubleExtra("endlatitude",0);
            endlongitude= getIntent().getDoubleExtra("endlongitude",0);
            startlatitude = getIntent().getDoubleExtra("startlatitude",0);
            startlongitude= getIntent().getDoubleExtra("startlongitude",0);

            passlatitude = getIntent().getDoubleExtra("passlatitude",0);
            passlongitude= getIntent().getDoubleExtra("passlongitude",0);
            // A second via point is read only for navigation; the driving search uses just the
            // first.
            passlatitude1 = getIntent().getDoubleExtra("passlatitude1",0);
            passlongitude1= getIntent().getDoubleExtra("passlongitude1",0);
            Log.d("BaiDuMap",endlatitude+"/"+endlongitude+"/"+startlatitude+"/"+startlongitude+
                    passlatitude+"/"+passlongitude );
            // Turns on the navigation SDK's own logging before guidance starts.
            BNOuterLogUtil.setLogSwitcher(true);
            startNavigation();
        }

    }

    /**
     * 发起路线规划搜索示例
     */
    public void searchButtonProcess() {
        // 重置浏览节点的路线数据
        route = null;

        LatLng start = new LatLng(startlatitude, startlongitude);//起点
        LatLng end = new LatLng(endlatitude, endlongitude);//终点
        // A via point is passed to the driving search only when passlongitude is non-zero.
        LatLng passby = new LatLng(passlatitude, passlongitude);//途经点
        // PlanNode wraps each coordinate for the route search.
        PlanNode stNode = PlanNode.withLocation(start);
        PlanNode enNode = PlanNode.withLocation(end);
        ArrayList<PlanNode> passbyPlanNodes = new ArrayList<PlanNode>();
        if (0.0 != passlongitude) {
            passbyPlanNodes.add(PlanNode.withLocation(passby));
        }
        // Clearing first removes the station marker and any earlier route, so only the new route
        // overlay remains.
        mBaiduMap.clear();
        // Drivingsearch result comes back later in onGetDrivingRouteResult; the time-first policy
        // ranks routes by travel time.
        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(stNode)
                .passBy(passbyPlanNodes)
                .to(enNode)
                .policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST));

    }

    /**
     * 在地图上显示站点位置并弹出信息窗
     */
    private void initMyLocation() {
        mBaiduMap.setMyLocationEnabled(true);

        // Returning here leaves the map without a marker or an info window.
        if(latx == 0 && laty == 0) {
            showToast("地图加载异常");
            return;
        }
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(90).latitude(latx)
                .longitude(laty).build();
        mBaiduMap.getMaxZoomLevel();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);
        mBaiduMap.setMyLocationEnabled(true);
        // Centers the camera on the station at zoom level 14.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latx, laty), 14);
        mBaiduMap.animateMapStatus(u);

        // 设置地图类型
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启交通图
        mBaiduMap.setTrafficEnabled(true);
        // 关闭默认定位图层
        mBaiduMap.setMyLocationEnabled(false);

        // 定义Maker坐标点
        LatLng point = new LatLng(latx, laty);
        // Reuses the icon across calls, so only one descriptor exists to recycle in onDestroy.
        if (bitmap == null) {
            // 构建Marker图标
            bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.location);
        }
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
        LatLng latLng = new LatLng(latx, laty);
        // The capitalised "Type" extra is separate from "type". Empty selects the service-network
        // popup with a navigate button; any value selects a plain text window.
        if (TextUtils.isEmpty(getIntent().getStringExtra("Type"))) {
            loadServiceNetworkLayout(latLng);
        } else {
            loadStationLayout(latLng);
        }

    }

    /**
     * Shows StationDesc in green text in an info window offset -80 on the y axis from the point;
     * it has no click handling.
     */
    private void loadStationLayout(LatLng latLng) {

        TextView textView = new TextView(getApplicationContext());
        textView.setTextColor(getResources().getColor(R.color.green));
        textView.setText(StationDesc);
        InfoWindow mInfoWindow = new InfoWindow(textView, latLng, -80);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * 加载弹出框信息
     */
    private void loadServiceNetworkLayout(LatLng latLng) {
        // Inflates the popup that holds a close area, phone, address, name and navigate button;
        // every view is bound before either branch runs.
        final View popupView = LayoutInflater.from(context).inflate(R.layout.baidu_popwindow, null);
        RelativeLayout llguanbi = (RelativeLayout) popupView.findViewById(R.id.ll_guanbi);
        final TextView text_telll = (TextView) popupView.findViewById(R.id.text_telll);
        TextView text_baidutell = (TextView) popupView.findViewById(R.id.text_baidutell);
        TextView text_baidudizhi = (TextView) popupView.findViewById(R.id.text_baidudizhi);
        TextView name = (TextView) popupView.findViewById(R.id.text_name);
        Button butn = (Button) popupView.findViewById(R.id.butnsss);
        // With "tel" present, the phone rows are shown and the button first reads "startPoint" as
        // the navigation start. Without it, the button navigates from whatever start fields
        // already hold.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("tel"))) {
            text_telll.setVisibility(View.VISIBLE);
            text_baidutell.setVisibility(View.VISIBLE);


            final InfoWindow mInfoWindow = new InfoWindow(popupView, latLng, -80);
            // Marker taps toggle the window according to whether the popup view is currently
            // shown; returning true consumes the tap.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    if (popupView.isShown()) {
                        mBaiduMap.hideInfoWindow();
                    } else {
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }

                    return true;
                }
            });
            String tel = getIntent().getStringExtra("tel");
            SpannableString spannableString = new SpannableString(tel);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GREEN);
            // The green span covers the whole phone string, from index 0 to its length.
            spannableString.setSpan(colorSpan, 0, tel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text_baidutell.setText(spannableString);
            text_baidudizhi.setText(getIntent().getStringExtra("StationDesc"));
            name.setText(getIntent().getStringExtra("name"));
            llguanbi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBaiduMap.hideInfoWindow();
                }
            });

            butn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Without a start position the route cannot be planned, so navigation is
                    // refused with a toast.
                    if(TextUtils.isEmpty(getIntent().getStringExtra("startPoint"))) {
                        showToast("定位异常无法启动导航");
                        return;
                    }
                    String coord = getIntent().getStringExtra("startPoint");//当前位置

                    // Unlike StationCoord, the first part here becomes the latitude and the second
                    // the longitude. For example "43.8,125.3" gives startlatitude 43.8 and
                    // startlongitude 125.3. The marker has already been placed, so changing
                    // latx/laty here does not move it.
                    String[] x = coord.split(",");
                    if (x.length >= 2) {
                        latx = Float.parseFloat(x[0].toString());
                        laty = Float.parseFloat(x[1].toString());
                        startlatitude = latx;
                        startlongitude = laty;
                    }
                    startNavigation();
                }
            });


            // The window opens immediately instead of waiting for a marker tap.
            mBaiduMap.showInfoWindow(mInfoWindow);
        } else {
            final InfoWindow mInfoWindow = new InfoWindow(popupView, latLng, -80);
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    if (popupView.isShown()) {
                        mBaiduMap.hideInfoWindow();
                    } else {
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }

                    return true;
                }
            });
            text_baidudizhi.setText(getIntent().getStringExtra("StationDesc"));
            name.setText(getIntent().getStringExtra("name"));
            llguanbi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBaiduMap.hideInfoWindow();
                }
            });
            butn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Start coordinates keep their field values, which stay 0 unless a "road" or
                    // "navigation" Intent supplied them.
                    startNavigation();
                }
            });

            mBaiduMap.showInfoWindow(mInfoWindow);
        }
    }

    @Override
    protected void onDestroy() {
        // Release order is search, overlays, map view, then the icon once the map no longer draws
        // it; each field is nulled so onPause's null check holds.
        super.onDestroy();

        // 释放检索对象
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }

        if (mBaiduMap != null) {
            mBaiduMap.clear();
            mBaiduMap = null;
        }

        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }

        // 释放BitmapDescriptor对象
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No null check is made because mMapView is assigned in initViews during onCreate.
        mMapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * 开始导航
     */
    private void startNavigation() {
            //如果已经初始化完毕就直接用原先的数据，如果没有初始化就初始化并用完之后传过来的数据
        if(BaiduNaviManager.isNaviInited()){
            // The engine is ready, so planning starts from the current coordinate fields.
            routeplanToNavi();
        }else {
            if(initDirs()){
                // Passing false makes the init success callback call routeplanToNavi. If
                // permissions are missing, initNavi only requests them and no route is planned in
                // this call.
                initNavi(false);
                Log.d("百度导航设置","成功");
            }

        }
    }

    /**
     * Builds BD09LL nodes, with longitude as the first constructor argument, in the order start,
     * optional via, optional second via, end, then starts route planning.
     */
    private void routeplanToNavi() {
        BNRoutePlanNode sNode = null;
        BNRoutePlanNode eNode = null;
        BNRoutePlanNode pNode = null;
        BNRoutePlanNode pNode1 = null;

            sNode = new BNRoutePlanNode(startlongitude,startlatitude , "", null, BNRoutePlanNode.CoordinateType.BD09LL);
            eNode = new BNRoutePlanNode(endlongitude,endlatitude , "", null, BNRoutePlanNode.CoordinateType.BD09LL);
            // Via points are added only when passlongitude is non-zero. The second via node goes
            // in only when passlongitude1 is non-zero as well.
            if (0.0!=passlongitude)
            {
                pNode = new BNRoutePlanNode(passlongitude,passlatitude , "", null, BNRoutePlanNode.CoordinateType.BD09LL);
                if (0.0!=passlongitude1)
                {
                    pNode1 = new BNRoutePlanNode(passlongitude1,passlatitude1 , "", null, BNRoutePlanNode.CoordinateType.BD09LL);
                }
                Log.d("zNode","passlongitude =0");
            }
           List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            if(pNode !=null)
            {
                list.add(pNode);
                if (pNode1 != null)
                {
                    list.add(pNode1);
                }
            }
            list.add(eNode);

            // The listener receives list.get(0), which is always the start node because it is
            // added first.
            BaiduNaviManager.getInstance().launchNavigator(BaiDuMapActivity.this,list,1,true, new DemoRoutePlanListener(list.get(0)));


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning activity that sends no data leaves this screen open.
        if(data == null) {
            return;
        }
        if(requestCode == HOMEFRAMGENT) {
            finish();
        }
    }

    /**
     * 监听到路线规划后回调函数。
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {

        // A null result or any error code other than NO_ERROR ends here with a toast, before any
        // drawing.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果");
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {

            nodeIndex = -1;
            Log.d("result",result+"");

            // A new overlay is made per result; it also becomes the marker click listener in both
            // non-empty branches.
            MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            //判断返回结果，如果返回结果是大于1的则先显示到地图，然后在点击
            if(result.getRouteLines().size()>1 ){
                nowResultdrive=result;
                route = nowResultdrive.getRouteLines().get(0);
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                BNRoutePlanNode nNode = null;
                listnodes=new ArrayList<BNRoutePlanNode>();
                for (nodeIndex= 0; nodeIndex < route.getAllStep().size(); nodeIndex++) {
                    Map<String, String> map = new HashMap<String, String>();
                    DrivingRouteLine.DrivingStep step = route.getAllStep().get(nodeIndex);
                    if (step instanceof DrivingRouteLine.DrivingStep) {

                        // 从入口坐标的文本中解析纬度与经度
                        String ds = step.getEntrance().getLocation().toString();
                        // The location's text is split by position: the text between the first ':'
                        // and the first ',' becomes x, and the text after the last ':' becomes y.
                        // y is then passed as the node's longitude and x as its latitude.
                        float x = Float.parseFloat(ds.substring(ds.indexOf(":") + 1, ds.indexOf(",")));
                        float y = Float.parseFloat(ds.substring(ds.lastIndexOf(":") + 1));
                        nNode = new BNRoutePlanNode(y, x, "", null, BNRoutePlanNode.CoordinateType.BD09LL);
                        String nodeTitle = step.getInstructions();
                        map.put("Location", ds);
                        map.put("nodeTitle", nodeTitle);
                        Log.i("Location", y+","+x);
                    }

                    list.add(map);
                    // If a step is skipped, nNode keeps the previous node, so listnodes always
                    // gains one entry per step.
                    listnodes.add(nNode);

                }
                // The end point is appended after all steps, so listnodes ends at the destination.
                BNRoutePlanNode endNode = new BNRoutePlanNode(endlongitude, endlatitude, "" , null, BNRoutePlanNode.CoordinateType.BD09LL);
                listnodes.add(endNode);
                Log.i("listnodes",listnodes.toString());
                Log.i("list",list.toString());
                mBaiduMap.setOnMarkerClickListener(overlay);
            }else if ( result.getRouteLines().size() == 1 ){
                route = result.getRouteLines().get(0);
                mBaiduMap.setOnMarkerClickListener(overlay);
            } else {
                // An empty route list returns without drawing anything.
                Log.d("route result", "结果数<0");
                return;
            }

            // Data must be set before addToMap draws it; zoomToSpan then fits the camera to the
            // drawn route.
            overlay.setData(route);
            overlay.addToMap();
            overlay.zoomToSpan();
        }

    }

    /****
     * 百度导航的实现方式
     */

    //initDirs
    private boolean initDirs() {
        // Returns false only when the path is null or mkdir throws; an existing folder counts as
        // success.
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

    //getSdcardDir
    private String getSdcardDir() {
        // Both branches return the external storage directory, so the result is the same whatever
        // the mount state.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return Environment.getExternalStorageDirectory().toString();
    }

    //initNavi
    private void initNavi(boolean start) {
        // On API 23 and above, missing permissions trigger a request and init is skipped for this
        // call.
        if (Build.VERSION.SDK_INT >= 23) {
            // 保证导航功能完备
            if (!hasBasePhoneAuth()) {
                this.requestPermissions(authBaseArr, authBaseRequestCode);
                return;
            }
        }
        // The SD card path and folder name from initDirs are handed to the engine, whose callbacks
        // below report authorization and init progress.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // Status 0 is logged as a successful key check; any other value is logged as a
                // failure.
                if (0 == status) {
                    Log.d("BaiduNaviManager", "key校验成功!");
                } else {
                    Log.d("BaiduNaviManager", "key校验失败!");
                }
            }

            public void initSuccess() {
                // Only the startNavigation path (start == false) plans a route right after init;
                // the onCreate path just applies settings.
                if(!start){
                    routeplanToNavi();
                }

                // Navigation settings are applied after each successful init.
                initSetting();
            }

            public void initStart() {
                LogUtils.i("authinfo", "百度导航引擎初始化开始");


            }

            public void initFailed() {
                LogUtils.i("authinfo", "百度导航引擎初始化失败");

            }
        }, null, null, null);
    }

    //设置导航参数
    private void initSetting(){
        // 显示全程路况条
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        // 导航播报模式
        BNaviSettingManager.setVoiceMode(1);
        // Settings are written through the static BNaviSettingManager, so they apply to the
        // navigation engine as a whole.
        LogUtils.i("authinfo", "设置导航播报模式");

        // 开启实时路况
        BNaviSettingManager.setRealRoadCondition(1);
        LogUtils.i("authinfo", "开启路况条");

    }

    //检查导航所需的权限是否已授予
    private boolean hasBasePhoneAuth() {
        // Returns false at the first permission in authBaseArr that is not granted, so storage and
        // fine location must both be held.
        PackageManager pm = this.getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 自定义选中线路后的起点，终点，路段图标
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        /**
         * Draws the selected driving route; only the start and end icons are customized.
         */
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // useDefaultIcon is initialized to false and is not assigned elsewhere in this class,
            // so both getters return null here.
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_en);
            }
            return null;
        }
    }


    /**
     * Keeps the start node of the planned route so it can be handed to the guide screen.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // If any activity in activityList has a class name ending in BNDemoGuideActivity, no
            // second guide screen is opened.
            for (Activity ac : activityList) {

                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

                    return;
                }
            }
            // For a "navigation" Intent the guide is started for result with HOMEFRAMGENT, so
            // returning with data finishes this screen through onActivityResult. Other cases start
            // it without waiting for a result.
            if ("navigation".equals(getIntent().getStringExtra("type"))) {
                Intent intent = new Intent(BaiDuMapActivity.this, BNDemoGuideActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
                intent.putExtras(bundle);
                intent.putExtra("type", "HOMEFRAMGENT");
                BaiDuMapActivity.this.startActivityForResult(intent, HOMEFRAMGENT);
            } else {
                Intent intent = new Intent(BaiDuMapActivity.this, BNDemoGuideActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
                intent.putExtras(bundle);
                BaiDuMapActivity.this.startActivity(intent);
            }

        }

        @Override
        public void onRoutePlanFailed() {
            // Route planning failed, so the user sees a toast and stays on the map.
            showToast("算路失败");
        }
    }

    /**
     * Only driving searches are issued, so the walking, transit, mass transit, indoor and biking
     * callbacks do nothing.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }
}
