/*
 * Runs the settings screen. It sends row taps to other screens, and three of those screens open
 * only when getCode() returns a non-empty code. A confirmed logout calls httpUnRegId, which posts
 * an empty registration id. Both the success and the failure callback of that request stop the
 * beacon, clear preferences, open the login screen in a fresh task, finish this screen and
 * broadcast APP_EXIT. removeLoginInfo then deletes the session keys from SPManager. The
 * message-state label follows the "funState" preference in both onCreate and onResume.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;
import com.sytator.cemanager.repository.local.SPManager;

public class SystemActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_exit, Account_security, rl_about, rl_message,
            tv_kuaisuzhifu, tv_recoder, rl_feedback;
    private TextView tv_messagestate, tv_defaultpay, tv_hide;
    /**
     * Created on the first logout tap and reused for every later tap, so the listener it captures
     * is built only once.
     */
    private RemindDialog exitDialog;
    private long[] mHints = new long[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_system);
        setTitle("系统设置");
        showBackImage(true);
        initview();
        initlistener();
    }

    /**
     * Looks up the views and sets the message-state label. Only the values "Y" and "N" change the
     * label; any other value, or no value, keeps the text from the layout.
     */
    private void initview() {
        rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
        Account_security = (RelativeLayout) findViewById(R.id.Account_security);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        tv_messagestate = (TextView) findViewById(R.id.tv_messagestate);
        tv_kuaisuzhifu = (RelativeLayout) findViewById(R.id.tv_kuaisuzhifu);
        tv_recoder = (RelativeLayout) findViewById(R.id.tv_recoder);
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        tv_hide = (TextView) findViewById(R.id.tv_hide);
        PreferencesUtils preferences = PreferencesUtils.getInstance(this);
        if ("Y".equals(preferences.get("funState"))) {
            tv_messagestate.setText("已开启");
        }
        if ("N".equals(preferences.get("funState"))) {
            tv_messagestate.setText("已关闭");
        }
    }

    private void initlistener() {
        tv_hide.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        tv_recoder.setOnClickListener(this);
        tv_kuaisuzhifu.setOnClickListener(this);
        rl_exit.setOnClickListener(this);
        Account_security.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_message.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Account security, message and feedback all use the same login check. The quick-pay and
        // about rows open their screens without it.
        switch (view.getId()) {
            case R.id.Account_security: // 账户安全
                // A null or empty code from getCode() counts as logged out. In that case setNull
                // gets a login prompt and no screen is started.
                if (TextUtils.isEmpty(getCode())) {
                    setNull("请先登录账号");
                } else {
                    Intent i = new Intent(this, ModifyPasswordActivity.class);
                    // The target screen reads the "title" extra as its heading.
                    i.putExtra("title", "账号安全");
                    startActivity(i);
                }
                break;
            case R.id.rl_exit: // 退出账户
                onExitLogin();
                break;
            case R.id.tv_kuaisuzhifu:
                startActivity(new Intent(this, ToPathActivity.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, AboutJsonBaoActivity.class));
                break;
            case R.id.rl_message:
                if (TextUtils.isEmpty(getCode())) {
                    setNull("请先登录账号");
                } else {
                    startActivity(new Intent(this, MessageActivity.class));
                }
                break;
            case R.id.rl_feedback: // 意见反馈
                if (TextUtils.isEmpty(getCode())) {
                    setNull("请先登录账号");
                } else {
                    startActivity(new Intent(this, FeedbackActivity.class));
                }
                break;
            default:
                break;
        }
    }

    private void onExitLogin() {
        if (exitDialog == null) {
            exitDialog = new RemindDialog(this, "确定要退出当前账号吗?", "确定退出",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The unregister request is sent first, and removeLoginInfo runs once
                            // httpUnRegId returns. The SPManager keys are therefore removed
                            // whether or not a request was sent.
                            httpUnRegId();
                            removeLoginInfo();
                        }
                    });
        }
        exitDialog.show();
    }


    private void remove(String key) {
        SPManager.getInstance(getApplicationContext()).remove(key);
    }

    /**
     * Deletes seven session keys from the SPManager store. This store is separate from the
     * PreferencesUtils store that the request callbacks clear.
     */
    private void removeLoginInfo() {
        remove("ROLE");
        remove("MANAGER_NAME");
        remove("USER_APPOINTMENT_CODE");
        remove("USER_CODE");
        remove("PARK_CODE");
        remove("PARK_AREA_CODE");
        remove("OPERATOR_WORK_STATE");
    }


    private void httpUnRegId() {
        PreferencesUtils reference = PreferencesUtils.getInstance(SystemActivity.this);
        String uCode = reference.get("uCode");
        // With no stored uCode nothing is posted, so none of the teardown in the callbacks (login
        // screen, finish, broadcasts) happens. Only removeLoginInfo still runs.
        if (TextUtils.isEmpty(uCode)) {
            return;
        }
        RequestParams params = new RequestParams();
        // The code sent comes from getCode(), not from the uCode preference checked above.
        params.put("uCode", getCode());
        // An empty regId is sent so the server drops the push binding for this user.
        params.put("regId", "");
        params.put("tokenId", gettokenId());
        String request = "https://m.pay.example/zpay/mobile/free/bindRegistrationId.htm";
        HttpUtil.post(request, params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                //停止广播
                exitiBeacon();
                PreferencesUtils reference = PreferencesUtils.getInstance(SystemActivity.this);
                reference.put("uCode", "");
                reference.clearAll();
                showToast("账号已经退出登录");
                Intent intent = new Intent(SystemActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every existing activity from the task,
                // so Back cannot return to a logged-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                // APP_EXIT is sent through LocalBroadcastManager, so it reaches only receivers
                // registered in this app's process.
                Intent intent2 = new Intent("APP_EXIT");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                Log.d("!!!!!广播idparams!!!!!!", result + "");
            }

            @Override
            public void onFailuerShowMsg(String failuerMsg) {
                super.onFailuerShowMsg(failuerMsg);
                //停止广播
                exitiBeacon();
                PreferencesUtils reference = PreferencesUtils.getInstance(SystemActivity.this);
                reference.put("uCode", "");
                reference.clearAll();
                showToast("账号已经退出登录");
                Intent intent = new Intent(SystemActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                Intent intent2 = new Intent("APP_EXIT");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reads "funState" again each time the screen comes back to the front, so a value changed
        // on another screen shows up here. The same "Y"/"N" rule as initview applies.
        super.onResume();
        PreferencesUtils preferences = PreferencesUtils.getInstance(this);
        if ("Y".equals(preferences.get("funState"))) {
            tv_messagestate.setText("已开启");
        }
        if ("N".equals(preferences.get("funState"))) {
            tv_messagestate.setText("已关闭");
        }
    }

    //退出停用广播
    private void exitiBeacon() {
        // A local broadcast with "switch" set to "off". Only receivers registered for this action
        // string act on it.
        Intent intent1 = new Intent("com.welranex.MainActivity.BleAction");
        intent1.putExtra("switch", "off");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
    }
}
