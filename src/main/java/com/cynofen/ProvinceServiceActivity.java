/*
 * Lets the user pick a city and saves it as the default on the server, then hands it back to the
 * caller as the activity result. On start it asks the Baidu location SDK for the current city,
 * fetches up to three common cities, and loads the full region list. Typing in the filter box
 * re-queries the same endpoint with the text, and stale replies are dropped by comparing against
 * the box's current text. Tapping a located, common or searched city calls setDefaultCity, which
 * finishes the screen. Tapping a province opens CityActivity instead. One loading dialog is shown
 * in onCreate and is closed by the first list reply, a location fix, or a failure.
 */
package com.cynofen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.cynofen.adapter.CityServiceAdapter;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.entity.CommonCity;
import com.welranex.financepay.entity.Province;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.view.ClearEditText;
import com.welranex.view.CustomViewSwitch;

import java.util.ArrayList;
import java.util.List;

public class ProvinceServiceActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {
    /**
     * Built once over the initial empty list; each non-empty reply is passed to it again through
     * setDatas.
     */
    private CityServiceAdapter adapter;
    /**
     * Current region list, replaced wholesale by every non-empty query reply; the item click
     * handler indexes into it, so it must match what the adapter shows.
     */
    private List<Province> datas = new ArrayList<>();
    /**
     * Common cities from the last queryCommonCity reply; only sizes 1 to 3 are drawn.
     */
    private List<CommonCity> comCitys = new ArrayList<>();
    private RecyclerView recyclerview_city;
    private CustomViewSwitch viewSwitcher;
    private RelativeLayout ll;
    private ClearEditText filter_edit_out;
    private TextView text_canel;
    private TextView text_one;
    private LinearLayout ll_two;
    private TextView ll_two_text_one;
    private TextView ll_two_text_two;
    private LinearLayout ll_three;
    private TextView ll_three_text_one;
    private TextView ll_three_text_two;
    private TextView ll_three_text_three;
    private ScrollView scroll;
    private TextView text_current_name;

