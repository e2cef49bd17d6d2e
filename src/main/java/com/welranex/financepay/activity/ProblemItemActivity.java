/*
 * Shows the list of help entries for one parent topic. onCreate takes the screen title from the
 * "title" extra and builds the RecyclerView around the empty data list. It then posts the user
 * code and the "code" extra to the server. The "value" array of the JSON reply is parsed into
 * Problem objects and handed to the adapter. Failure messages go through the same three-way
 * handling used by the other screens.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.ProblemItemAdapter;
import com.welranex.financepay.entity.Problem;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;

import java.util.ArrayList;
import java.util.List;

public class ProblemItemActivity extends BaseActivity {
    private RecyclerView recyclerview_service;
    private ProblemItemAdapter adapter;
    /**
     * Starts empty so the adapter built in initViews has a list before the request returns.
     * onSuccess later replaces this reference with a new list instead of filling it, so the
     * adapter only sees the new items through setData.
     */
    private List<Problem> data=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_problemitem);
        setTitle(getIntent().getStringExtra("title"));
        showBackImage(true);
        initViews();
        // The views must exist before the request is sent, because the response callback writes
        // straight into the adapter created in initViews.
        getServiceHelp();
    }
    public void initViews(){
        recyclerview_service=(RecyclerView)findViewById(R.id.recyclerview_service);
        adapter=new ProblemItemAdapter(this,data);
        recyclerview_service.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_service.setAdapter(adapter);
        recyclerview_service.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL){});
    }
    private void getServiceHelp(){
        RequestParams params=new RequestParams();
        params.put("uCode",getCode());
        // pCode comes from the "code" extra of the launching intent and selects which topic's
        // child entries the server returns.
        params.put("pCode",getIntent().getStringExtra("code"));
        HttpUtil.post("http://m.pay.example/zpay/notice/free/titleChildView.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser=new JsonParser();
                JsonObject obj=parser.parse(response).getAsJsonObject();
                JsonArray value=obj.getAsJsonArray("value");
                // The anonymous TypeToken carries the generic List<Problem> type, which a plain
                // class literal cannot express, so Gson builds Problem elements rather than
                // generic maps.
                data=new Gson().fromJson(value,new TypeToken<List<Problem>>(){} .getType());
                adapter.setData(data);

            }
            @Override
            public void onFailuerShowMsg(String message) {
                super.onFailuerShowMsg(message);
                // Two exact server messages are passed on to setNull with the same text. Any other
                // failure text is only shown as a toast.
                if ("重复登录".equals(message)) {
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(message)){
                    setNull("您的账户已被冻结");
                }
                else {
                    showToast(message);
                }

            }
        });
    }

}
