/*
 * Lets the user pick a place from search suggestions and returns it to the caller. The list always
 * begins with a "my location" row built from the lat and long extras. Typing more than one
 * character sends a Baidu suggestion query limited to the city extra. Each answer rebuilds poilist
 * with that row first, followed by the suggestions that have both a key and a point. Tapping a row
 * writes its latitude, longitude and name into the launching intent and finishes with RESULT_OK.
 * The suggestion search is created on the first text change and destroyed in onDestroy.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.SuggestAdapter;
import com.welranex.view.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestionActivity extends BaseActivity implements  OnGetSuggestionResultListener{
   private ListView listpoi;
   private SuggestAdapter adapter;
   /**
    * Rows shared with the adapter, each a map with poikey, city, latitude and longitude, plus
    * district for suggestions; index 0 is always "my location".
    */
   private List<Map<String,Object>> poilist=new ArrayList<>();
   private ClearEditText suggest_edit;
    private SuggestionSearch mSuggestionSearch=null;
   private double startlatitude=0.0,startlongitude=0.0;
   private String startAdress="";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_suggestion);
        // The title comes from the caller's "name" extra.
        setTitle(getIntent().getStringExtra("name"));
        showBackImage(true);
        initView();
        sugg();
    }

    public void initView(){
        listpoi=(ListView)findViewById(R.id.listpoi);
        suggest_edit = (ClearEditText) findViewById(R.id.suggest_edit);
        Map<String,Object> poi = new HashMap<>();
        poi.put("poikey","我的位置");
        poi.put("city","");
        // Missing lat or long extras give 0.0, so "my location" then returns 0.0, 0.0.
        poi.put("latitude",getIntent().getDoubleExtra("lat",0.0));
        poi.put("longitude",getIntent().getDoubleExtra("long",0.0));
        poilist.add(0,poi);
        adapter=new SuggestAdapter(SuggestionActivity.this,poilist);
        listpoi.setAdapter(adapter);
        listpoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The coordinates are stored as Double objects; parsing their toString text gives
                // the same value for both kinds of row.
                startlatitude=Double.parseDouble(poilist.get(i).get("latitude").toString());
                startlongitude=Double.parseDouble(poilist.get(i).get("longitude").toString());
                startAdress=poilist.get(i).get("poikey").toString();
                suggest_edit.setText(startAdress);
                Log.i("startAdress",startAdress+startlatitude+","+startlongitude);
                // Reuses the launching intent, so the caller's original extras come back together
                // with latitude, longitude and Adress.
                Intent intent=SuggestionActivity.this.getIntent();
                Bundle bundle=new Bundle();
                bundle.putDouble("latitude",startlatitude);
                bundle.putDouble("longitude",startlongitude);
                bundle.putString("Adress",startAdress);
                intent.putExtras(bundle);
                SuggestionActivity.this.setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void sugg(){
        suggest_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Created on the first keystroke, so no search object exists until the user types.
                if (mSuggestionSearch == null) {
                    mSuggestionSearch = SuggestionSearch.newInstance();
                    mSuggestionSearch.setOnGetSuggestionResultListener(SuggestionActivity.this);
                }
                // A single character sends no query; for example, "a" does nothing and "ab" sends
                // a request.
                if (charSequence.length() > 1) {
                    if (mSuggestionSearch == null) {
                        Log.d("mSuggestionSearch=null", "mSuggestionSearch");
                        return;
                    } else {
                        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(charSequence.toString()).city(getIntent().getStringExtra("city")));
                        Log.d("开始搜索", "输入监听");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the cursor after the last character on every text change.
                suggest_edit.setSelection(editable.length());
            }
        });
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        try {
            // A null result or no suggestions leaves the current rows unchanged.
            if ((res == null) || (res.getAllSuggestions() == null)) {
                Log.d("查询结果", "为空" + res.error);
                return;
            }
            // The list is cleared and "my location" is added again, so it stays at index 0 in
            // every result.
            poilist.clear();
            Map<String, Object> poi = new HashMap<>();
            poi.put("poikey", "我的位置");
            poi.put("city", "");
            poi.put("latitude", getIntent().getDoubleExtra("lat", 0.0));
            poi.put("longitude", getIntent().getDoubleExtra("long", 0.0));
            poilist.add(poi);
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                // Suggestions without a key or a location point are skipped. Any exception while
                // building falls to the catch, which shows a toast and refreshes the adapter.
                if (info.key != null && info.pt != null) {
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("poikey", info.key);
                    maps.put("city", info.city);
                    maps.put("district", info.district);
                    maps.put("latitude", info.pt.latitude);
                    maps.put("longitude", info.pt.longitude);
                    poilist.add(maps);
                    Log.i("info的查询结果",info.district + info.pt);
                }
            }
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            Log.d("log","搜索查询失败");
            adapter.notifyDataSetChanged();
            showToast("没有查询到结果");
        }
    }

    @Override
    protected void onDestroy() {
        try {
            suggest_edit.removeTextChangedListener(null);
            if (mSuggestionSearch != null) {
                // Releases the suggestion search if it was ever created; the surrounding try lets
                // super.onDestroy run even if cleanup throws.
                mSuggestionSearch.destroy();
            }
            if (poilist != null&&poilist.size()>0) {
                poilist.clear();
            }
        }catch (Exception e){

        }
        super.onDestroy();
    }


}
