/*
 * Shows the points-shop screen. It fetches the product list and the user's point balance from the
 * server, fills the list through ShopAdapter, and opens ShopItemActivity for the tapped product.
 * Both requests run from onCreate and again from onResume. The click handler reads the shop list
 * that the product-list callback stores, so tapped positions line up with the adapter built from
 * that same list. The balance request sends the uCode and tokenId values kept in PreferencesUtils.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.ShopAdapter;
import com.welranex.financepay.entity.Shop;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.autoListView.AutoListView;

import java.util.ArrayList;

public class ShopActivity extends BaseActivity  {

    private AutoListView shopListView;
    private TextView tv_integrations;
    private ShopAdapter adapter;

    private String TAG = "ShopActivity";
    /**
     * Product list from the latest successful list request. It is replaced, not merged, on each
     * refresh, and click positions index into it.
     */
    private ArrayList<Shop> shop;
    /**
     * Read once in onCreate and sent with the balance request, so a later change in preferences is
     * not picked up until the activity is created again.
     */
    private String tokenId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_shop);
        setTitle("我的积分");
        showBackImage(true);
        tokenId = PreferencesUtils.getInstance(this).get("tokenId");
        initview();
        httpGetRechargeList();
        httpGetIntegration();
    }

    private void initview() {
        shopListView = (AutoListView) findViewById(R.id.ssswipe_target);
        tv_integrations = (TextView) findViewById(R.id.tv_integrations);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopActivity.this, ShopItemActivity.class);
                // Passes the tapped product's id, integer price, image path and remaining count as
                // extras; ShopItemActivity reads them back under these same keys.
                intent.putExtra("productId", shop.get(position).getId());
                intent.putExtra("score", shop.get(position).getProductPriceInt());
                intent.putExtra("productImg", shop.get(position).getProductImg());
                intent.putExtra("productNum", shop.get(position).getProductNum());
                Log.i(TAG, shop.get(position).getProductPriceInt()+shop.get(position).getId()+shop.get(position).getProductNum());
                startActivity(intent);
            }
        });

    }

    /**
     * 积分商品列表
     */
    private void httpGetRechargeList() {
        // Posts with no parameters and expects a JSON object whose value field is an array of
        // products.
        HttpUtil.post("http://m.paycenter.example/zpay/mobile/free/productList.htm", new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonObject asJsonObject = new JsonParser().parse(response).getAsJsonObject();
                JsonArray asJsonArray = asJsonObject.get("value").getAsJsonArray();
                Log.d(TAG,asJsonArray+"");
                // The TypeToken carries the generic element type, so Gson builds Shop objects
                // rather than plain maps.
                shop = (ArrayList<Shop>) new Gson().fromJson(asJsonArray, new TypeToken<ArrayList<Shop>>() {
                }.getType());
                // A new adapter is built on each success, so the list view shows the latest fetch.
                adapter = new ShopAdapter(ShopActivity.this, shop);
                shopListView.setAdapter(adapter);
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                // Failures here are only logged, and the list keeps whatever it showed before.
                LogUtils.d(TAG + "查询异常~~", result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 我的积分
     */
    private void httpGetIntegration() {
        // Sends uCode and tokenId; the reply's value field holds the balance as a string.
        final String token = PreferencesUtils.getInstance(this).get("uCode");
        RequestParams rpg = new RequestParams();
        rpg.put("uCode",token);
        rpg.put("tokenId",tokenId);
        HttpUtil.post("http://m.paycenter.example/zpay/mpay/free/getAccount.htm", rpg, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonObject asJsonObject = (JsonObject) new JsonParser().parse(response);
                String value = asJsonObject.get("value").getAsString();
                // Empty and "0" both fall to the second branch, which prints 0. A reply of "120"
                // shows the label followed by 120.
                if (!TextUtils.isEmpty(value) && !"0".equals(value)) {
                    tv_integrations.setText("我的积分：" + value);
                } else {
                    tv_integrations.setText("我的积分：" + 0);
                }
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                // The two account-state messages are matched by exact text and passed to setNull
                // with that same text. Any other failure text is shown as a toast.
                if ("重复登录".equals(result)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(result)){
                    setNull("您的账户已被冻结");
                } else {
                    showToast(result);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Android also calls this right after onCreate on first display, and again when returning
        // from ShopItemActivity, so the list and balance reflect an exchange just made.
        httpGetRechargeList();
        httpGetIntegration();
    }
}
