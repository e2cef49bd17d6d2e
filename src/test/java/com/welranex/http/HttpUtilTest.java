/*
 * Checks that HttpUtil.post with a JsonHandler sends each reply to the right callback: replies
 * coded "success", "noneed" or "need" reach onSuccess with the raw JSON, while an error reply or a
 * failed connection reaches onFailuerShowMsg with a message. Each test goes through post, which
 * clears the recorded calls, sends the request and runs the main looper until a callback has been
 * recorded.
 */
package com.welranex.http;

import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An API call through HttpUtil.post and JsonHandler: each answer code reaches its callback. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * Each callback is recorded as "success <body>" or "show <msg>"; post returns only the first
     * one.
     */
    private final List<String> calls = new ArrayList<>();

    private final JsonHandler handler = new JsonHandler() {
        @Override
        public void onSuccess(String msg) {
            calls.add("success " + msg);
        }

        @Override
        public void onFailuerShowMsg(String msg) {
            calls.add("show " + msg);
        }
    };

    @Before
    public void setUp() {
        AppHost.backend();
    }

    private String post(String url, RequestParams params) {
        calls.clear();
        HttpUtil.post(url, params, handler);
        // The reply arrives on the main looper later, so the looper runs until a call is recorded,
        // and the test fails if none arrives in time.
        AppHost.idleUntil(url, () -> !calls.isEmpty());
        return calls.get(0);
    }

    @Test
    public void successNeedAndNoneedReachOnSuccess() {
        assertTrue(post(HttpUrlUtil.URL_PRE + HttpUrlUtil.QUERYAUTHCODE, new RequestParams())
                .startsWith("success {\"code\":\"success\""));
        String check = "http://pay.payapp.example/appcenter/version/free/jxb/1/and/check.htm";
        assertTrue(post(check, new RequestParams()).contains("\"code\":\"noneed\""));
        // Setting the latest version to 2 makes the same check URL answer "need" where it answered
        // "noneed" before.
        Backend.state().setLatestVersion(2, false);
        assertTrue(post(check, new RequestParams()).contains("\"code\":\"need\""));
    }

    @Test
    public void otherCodesShowTheirMessage() {
        Backend.state().addUser("13800000001", "secret1");
        RequestParams params = new RequestParams();
        params.put("mobile", "13800000001");
        params.put("password", "wrong");
        // The number is registered, so the wrong password gives the login's error message and not
        // the unregistered-number one.
        assertEquals("show 密码错误", post(HttpUrlUtil.URL_PRE + HttpUrlUtil.INTERFACE_ID_LOGIN, params));
    }

    @Test
    public void networkFailureReachesOnFailure() {
        // Nothing answers on this local port, so the request fails without a reply and the handler
        // shows its failure message.
        assertEquals("show 访问失败", post("http://127.0.0.1:9/zpay/x.htm", new RequestParams()));
    }
}
