/*
 * Shows stations in two groups in a pull-to-refresh list, first those the server returns for the
 * city and then its full list, and returns the tapped station as the activity result. Province and
 * city come from preferences or, when no province is cached, from one Baidu location fix that also
 * updates the cache. Loading runs through the refresh layout: autoRefresh puts it into its
 * refreshing state, and the refresh listener, onRefresh, posts the request in httpStations. Each
 * response rebuilds filterDateList in place, the list the adapter was built on. A passSite extra
 * names one station left out of the full group.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.EntsiteAdapter;
import com.welranex.financepay.entity.StationG;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class EndSiteReviseActivity extends BaseActivity implements BDLocationListener, OnRefreshListener {
    private RecyclerView rvStation;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Holds only the group parsed most recently, either the city group or the full group, not
     * both.
     */
    private List<StationG> list = new ArrayList<>();
    /**
     * Passed to the adapter by reference in initView. It must be changed in place, not replaced,
     * for notifyDataSetChanged to show the new rows.
     */
    private List<StationG> filterDateList = new ArrayList<>();
    private EntsiteAdapter mAdapter;
    private LocationClient locationClient;
    private String addressPoint = "";
    private String city = "";
    /**
     * Station name removed from the full group in httpStations; it stays empty when the launching
     * Intent has no passSite extra.
     */
    private String pass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_entersiterevise);
        // Only the exact extra "enter" gives the entry title; anything else, or no extra, gives
        // the exit title.
        if ("enter".equals(getIntent().getStringExtra("type"))) {
            setTitle("进站");
        } else {
            setTitle("出站");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("passSite"))) {
            pass = getIntent().getStringExtra("passSite");
        }
        showBackImage(true);
        initView();
        boolean available = HttpUtil.isNetworkAvailable(EndSiteReviseActivity.this);
        if (available) {
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
            addressPoint = preferencesUtils.get("province");
            city = preferencesUtils.get("city"); 
            if (!TextUtils.isEmpty(addressPoint)) {
                // A cached province starts loading at once through the refresh layout, with no
                // location fix.
                autoRefresh();
            } else {
                checkLocPermission();
            }
        } else {
            // Offline, only a toast appears; a later pull to refresh checks the network again.
            showToast("当前没有网络");
        }
    }

    private void initView() {
        rvStation = findViewById(R.id.swipe_target);
        rvStation.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new EntsiteAdapter(filterDateList, this);
        rvStation.setAdapter(mAdapter);
        swipeToLoadLayout =  findViewById(R.id.swipeToLoadLayout);
        // Pull-to-refresh and autoRefresh both reach onRefresh through this listener.
        swipeToLoadLayout.setOnRefreshListener(this);
        mAdapter.setOnItemClickListener(new EntsiteAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any exception while building the result is printed, and the activity then stays
                // open.
                try {
                    Intent intent = getIntent();
                    intent.putExtra("endStationName", filterDateList.get(position).getStationName());
                    intent.putExtra("endStationCode", filterDateList.get(position).getStationCode());
                    setResult(RESULT_OK, intent);
                    release();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // When getCode returns an empty string, the refresh indicator is stopped with no request
        // made.
        if (!"".equals(getCode())) {
            // The network is checked on every refresh, because it may have dropped since onCreate.
            if (!HttpUtil.isNetworkAvailable(this)) {
                showToast("当前无网络连接");
                swipeToLoadLayout.setRefreshing(false);
                return;
            }
            httpStations();
        } else {
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    /**
     * 自动刷新车站信息
     */
    private void autoRefresh() {
        // Posting defers setRefreshing to the view's message queue, so it runs after the current
        // work on the main thread, such as the rest of onCreate.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 联网下载车站信息
     */
    private void httpStattions() {
        // Posts to the open-stations endpoint and builds the same two groups as httpStations, but
        // with no try blocks and no passSite exclusion.
        RequestParams params = new RequestParams();
        params.put("provinceName", addressPoint);
        params.put("stationCity", city); 
        HttpUtil.setTimeout(6000);
        HttpUtil.post("https://pay.example/zpay/mobile/free/getOpenStations.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.d("开通站点信息", result);
                JsonParser parser = new JsonParser();
                //将JSON的String 转成JsonObject对象
                JsonObject object = parser.parse(result).getAsJsonObject();
                JsonArray jsonArray = object.getAsJsonArray("value");
                //使用GSON，直接转成Bean对象
                Gson gson = new Gson();
                // Reads the "city" array of the first element of "value" and tags each station
                // with type "city".
                list = gson.fromJson(jsonArray.get(0).getAsJsonObject().getAsJsonArray("city"), new TypeToken<List<StationG>>() {}.getType());
                filterDateList.clear();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setType("city");
                    }
                    for (StationG stationG : list) {
                        filterDateList.add(stationG);
                    }
                }
                // The full group is appended after the city group and tagged "all".
                list = gson.fromJson(jsonArray.get(0).getAsJsonObject().getAsJsonArray("all"), new TypeToken<List<StationG>>() {}.getType());
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setType("all");
                    }
                    for (StationG stationG : list) {
                        filterDateList.add(stationG);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh indicator once the request has finished.
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 联网下载车站信息
     */
    private void httpStations() {
        RequestParams params = new RequestParams();
        params.put("provinceName", addressPoint);
        params.put("stationCity", city); 
        HttpUtil.setTimeout(6000);
        HttpUtil.post("https://pay.example/zpay/mobile/free/stations.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JsonParser parser = new JsonParser();
                //将JSON的String 转成JsonObject对象
                JsonObject object = parser.parse(result).getAsJsonObject();
                JsonArray jsonArray = object.getAsJsonArray("value");
                //使用GSON，直接转成Bean对象
                Gson gson = new Gson();
                // Each group is parsed in its own try block, so a failure in the city group still
                // lets the full group be added; the exceptions are dropped without a message.
                try {
                    JsonArray city = jsonArray.get(0).getAsJsonObject().getAsJsonArray("city");
                    //使用GSON，直接转成Bean对象
                    list = gson.fromJson(city, new TypeToken<List<StationG>>() {}.getType());
                    // Clearing comes after parsing, so if "value" is empty the get(0) above throws
                    // first and the earlier rows stay in the list.
                    filterDateList.clear();
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setType("city");
                        }
                        for (StationG stationG : list) {
                            filterDateList.add(stationG);
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    JsonArray all = jsonArray.get(0).getAsJsonObject().getAsJsonArray("all");
                    //使用GSON，直接转成Bean对象
                    list = gson.fromJson(all, new TypeToken<List<StationG>>() {}.getType());
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setType("all");
                        }
                        for (StationG stationG : list) {
                            // Uses exact name equality, and only within the full group. With pass
                            // "A", a station named "A" is dropped from the full group but stays in
                            // the city group.
                            if (!stationG.getStationName().equals(pass)) {
                                filterDateList.add(stationG);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }


    /*********************** 百度地图 ***********************/

    /**
     * 检测定位权限是否允许
     */
    private void checkLocPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 4 must match the case in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 4);
            } else {
                initLocationListener();
            }
        } else {
            // 运行中低于Android 6.0的版本不需要动态权限
            initLocationListener();
        }
    }

    /**
     * 初始化定位和设置监听并开始定位
     */
    private void initLocationListener() {
        // A new client is built on each call, and registering this activity routes the fix to
        // onReceiveLocation.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");  // 设置坐标类型
        option.setOpenGps(true); // 是否打开GPS
        option.setIsNeedAddress(true); // 是否需要位置的描述信息
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // release sets locationClient to null, so a callback arriving after release is ignored.
        if (locationClient == null) return;
        // Province and city change only when the fix has a province; otherwise the current values
        // are kept.
        if (!TextUtils.isEmpty(bdLocation.getProvince())) {
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
            addressPoint = bdLocation.getProvince();
            Log.i("province", addressPoint);
            preferencesUtils.put("province", addressPoint);
            // Every "市" character is removed from the city, so "X市" becomes "X". A fix with no
            // city keeps the cached city instead.
            if (!TextUtils.isEmpty(bdLocation.getCity())) {
                city = bdLocation.getCity().replace("市", "");
                preferencesUtils.put("city", city);
                Log.i("city2", city);
            } else {
                // Logs the city held before the cached value is read back.
                Log.i("city1", city);
                city = preferencesUtils.get("city");
            }
        }
        // The client is stopped after the first fix, so a single refresh follows.
        locationClient.stop();
        locationClient.unRegisterLocationListener(this);
        // The refresh runs even when the fix had no province, with addressPoint unchanged.
        autoRefresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0] is checked. Location starts once coarse location is confirmed
            // below; fine location is used when granted.
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用方法initLocationListener开启定位
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Log.i("location", "fine location not granted, using coarse location");
                    }
                    initLocationListener();
                } else {
                    // On denial nothing loads until the user pulls to refresh, which then posts
                    // the empty province.
                    showToast("定位权限被禁止，将影响正常功能使用，请到设置中去修改");
                }
                break;
            default:
                // Any other request code is passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Nothing is cleaned up here; this class does its cleanup in release, which the item tap
        // calls before finish.
        super.onDestroy();
    }

    @Override
    protected void release() {
        super.release();
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();
                locationClient.unRegisterLocationListener(this);
            }
            locationClient = null;
        }
        if (filterDateList != null && filterDateList.size() > 0) {
            filterDateList.clear();
            filterDateList = null;
        }
        if (list != null && list.size() > 0) {
            list.clear();
            list = null;
        }
    }


}
