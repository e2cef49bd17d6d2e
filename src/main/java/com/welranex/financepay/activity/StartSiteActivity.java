/*
 * Lets the user pick an entry station from a server list and returns its name and code to the
 * caller. httpAllConditions loads the stations, and filledStationList tags each with the
 * upper-case first letter of its pinyin, or "#". They are then sorted by that letter and shown.
 * filterDateList mirrors what the adapter displays, so side-bar jumps and item clicks both index
 * into it; filterData rebuilds it on each text change.
 */
package com.welranex.financepay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.SiteAdapter;
import com.welranex.financepay.entity.Site;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PinYin;
import com.welranex.utils.PinyinComparator;
import com.welranex.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StartSiteActivity extends BaseActivity {
    /**
     * list holds all stations from the server, and filterDateList holds the subset on screen,
     * which click positions refer to.
     */
    private List<Site> list = new ArrayList<>();
    private List<Site> filterDateList = new ArrayList<Site>();
    private WaveSideBar sideBar;
    private RecyclerView rvStation;
    private SiteAdapter mAdapter;
    private ClearEditText filter_edit;
    /**
     * 根据拼音来排列RecyclerView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_entersite);
        setTitle("入站口");
        showBackImage(true);
        initView();
       // Without a network the request is skipped and the list stays empty.
       if (HttpUtil.isNetworkAvailable(this)){
            httpAllConditions();
        }else{
            showToast("当前没有网络");
        }

    }
    private void initView() {
        pinyinComparator = new PinyinComparator();
        rvStation = (RecyclerView)findViewById(R.id.rv_contacts1);
        rvStation.setLayoutManager(new LinearLayoutManager(StartSiteActivity.this));
        mAdapter = new SiteAdapter(list, R.layout.listview_site_item);

        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);

        filter_edit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the cursor on touch; returning false lets the edit text still handle the
                // event itself.
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    filter_edit.setCursorVisible(true);
                }
                return false;
            }
        });
        rvStation.setAdapter(mAdapter);
        sideBar = (WaveSideBar)findViewById(R.id.side_bar1);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Jumps to the first displayed station whose letter equals the tapped index and
                // places it at the top; if none matches, nothing scrolls.
                for (int i = 0; i < filterDateList.size(); i++) {
                    if (filterDateList.get(i).getFirstCharacter().equals(index)) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) rvStation.getLayoutManager();
                        mLayoutManager.scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
        sideBar.setLazyRespond(true);
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mAdapter.setOnItemClickListener(new SiteAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The launching intent is reused as the result, so the caller gets its own extras
                // back along with the chosen station's name and code.
                Intent intent = getIntent();
                intent.putExtra("enterStationName", filterDateList.get(position).getStationName());
                intent.putExtra("enterStationCode", filterDateList.get(position).getStationCode());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void filterData(String filterStr) {
        filterDateList.clear();
           // An empty query restores the full list on screen and in filterDateList.
           if (TextUtils.isEmpty(filterStr)) {
               for (Site site : list) {
                   filterDateList.add(site);
               }
               mAdapter.updateListView(list);
        } else {
               for (Site site : list) {
                   String s = site.getStationName();
                   // A station matches when its name contains the query or its pinyin starts with
                   // it. For example, typing a pinyin prefix such as "nan" keeps names whose
                   // pinyin begins that way.
                   if (s.indexOf(filterStr.toString()) != -1 || PinYin.getPinYin(s).startsWith(filterStr.toString())) {
                       filterDateList.add(site);
                   }
               }
               Collections.sort(filterDateList, pinyinComparator);
            mAdapter.updateListView(filterDateList);
        }
    }

    private void httpAllConditions(){
        RequestParams params = new RequestParams();
        // Asks for all stations with prov "js", an empty name filter and an empty tokenId.
        params.put("prov", "js");
        params.put("stationName", "");
        params.put("tokenId", "");
        HttpUtil.post("http://m.payservice.example/zpay/fc/free/allConditions.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                LogUtils.d("站点信息~~", response);
                JsonObject obj = new JsonParser().parse(response).getAsJsonObject().getAsJsonObject("value");
                JsonArray array_stations = obj.getAsJsonArray("stations");
                // list is replaced here by a new object; the adapter receives it through
                // updateListView below.
                list = new Gson().fromJson(array_stations, new TypeToken<List<Site>>() {
                }.getType());
                filledStationList(list);
                // Sorting uses the first letter only, and Collections.sort is stable, so stations
                // sharing a letter keep the server's order.
                Collections.sort(list, new SiteComparator());
                // filterDateList is filled with the sorted stations so clicks and side-bar jumps
                // work before any search.
                for (Site site : list) {
                    filterDateList.add(site);
                }
                mAdapter.updateListView(list);
            }
            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                LogUtils.d("查询~~", msg);
            }
        });
    }
    private void filledStationList(List<Site> siteList) {

        String pinyin, p;
        for (int i = 0; i < siteList.size(); i++) {
            pinyin = PinYin.getPinYin(siteList.get(i).getStationName());
            // The upper-cased first pinyin character becomes the index letter; for example, pinyin
            // "nanjing" gives "N". A character outside A–Z gives "#", and an empty pinyin string
            // would make substring throw.
            p = pinyin.substring(0, 1).toUpperCase();
            if (p.matches("[A-Z]")) {
                siteList.get(i).setFirstCharacter(p.toUpperCase());
            } else {
                siteList.get(i).setFirstCharacter("#");
            }
        }
    }

    class SiteComparator implements Comparator<Site> {
        @Override
        public int compare(Site o1, Site o2) {
            // Plain string comparison, so "#" (code 35) sorts before "A" (65) and "#" stations
            // come first.
            return o1.getFirstCharacter().compareTo(o2.getFirstCharacter());
        }
    }
}
