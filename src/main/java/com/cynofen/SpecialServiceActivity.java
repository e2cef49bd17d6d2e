/*
 * Shows the list of services for one city and lets the user pick a different city. On create it
 * fetches the user's common cities and uses the first one. If there are none, it falls back to
 * device location: it checks GPS and permissions, takes one location fix and strips "市" from the
 * city name. The city can also come from the province picker result or from a new intent. The
 * `city` field and the `text_city` label are shared state, and `getCityService` reads the label,
 * so every path sets the label before loading services.
 */
package com.cynofen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.cynofen.adapter.SpecialServiceAdapter;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.entity.CommonCity;
import com.welranex.financepay.entity.Special;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.view.RemindDialog;

import java.util.ArrayList;
import java.util.List;

public class SpecialServiceActivity extends BaseActivity implements View.OnClickListener,BDLocationListener{

    private ImageView image_search,image_bottom;
    private TextView text_city;
    /**
     * Empty means no city has been chosen yet; openGPSSettings and onResume test for emptiness to
     * decide whether to locate or prompt.
     */
    private String city = "";
    private List<CommonCity> comCitys = new ArrayList<>();
    private RecyclerView recyclerview_city;
    private SpecialServiceAdapter adapter;
    /**
     * The adapter is given this same list, and item clicks index into it by position.
     * getCityService replaces it and passes the new list to the adapter, so clicked positions
     * match the rows on screen.
     */
    private List<Special> datas = new ArrayList<Special>();
    /**
     * Request code for the province picker; both the city label and the arrow image use it, and so
     * does the dialog's second button.
     */
    private final int PROVINCE = 992;//选择省份

