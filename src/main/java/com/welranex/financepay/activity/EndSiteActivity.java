/*
 * Lets the user pick a station from a pinyin-sorted, searchable list and returns the choice to the
 * launching screen as the activity result. With a network connection, onCreate reads the cached
 * province and city from preferences. If a province is cached it downloads the open stations at
 * once; otherwise it asks for location permission, takes one Baidu location fix, caches the
 * province and city from it and then downloads. Without a connection it shows the stations earlier
 * saved to the local database. Downloads are sorted, shown and saved, typing in the filter box
 * narrows filterDateList, and a tap reads its station from filterDateList.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.welranex.financepay.adapter.OutSiteAdapter;
import com.welranex.financepay.db.DBManager;
import com.welranex.financepay.entity.Station;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PinYin;
import com.welranex.utils.PinyinComStation;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EndSiteActivity extends BaseActivity implements BDLocationListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
     * must stay equal or the answer falls through to the default branch.
     */
    private static final int REQUEST_LOC_PERMISSION=123;
    private RecyclerView rvStation;
    /**
     * Full station list; it is replaced as a whole by a download or a database read, and the side
     * bar scans it for positions.
     */
    private List<Station> list = new ArrayList<>();
    /**
     * Stations the tap listener indexes into; filterData refills it from list, so it holds either
     * a copy of list or the matching subset.
     */
    private List<Station> filterDateList = new ArrayList<>();
    private WaveSideBar sideBar;
    private PinyinComStation pinyinComparator;
    private OutSiteAdapter mAdapter;
    private ClearEditText filter_edit;
    private LocationClient locationClient;
    /**
     * Province name sent as provinceName; empty means no province is known yet, which makes
     * onCreate start location instead of downloading.
     */
    private String addressPoint ="";
    private String city="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_outsite);
        // Only the exact extra "enter" gives the entry title; any other value, or a missing extra,
        // gives the exit title.
        if ("enter".equals(getIntent().getStringExtra("type"))) {
            setTitle("进站");
        } else {
            setTitle("出站");
        }
        showBackImage(true);
        initView();
        boolean available=HttpUtil.isNetworkAvailable(EndSiteActivity.this);
        if(available){
            PreferencesUtils preferencesUtils= PreferencesUtils.getInstance(this);
            addressPoint=preferencesUtils.get("province");
            city=preferencesUtils.get("city");
            // A cached province skips location entirely, and the cached city is sent as it is,
            // even when empty.
            if(!TextUtils.isEmpty(addressPoint)){
                httpStattions();
            }else{
                checkLocPermission();
            }
        }else{
            showToast("当前没有网络");
            // The database must be initialised before initSiteData calls queryStation.
            DBManager.getInstance().initDataBase(EndSiteActivity.this);
            initSiteData();
        }
    }

    /**
     * 从数据库中读取车站数据
     */
    private void initSiteData() {
        // In the offline path list is replaced by whatever the database returns, including
        // stations saved by an earlier download.
        list = DBManager.getInstance().queryStation();
        mAdapter.updateListView(list);
        // filterDateList is seeded only when still empty, so before any typing a tapped position
        // picks the same station in both lists.
        if (filterDateList.size() == 0 && list != null) {
            filterDateList.addAll(list);
        }
    }

    private void initView() {
        rvStation =  findViewById(R.id.rv_contacts_out);
        rvStation.setLayoutManager(new LinearLayoutManager(this));
        filter_edit =  findViewById(R.id.filter_edit_out);
        // Returning false lets the EditText still handle the press itself (focus, keyboard); the
        // listener only turns the cursor on at the first ACTION_DOWN.
        filter_edit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    filter_edit.setCursorVisible(true);
                }
                return false;
            }
        });
        // The adapter starts on the empty list; later data reaches it through updateListView.
        mAdapter = new OutSiteAdapter(list, R.layout.listview_site_item);
        rvStation.setAdapter(mAdapter);
        sideBar =  findViewById(R.id.side_bar_out);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scans list in order and scrolls the first station whose first character equals
                // the chosen letter to the top. For example, for A, A, B, C, choosing "B" scrolls
                // to position 2; a letter with no station does nothing.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getFirstCharacter().equals(index)) {
                        ((LinearLayoutManager) rvStation.getLayoutManager())
                                .scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });
        pinyinComparator = new PinyinComStation();
        sideBar.setLazyRespond(true);
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mAdapter.setOnItemClickListener(new OutSiteAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The launching Intent is reused as the result, with endStationName and
                // endStationCode added. release runs before finish so the location client is
                // stopped.
                Intent intent = getIntent();
                intent.putExtra("endStationName", filterDateList.get(position).getStationName());
                intent.putExtra("endStationCode", filterDateList.get(position).getStationCode());
                setResult(RESULT_OK, intent);
                release();
                finish();
            }
        });
    }

    /**
     * 联网下载车站信息
     */
    private void httpStattions() {
        RequestParams params = new RequestParams();
        params.put("provinceName", addressPoint);
        params.put("stationCity", city);
        // Sets a 6000 ms timeout on HttpUtil before the post.
        HttpUtil.setTimeout(6000);
        HttpUtil.post("https://pay.example/zpay/mobile/free/getOpenStations.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.d("开通站点信息",result);
                JsonParser parser = new JsonParser();
                //将JSON的String 转成JsonObject对象
                JsonObject object = parser.parse(result).getAsJsonObject();
                JsonArray jsonArray = object.getAsJsonArray("value");
                //使用GSON，直接转成Bean对象
                Gson gson = new Gson();
                list = gson.fromJson(jsonArray, new TypeToken<List<Station>>() {}.getType());
                // The stations go through PinYin.filledStationList before being sorted with
                // PinYin.StationComparator, and the side bar reads getFirstCharacter from this
                // sorted order.
                PinYin.filledStationList(list);
                Collections.sort(list, new PinYin.StationComparator());
                // Each downloaded station is appended in sorted order, so taps index the same
                // stations the adapter shows from list.
                for (Station station : list) {
                    filterDateList.add(station);
                }
                mAdapter.updateListView(list);
                // Only a non-empty download is stored, so the offline path in onCreate can show it
                // later.
                if(list!=null && list.size()>0){
                    DBManager.getInstance().insertStation(list);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * With empty text, filterDateList becomes a full copy of list and the adapter shows list.
     * Otherwise a station is kept when its name contains the text or its PinYin.getPinYin form
     * starts with it. For example, with a station "A站" and the text "A", the substring test keeps
     * it. The matches are then sorted with PinyinComStation and shown.
     */
    private void filterData(String filterStr) {
        filterDateList.clear();
        if (TextUtils.isEmpty(filterStr)) {
            for(Station station:list){
                filterDateList.add(station);
            }
            mAdapter.updateListView(list);
        } else {
            for (Station filterSite : list) {
                String siteName = filterSite.getStationName();
                if (siteName.indexOf(filterStr.toString()) != -1 || PinYin.getPinYin(siteName).startsWith(filterStr.toString())) {
                    filterDateList.add(filterSite);
                }
            }
            //使用Collections中sort方法进行排序
            Collections.sort(filterDateList, pinyinComparator);
            mAdapter.updateListView(filterDateList);
        }
    }

    /*********************** 百度地图 ***********************/

    /**
     * 检测定位权限是否允许
     */
    private void checkLocPermission() {
        // 如果运行设备的系统是6.0或者更高版本，先检查是否允许应用定位权限，没有则弹出动态权限允许对话框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ACCESS_COARSE_LOCATION  允许应用程序通过WiFi或移动基站的方式获取用户错略的经纬度信息
            // ACCESS_FINE_LOCATION  允许应用程序通过GPS芯片接收卫星的定位信息
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Both location permissions are asked for together, and the answer arrives in
                // onRequestPermissionsResult, which starts location.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOC_PERMISSION);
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
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        // An address is required, because the province and city are read from the fix's address
        // fields.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // release sets locationClient to null, so a callback arriving after release is ignored.
        if (locationClient == null) return;
        // Any exception while reading the address is swallowed, so the download below still runs
        // with whatever province and city are already set.
        try {
            if (!TextUtils.isEmpty(bdLocation.getProvince())) {
                PreferencesUtils preferencesUtils= PreferencesUtils.getInstance(this);
                addressPoint=bdLocation.getProvince();
                Log.i("province",addressPoint);
                preferencesUtils.put("province",addressPoint);
                // Every "市" character is removed from the city name, so "X市" is sent and cached as
                // "X".
                city=bdLocation.getCity().replace("市", "");
                preferencesUtils.put("city",city);
            }
        } catch (Exception e) {
        }
        // The client is stopped and unregistered after the first fix, so one fix leads to only one
        // download.
        locationClient.stop();
        locationClient.unRegisterLocationListener(this);
        // The download runs even when the fix had no province, with addressPoint still empty.
        httpStattions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOC_PERMISSION:
                // Only the first result is checked here. The check below returns silently,
                // with no toast, unless approximate location is held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用方法initLocationListener开启定位
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    initLocationListener();
                } else {
                    // On denial only a toast appears; no download runs and the list stays empty.
                    showToast("应用定位权限被禁止，请到设置中去修改");
                }
                break;
            default:
                // Any other request code is passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Nothing is cleaned up here; this class does its cleanup in release, which the item tap calls
     * before finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops and unregisters a running client and sets it to null, so late location callbacks are
     * dropped by the guard in onReceiveLocation. It also clears filterDateList and sets it to null
     * when it held stations.
     */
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
    }
}
