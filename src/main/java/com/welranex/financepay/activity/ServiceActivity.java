/*
 * Shows the customer-service screen: a RecyclerView of help topics loaded from the server, plus
 * actions to phone the service line, open feedback, open the official-account page or open one
 * topic. onCreate builds the adapter over the shared data list before getServiceHelp posts the
 * user code. The response replaces that list and is handed to the adapter. Taps come back through
 * the ServiceListener callbacks given to the adapter. Calling needs CALL_PHONE; a grant arriving
 * under request code 900 re-runs the check, which then dials.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.ServiceAdapter;
import com.welranex.financepay.entity.Problem;
import com.welranex.financepay.protocol.ServiceListener;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户服务页面
 */

public class ServiceActivity extends BaseActivity implements ServiceListener {
    private RecyclerView recyclerview_service;
    /**
     * Shared with the adapter; getServiceHelp replaces this reference with the parsed list, so
     * ItemOnClick reads from the list last passed to adapter.setData.
     */
    private List<Problem> data = new ArrayList<>();
    private ServiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_service);
        setTitle("客户服务");
        showBackImage(true);
        // initViews must run before data(), because the response handler calls adapter.setData and
        // the adapter is only created in initViews.
        initViews();
        data();
    }

    public void initViews() {
        recyclerview_service = findViewById(R.id.recyclerview_service);
        adapter = new ServiceAdapter(this, data);
        adapter.setListener(this);
        recyclerview_service.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_service.setAdapter(adapter);
    }

    public void data() {
        getServiceHelp();
    }


    /**
     * Below API 23 (M) no runtime check is made and the call starts at once; ACTION_CALL dials
     * directly rather than opening the dialer.
     */
    private void checkTelPermission() {
        //判断是否添加权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 900);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "000-00000000");
            intent.setData(data);
            startActivity(intent);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 900:
                // Only a non-empty result whose first entry is granted retries the call; a denial
                // or a cancelled request (empty array) does nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    checkTelPermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    private void getServiceHelp() {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        String url = "https://app.example/zpay/notice/free/titleView.htm";
        HttpUtil.post(url, params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser jsonParser = new JsonParser();
                // The body must be a JSON object holding a "value" array; a body that is not a
                // JSON object makes getAsJsonObject throw inside onSuccess.
                JsonArray value = jsonParser.parse(response).getAsJsonObject().getAsJsonArray("value");
                Gson gson = new Gson();
                data = gson.fromJson(value, new TypeToken<List<Problem>>() {
                }.getType());
                adapter.setData(data);

            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // Repeated-login and frozen-account messages go to setNull with the same text; any
                // other failure message is only toasted.
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(msg);
                }
            }
        });


    }


    @Override
    public void tell() {
        checkTelPermission();
    }

    @Override
    public void feedback() {

        // TextUtils.isEmpty treats null and "" alike, so a user without a code gets the
        // please-log-in prompt instead of the feedback screen.
        if (TextUtils.isEmpty(getCode()))
            setNull("请先登录账号");
        else
            startActivity(new Intent(ServiceActivity.this, FeedbackActivity.class));

    }

    @Override
    public void official() {
        startActivity(new Intent(ServiceActivity.this, OfficialAccountActivity.class));
    }

    @Override
    public void ItemOnClick(int position) {
        Intent intent = new Intent(ServiceActivity.this, ProblemItemActivity.class);
        // position indexes data directly, so it must fall within the list last loaded.
        intent.putExtra("title", data.get(position).gettName());
        intent.putExtra("code", data.get(position).getCode());
        startActivity(intent);
    }
}
