/*
 * Help screen that fetches the banks the service supports and lists them through BankAdapter.
 * onCreate builds the empty list and adapter first, then starts the request; on success the parsed
 * banks are appended to that same list and the adapter is notified. A failure with a server
 * message sends repeat-login and frozen-account to setNull and toasts the rest.
 */
package com.sybetro;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.adapter.BankAdapter;
import com.welranex.financepay.entity.Bank;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;

import java.util.ArrayList;
import java.util.List;

public class CreditHelpActivity extends BaseActivity {

    private ListView listview_bank ;
    private BankAdapter adapter ;
    /**
     * Shared with BankAdapter and only appended to, so each successful response adds to the rows
     * already shown.
     */
    private ArrayList<Bank> list ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_credithelp);
        this.setTitle("帮助");
        this.showBackImage(true);


        // initView must run first so the list and adapter exist when the response arrives.
        initView() ;
        httpQuerybank() ;
    }

    public void initView(){
        listview_bank = (ListView)findViewById(R.id.listview_bank) ;
        list = new ArrayList<Bank>() ;
        adapter = new BankAdapter(CreditHelpActivity.this , list ) ;
        listview_bank.setAdapter(adapter);
    }

    private void httpQuerybank(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("uCode",getCode());
        HttpUtil.post("https://m.credit.example/zpay/unionpay/free/queryOpenBank.htm", requestParams, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // Expects a JSON object whose "value" member is an array; Gson maps that array
                // onto Bank objects through the TypeToken.
                JsonObject value = (JsonObject) new JsonParser().parse(response);
                JsonArray asJsonArray = value.get("value").getAsJsonArray();

                ArrayList<Bank> banks = new Gson().fromJson(asJsonArray, new TypeToken<List<Bank>>() {
                }.getType());

                list.addAll(banks) ;
                adapter.notifyDataSetChanged() ;
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // Closes any loading dialog before the message is handled.
                finalizeLoadingDialog();
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void onFailure(String msg) {
                // This path only toasts; the setNull routing happens in onFailuerShowMsg alone.
                super.onFailure(msg);
                showToast(msg);

            }
        });
    }
}
