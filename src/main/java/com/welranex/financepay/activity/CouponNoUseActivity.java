/*
 * Fetches the user's coupon history from the ticket query endpoint and shows it in a list, or
 * shows an empty-state layout when nothing comes back. onCreate loads tokenId, then initView finds
 * the views and starts the single request, and the JsonHandler callbacks do the rest. The rows
 * only display coupons, since no click listener is set on the list.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.CouponNoUseAdapter;
import com.welranex.financepay.entity.Coupon;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.autoListView.AutoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:优惠券历史列表
 */

public class CouponNoUseActivity extends BaseActivity {

    private String TAG = "CouponNoUseActivity";
    private AutoListView listview_couponnouse;
    private CouponNoUseAdapter adapter;
    private RelativeLayout rr_couponpay;
    private List<Coupon> coupons = new ArrayList<>();
    /**
     * Read from preferences in onCreate before initView runs, so the request carries the stored
     * value.
     */
    private String tokenId="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_couponnouse);
        setTitle("历史优惠券");
        showBackImage(true);
        tokenId=PreferencesUtils.getInstance(this).get("tokenId");
        initView();
    }

    private void initView() {
        listview_couponnouse = (AutoListView) findViewById(R.id.listview_couponnouse);
        adapter = new CouponNoUseAdapter(this, coupons);
        rr_couponpay = (RelativeLayout) findViewById(R.id.rr_couponpay);

        httpTicket();
    }

    private void httpTicket() {
        RequestParams parmas = new RequestParams();
        parmas.put("uId", PreferencesUtils.getInstance(this).get("uCode"));
        // Sends isUse "0" with no conMoney or sort field, unlike the "1" query in
        // CouponItemActivity.
        parmas.put("isUse", "0");
        parmas.put("tokenId", tokenId);

        HttpUtil.post("https://m.paysite.example/zpay/ticket/free/queryticket.htm", parmas, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The reply must be a JSON object with a value array; Gson maps its elements to
                // Coupon, and the result replaces the coupons field.
                JsonArray asJsonArray = new JsonParser().parse(response).getAsJsonObject()
                        .getAsJsonArray("value");
                coupons = new Gson().fromJson(asJsonArray, new TypeToken<List<Coupon>>() {}.getType());
                // Zero coupons shows rr_couponpay and hides the list; the adapter is attached only
                // when there is data.
                if (coupons.size() > 0) {
                    rr_couponpay.setVisibility(View.GONE);
                    listview_couponnouse.setVisibility(View.VISIBLE);
                    adapter.updateListView(coupons);
                    listview_couponnouse.setAdapter(adapter);
                } else {
                    rr_couponpay.setVisibility(View.VISIBLE);
                    listview_couponnouse.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailuerShowMsg(String error) {
                super.onFailuerShowMsg(error);
                // The repeated-login and frozen-account messages go through setNull; anything else
                // is shown as a toast.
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
