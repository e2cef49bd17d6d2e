/*
 * Plans a transit route from the device's current position to a place picked from keyword
 * suggestions, and hands it to the map app. A LocationClient refreshes latitude and longitude
 * every 4000 ms through MyLocationListener. Each text change requests suggestions, and
 * onGetSuggestionResult rebuilds poilist and sets a new SimpleAdapter on the input. Picking a
 * suggestion stores the destination and opens the route once all four coordinates are non-zero;
 * the button runs the same check. Location starts in onCreate, stops in onStop and restarts in
 * onRestart.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.welranex.financepay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationActivity extends BaseActivity implements OnGetSuggestionResultListener,View.OnClickListener{

	private String address;
	/**
	 * Zero marks an unknown point; the route opens only when neither start coordinate is zero.
	 */
	private double latitude = 0,longitude = 0;
	LocationClient mLocClient;
    public MyLocationListener mMyLocationListener;
    public Vibrator mVibrator;
    private TextView tv_startlat1,tv_result;
    private AutoCompleteTextView keyWorldsView;
    private ArrayAdapter<String> sugAdapter = null;
    private SuggestionSearch mSuggestionSearch = null;
    private List<String> suggest;
    /**
     * Shared list behind the dropdown; each map holds poikey, city, district, latitude and
     * longitude.
     */
    private List<Map<String, Object>> poilist = new ArrayList<Map<String, Object>>();
    private double endlatitude = 0,endlongitude = 0;
    private String startAdress;
    private Button tv_poiLatLng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        // The listener is registered before InitLocation starts the client, so the first fix
        // reaches it.
        mLocClient.registerLocationListener(mMyLocationListener);
        mVibrator =(Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE);
		setContentView(R.layout.activity_navigationtest);
		tv_startlat1 = (TextView) findViewById(R.id.tv_startlat1);
		tv_startlat1.setText("我的位置");
		tv_result = (TextView) findViewById(R.id.tv_result);
		keyWorldsView = (AutoCompleteTextView) findViewById(R.id.tv_endlat1);
		tv_poiLatLng = (Button) findViewById(R.id.tv_poiLatLng11);
		tv_poiLatLng.setOnClickListener(this);
		
        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        
        sugAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
		// This first adapter wraps an empty poilist; every suggestion result replaces it with a
		// new adapter.
		SimpleAdapter adapter = new SimpleAdapter(this, poilist, R.layout.listview_poi_item,
				new String[] { "poikey","city","district"}, new int[] { R.id.tv_city, R.id.tv_poikey,R.id.tv_describeContents });
		keyWorldsView.setAdapter(adapter);
        /**
         * 当输入关键字变化时，动态更新建议列表
         */
        keyWorldsView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Clearing the text sends no request, so the previous suggestions stay in poilist.
                if (arg0.length() <= 0) {
                    return;
                }
               
                /**
                 * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
                 */
                mSuggestionSearch
                        .requestSuggestion((new SuggestionSearchOption())
                                .keyword(arg0.toString()).city(""));
            }
        });
        // A threshold of 1 lets the dropdown open after a single character, matching the request
        // sent for any non-empty text.
        keyWorldsView.setThreshold(1);
		keyWorldsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes the adapter's current, possibly filtered, data, so the item is read from it.
				Map<String, Object> item = (Map<String, Object>) keyWorldsView.getAdapter().getItem(arg2);
				keyWorldsView.setText(item.get("poikey").toString());
				// Coordinates are stored as boxed doubles, so toString followed by parseDouble
				// recovers the numbers.
				endlatitude = Double.parseDouble(item.get("latitude").toString());
				endlongitude = Double.parseDouble(item.get("longitude").toString());
				address = item.get("poikey").toString();
				// Opens the route at once if a fix already exists, e.g. a start at 39.9, 116.4 and
				// a pick at 31.2, 121.5. Before the first fix nothing opens, and the button has to
				// be pressed later.
				if (endlatitude != 0 && endlongitude != 0 && latitude != 0 && longitude != 0) {
					openTransitRouteInMapApp();
				}
			}
		});
		InitLocation();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_poiLatLng11:
			// The toast appears only when a point is still unknown.
			if (endlatitude != 0 && endlongitude != 0 && latitude != 0 && longitude != 0) {
				openTransitRouteInMapApp();
			} else {
				showToast("请输入完整起始地");
			}
			break;
		}
	}
	
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null result or a null list leaves the previous list and adapter in place.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		// The list is rebuilt on each result, and entries without a key or a location point are dropped.
		poilist.clear();
		suggest = new ArrayList<String>();
		Map<String, Object> poimap;
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			// Only entries with both a key and a point become rows, while suggest takes every
			// keyed entry, so suggest can hold more items than poilist.
			if (info.key != null && info.pt != null) {
				poimap = new HashMap<String, Object>();
				poimap.put("poikey", info.key);
				poimap.put("city", info.city);
				poimap.put("district", info.district);
				poimap.put("latitude", info.pt.latitude);
				poimap.put("longitude", info.pt.longitude);
				poilist.add(poimap);
				Log.i("info的查询结果", info.district+info.pt);
			}
			if (info.key != null) {
				suggest.add(info.key);
			}
		}
		// The three row keys fill tv_poikey, tv_city and tv_describeContents in that order.
		SimpleAdapter adapter = new SimpleAdapter(this, poilist, R.layout.listview_poi_item,
				new String[] { "poikey","city" ,"district"}, new int[] { R.id.tv_poikey,R.id.tv_city ,R.id.tv_describeContents});
		keyWorldsView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	public void openTransitRouteInMapApp(){
    	// The start is the latest fix, reported in bd09ll as set in InitLocation.
    	LatLng startptBC = new LatLng(latitude,longitude);//起点
		LatLng endptBC = new LatLng(endlatitude, endlongitude);//终点
		RouteParaOption paraOption = new RouteParaOption()
			     .startPoint(startptBC).endPoint(endptBC).startName(startAdress).endName(address).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
		try {
			// Any exception while launching the map route is printed, and the screen stays as it
			// is.
			BaiduMapRoutePlan.openBaiduMapTransitRoute(paraOption, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private void InitLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        // Repeating every 4000 ms keeps the start point close to the device's position while the
        // client runs.
        option.setScanSpan(4000);//设置发起定位请求的间隔时间为4000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The buffer is never written to, so each fix sets tv_result to empty text.
            StringBuffer sb = new StringBuffer(256);
            // Each fix overwrites the start point, so a route always uses the newest reading.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            tv_result.setText(sb.toString());
        }
    }
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Only the suggestion search is released here; the location client is stopped in onStop.
		mSuggestionSearch.destroy();  
		super.onDestroy();
	}
	@Override
    protected void onStop() {
        // 停止定位
        mLocClient.stop();
        super.onStop();
    }
	@Override
	protected void onRestart() {
		super.onRestart();
		// 重新开始定位
		mLocClient.start();
	}
}
