/*
 * Lets the user pick a city within a province, and saves the choice to the server as the user's
 * default city. On creation the activity reads the province id from its intent, binds the list and
 * search box, and loads the province's cities with an empty filter. Each change to the search box
 * sends a new query, and a counter makes sure only the latest response refreshes the list. Tapping
 * a city posts it, and after success the activity opens SpecialServiceActivity with that city and
 * closes itself.
 */
package com.cynofen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.cynofen.adapter.CityServiceAdapter;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.entity.Province;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView recyclerview_city;
    private CityServiceAdapter adapter;
    /**
     * The adapter receives this list at construction, and each accepted response replaces it. Item
     * clicks look up the city by position in this field, so it must always be the list the adapter
     * was last given.
     */
    private List<Province> datas = new ArrayList<>();
    private TextView text_canel;
    private ClearEditText filter_edit_out;
    /**
     * Sent as the provinceId parameter on every city query. It becomes null if the intent has no
     * "provinceId" extra.
     */
    private String provinceId = "";
    /**
     * Request counter shared by httpGetCity and its callbacks. Each query takes the next value,
     * and only the response whose value is still current is applied.
     */
    private int citySeq = 0;
    private RelativeLayout rr_highempty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_city_service);
        setTitle("城市选择");
        showBackImage(true);
        // The intent must be read before httpGetCity runs, so that the first query already carries
        // the province id.
        getIntentMess();
        initView();
        listenr();
        // An empty filter loads every city of the province before the user has typed anything.
        httpGetCity("");
    }

    private void getIntentMess(){
        Intent intent = getIntent();
        provinceId = intent.getStringExtra("provinceId");
    }

    private void initView(){
        LinearLayoutManager linearlayout = new LinearLayoutManager(this);
        linearlayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_city = findViewById(R.id.recyclerview_city);
        recyclerview_city.setLayoutManager(linearlayout);
        adapter = new CityServiceAdapter(datas,this);
        recyclerview_city.setAdapter(adapter);

        text_canel = findViewById(R.id.text_canel);
        filter_edit_out = findViewById(R.id.filter_edit_out);
        rr_highempty = findViewById(R.id.rr_highempty);
    }

    private void listenr(){
        text_canel.setOnClickListener(this);
        adapter.setOnItemClickListener(new CityServiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The name comes from the current datas list, which is the one shown after the
                // latest applied response.
                setDefaultCity(datas.get(position).getName());
            }
        });
        filter_edit_out.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Together the two branches query with whatever text is now in the box, so
                // clearing the box reloads the unfiltered list.
                if(charSequence.length() > 0){
                    httpGetCity(charSequence.toString());
                }
                if(charSequence.length() == 0){
                    httpGetCity("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Posts the chosen city with the user's code and token. Only on success does it move on, so a
     * failed save leaves the user on this screen to try again.
     */
    private void setDefaultCity(final String city){
        RequestParams params = new RequestParams();
        params.put("city",city);
        params.put("uCode",getCode());
        params.put("tokenId",gettokenId());
        HttpUtil.post("https://api.example/svm/city/free/setDefaultCity.htm", params, new JsonHandler(){
            @Override
            public void onSuccess(String arg1) {
                super.onSuccess(arg1);
                Intent intent = new Intent(CityActivity.this,SpecialServiceActivity.class);
                intent.putExtra("city",city);
                startActivity(intent);
                // Finishing here means Back from the next screen skips the city picker.
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String errorMessage) {
                super.onFailuerShowMsg(errorMessage);
                finalizeLoadingDialog();
                // Two specific server messages go to setNull; any other message is shown as a
                // toast.
                if ("重复登录".equals(errorMessage)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(errorMessage)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(errorMessage);
                }
            }

            @Override
            public void onFailure(String arg1) {
                super.onFailure(arg1);
                showToast(arg1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_canel:
                finish();
                break;
        }
    }

    /**
     * Queries the province's cities that match selectText and shows either the list or the
     * empty-state view. Typing "ab" quickly sends query 1 for "a" and query 2 for "ab".
     */
    private void httpGetCity(final String selectText){
            // Taken before the request is sent, so that later keystrokes raise citySeq while this
            // request is still pending.
            final int seq = ++citySeq;
            RequestParams params = new RequestParams();
            params.put("provinceId", provinceId);
            params.put("selectText", selectText);
            params.put("tokenId", gettokenId());
            HttpUtil.post("https://api.example/svm/city/free/queryCity.htm", params, new JsonHandler() {
                @Override
                public void onSuccess(String arg1) {
                    super.onSuccess(arg1);
                    // If query 1 returns after query 2, its seq of 1 no longer equals citySeq of
                    // 2, so the stale "a" results are dropped.
                    if (seq != citySeq) {
                        return;
                    }
                    final JsonParser jsonParser = new JsonParser();
                    final JsonObject object = jsonParser.parse(arg1).getAsJsonObject();
                    // The response must be a JSON object with a "value" array. Otherwise these
                    // calls throw instead of updating the list.
                    final JsonArray jsonArray = object.get("value").getAsJsonArray();
                    final Gson gson = new Gson();
                    datas = gson.fromJson(jsonArray, new TypeToken<List<Province>>() {
                    }.getType());
                    // The adapter is cleared before the list is hidden, so it holds no stale rows
                    // if it is shown again.
                    if(datas.size()<=0){
                        adapter.setDatas(datas);
                        recyclerview_city.setVisibility(View.GONE);
                        rr_highempty.setVisibility(View.VISIBLE);
                    }
                    else{
                        recyclerview_city.setVisibility(View.VISIBLE);
                        rr_highempty.setVisibility(View.GONE);
                        adapter.setDatas(datas);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailuerShowMsg(String errorMessage) {
                    super.onFailuerShowMsg(errorMessage);
                    finalizeLoadingDialog();
                    if ("重复登录".equals(errorMessage)) {
                        setNull("重复登录");
                    } else if ("您的账户已被冻结".equals(errorMessage)) {
                        setNull("您的账户已被冻结");
                    } else {
                        showToast(errorMessage);
                    }
                }

                @Override
                public void onFailure(String arg1) {
                    super.onFailure(arg1);
                    showToast(arg1);
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
