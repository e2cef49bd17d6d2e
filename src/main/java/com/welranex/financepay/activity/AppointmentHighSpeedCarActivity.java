/*
 * Shows the user's saved vehicles in a pull-to-refresh list and reloads them from the server each
 * time the screen resumes. onResume posts a refresh to the SwipeToLoadLayout, the registered
 * listener routes it to onRefresh, and onRefresh calls httpTempCarList. On success,
 * httpTempCarList refills the list that the adapter shares. Tapping a row either posts the plate
 * number and colour to a pay-code endpoint (when opened with type "CapturerActivity") or passes
 * the vehicle to ForecastsActivity and closes this screen.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.AppointmentAdapter;
import com.welranex.financepay.entity.HighSpeedCar;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class AppointmentHighSpeedCarActivity extends BaseActivity implements OnRefreshListener {
    /**
     * Backing store that is handed to the adapter and read by position in the item click handler,
     * so its order must match the rows on screen.
     */
    private ArrayList<HighSpeedCar> list = new ArrayList<>();
    private AppointmentAdapter adapter;
    private SwipeMenuListView listView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private LinearLayout ll_highdate;
    private RelativeLayout rr_highempty;
    /**
     * Read only in onCreate and sent only with the list request; a token changed later is not
     * picked up until the activity is recreated.
     */
    private String tokenId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_appointmenthighspeedcar);
        setTitle("选择预约车辆");
        showBackImage(true);
        tokenId = PreferencesUtils.getInstance(this).get("tokenId");
        initViews();
    }

    public void initViews() {
        rr_highempty = (RelativeLayout) findViewById(R.id.rr_apphighempty);
        ll_highdate = (LinearLayout) findViewById(R.id.ll_apphighdate);
        listView = (SwipeMenuListView) findViewById(R.id.swipe_target);
        // The adapter is built over this same list instance, so clearing or refilling the list
        // changes the adapter's data directly.
        adapter = new AppointmentAdapter(this, list);
        listView.setAdapter(adapter);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // Registers this activity, so setting the layout to refreshing ends up in onRefresh.
        swipeToLoadLayout.setOnRefreshListener(this);
        OnClickbinder(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty stored uCode stops the add-vehicle flow here. Otherwise the refresh and
                // load-more indicators are reset before the new screen opens.
                if ("".equals(PreferencesUtils.getInstance(context).get("uCode"))) {
                    setNull("请先登录账号");
                    return;
                }
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                startActivity(new Intent(AppointmentHighSpeedCarActivity.this, AddHighSpeedCarActivity.class));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The launching intent's "type" extra chooses what a tap does: request a pay code
                // here, or hand the vehicle to the forecast screen.
                if ("CapturerActivity".equals(getIntent().getStringExtra("type"))) {
                    httpSendCarNo(list.get(position).getCarNo().toString(), list.get(position).getCarPlateColor().toString());
                } else {
                    Intent intent = new Intent(AppointmentHighSpeedCarActivity.this, ForecastsActivity.class);
                    intent.putExtra("CarNo", list.get(position).getCarNo().toString());
                    intent.putExtra("CarColor", list.get(position).getCarPlateColor().toString());
                    // CarType is added only when non-empty, so ForecastsActivity may receive the
                    // intent without that extra.
                    if (!TextUtils.isEmpty(list.get(position).getCarType().toString())) {
                        intent.putExtra("CarType", list.get(position).getCarType().toString());
                    }
                    startActivity(intent);
                    // Closing this screen means back navigation from ForecastsActivity skips the
                    // picker.
                    finish();
                }
            }
        });

    }

    private void httpTempCarList() {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("tokenId", tokenId);
        // Sets a 5000 ms timeout on HttpUtil just before posting; the pay-code request sets the
        // same value.
        HttpUtil.setTimeout(5000);
        HttpUtil.post("https://m.service.example/zpay/tempCar/free/list.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String jsonObjStr) {
                super.onSuccess(jsonObjStr);
                // The response is parsed as an object whose "value" member holds the vehicle array
                // that Gson maps into HighSpeedCar items.
                JsonObject object = new JsonParser().parse(jsonObjStr).getAsJsonObject();
                JsonArray array = object.get("value").getAsJsonArray();
                ArrayList<HighSpeedCar> tempList = new Gson().fromJson(array, new TypeToken<List<HighSpeedCar>>() {
                }.getType());
                ll_highdate.setVisibility(View.VISIBLE);
                // The list is replaced rather than appended to, so repeated refreshes never
                // duplicate rows.
                list.clear();
                if (null != tempList && tempList.size() >= 0) {
                    for (HighSpeedCar highCar : tempList) {
                        list.add(highCar);
                    }
                    adapter.updateListView(list);
                }
                // The placeholder follows the final count. For example, a "value" of [] leaves the
                // data section visible and also shows the empty view.
                if (list.size() > 0) {
                    rr_highempty.setVisibility(View.GONE);
                } else {
                    rr_highempty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailuerShowMsg(String jsonStr) {
                super.onFailuerShowMsg(jsonStr);
                // Two specific server messages are routed to setNull; any other message is shown
                // as a toast.
                if ("重复登录".equals(jsonStr)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(jsonStr)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(jsonStr);
                }
                // On failure the data section is hidden and the empty view shown, whatever rows
                // were loaded before.
                ll_highdate.setVisibility(View.GONE);
                rr_highempty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh spinner stops in either
                // case.
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    private void httpSendCarNo(String hignCarNo, String carColor) {
        RequestParams params = new RequestParams();
        params.put("plateNo", hignCarNo);
        params.put("plateColor", carColor);
        // Only the plate, colour and uCode are sent; unlike the list request, no tokenId is
        // included.
        params.put("uCode", getCode());
        HttpUtil.setTimeout(5000);
        HttpUtil.post("https://m.service.example/zpay/mpay/free/getPayCode.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String jsonObjStr) {
                super.onSuccess(jsonObjStr);
            }

            @Override
            public void onFailuerShowMsg(String jsonStr) {
                super.onFailuerShowMsg(jsonStr);
                if ("重复登录".equals(jsonStr)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(jsonStr)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(jsonStr);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each branch either starts the request, whose onFinish stops the spinner, or stops the
        // spinner itself, so it never stays spinning.
        if (!"".equals(getCode())) {
            boolean availableNetwork = HttpUtil.isNetworkAvailable(this);
            if (availableNetwork) {
                httpTempCarList();
            } else {
                showToast("当前无网络连接");
                swipeToLoadLayout.setRefreshing(false);
            }
        } else {
            swipeToLoadLayout.setRefreshing(false);
        }

    }

    private void autoRefresh() {
        // Posting queues the call on the view's message queue, so refreshing starts after the view
        // is attached and laid out, not during onResume itself.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, the list reloads after returning from
        // AddHighSpeedCarActivity.
        autoRefresh();
    }
}
