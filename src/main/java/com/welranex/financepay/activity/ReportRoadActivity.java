/*
 * Shows the user's road condition reports in a pull-to-refresh list and lets them add a new report
 * by voice or by video and images. On creation it checks location permission and starts locating
 * if allowed, reads the stored token, and triggers a first refresh. Each refresh posts the stored
 * mobile number and token; the response is parsed into report items, reversed and handed to the
 * adapter. The last located address and coordinates are kept in fields and passed to whichever
 * recording screen the popup opens, and a successful return from that screen triggers another
 * refresh.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorravo.RecoderActivity;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.ReportRoadAdapter;
import com.welranex.financepay.entity.ReportRoadResponseInfo;
import com.welranex.financepay.entity.RequestReportRoadParam;
import com.welranex.http.HttpCallback;
import com.welranex.http.HttpHelper;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.SizeUtils;
import com.welranex.view.LinearItemDecoration;
import com.welranex.view.RemindDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：报路况
 */
public class ReportRoadActivity extends AppCompatActivity implements View.OnClickListener, BDLocationListener {
    private SwipeRefreshLayout srl;
    private RecyclerView rv_report_road;
    private MyRefreshListener listener;
    private LocationClient locationClient;
    private ReportRoadAdapter adapter;
    private RemindDialog loginDialog;
    /**
     * Text address joined from city, district and street; null when all three are empty, and
     * replaced by a fallback when a recording screen is opened.
     */
    private String address;
    /**
     * Coordinates as "latitude,longitude", built from the two doubles of each location fix.
     */
    private String addressPoint;
    /**
     * Session token read from preferences in onCreate and sent with every list request.
     */
    private String tokenId = "";
    /**
     * Created on the first add-button tap and reused for every later tap.
     */
    private PopupWindow popupWindow;

