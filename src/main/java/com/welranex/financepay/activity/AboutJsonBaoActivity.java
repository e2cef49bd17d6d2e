/*
 * Shows an about screen with the app version and three tappable rows. Two rows open
 * AgreementActivity with a URL and a title passed as extras. The third row starts an update check.
 * On Android 6.0 and later the check first needs storage permission; it requests that permission
 * under code 5 and resumes only if the first result is granted. queryVersion posts to a version
 * endpoint built from the version code and parses the reply into UpdateResponse. It then either
 * launches LogoActivity or shows a toast saying the app is already up to date, and the
 * UpdateManager taken on click is released in onDestroy.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solvefen.AppUtils;
import com.solvefen.UpdateManager;
import com.solvefen.UpdateResponse;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;

public class AboutJsonBaoActivity extends BaseActivity {

    private long[] mHints = new long[3];
    private TextView tv_hide_service;
    private RelativeLayout rl_present;
    private RelativeLayout rl_connection;
    private RelativeLayout rl_manual;
    private TextView textview_appversion;
    /**
     * Stays null until the update row is tapped, which is why onDestroy checks it before calling
     * release.
     */
    private UpdateManager man;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about);
        setTitle("关于吉行宝");
        showBackImage(true);
        initView();
    }

    public void initView() {
        rl_present = findViewById(R.id.rl_present);
        rl_connection = findViewById(R.id.rl_connection);
        rl_manual = findViewById(R.id.rl_manual);
        textview_appversion = findViewById(R.id.textview_appversion);
        tv_hide_service = findViewById(R.id.tv_hide_service);
        textview_appversion.setText(AppUtils.getAppVersionName(this));
        // The two link rows differ only in the URL and title extras they give AgreementActivity.
        rl_connection.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(AboutJsonBaoActivity.this, AgreementActivity.class);
                intent.putExtra("URL", "http://m.payapp.example/zpay/info/free/linkus.htm");
                intent.putExtra("name", "联系我们");
                startActivity(intent);
            }
        });

        rl_present.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(AboutJsonBaoActivity.this, AgreementActivity.class);
                // The page URL carries the installed version code and the platform as query
                // parameters, so what it shows depends on the running build.
                intent.putExtra("URL", "http://pay.payapp.example/appcenter/version/free/version.htm" + "?appCode=jxb&appVersion=" + AppUtils.getAppVersionCode(AboutJsonBaoActivity.this) + "&platform=android");
                intent.putExtra("name", "版本介绍");
                startActivity(intent);
            }
        });

        rl_manual.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The manager is fetched before the permission check, so it is still released in
                // onDestroy even if the user denies permission.
                man = UpdateManager.getManager();
                checkWriteStoragePermission();
            }
        });
    }

    private void checkWriteStoragePermission() {
        // Below API 23 permissions are granted at install time, so the code goes straight to the
        // version query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M          //6.0才用动态权限
                && ActivityCompat.checkSelfPermission(AboutJsonBaoActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Read and write storage are requested together under code 5, and
            // onRequestPermissionsResult matches that code to resume the check.
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        } else {
            queryVersion();
        }
    }

    private void queryVersion() {
        // The version code is a path segment, so the server decides from it whether an update is
        // needed.
        String url = "http://pay.payapp.example/appcenter/version/free/jxb" + "/" + AppUtils.getAppVersionCode(this) + "/and/check.htm";
        HttpUtil.post(url, new JsonHandler() {

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(json).getAsJsonObject();
                Gson gson = new Gson();
                // The reply is parsed to a JsonObject first, so a reply that is not a JSON object
                // throws here before Gson maps any fields.
                UpdateResponse response = gson.fromJson(object, new TypeToken<UpdateResponse>() {
                }.getType());

                // Codes other than "need" and "noneed" match no case and produce no feedback, and
                // a null code throws in the string switch.
                switch (response.getCode()) {
                    case "need":
                        // The update flow itself is handed to LogoActivity, with type "about" as
                        // the extra.
                        Intent intent = new Intent(AboutJsonBaoActivity.this, LogoActivity.class);
                        intent.putExtra("type", "about");
                        startActivity(intent);
                        break;
                    case "noneed":
                        showToast("当前已经是最新版本");
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 5) {
            // Only the first result decides, which is the write permission given the request
            // order. An empty array, as returned when the request is interrupted, counts as
            // denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                queryVersion();
            } else {
                showToast("请开启sd卡读写权限，否则无法正常使用");
            }
        } else {
            // Request codes other than 5 go on to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (man != null) {
            man.release();
        }
    }
}
