/*
 * Lists service points for a chosen region and point type fetched from the server, with two bottom
 * sheets for choosing the region code and the point type. Each sheet selection updates name or id
 * and re-posts httpAllConditions, whose response replaces points and either fills the ListView or
 * shows the empty view. Location permission is checked on create; once a Baidu location fix
 * arrives, startPoint is stored and row taps are wired to open the map screen with it. Each row's
 * call button sets tel, shows a confirm dialog, and dials once CALL_PHONE is granted. release
 * dismisses the sheets, stops location and nulls the lists and adapter.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mic.etoast2.Toast;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.PointsAdapter;
import com.welranex.financepay.entity.Point;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;
import com.welranex.view.sweetsheet.entity.MenuEntity;
import com.welranex.view.sweetsheet.sweetpick.DimEffect;
import com.welranex.view.sweetsheet.sweetpick.RecyclerViewDelegate;
import com.welranex.view.sweetsheet.sweetpick.SweetSheet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ServiceNetworkActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {
    /**
     * The branch for this request code is the one that places the phone call.
     */
    private static final int REQUEST_CALL_PHONE = 900;
    /**
     * Request code for the combined coarse and fine location request made by checkLocPermission.
     */
    private static final int REQUEST_LOC_PERMISSION = 123;
    /**
     * Region picker; its item click sets name and re-queries.
     */
    private SweetSheet mSweetSheet;
    private RelativeLayout servicerl;
    private ListView list_service;
    private TextView text_quyu;
    private TextView tv_services;
    private ArrayList<MenuEntity> list;
    private LinearLayout ll_quyu;
    private LinearLayout ll_zhongxin;
    /**
     * Point-type picker; its item click sets id and re-queries.
     */
    private SweetSheet mSweetSheet1;
    private List<MenuEntity> serlist;
    /**
     * Replaced wholesale by each successful response, so the call and map click handlers read the
     * same list last passed to the adapter.
     */
    private List<Point> points = new ArrayList<>();
    private PointsAdapter adapter;
    private RelativeLayout rr_servicepayempty;
    private RemindDialog tellDialog;
    /**
     * Number the confirm dialog dials; set from the tapped row before showTell runs.
     */
    private String tel = "";
    private LocationClient locationClient;
    /**
     * Device position as "lat,lng" text, set by onReceiveLocation and passed to the map screen;
     * null until a fix arrives.
     */
    private String startPoint;
    private String name = "3201";//区域的标记，默认为南京市
    /**
     * Point-type code sent as pointType; "1" matches the first entry of the point-type menu.
     */
    private String id = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_servicenetwork);
        setTitle("服务点");
        showBackImage(true);
        // initView posts the first query before location permission is asked, so the list loads
        // even if location is refused.
        initView();
        checkLocPermission();
    }

    public void initView() {
        servicerl = findViewById(R.id.servicerl);
        rr_servicepayempty = findViewById(R.id.rr_servicepayempty);
        list_service = findViewById(R.id.list_service);
        ll_quyu = findViewById(R.id.ll_quyu);
        ll_zhongxin = findViewById(R.id.ll_zhongxin);
        text_quyu = findViewById(R.id.text_quyu);
        tv_services = findViewById(R.id.tv_services);
        ll_quyu.setOnClickListener(this);
        ll_zhongxin.setOnClickListener(this);
        // The adapter starts over the empty list and is attached to the ListView only when a
        // non-empty response arrives.
        adapter = new PointsAdapter(this, points);
        // First query uses the defaults: region 3201 and point type 1.
        httpAllConditions(name, id);
        adapter.setOnCallClickListener(new PointsAdapter.OnCallClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tel = points.get(position).getTel();
                // A null or empty number toasts instead of opening the dialog.
                if (!TextUtils.isEmpty(tel)) {
                    showTell(tel);
                } else {
                    showToast("暂无电话");
                }
            }

        });
        setupRecyclerView();
        setserviceDate();
    }

    /**
     * 点击列表项跳转到百度地图
     */
    private void onClickToBaiduMap() {
        // Registered only from onReceiveLocation, so until the first location fix a row tap does
        // nothing; rows without coordinates toast instead of opening the map.
        list_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!TextUtils.isEmpty(points.get(i).getCoord())) {
                    Intent intent = new Intent(ServiceNetworkActivity.this, BaiDuMapActivity.class);
                    intent.putExtra("StationCoord", points.get(i).getCoord());
                    intent.putExtra("StationDesc", points.get(i).getUrl());
                    intent.putExtra("name", points.get(i).getName());
                    intent.putExtra("tel", points.get(i).getTel());
                    intent.putExtra("startPoint", startPoint);
                    startActivity(intent);
                } else {
                    showToast("该地址暂无坐标");
                }
            }
        });
    }

    /**
     * Builds the thirteen-entry region menu in a fixed order; a menu position maps to the entry at
     * the same index in list, e.g. position 4 gives 苏州 with code 3205.
     */
    private void setupRecyclerView() {
        list = new ArrayList<>();
        MenuEntity nanjing = new MenuEntity();
        nanjing.setTitle("南京");
        nanjing.setCode("3201");

        MenuEntity wuxi = new MenuEntity();
        wuxi.setTitle("无锡");
        wuxi.setCode("3202");

        MenuEntity xuzhou = new MenuEntity();
        xuzhou.setTitle("徐州");
        xuzhou.setCode("3203");

        MenuEntity changzhou = new MenuEntity();
        changzhou.setTitle("常州");
        changzhou.setCode("3204");

        MenuEntity suzhou = new MenuEntity();
        suzhou.setTitle("苏州");
        suzhou.setCode("3205");

        MenuEntity nantong = new MenuEntity();
        nantong.setTitle("南通");
        nantong.setCode("3206");

        MenuEntity lianyungang = new MenuEntity();
        lianyungang.setTitle("连云港");
        lianyungang.setCode("3207");

        MenuEntity huaian = new MenuEntity();
        huaian.setTitle("淮安");
        huaian.setCode("3208");

        MenuEntity yancheng = new MenuEntity();
        yancheng.setTitle("盐城");
        yancheng.setCode("3209");

        MenuEntity yangzhou = new MenuEntity();
        yangzhou.setTitle("扬州");
        yangzhou.setCode("3210");

        MenuEntity zhenjiang = new MenuEntity();
        zhenjiang.setTitle("镇江");
        zhenjiang.setCode("3211");

        MenuEntity taizhou = new MenuEntity();

        taizhou.setTitle("泰州");
        taizhou.setCode("3212");

        MenuEntity suqian = new MenuEntity();

        suqian.setTitle("宿迁");
        suqian.setCode("3213");

        list.add(nanjing);
        list.add(wuxi);
        list.add(xuzhou);
        list.add(changzhou);
        list.add(suzhou);
        list.add(nantong);
        list.add(lianyungang);
        list.add(huaian);
        list.add(yancheng);
        list.add(yangzhou);
        list.add(zhenjiang);
        list.add(taizhou);
        list.add(suqian);

        //控制器
        mSweetSheet = new SweetSheet(servicerl);

        //设置数据源
        mSweetSheet.setMenuList(list);

        //根据设置不同的 Delegate 来显示不同的风格。
        mSweetSheet.setDelegate(new RecyclerViewDelegate(true));

        //设置背景暗化效果
        mSweetSheet.setBackgroundEffect(new DimEffect(4.0f));

        //设置点击事件
        mSweetSheet.setOnMenuItemClickListener(new SweetSheet.OnMenuItemClickListener() {
            @Override
            public boolean onItemClick(int position, MenuEntity menuEntity1) {
                // Reads from list rather than menuEntity1, relying on the sheet's positions
                // following the order entries were added; the query keeps the current point type
                // id.
                text_quyu.setText(list.get(position).getTitle().toString());
                name = list.get(position).getCode().toString();
                httpAllConditions(name, id);
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each header opens its own sheet, first dismissing the other if it is showing, so only
        // one sheet is visible at a time.
        switch (view.getId()) {
            case R.id.ll_quyu:
                if (mSweetSheet1 != null) {
                    if (mSweetSheet1.isShow()) {
                        mSweetSheet1.dismiss();
                    }
                    mSweetSheet.toggle();
                }
                break;
            case R.id.ll_zhongxin:
                if (mSweetSheet != null) {
                    if (mSweetSheet.isShow()) {
                        mSweetSheet.dismiss();
                    }
                    mSweetSheet1.toggle();
                }
                break;
        }
    }

    private void httpAllConditions(String name, String id) {
        // The loading dialog opened here is closed in onFinish of the same handler.
        showLoadingDialog(this, "");
        RequestParams params = new RequestParams();
        params.put("area", name);
        params.put("pointType", id);
        String url = "https://app.example/zpay/travelservice/free/travelserviceview.htm";
        HttpUtil.post(url, params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser jsonParser = new JsonParser();
                // Same response shape as the help list: a JSON object with a "value" array of
                // points.
                JsonArray asJsonArray = jsonParser.parse(response).getAsJsonObject().getAsJsonArray("value");
                Gson gson = new Gson();
                points = gson.fromJson(asJsonArray, new TypeToken<List<Point>>() {
                }.getType());
                LogUtils.d("网点信息~~", response);
                // An empty array hides the list and shows the empty view; otherwise the adapter is
                // given the new list and set on the ListView again.
                if (points.size() == 0) {
                    list_service.setVisibility(View.GONE);
                    rr_servicepayempty.setVisibility(View.VISIBLE);
                } else {
                    rr_servicepayempty.setVisibility(View.GONE);
                    list_service.setVisibility(View.VISIBLE);
                    adapter.updateListView(points);
                    list_service.setAdapter(adapter);
                }
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // Failures are only logged; the previous list and visibility stay as they were.
                LogUtils.d("查询~~", msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }
        });
    }

    private void showTell(final String tel) {

        // The dialog shows the number passed in, but the button dials through checkTelPermission,
        // which reads the tel field; the row click sets both to the same value.
        tellDialog = new RemindDialog(this, tel, "拨打", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTelPermission();
            }
        });
        tellDialog.show();
    }

    /**
     * Dials the tel field set by the list's call button, not the parameter of showTell. Without
     * CALL_PHONE it requests it under REQUEST_CALL_PHONE, and the call is then placed from
     * onRequestPermissionsResult.
     */
    private void checkTelPermission() {
        //判断是否添加权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + tel);
            intent.setData(data);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PHONE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Re-checks the permission before starting ACTION_CALL; if it is still not granted
                // the method returns without calling.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + tel);
                intent.setData(data);
                startActivity(intent);
            } else {
                // On denial or a cancelled request the user is told to change the permission in
                // settings.
                Toast.makeText(this, "电话权限被禁止，请到设置中去修改", 0).show();
            }
        } else if (requestCode == REQUEST_LOC_PERMISSION) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Only grantResults[0] is inspected, so both permissions are re-checked here and
                // location starts only when coarse and fine are both granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                initLocationListener();
            } else {
                Toast.makeText(this, "定位权限被禁止，请到设置中去修改", 0).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the four point-type choices; their codes 1 to 4 become the pointType parameter, by
     * the same index mapping as the region menu.
     */
    private void setserviceDate() {
        serlist = new ArrayList<>();
        MenuEntity customer = new MenuEntity();
        customer.setTitle("苏通卡客服中心");
        customer.setCode("1");

        MenuEntity bank = new MenuEntity();
        bank.setTitle("苏通卡银行服务网点");
        bank.setCode("2");

        MenuEntity addvalue = new MenuEntity();
        addvalue.setTitle("苏通卡充值点");
        addvalue.setCode("3");

        MenuEntity business = new MenuEntity();
        business.setTitle("苏通卡便利点");
        business.setCode("4");

        serlist.add(customer);
        serlist.add(bank);
        serlist.add(addvalue);
        serlist.add(business);
        //控制器
        mSweetSheet1 = new SweetSheet(servicerl);
        //设置数据源

        mSweetSheet1.setMenuList(serlist);
        //根据设置不同的 Delegate 来显示不同的风格。
        mSweetSheet1.setDelegate(new RecyclerViewDelegate(true));
        //设置背景暗化效果
        mSweetSheet1.setBackgroundEffect(new DimEffect(4.0f));
        //设置点击事件
        mSweetSheet1.setOnMenuItemClickListener(new SweetSheet.OnMenuItemClickListener() {
            @Override
            public boolean onItemClick(int position, MenuEntity menuEntity1) {

                tv_services.setText(serlist.get(position).getTitle());
                // Changing the type keeps the current region name.
                id = serlist.get(position).getCode();
                httpAllConditions(name, id);
                return true;
            }
        });

    }

    /**
     * On API 23+ both location permissions are needed; if either is missing both are requested
     * together, otherwise location starts at once.
     */
    private void checkLocPermission() {
        //判断是否添加权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            //请求权限
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOC_PERMISSION);
        } else {
            initLocationListener();
        }
    }

    private void initLocationListener() {
        WeakReference<Context> context = new WeakReference<Context>(this);
        locationClient = new LocationClient(context.get());
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS and address lookup on; address lookup is what supplies the
        // province and city read in onReceiveLocation.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is Baidu's latitude/longitude coordinate type, so startPoint carries coordinates
        // in that system to the map screen.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);// 打开gps
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null)
            return;
        // Province and city are cached only when a province is present; the city is stored with 市
        // removed, e.g. 南京市 becomes 南京.
        if (!TextUtils.isEmpty(bdLocation.getProvince())) {
            PreferencesUtils.getInstance(this).put("province", bdLocation.getProvince());
            Log.i("province", bdLocation.getProvince());
            String city = bdLocation.getCity();
            if (city != null) {
                PreferencesUtils.getInstance(this).put("city", city.replace("市", ""));
            }
        }

        // Built from the raw values, e.g. latitude 32.0 and longitude 118.8 give "32.0,118.8".
        startPoint = bdLocation.getLatitude() + "," + bdLocation.getLongitude();
        LogUtils.i("起始坐标",startPoint);
        // The client is stopped and the listener removed after the first fix, so startPoint is set
        // and onClickToBaiduMap runs once per location start.
        locationClient.stop();
        locationClient.unRegisterLocationListener(this);
        onClickToBaiduMap();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses an open call dialog when the screen is paused.
        if (tellDialog != null && tellDialog.isShowing()) {
            tellDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void release() {
        super.release();
        if (mSweetSheet != null) {
            if (mSweetSheet.isShow()) {
                mSweetSheet.dismiss();
            }
            mSweetSheet = null;
        }
        if (mSweetSheet1 != null) {
            if (mSweetSheet1.isShow()) {
                mSweetSheet1.dismiss();
            }
            mSweetSheet1 = null;
        }
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
            locationClient = null;
        }
        if (serlist != null) {
            serlist.clear();
            serlist = null;
        }
        if (list != null) {
            list.clear();
            list = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (points != null) {
            points.clear();
            points = null;
        }

        // Releases the preferences helper that onReceiveLocation used to store province and city.
        PreferencesUtils.getInstance(this).realease();
    }
}
