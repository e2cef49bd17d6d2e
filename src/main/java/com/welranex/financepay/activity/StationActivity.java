/*
 * Shows the stations for the user's province and city, fetched from a server and sorted so that a
 * side letter bar can jump through them. onCreate picks the data source. With no network it reads
 * stations from the local database. Otherwise it uses the province and city saved in preferences,
 * or, when no province is saved, asks for location permission and starts a Baidu location client
 * whose result stores the region and calls loadStations. The addressPoint and city fields hold the
 * region sent with each request. stationList is read by the adapter, the item click handler and
 * the side bar. Tapping a station that has coordinates opens a map screen.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.StationAdapter;
import com.welranex.financepay.db.DBManager;
import com.welranex.financepay.entity.Station;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PinYin;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StationActivity extends BaseActivity implements OnRefreshListener, BDLocationListener {

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView rvStation;
    private StationAdapter mAdapter;
    private LinearLayout image_tip;
    private WaveSideBar sideBar;
    /**
     * Starts empty so the adapter has a list before any data arrives. Every later load replaces
     * this field and passes the new list to the adapter, because the click and side bar listeners
     * read the field directly, not the adapter.
     */
    private List<Station> stationList=new ArrayList<Station>();
    /**
     * Province name sent as provinceName; empty means no region is known yet, which forces a
     * location lookup in onCreate.
     */
    private String addressPoint="";
    private String city="";
    private LocationClient locationClient;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location request made
     * in checkLocPermission.
     */
    private static final int REQUEST_LOC_PERMISSION=123;
    /**
     * Created lazily on first use and then reused, so its text is fixed by the first call to
     * showMessage.
     */
    private MessageDialog messageDialog;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_station);
        setTitle("开通站点");
        showBackImage(true);
        initView();
        if(HttpUtil.isNetworkAvailable(StationActivity.this)){
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(StationActivity.this);
            addressPoint = preferencesUtils.get("province");
            city=preferencesUtils.get("city");
            // Only the province decides whether location is needed; a saved province with an empty
            // city still goes straight to autoRefresh.
            if (TextUtils.isEmpty(addressPoint)) {
                checkLocPermission();
            } else {
                autoRefresh();
            }
        }else{
            // The database is initialised here, before initSiteData queries it, and only on the
            // offline path.
            DBManager.getInstance().initDataBase(this);
            showToast("当前没有网络");
            initSiteData();
        }
    }
    private void initSiteData() {
	    // Assigns the field as well as the adapter so that item clicks and side bar lookups index
	    // the same list the adapter shows.
	    stationList=DBManager.getInstance().queryStation();
        mAdapter.setStations(stationList);
    }

	private void initView() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        rvStation = (RecyclerView) findViewById(R.id.swipe_target);
        rvStation.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StationAdapter(stationList, R.layout.item_station);
        rvStation.setAdapter(mAdapter);
        mAdapter.setStations(stationList);
        mAdapter.setOnItemClickListener(new StationAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes the stationList field, which matches the rows only because
                // every load sets both the field and the adapter together.
                if (!TextUtils.isEmpty(stationList.get(position).getStationCoord())) {
                    Intent intent = new Intent(StationActivity.this, BaiDuMapActivity.class);
                    intent.putExtra("StationCoord", stationList.get(position).getStationCoord());
                    intent.putExtra("StationDesc", stationList.get(position).getStationDesc());
                    intent.putExtra("Type", "Station");
                    Log.d("StationDesc", stationList.get(position).getStationDesc());
                    startActivity(intent);
                } else {
                    showToast("该地址暂无坐标");
                }
            }

        });
        sideBar = (WaveSideBar) findViewById(R.id.side_bar);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Linear scan for the first station whose first character equals the tapped
                // letter; it scrolls that row to the top with offset 0. For example, with stations
                // A, B, C1, C2 and index "C", it stops at i = 2. If no station matches, the list
                // does not move.
                for (int i = 0; i < stationList.size(); i++) {
                    if (stationList.get(i).getFirstCharacter().equals(index)) {
                        ((LinearLayoutManager) rvStation.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
        sideBar.setLazyRespond(true);
        image_tip=(LinearLayout)findViewById(R.id.image_tip);
        image_tip.setVisibility(View.VISIBLE);
        image_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Explains what the listed stations are; the dialog is reused on later taps.
                showMessage("确定", "当前站点为开通吉行宝支付功能的站点");
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's up arrow; it behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     *异步数据请求
     */
    private void httpStattions(){
        RequestParams params = new RequestParams();
        params.put("provinceName", addressPoint);
        params.put("stationCity",city);
        HttpUtil.setTimeout(6000);
        HttpUtil.post("https://m.payservice.example/zpay/mobile/free/getOpenStations.htm",params, new JsonHandler() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
                JsonArray json = jsonObject.getAsJsonArray("value");
                ArrayList<Station> mStation = new Gson().fromJson(json.get(0).getAsJsonObject().getAsJsonArray("all"), new TypeToken<List<Station>>() {
                }.getType());
                PinYin.filledStationList(mStation);
                Collections.sort(mStation, new PinYin.StationComparator());
                stationList = mStation;
                mAdapter.setStations(stationList);
                mAdapter.notifyDataSetChanged();
                if (stationList != null) {
                    int i = stationList.size();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }
    /**
     * Posts province and city as form parameters with a 6 second timeout. The body is read as an
     * object whose "value" array's first element holds an "all" array of stations; any other shape
     * throws inside onSuccess.
     */
    private void httpStations(){
        RequestParams params = new RequestParams();
        params.put("provinceName", addressPoint);
        params.put("stationCity",city);
        HttpUtil.setTimeout(6000);
        HttpUtil.post("https://m.payservice.example/zpay/mobile/free/stations.htm",params, new JsonHandler() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
                JsonArray json = jsonObject.getAsJsonArray("value");
                ArrayList<Station> mStation = new Gson().fromJson(json.get(0).getAsJsonObject().getAsJsonArray("all"), new TypeToken<List<Station>>() {
                }.getType());
                // PinYin prepares the stations and then its comparator sorts them; the side bar
                // scan relies on stations with the same first character ending up next to each
                // other.
                PinYin.filledStationList(mStation);
                Collections.sort(mStation, new PinYin.StationComparator());
                // The field and the adapter get the same new list, so row positions stay aligned
                // with the click and side bar handlers.
                stationList = mStation;
                mAdapter.setStations(stationList);
                mAdapter.notifyDataSetChanged();
                if (stationList != null) {
                    int i = stationList.size();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the pull-to-refresh indicator once the request ends.
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }
    @Override
    public void onRefresh() {
	    // loadStations only starts an asynchronous request, so the next line hides the indicator
	    // before any response arrives.
	    loadStations();
	    swipeToLoadLayout.setRefreshing(false);
    }

    private void autoRefresh() {
        // Posted to the view's message queue so the refresh state is set after onCreate returns
        // rather than during it.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }
    private void showMessage(String sureText,String content) {
            // Only the first call's content and button text are used, because the dialog is built
            // once.
            if (messageDialog == null) {
                messageDialog = new MessageDialog(this, content, sureText);
            }
            messageDialog.show();
        }

    /**
     * 申请获取定位权限
     */
    private void checkLocPermission() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // From API 23, location permissions must be granted at run time; below that they are
        // granted at install, so the client starts directly.
        if (currentApiVersion >= 23) {
            if (ActivityCompat.checkSelfPermission(StationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED||
                    ActivityCompat.checkSelfPermission(StationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions={Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
                // The answer arrives asynchronously in onRequestPermissionsResult, which starts
                // the location client if it was granted.
                requestPermissions(permissions, REQUEST_LOC_PERMISSION);
            } else {
                initLocationListener();
            }
        } else {
            initLocationListener();
        }
    }


    /**
     * 初始化定位监听
     */
    private void initLocationListener() {
        // A new client is built on each call; onReceiveLocation and onDestroy stop it and
        // unregister this listener.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Asks for coordinates in bd09ll with GPS enabled; setIsNeedAddress is required for
        // getProvince and getAddress to return names.
        locationClientOption.setCoorType("bd09ll");
        locationClientOption.setOpenGps(true);
        locationClientOption.setIsNeedAddress(true);
        locationClient.setLocOption(locationClientOption);
        locationClient.start();
    }


    /**
     * 地址定位
     *
     * @param bdLocation
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Ignores callbacks that arrive after onDestroy has released and nulled the client.
        if (locationClient == null) {
            return;
        }
        // If no province is returned, addressPoint and city keep their earlier values, and
        // stations are still loaded with them.
        if (!TextUtils.isEmpty(bdLocation.getProvince())) {
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(StationActivity.this);
            addressPoint = bdLocation.getProvince();
            Log.i("province", addressPoint);
            preferencesUtils.put("province", addressPoint);
            if(!TextUtils.isEmpty(bdLocation.getAddress().city)){
                // Removes the 市 character, so a city returned as X市 is stored and sent as X.
                city=bdLocation.getAddress().city.replace("市","");
                preferencesUtils.put("city",city);
            }else {
                // Without a city in the result, the previously saved city is reused, which may be
                // empty.
                city=preferencesUtils.get("city");
            }
        }
        // The client is stopped after the first callback, so location is fixed only once per
        // screen.
        locationClient.stop();
        locationClient.unRegisterLocationListener(this);
        loadStations();
    }


    /**
     * Single entry point shared by pull-to-refresh and the location callback.
     */
    private void loadStations() {
        httpStations();
    }

    @Override
    protected void onDestroy() {
        // Stops the client and unregisters this listener so no location callback reaches a
        // destroyed activity.
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOC_PERMISSION) {
            // Only the first grant result is checked; both permissions are then checked again
            // before the client starts.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获取到权限，作相应处理。
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                initLocationListener();
            } else {
                // On denial nothing is loaded and no further request is made; the list stays
                // empty.
                Toast.makeText(this, "应用权限被禁止，请到设置中去修改", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }


}