    private static final int REQUEST_LOC_PERMISSION = 123;
    private static final String TAG = "report_road";
    /**
     * Request code for both recording screens; only a RESULT_OK return carrying it reloads the
     * list.
     */
    private static final int REQUEST_MEDIA = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_road);
        // If permission is already granted, the location client starts here; otherwise it starts
        // later from onRequestPermissionsResult once both permissions are granted.
        checkLocPermission();
        tokenId = PreferencesUtils.getInstance(this).get("tokenId");
        initHeader();
        initView();
    }

    /**
     * 初始化标题
     */
    private void initHeader(){
        Toolbar toolbar = findViewById(R.id.tb);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("报路况");
        toolbar.setBackgroundResource(R.color.blue);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(this);
        Button btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
    }

    /**
     * 初始化界面
     */
    private void initView(){
        rv_report_road = findViewById(R.id.rv_report_road);
        LinearLayoutManager llm = new LinearLayoutManager(this );
        rv_report_road.setLayoutManager(llm);
        rv_report_road.setItemAnimator(new DefaultItemAnimator());
        // Divider height between rows, 1dp converted to pixels.
        int item_height = SizeUtils.dp2px(this, 1);
        rv_report_road.addItemDecoration(new LinearItemDecoration(item_height));

        srl = findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.blue);
        // The spinner's pull ends 100dp below the top, and the false argument means it is not
        // scaled.
        int top = SizeUtils.dp2px(ReportRoadActivity.this, 100);
        srl.setProgressViewEndTarget(false, top);
        listener = new MyRefreshListener();
        srl.setOnRefreshListener(listener);
        // Must come after srl and listener are assigned, because autoRefresh uses both.
        autoRefresh();
    }

    /**
     * Registers this activity for updates and starts high-accuracy locating with address lookup.
     * Fixes keep arriving until onReceiveLocation has a non-empty address, which unregisters and
     * stops the client.
     */
    private void initLocationListener(){
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
//设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

//设置返回经纬度坐标类型
//bd09ll：百度经纬度坐标；
        option.setCoorType("bd09ll");

//设置使用gps
        option.setOpenGps(true);

//需要地址信息
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null part counts as empty. For example, city "A", district null and street "B" give
        // "AB", while three empty parts leave address null.
        Address address1 = location.getAddress();
        String city = address1.city;
        String district = address1.district;
        String street = address1.street;
        if (TextUtils.isEmpty(city) && TextUtils.isEmpty(district) && TextUtils.isEmpty(street)){
            address = null;
        } else {address = (city == null ? "" : city) + (district == null ? "" : district) + (street == null ? "" : street);}
        // This string is never empty because it is built from two doubles, so the stop condition
        // below depends only on the address.
        addressPoint = location.getLatitude() + "," + location.getLongitude();
        Log.d(TAG, address + ":(" + addressPoint + ")");
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(addressPoint)){
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
    }

    /**
     * Routes the list response. An empty body, or a code of "error", ends the refresh without
     * parsing; a "重复登录" message also forces a new login. Any other body goes to handleData.
     */
    class RequestDataListener extends HttpCallback{

        @Override
        public void onSuccess(String t) {
            if (TextUtils.isEmpty(t)){
                Log.e(TAG, "onSuccess:获取路况信息失败！");
                // If no list has been shown yet, an empty list is installed so the RecyclerView
                // gets its adapter; otherwise the old items stay and only the spinner stops.
                if (adapter == null) {
                    refreshData(new ArrayList<ReportRoadResponseInfo>());
                }
                else {srl.setRefreshing(false);}
                return;
            }
            JsonParser jp = new JsonParser();
            JsonObject jo = jp.parse(t).getAsJsonObject();
            String code = jo.get("code").getAsString();
            if ("error".equals(code)){
                String message = jo.get("message").getAsString();
                if ("重复登录".equals(message)){
                    showLogin("您的账号已在另一台设备登录请重新登录");
                    // The stored login data is wiped: uCode is blanked and then all preferences
                    // are cleared. The dialog's button leads to the login screen.
                    PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(ReportRoadActivity.this);
                    preferencesUtils.put("uCode", "");
                    preferencesUtils.clearAll();
                    srl.setRefreshing(false);
                }
                srl.setRefreshing(false);
                return;
            }
            handleData(t);
        }

        @Override
        public void onFailuerShowMsg(String s) {
            super.onFailuerShowMsg(s);
            // The failure payload is read as a JSON object with a message field.
            JsonParser jp = new JsonParser();
            JsonObject jo = jp.parse(s).getAsJsonObject();
            Log.d(TAG, s);
            String message = jo.get("message").getAsString();
            if ("重复登录".equals(message)){
                showLogin("您的账号已在另一台设备登录请重新登录");
                PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(ReportRoadActivity.this);
                preferencesUtils.put("uCode", "");
                preferencesUtils.clearAll();
            }else {
                Toast.makeText(ReportRoadActivity.this, "获取路况信息失败!", Toast.LENGTH_SHORT).show();
                if (adapter == null) {
                    refreshData(new ArrayList<ReportRoadResponseInfo>());
                }
                else {srl.post(new InitRefreshingRunnable(false));}
            }
        }

        @Override
        public void onFailed() {

        }
    }

    /**
     * Sends the number stored under uMobile as the sender, along with the token; the result
     * arrives in RequestDataListener.
     */
    private void requestData(){
        String uMobile = PreferencesUtils.getInstance(this).get("uMobile");
        RequestReportRoadParam param = new RequestReportRoadParam();
        param.setSendUser(uMobile);
        param.setTokenId(tokenId);
        HttpHelper http = HttpHelper.getInstance();
        http.post("https://m.app.example/zpay/mobile/free/listSendRecordsBySendUser.htm", param, new RequestDataListener());
    }

    /**
     * Turns the "value" array into report items. The fields an item needs depend on its type: 0
     * needs content; 1 needs videoPath and imagePath; 2 needs content, videoPath and imagePath; 3
     * needs soundPath. Any other type keeps only address, sendTime and type. An item missing a
     * needed field is logged and skipped, and the remaining items are still shown.
     */
    private void handleData(String json){
        try {
            Log.i("response", json);
            ArrayList<ReportRoadResponseInfo> responseInfoList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("value");
                // An empty array shows a toast and clears the list, so stale items from an earlier
                // load do not remain.
                if (jsonArray.length() == 0)
                {
                    Toast.makeText(ReportRoadActivity.this, "还没有路况信息！", Toast.LENGTH_SHORT).show();
                    refreshData(new ArrayList<ReportRoadResponseInfo>());
                    return;
                }
                for (int i = 0 ; i < jsonArray.length() ; i++)
                {
                    try {
                    ReportRoadResponseInfo info = new ReportRoadResponseInfo();
                    JSONObject jo = jsonArray.getJSONObject(i);
                    info.setAddress(jo.getString("address"));
                    info.setSendTime(jo.getString("sendTime"));
                    int type = jo.getInt("type");
                    info.setType(type);
                    switch (type)
                    {
                        case 0:
                            info.setContent(jo.getString("content"));
                            break;
                        case 1:
                            info.setVideoPath(jo.getString("videoPath"));
                            JSONArray imagePaths = jo.getJSONArray("imagePath");
                            // setImageUrl is called only when the array has at least one entry, so
                            // an empty imagePath leaves the item's image list untouched.
                            if (imagePaths.length() > 0)
                            {
                                List<String> images = new ArrayList<>();
                                for (int j = 0 ; j < imagePaths.length() ; j++)
                                {
                                    images.add(imagePaths.getString(j));
                                }
                                info.setImageUrl(images);
                            }
                            break;
                        case 2:
                            info.setContent(jo.getString("content"));
                            info.setVideoPath(jo.getString("videoPath"));
                            JSONArray imagePath2 = jo.getJSONArray("imagePath");
                            if (imagePath2.length() > 0)
                            {
                                List<String> images = new ArrayList<>();
                                for (int j = 0 ; j < imagePath2.length() ; j++)
                                {
                                    images.add(imagePath2.getString(j));
                                }
                                info.setImageUrl(images);
                            }
                            break;
                        case 3:
                            info.setSoundPath(jo.getString("soundPath"));
                            break;
                    }
                    responseInfoList.add(info);
                    } catch (JSONException itemE) {
                        Log.e(TAG, "解析路况条目出错！" + itemE.getMessage());
                    }
                }
                refreshData(responseInfoList);
            }catch (Exception e){
                e.printStackTrace();
                srl.setRefreshing(false);
            }
            srl.setRefreshing(false);

        } catch (JSONException e){
            String eMessage = e.getMessage();
            Log.e(TAG, "解析json数据出错！" + eMessage);
            if (eMessage.contains("Value null"))
            {
                Toast.makeText(ReportRoadActivity.this, "还没有路况信息！", Toast.LENGTH_SHORT).show();
                refreshData(new ArrayList<ReportRoadResponseInfo>());
            }else
            {
                Toast.makeText(ReportRoadActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
                if (adapter == null){refreshData(new ArrayList<ReportRoadResponseInfo>());}
            }
            srl.setRefreshing(false);
            e.printStackTrace();
        }
        srl.setRefreshing(false);
    }

    /**
     * Sets the spinner state from a runnable posted to srl's queue, so the change runs on the UI
     * thread after pending layout work.
     */
    class InitRefreshingRunnable implements Runnable{
        private boolean refresh;

        public InitRefreshingRunnable(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void run() {
            srl.setRefreshing(refresh);
        }
    }

    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            requestData();
        }
    }

    /**
     * Reverses the list in place before display, so the response's last item appears first: [a, b,
     * c] shows as c, b, a. The first call creates and attaches the adapter; later calls swap its
     * data. The view then scrolls back to the top.
     */
    private void refreshData(ArrayList<ReportRoadResponseInfo> responseInfoList){
        Collections.reverse(responseInfoList);//反转列表
        Log.d(TAG, responseInfoList.toString());
        if (adapter == null) {
            adapter = new ReportRoadAdapter(ReportRoadActivity.this, responseInfoList);
            rv_report_road.setAdapter(adapter);
        }
        else {
            adapter.setInfoList(responseInfoList);
            adapter.notifyDataSetChanged();
        }
        srl.setRefreshing(false);
        rv_report_road.smoothScrollToPosition(0);//滚动到0
    }

    /**
     * The popup is focusable and closes on an outside touch. A background drawable is set, even an
     * empty one, so that outside touches can reach it and dismiss it.
     */
    private void showPopupWindow(View view){
        View contentView = null;
        if (popupWindow == null){
            contentView = View.inflate(ReportRoadActivity.this, R.layout.popup, null);

            Button btn_speech = contentView.findViewById(R.id.btn_speech);
            Button btn_video_img = contentView.findViewById(R.id.btn_video_img);

            btn_speech.setOnClickListener(this);
            btn_video_img.setOnClickListener(this);

            int width = SizeUtils.dp2px(ReportRoadActivity.this, 100);
            int height = SizeUtils.dp2px(ReportRoadActivity.this, 80);
            popupWindow = new PopupWindow(contentView, width, height, true);

            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), (Bitmap) null);
            popupWindow.setBackgroundDrawable(bgDrawable);
        }

        // Shown 60dp to the left of and 20dp below the anchor, which is the add button.
        int xOffset = SizeUtils.dp2px(this, -60);
        int yOffset = SizeUtils.dp2px(this, 20);
        popupWindow.showAsDropDown(view, xOffset, yOffset);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from a recording screen reloads; a cancel keeps the current
        // list.
        if (requestCode == REQUEST_MEDIA && resultCode == RESULT_OK){
            autoRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        // Any id not matched here, including the toolbar navigation icon, closes the activity.
        switch (view.getId())
        {
            case R.id.btn_add:
                showPopupWindow(view);
                break;
            case R.id.btn_speech:
            case R.id.btn_video_img:
                int id = view.getId();
                onPopupItemClick(id);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Closes the popup, then opens the voice recorder or the video/image upload screen for a
     * result. A missing address becomes "未知位置" and missing coordinates become "0,0". These
     * fallbacks are written back into the fields, so later openings reuse them until
     * onReceiveLocation overwrites them.
     */
    private void onPopupItemClick(int id) {
        Intent intent = null;
        popupWindow.dismiss();
        switch (id)
        {
            case R.id.btn_speech:
                intent = new Intent(this, RecoderActivity.class);
                break;
            case R.id.btn_video_img:
                intent = new Intent(this, UploadVideoImageActivity.class);
                break;
        }
        if (intent != null){
            if (TextUtils.isEmpty(address)) {address = "未知位置";}
            intent.putExtra("address", address);
            if (TextUtils.isEmpty(addressPoint)) {addressPoint = "0,0";}
            intent.putExtra("addressPoint", addressPoint);
            startActivityForResult(intent, REQUEST_MEDIA);
        }
    }

    /**
     * setRefreshing(true) alone does not fire the refresh listener, so the spinner is posted and
     * the listener is then called directly to start the request.
     */
    private void autoRefresh(){
        srl.post(new InitRefreshingRunnable(true));
        listener.onRefresh();
    }

    @Override
    protected void onDestroy() {
        // The client exists only if locating was started; it is stopped here in case no full
        // address ever arrived.
        if (locationClient != null){
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        // Releases the adapter's media player before the activity goes away.
        if (adapter != null) {adapter.releaseMediaPlayer();}
        super.onDestroy();
    }

    /**
     * Both coarse and fine location must be granted. On versions before API 23 no runtime check is
     * made, and locating starts straight away.
     */
    private void checkLocPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOC_PERMISSION);
        }else {
            initLocationListener();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOC_PERMISSION)
        {
            // Both results must be granted, in the order they were requested; otherwise locating
            // never starts, and the popup passes the fallback address and coordinates.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                initLocationListener();
            else
                Toast.makeText(ReportRoadActivity.this, "没有定位权限！", Toast.LENGTH_SHORT).show();
        }
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //显示登录提示框
    private void showLogin(String tip){
        // Builds a new dialog on each call; its button opens the login screen in a fresh task,
        // clearing this activity's task.
        loginDialog = new RemindDialog(ReportRoadActivity.this, tip, "登录", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ReportRoadActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        loginDialog.show();
    }

}
