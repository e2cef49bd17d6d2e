/*
 * Screen for switching message notifications on and off on the server. The stored funState value,
 * "Y" or "N", drives both the toggle's shown position and the value sent. A tap reads it and posts
 * the opposite value, and only a successful response flips the toggle and saves the new value. Any
 * other stored value leaves taps doing nothing.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.zcw.togglebutton.ToggleButton;

/**
 * 消息管理
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private ToggleButton butn_off;
    /**
     * tokenId is read once when the screen is created and is sent with every switch request.
     */
    private String funState,tokenId="",TAG="MessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message);
        setTitle("消息通知");
        showBackImage(true);
        tokenId = PreferencesUtils.getInstance(this).get("tokenId");
        initViews();
    }

    public void initViews() {
        butn_off = (ToggleButton) findViewById(R.id.butn_off);
        // These toggle calls run first, so the saved funState below decides the final position
        // when it is Y or N.
        butn_off.toggle();// 切换开关状态
        butn_off.toggle(true);// 再次切换，参数表示是否带动画
        butn_off.setAnimate(true);
        butn_off.setOnClickListener(this);
        funState = PreferencesUtils.getInstance(this).get("funState");
        if ("N".equals(funState)){
            butn_off.setToggleOff();
        }else if ("Y".equals(funState)){
            butn_off.setToggleOn();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_off:
                funState = PreferencesUtils.getInstance(this).get("funState");
                if ("N".equals(funState)){
                    httpMessageOff("Y");
                }else if ("Y".equals(funState)){
                    httpMessageOff("N");
                }
                break;

        }
    }
    /**
     * 消息通知开关
     */
    private void httpMessageOff(final String state) {
        // uCode is read fresh for each request, unlike tokenId.
        String uCode = PreferencesUtils.getInstance(this).get("uCode");
        RequestParams params = new RequestParams();
        params.put("uCode", uCode);
        params.put("funState", state);
        params.put("tokenId", tokenId);
        HttpUtil.post("https://m.pay.example/zpay/mobile/free/updateFunState.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.d(TAG, response + "");
                showToast("修改成功");
                // The toggle and the saved value are updated together, so the next tap sends the
                // opposite of this state.
                if ("N".equals(state)){
                    butn_off.setToggleOff();
                    PreferencesUtils.getInstance(MessageActivity.this).put("funState","N");
                }else if ("Y".equals(state)){
                    butn_off.setToggleOn();
                    PreferencesUtils.getInstance(MessageActivity.this).put("funState","Y");
                }

            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // These two messages go to setNull with the same text; any other failure is shown
                // as a toast.
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }
}