    private LinearLayout ll_commoncity;
    /**
     * Located city name with the "市" suffix stripped; it is empty until onReceiveLocation fills
     * it.
     */
    private String city = "";
    private RelativeLayout rr_highempty;
    private TextView list_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The remaining setup order matters: views are bound before the location client is used,
        // and the listeners are attached last, after the first list request is sent.
        setContentLayout(R.layout.activity_province_service);
        setTitle("城市选择");
        showBackImage(true);
        initView();
        getIntentMess();
        showLoadingDialog(this, "");
        getCity();
        // Empty search text with type false loads the default, unfiltered list titled "按行政区域选择".
        httpGetCity("",false);
        listenr();
    }

    /**
     * Binds every view the handlers touch. Nested scrolling is turned off so the list scrolls
     * together with the enclosing ScrollView rather than on its own.
     */
    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerview_city = findViewById(R.id.recyclerview_city);
        recyclerview_city.setLayoutManager(manager);
        adapter = new CityServiceAdapter(datas, this);
        recyclerview_city.setAdapter(adapter);
        recyclerview_city.setNestedScrollingEnabled(false);

        viewSwitcher = findViewById(R.id.viewSwitcher);
        ll = findViewById(R.id.ll);
        filter_edit_out = findViewById(R.id.filter_edit_out);
        text_canel = findViewById(R.id.text_canel);
        text_one = findViewById(R.id.text_one);
        ll_two = findViewById(R.id.ll_two);
        ll_two_text_one = findViewById(R.id.ll_two_text_one);
        ll_two_text_two = findViewById(R.id.ll_two_text_two);
        ll_three = findViewById(R.id.ll_three);
        ll_three_text_one = findViewById(R.id.ll_three_text_one);
        ll_three_text_two = findViewById(R.id.ll_three_text_two);
        ll_three_text_three = findViewById(R.id.ll_three_text_three);
        scroll = findViewById(R.id.scroll);
        text_current_name = findViewById(R.id.text_current_name);
        ll_commoncity = findViewById(R.id.ll_commoncity);
        text_one = findViewById(R.id.text_one);
        rr_highempty = findViewById(R.id.rr_highempty);
        list_title = findViewById(R.id.list_title);
    }

    /**
     * Since city starts empty, this path creates the location client before checkLocPermission.
     * InitLocation dereferences mLocClient, so creation must come first.
     */
    private void getIntentMess() {
        if (TextUtils.isEmpty(city)) {
            if (mLocClient == null) {
                mLocClient = new LocationClient(this);
            }
            checkLocPermission();
        } else {
            text_current_name.setText(city);
        }
    }

    /**
     * The list title decides what an item tap means. When the title reads "城市", search returned
     * cities, and the tapped name is saved directly. Any other title, such as "省份" or the default
     * heading, opens CityActivity with that entry's provinceId.
     */
    private void listenr() {
        ll.setOnClickListener(this);
        text_canel.setOnClickListener(this);
        text_one.setOnClickListener(this);
        ll_two_text_one.setOnClickListener(this);
        ll_two_text_two.setOnClickListener(this);
        ll_three_text_one.setOnClickListener(this);
        ll_three_text_two.setOnClickListener(this);
        ll_three_text_three.setOnClickListener(this);
        text_current_name.setOnClickListener(this);

        adapter.setOnItemClickListener(new CityServiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if ("城市".equals(list_title.getText())) {
                    setDefaultCity(datas.get(position).getName());
                } else {
                    Intent intent = new Intent(ProvinceServiceActivity.this, CityActivity.class);
                    intent.putExtra("provinceId", datas.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        filter_edit_out.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit fires a request. Non-empty text searches with type true so the title
                // reflects the result kind, and clearing the box reloads the default list.
                if (s.length() > 0) {
                    httpGetCity(s.toString(),true);
                }
                if (s.length() == 0) {
                    httpGetCity("",false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the scroll position so the screen reopens at the top after the user comes back,
        // for example from CityActivity.
        scroll.scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening search: clears any previous text and shows child 1 of the switcher, which
            // holds the filter box.
            case R.id.ll:
                scroll.scrollTo(0, 0);
                filter_edit_out.setText("");
                viewSwitcher.setDisplayedChild(1);
                filter_edit_out.setCursorVisible(true);
                break;
            // Cancel returns to child 0. It reloads the default list explicitly so the list no
            // longer shows search results.
            case R.id.text_canel:
                scroll.scrollTo(0, 0);
                filter_edit_out.setText("");
                viewSwitcher.setDisplayedChild(0);
                httpGetCity("",false);
                break;
            // An empty current-city label means no fix has arrived yet, so tapping it retries
            // location with a dialog. Otherwise the shown name is saved as the default.
            case R.id.text_current_name:
                if (TextUtils.isEmpty(text_current_name.getText().toString())) {
                    showLoadingDialog(this, "");
                    checkLocPermission();
                } else {
                    setDefaultCity(text_current_name.getText().toString().trim());
                }
                break;
            case R.id.text_one:
                setDefaultCity(text_one.getText().toString().trim());
                break;
            case R.id.ll_two_text_one:
                setDefaultCity(ll_two_text_one.getText().toString().trim());
                break;
            case R.id.ll_two_text_two:
                setDefaultCity(ll_two_text_two.getText().toString().trim());
                break;
            case R.id.ll_three_text_one:
                setDefaultCity(ll_three_text_one.getText().toString().trim());
                break;
            case R.id.ll_three_text_two:
                setDefaultCity(ll_three_text_two.getText().toString().trim());
                break;
            case R.id.ll_three_text_three:
                setDefaultCity(ll_three_text_three.getText().toString().trim());
                break;
        }
    }

    /**
     * Below Android M, permissions are granted at install, so location starts at once. Otherwise
     * location starts only when both coarse and fine are already held, and if either is missing
     * both are requested under code 4.
     */
    private void checkLocPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        4);
            } else {
                InitLocation();
            }
        } else {
            InitLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 4 matches the request made in checkLocPermission; any other code goes to the base
        // class.
        if (requestCode == 4) {
            // Only the first result is inspected, so both permissions are re-checked one by one.
            // If either is missing, the dialog is closed and location is not started.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    finalizeLoadingDialog();
                    return;
                }
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    finalizeLoadingDialog();
                    return;
                }
                InitLocation();

            } else {
                finalizeLoadingDialog();
                showToast("定位权限被禁止，将影响正常功能使用，请到设置中去修改");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Configures a high-accuracy fix with address details, which onReceiveLocation needs for
     * getCity. The 4000 ms scan span would repeat fixes, but the listener stops the client after
     * the first one.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式 高精度
        option.setCoorType("bd09ll");//   设置定位结果类型  设置百度经纬度坐标系格式
        option.setScanSpan(4000);
        option.setIsNeedAddress(true); //  设置定位结果包含地址信息
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(this);  //注册监听函数
        mLocClient.start();
    }

    /**
     * Created lazily in getIntentMess and released in onDestroy; null after destroy.
     */
    private LocationClient mLocClient;

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The first fix ends the dialog and stops further scans even when it carries no address,
        // in which case the label stays empty and a tap retries.
        finalizeLoadingDialog();
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (!location.hasAddr()) {
            Log.i("Addrstr", "地址为空");
            return;
        }
        // Example: a reported city of "上海市" becomes "上海", which is what the label shows and what a
        // tap would save.
        city = location.getCity().replace("市", "");
        text_current_name.setText(city);
    }

    /**
     * Queries the city endpoint with an empty provinceId and the search text. Type true means the
     * result came from a search, so the title is derived from the data; false keeps the default
     * heading.
     */
    private void httpGetCity(String selectText, boolean type) {
        RequestParams params = new RequestParams();
        params.put("provinceId", "");
        params.put("selectText", selectText);
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://service.example/svm/city/free/queryCity.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Drops replies that no longer match the box. Typing "a" then "ab" sends two
                // requests, and if the "a" reply arrives last it is ignored because the box now
                // holds "ab".
                if (!selectText.equals(filter_edit_out.getText().toString())) {
                    return;
                }
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                JsonArray value = jsonObject.get("value").getAsJsonArray();
                Gson gson = new Gson();
                datas = gson.fromJson(value, new TypeToken<List<Province>>() {
                }.getType());
                // A non-empty reply shows the list and its title. An empty one hides both and
                // shows the empty-state view instead.
                if (datas.size() > 0) {
                    rr_highempty.setVisibility(View.GONE);
                    recyclerview_city.setVisibility(View.VISIBLE);
                    list_title.setVisibility(View.VISIBLE);
                    adapter.setDatas(datas);
                    if (type) {
                        // The first entry's type sets the title for the whole list: "0" gives
                        // "省份", anything else gives "城市". That title later steers the item click
                        // handler.
                        if ("0".equals(datas.get(0).getType())) {
                            list_title.setText("省份");
                        } else {
                            list_title.setText("城市");
                        }
                    } else {
                        list_title.setText("按行政区域选择");
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    recyclerview_city.setVisibility(View.GONE);
                    list_title.setVisibility(View.GONE);
                    rr_highempty.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog shown in onCreate or by a current-city retry, whether the
                // request succeeded or failed.
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String errMsg) {
                super.onFailuerShowMsg(errMsg);
                finalizeLoadingDialog();
                // These two server messages go to setNull instead of a toast; all other messages
                // are shown as a toast.
                if ("重复登录".equals(errMsg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(errMsg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(errMsg);
                }
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                showToast(str);
            }
        });
    }

    /**
     * Saves the chosen name under the user's code. Only after the server accepts it is the name
     * returned to the caller.
     */
    private void setDefaultCity(final String city) {
        RequestParams params = new RequestParams();
        params.put("city", city);
        params.put("uCode", getCode());
        HttpUtil.post("https://service.example/svm/city/free/setDefaultCity.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Reuses the intent that launched this activity as the result, adding a "city"
                // extra, then finishes with RESULT_OK.
                Intent intent = ProvinceServiceActivity.this.getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("city", city);
                intent.putExtras(bundle);
                ProvinceServiceActivity.this.setResult(RESULT_OK, intent);
                ProvinceServiceActivity.this.finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String errMsg) {
                super.onFailuerShowMsg(errMsg);
                // Failure handling matches httpGetCity, so a failed save leaves the screen open
                // for another choice.
                finalizeLoadingDialog();
                if ("重复登录".equals(errMsg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(errMsg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(errMsg);
                }
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                showToast(str);
            }
        });
    }

    /**
     * 获取有用的常用城市
     */
    private void getCity() {
        // The common-city section is laid out for one, two or three entries, each with its own
        // row.
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        HttpUtil.post("https://service.example/svm/city/free/queryCommonCity.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                JsonArray value = jsonObject.get("value").getAsJsonArray();
                Gson gson = new Gson();
                comCitys = gson.fromJson(value, new TypeToken<List<CommonCity>>() {
                }.getType());
                // Exactly 1, 2 or 3 entries reveal the matching row. Zero or more than three hide
                // the whole common-city section, so a reply of four cities shows none of them.
                if (comCitys.size() == 1) {
                    text_one.setVisibility(View.VISIBLE);
                    text_one.setText(comCitys.get(0).getCity().toString());
                } else if (comCitys.size() == 2) {
                    ll_two.setVisibility(View.VISIBLE);
                    ll_two_text_one.setText(comCitys.get(0).getCity().toString());
                    ll_two_text_two.setText(comCitys.get(1).getCity().toString());
                } else if (comCitys.size() == 3) {
                    ll_three.setVisibility(View.VISIBLE);
                    ll_three_text_one.setText(comCitys.get(0).getCity().toString());
                    ll_three_text_two.setText(comCitys.get(1).getCity().toString());
                    ll_three_text_three.setText(comCitys.get(2).getCity().toString());
                } else {
                    ll_commoncity.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFinish() {
                // Unlike httpGetCity, a success here does not close the loading dialog; the list
                // request or location fix does that.
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String errMsg) {
                super.onFailuerShowMsg(errMsg);
                // Closes the shared loading dialog on a server error so it does not stay up.
                finalizeLoadingDialog();
                if ("重复登录".equals(errMsg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(errMsg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(errMsg);
                }
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                showToast(str);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(this);
            mLocClient.stop();
            mLocClient = null;
        }
    }
}
