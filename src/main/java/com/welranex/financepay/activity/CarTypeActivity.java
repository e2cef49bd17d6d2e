/*
 * Lists vehicle types to pick from: onCreate posts a conditions request and sets up the list, the
 * reply's value.carTypes array is parsed with Gson, sorted by its order value and handed to the
 * adapter, and a tap returns the chosen type's id and label to the caller as RESULT_OK before
 * finishing.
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
import com.welranex.financepay.adapter.CarTypeAdapter;
import com.welranex.financepay.entity.CarType;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.view.autoListView.AutoListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarTypeActivity extends BaseActivity {
    private CarTypeAdapter adapter;
    private AutoListView listview;
    private List<CarType> cartypes = new ArrayList<CarType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cartype);
        setTitle("车型");
        showBackImage(true);
        // Requested before initview runs; the reply's handler fills the adapter that initview
        // creates.
        httpAllConditions();
        initview();
    }

    private void initview() {
        listview = (AutoListView) findViewById(R.id.list_cartype);
        // The adapter starts with the empty list; the reply later swaps in the parsed, sorted
        // list.
        adapter = new CarTypeAdapter(CarTypeActivity.this, cartypes);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the launching intent as the result, so the caller gets its own extras
                // back plus DicValueId and DicValueLabel.
                Intent intent = getIntent();
                // Reads the field, which the reply replaces with the sorted list, so the position
                // matches the row shown.
                intent.putExtra("DicValueId", cartypes.get(position).getDicValueId());
                intent.putExtra("DicValueLabel", cartypes.get(position).getDicValueLabel());
                CarTypeActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void httpAllConditions() {
        String url = "https://m.payservice.example/zpay/fc/free/allConditions.htm";
        RequestParams params = new RequestParams();
        // Fixed query values: prov js, an empty station name and an empty token.
        params.put("prov", "js");
        params.put("stationName", "");
        params.put("tokenId", "");
        HttpUtil.post(url, params, new JsonHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                LogUtils.d("站点信息~~", s);
                // Expects an object whose value member holds a carTypes array; Gson maps each
                // array element onto CarType by field name.
                JsonElement jsonElement = new JsonParser().parse(s);
                JsonObject jsonObject = jsonElement.getAsJsonObject().getAsJsonObject("value");
                JsonArray cartypes = jsonObject.getAsJsonArray("carTypes");
                Gson gson = new Gson();
                CarTypeActivity.this.cartypes = gson.fromJson(cartypes, new TypeToken<List<CarType>>() {
                }.getType());
                // Sorts ascending by getDicValueOrder, e.g. orders 3, 1, 2 become 1, 2, 3.
                Collections.sort(CarTypeActivity.this.cartypes, new SiteComparator());
                adapter.setCarType(CarTypeActivity.this.cartypes);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // A failure is only logged; the list keeps whatever it held, empty on first load.
                LogUtils.d("查询~~", msg);
            }
        });
    }

    /**
     * Orders types by the natural compareTo of their order values, giving ascending order.
     */
    class SiteComparator implements Comparator<CarType> {
        @Override
        public int compare(CarType c1, CarType c2) {
            return c1.getDicValueOrder().compareTo(c2.getDicValueOrder());
        }
    }
}
