/*
 * Lets the user pick a crossing from a list and hands the choice back to the screen that started
 * this one. A POST request fetches the value.bridges array from the server, and Gson turns it into
 * Passway objects. The list is sorted by dicValueOrder and given to the adapter. The activity
 * field and the adapter share the same list, so taps index into what is shown. A tap flags one
 * item as checked, puts its id and label on the result Intent with RESULT_OK, and finishes.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.PasswayAdapter;
import com.welranex.financepay.entity.Passway;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.view.autoListView.AutoListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PasswayActivity extends BaseActivity {


    /**
     * Starts empty so the adapter has a list to show before the response arrives. onSuccess then
     * replaces it with the parsed list.
     */
    private List<Passway> cartypes = new ArrayList<Passway>();

    private PasswayAdapter adapter;
    private AutoListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cartype);
        setTitle("过江通道");
        showBackImage(true);
        // The request is made before the adapter exists. onSuccess touches the adapter, so it
        // relies on the reply coming back after initview has run.
        httpAllConditions();
        initview();
    }


    private void initview() {

        listview = (AutoListView) findViewById(R.id.list_cartype);
        adapter = new PasswayAdapter(this, cartypes);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clearCheck(position);
                // Reuses the launching Intent as the result, so the caller gets back its own
                // extras plus DicValueId and DicValueLabel.
                Intent intent = getIntent();
                intent.putExtra("DicValueId", cartypes.get(position).getDicValueId());
                intent.putExtra("DicValueLabel", cartypes.get(position).getDicValueLabel());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * 加载所有条件
     */
    private void httpAllConditions() {
        RequestParams params = new RequestParams();
        // Fixed query: province "js", with empty station name and token.
        params.put("prov", "js");
        params.put("stationName", "");
        params.put("tokenId", "");

        HttpUtil.post("http://m.tollpay.example/zpay/fc/free/allConditions.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Expects an object shaped like {"value":{"bridges":[...]}}. If "value" or
                // "bridges" is missing, the getAs calls yield null and the chained access fails.
                JsonElement json = new JsonParser().parse(result);
                JsonObject jsonObject = json.getAsJsonObject();
                JsonObject alipayResponse = jsonObject.getAsJsonObject("value");
                JsonArray conditions = alipayResponse.getAsJsonArray("bridges");
                Gson gson = new Gson();
                // The field is replaced here rather than filled in place, so setCarType must hand
                // the same list to the adapter. Otherwise the click positions would point at a
                // different list.
                cartypes = gson.fromJson(conditions, new TypeToken<List<Passway>>() {
                }.getType());
                Collections.sort(cartypes, new SiteComparator());
                adapter.setCarType(cartypes);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                LogUtils.d("查询~~", result);
            }
        });
    }

    class SiteComparator implements Comparator<Passway> {

        @Override
        public int compare(Passway lhs, Passway rhs) {

            // Orders items by ascending dicValueOrder, as defined by that value's own compareTo. A
            // null order on lhs would throw during the sort.
            return lhs.getDicValueOrder().compareTo(rhs.getDicValueOrder());

        }
    }


    /**
     * Keeps exactly one item checked: for position 2 in a list of 5, all five are cleared and then
     * only index 2 is set.
     */
    private void clearCheck(int position) {
        for (Passway passway : cartypes) {
            passway.setCheck(false);
        }

        cartypes.get(position).setCheck(true);

    }
}
