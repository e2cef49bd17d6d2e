/*
 * Searches the services offered in one city, with the city name taken from the intent, and lists
 * the matches. The query runs once on creation with the current search text, and again on every
 * text change. A sequence counter keeps a late response from an earlier keystroke from replacing
 * newer results. Tapping a result opens SecondBridgeActivity with that item's title and id.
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
import com.cynofen.adapter.CitySearchAdapter;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.entity.Special;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市查询
 */
public class CitySearchActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerview_city;
    private CitySearchAdapter adapter;
    private List<Special> datas = new ArrayList<>();
    private ClearEditText filter_edit_out;
    private RelativeLayout rr_highempty;
    private TextView text_canel;
    /**
     * Sent as cityName on every query. It becomes null if the intent has no "city" extra.
     */
    private String city = "";
    /**
     * Each getCityService call takes the next value. A response is applied only if its value is
     * still the latest.
     */
    private int citySeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_city_search);
        setTitle("城市服务");
        showBackImage(true);
        // initView must run before getCityService, because the query reads the search box, and
        // getIntentMess must run before it so the city is set.
        initView();
        getIntentMess();
        listenr();
        getCityService();
    }

    private void initView(){
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_city = findViewById(R.id.recyclerview_city);
        recyclerview_city.setLayoutManager(linearLayout);
        adapter = new CitySearchAdapter(datas,this);
        recyclerview_city.setAdapter(adapter);

        text_canel = findViewById(R.id.text_canel);
        filter_edit_out = findViewById(R.id.filter_edit_out);
        rr_highempty = findViewById(R.id.rr_highempty);
    }

    private void getIntentMess(){
        Intent intent =getIntent();
        city = intent.getStringExtra("city");
    }

    private void listenr(){
        text_canel.setOnClickListener(this);
        filter_edit_out.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit re-queries, because getCityService reads the box's current text
                // itself.
                getCityService();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        adapter.setOnItemClickListener(new CitySearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The title and id are read from datas at the tapped position. That list was last
                // replaced by the most recent applied response.
                Intent intent = new Intent(CitySearchActivity.this,SecondBridgeActivity.class);
                intent.putExtra("title",datas.get(position).getTitle());
                intent.putExtra("id",datas.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getCityService(){
        final int seq = ++citySeq;
        RequestParams params = new RequestParams();
        params.put("cityName",city);
        // Trimmed, so text made only of spaces searches the same as an empty box.
        params.put("selectText",filter_edit_out.getText().toString().trim());
        params.put("tokenId",gettokenId());
        HttpUtil.post("http://api.example/svm/city/free/queryCityService.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String arg1) {
                super.onSuccess(arg1);
                // Responses that arrive after a newer request has been sent are ignored. For
                // example, a response with seq 3 is dropped once citySeq has reached 4.
                if (seq != citySeq) {
                    return;
                }
                final JsonParser jsonParser = new JsonParser();
                final JsonObject jsonObject = jsonParser.parse(arg1).getAsJsonObject();
                final JsonArray jsonArray = jsonObject.get("value").getAsJsonArray();
                final Gson gson = new Gson();
                final java.lang.reflect.Type type = new TypeToken<List<Special>>() {
                }.getType();
                // Replaces the field with a new list that the adapter has not been given yet. Only
                // the non-empty branch passes it on.
                datas = gson.fromJson(jsonArray, type);
                if(datas.size()<=0){
                    recyclerview_city.setVisibility(View.GONE);
                    rr_highempty.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                else{
                    rr_highempty.setVisibility(View.GONE);
                    recyclerview_city.setVisibility(View.VISIBLE);
                    // The trimmed search text is passed along with the results, so the adapter
                    // receives the same text that was queried.
                    adapter.setDatas(datas,filter_edit_out.getText().toString().trim());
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

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_canel:
                finish();
                break;
        }
    }
}