    /**
     * Request code for the system location settings screen; onActivityResult uses it to run the
     * GPS check again when the user comes back.
     */
    private final int  GPS_REQUEST_CODE=990;
    /**
     * Stays -1 until the first onPause sets it to 1, so onResume can tell a return to this screen
     * from the first start.
     */
    private int pausedOnce= -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getCity, because the request callback writes to text_city and
        // the adapter. listenr also needs the adapter that initView creates.
        setContentLayout(R.layout.activity_special_service);
        setTitle("城市服务");
        showBackImage(true);
        initView();
        getCity();
        listenr();
    }

    /**
     * Called only when the common city list comes back empty; it hands over to the GPS and
     * location flow.
     */
    private void getIntentMess() {
        openGPSSettings();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the chosen city with the "city" extra. The label is set before reloading
        // because getCityService reads the city name from the label, not from the field.
        city = intent.getStringExtra("city");
        text_city.setText(city);
        getCityService();
    }

    private void initView() {
        text_city = (TextView) findViewById(R.id.text_city);
        image_search = (ImageView) findViewById(R.id.image_search);
        image_bottom = (ImageView) findViewById(R.id.image_bottom);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_city = (RecyclerView) findViewById(R.id.recyclerview_city);
        recyclerview_city.setLayoutManager(linearLayoutManager);

        adapter = new SpecialServiceAdapter(datas,SpecialServiceActivity.this);
        recyclerview_city.setAdapter(adapter);

        // city is still empty here, so the label stays blank until a common city, a picked city or
        // a location fix fills it.
        text_city.setText(city);
    }

    private void listenr() {
        image_search.setOnClickListener(this);
        text_city.setOnClickListener(this);
        image_bottom.setOnClickListener(this);
        // Passes the tapped row's title and id from datas to SecondBridgeActivity.
        adapter.setOnItemClickListener(new SpecialServiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SpecialServiceActivity.this,SecondBridgeActivity.class);
                intent.putExtra("title",datas.get(position).getTitle());
                intent.putExtra("id",datas.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_search:
                Intent intent = new Intent(SpecialServiceActivity.this, CitySearchActivity.class);
                // The search screen gets the current city, which may still be empty if none has
                // been resolved.
                intent.putExtra("city",city);
                startActivity(intent);
                break;
            case R.id.text_city://选择城市
            case R.id.image_bottom:
                startActivityForResult(new Intent(SpecialServiceActivity.this, ProvinceServiceActivity.class), PROVINCE);
                break;
            default:
                break;
        }
    }

    /**
     * 获取城市列表
     */
    private void getCity() {
        // The loading dialog is closed in onSuccess, onFailuerShowMsg and onFinish, so every
        // outcome clears it.
        showLoadingDialog(SpecialServiceActivity.this,"");
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://service.example/svm/city/free/queryCommonCity.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                finalizeLoadingDialog();
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
                // The response must be a JSON object holding a "value" array of cities; any other
                // shape makes the parse throw inside the callback.
                JsonArray jsonArray = jsonObj.get("value").getAsJsonArray();
                Gson gson = new Gson();
                comCitys = gson.fromJson(jsonArray, new TypeToken<List<CommonCity>>(){}.getType());
                // Only the first common city is used. An empty list sends control to the location
                // flow instead.
                if (comCitys.size() > 0){
                    city = comCitys.get(0).getCity();
                    text_city.setText(city);
                    Log.d("HTTP","2");
                    getCityService();
                }else {
                    getIntentMess();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                finalizeLoadingDialog();
                // These two server messages go to setNull; any other failure message is shown as a
                // toast.
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if("您的账户已被冻结".equals(msg)){
                    setNull("您的账户已被冻结");
                }else {
                    showToast(msg);
                }
            }

            @Override
            public void onFailure(String error_msg) {
                super.onFailure(error_msg);
                showToast(error_msg);
            }
        });
    }

    /**
     * 查询城市服务
     */
    private void getCityService() {
        RequestParams params = new RequestParams();
        // The city name is read from the label's current text, so the label must hold the new city
        // before this call.
        params.put("cityName", text_city.getText());
        params.put("selectText", "");
        HttpUtil.post("https://service.example/svm/city/free/queryCityService.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
                JsonArray jsonArray = jsonObj.get("value").getAsJsonArray();
                Gson gson = new Gson();
                // The new list is handed to the adapter right away, so the list behind item clicks
                // and the displayed rows stay the same object.
                datas = gson.fromJson(jsonArray, new TypeToken<List<Special>>(){}.getType());
                adapter.setDatas(datas);//数据绑定

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                finalizeLoadingDialog();
                // Handles the same two special messages as getCity; other messages become a toast.
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if("您的账户已被冻结".equals(msg)){
                    setNull("您的账户已被冻结");
                }else {
                    showToast(msg);
                }
            }

            @Override
            public void onFailure(String error_msg) {
                super.onFailure(error_msg);
                showToast(error_msg);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system location settings screen never returns RESULT_OK, so it is handled first.
        // Otherwise only RESULT_OK results are handled, so a cancelled picker leaves the current
        // city as it was.
        if (requestCode == GPS_REQUEST_CODE) {
            openGPSSettings();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PROVINCE:
                    // The picker's "city" extra decides the path. An empty value falls back to the
                    // GPS and location flow, and a name loads that city's services directly.
                    city = data.getStringExtra("city");
                    if(TextUtils.isEmpty(city)){
                        openGPSSettings();
                    }else{

                        text_city.setText(city);
                        Log.d("HTTP","3");
                        getCityService();
                    }
                    break;
                case GPS_REQUEST_CODE:
                    openGPSSettings();
                    break;
            }

        }
    }

    private RemindDialog dDialog;

    //定位
    private LocationClient mLocClient;

    /**
     * 未打开定位时弹出对话框，提示用户授权，可跳转到系统定位设置页面或选择城市
     */
    private void showDialog(){
        // The dialog is built once and reused on later calls. Its first button opens the system
        // location settings under GPS_REQUEST_CODE, and its second opens the province picker under
        // PROVINCE.
        if(dDialog==null){
            dDialog=new RemindDialog(context,"请进入系统【设置】中，打开示例应用定位权限开关","立即开启", "选择城市",new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent;
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                }
            },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(SpecialServiceActivity.this, ProvinceServiceActivity.class), PROVINCE);
                        }
                    });
        }
        dDialog.show();
    }

    private void checkLocPermission(){
        //验证是否许可权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            //申请权限

            this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},4);

        } else {
            //已获取定位权限，或系统版本在6.0之下不需要动态获取权限
            InitLocation();
        }

    }
    /**
     * 处理权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // grantResults[0] only reflects the first permission requested, so both permissions are
        // checked again before location starts. Any denial shows the settings/picker dialog.
        if (requestCode == 4) { //定位权限处理
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if( (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED){
                    //非法权限
                    showDialog();
                    return;
                }
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=PackageManager.PERMISSION_GRANTED){
                    //非法权限
                    showDialog();
                    return;
                }
                InitLocation();

            } else { //取消授权

                showDialog();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Needs mLocClient to exist already; openGPSSettings creates it before calling
     * checkLocPermission. The 4000 ms scan span would repeat fixes, but onReceiveLocation stops
     * the client after the first callback.
     */
    private void InitLocation(){
        showLoadingDialog(this,"");
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型
        option.setScanSpan(4000);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//设置需要地址信息
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(this);
        mLocClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        finalizeLoadingDialog();
        // Stopping here means only the first fix is used and the dialog opened by InitLocation is
        // closed.
        mLocClient.stop();
        // A missing address is logged and the fix is skipped, as no city can be read from it.
        if (!location.hasAddr() || location.getCity() == null){
            Log.i("Addrstr","地址为空");
            return;
        }

        // Removes the "市" suffix, for example "杭州市" becomes "杭州", so the name matches the form
        // used for the service query.
        city = location.getCity().replace("市","");
        text_city.setText(city);
        Log.d("HTTP","4");
        getCityService();
    }

    /**
     * GPS off shows the dialog. With GPS on, an empty city starts the permission and location
     * steps, and a known city loads its services.
     */
    private void openGPSSettings() {
        if (checkGPSIsOpen()) {
            if(TextUtils.isEmpty(city)){
                if(mLocClient==null){
                    mLocClient = new LocationClient(this);
                }
                checkLocPermission();
            }else{
                text_city.setText(city);
                Log.d("HTTP","5");
                getCityService();
            }

        }else{
            showDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the screen has been paused once, coming back with no city still chosen shows the
        // dialog again, for example after leaving the settings screen without enabling location.
        if(1==pausedOnce&& TextUtils.isEmpty(city)){
            showDialog();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        pausedOnce = 1;
    }

    /**
     * 检查GPS是否打开
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location counts as off and leads to
        // the dialog.
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is only created when location is needed, hence the null check. The listener
        // is removed and the client stopped so no callback reaches a destroyed activity.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(this);
            mLocClient.stop();
            mLocClient = null;
        }
    }
}
