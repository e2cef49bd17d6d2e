/*
 * Loads the user's coupons from the ticket query endpoint and lists them. When started with a
 * "CouponActivity" extra, the screen also works as a picker. onCreate reads tokenId from
 * preferences, then initView builds the adapter and sends the request. The success callback
 * replaces the coupons field and shows either the list or the empty-state layout. A tapped row, or
 * the listener passed to OnClickNoUser, writes the outcome into the launching intent and finishes
 * with RESULT_OK, so the caller receives either PId and ProductMoney or "No".
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.CouponAdapter;
import com.welranex.financepay.entity.Coupon;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.autoListView.AutoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:我的优惠卷
 */

public class CouponItemActivity extends BaseActivity {
    private String TAG = "CouponItemActivity";
    private AutoListView listview_coupon;
    private CouponAdapter adapter;
    private RelativeLayout rr_couponpays;
    /**
     * Set in onCreate before initView runs, so the request carries the stored value.
     */
    private String tokenId = "";
    /**
     * Replaced whole by the parsed response; item clicks index into whichever list this field
     * currently holds.
     */
    private List<Coupon> coupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_couponitem);
        setTitle("我的券包");
        showBackImage(true);
        tokenId = PreferencesUtils.getInstance(this).get("tokenId");

        initView();
    }

    private void initView() {
        rr_couponpays = (RelativeLayout) findViewById(R.id.rr_couponpays);
        listview_coupon = (AutoListView) findViewById(R.id.listview_coupon);
        adapter = new CouponAdapter(this, coupons);
        // The same extra is sent as conMoney, and the click handler uses it to decide whether a
        // row can be picked.
        httpTickets(getIntent().getStringExtra("CouponActivity"));


        listview_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without the extra the screen only lists coupons and taps do nothing. With the
                // extra, position indexes the coupons field to read the chosen coupon's id and
                // money.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("CouponActivity"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PId", coupons.get(position).getId());
                    bundle.putString("ProductMoney", coupons.get(position).getProductMoney());
                    getIntent().putExtras(bundle);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
        OnClickNoUser(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Tells the caller that no coupon was chosen, reusing the launch intent as the
                    // result.
                    Bundle bundle = new Bundle();
                    bundle.putString("No", "No");
                    getIntent().putExtras(bundle);
                    setResult(RESULT_OK, getIntent());
                    finish();
            }
        }, null);

    }

    private void httpTickets(final String conMoney) {
        RequestParams params = new RequestParams();
        params.put("uId", PreferencesUtils.getInstance(this).get("uCode"));
        params.put("isUse", "1");
        params.put("conMoney", conMoney);
        params.put("tokenId", tokenId);
        params.put("uSortCriteria", PreferencesUtils.getInstance(this).get("uSortCriteria"));
        // isUse is "1" here, while CouponNoUseActivity sends "0" to the same endpoint. The reply
        // must be a JSON object whose value array maps to Coupon entries.
        HttpUtil.post("https://m.paysite.example/zpay/ticket/free/queryticket.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                //解析json
                JsonArray asJsonArray = new JsonParser().parse(response).getAsJsonObject()
                        .getAsJsonArray("value");
                coupons = new Gson().fromJson(asJsonArray, new TypeToken<List<Coupon>>() {}.getType());
                // An empty array hides the list and shows the rr_couponpays empty view; the
                // adapter is attached to the list only once data exists.
                if (coupons.size() > 0) {
                    rr_couponpays.setVisibility(View.GONE);
                    listview_coupon.setVisibility(View.VISIBLE);
                    adapter.updateListView(coupons);
                    listview_coupon.setAdapter(adapter);
                } else {
                    rr_couponpays.setVisibility(View.VISIBLE);
                    listview_coupon.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailuerShowMsg(String error) {
                super.onFailuerShowMsg(error);
                // The two account-state messages (repeated login, account frozen) go to setNull;
                // any other error is shown as a toast.
                if ("重复登录".equals(error)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(error)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(error);
                }
            }
        });
    }

}
