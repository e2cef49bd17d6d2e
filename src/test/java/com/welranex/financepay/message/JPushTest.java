/*
 * Exercises the app's JPush receiver by sending JPush-style broadcasts to the app's own package
 * and checking what it does. A registration broadcast stores the id, which is bound to the user
 * once someone logs in. Received notifications start screens, send local broadcasts or change
 * stored preferences, depending on their type. Opened notifications open the screen for their
 * type, or the login screen first when nobody is logged in. Each push carries JSON in the
 * cn.jpush.android.EXTRA extra, usually built by extra(). In the opened-push tests its code is a
 * business code, a comma, and a message id.
 */
package com.welranex.financepay.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cynofen.BillingRecordActivity;
import com.welranex.financepay.Manifest;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.CouponActivity;
import com.welranex.financepay.activity.FeedbackDetailActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MessageAuthActivity;
import com.welranex.financepay.activity.MessagePayItemActivity;
import com.welranex.financepay.activity.PayHistoryActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.UesrPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.CarApi;
import backend.MessageApi;
import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.message.MessageHost.started;
import static com.welranex.financepay.message.MessageHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: JPushReceiver, as the host hands it JPush's broadcasts (declared in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class JPushTest {

    /** JPush's broadcast to the app, with the extra JSON a push carries. */
    private static void push(String action, String extra) {
        // The action is cn.jpush.android.intent. followed by the given suffix, with the app
        // package as category. The explicit package limits delivery to this app's receivers.
        // idle(100) then lets the receiver and anything it starts run.
        Intent intent = new Intent("cn.jpush.android.intent." + action).addCategory("com.welranex.financepay")
                .setPackage(AppHost.app().getPackageName()).putExtra("cn.jpush.android.EXTRA", extra);
        AppHost.app().sendBroadcast(intent);
        AppHost.idle(100);
    }

    /**
     * For example, extra("PAY_MESSAGE", "C1,7") gives {"type":"PAY_MESSAGE","code":"C1,7"}.
     * Nothing is escaped, so neither argument may contain a quote.
     */
    private static String extra(String type, String code) {
        return "{\"type\":\"" + type + "\",\"code\":\"" + code + "\"}";
    }

    /**
     * Reads from the PreferencesUtils store, which is separate from the UesrPreferencesUtil store
     * that holds regId.
     */
    private static String pref(String key) {
        return PreferencesUtils.getInstance(AppHost.app()).get(key);
    }

    @Test
    public void theRegistrationIdIsStoredAndBoundOnceLoggedIn() throws Exception {
        // The backend is up and all permissions are granted, but nobody is logged in yet, so the
        // id can only be stored for now.
        AppHost.backend();
        AppHost.grantAll();
        // JPush's permissions that Manifest names: declared at signature level and held by the app.
        PackageManager pm = AppHost.app().getPackageManager();
        // Each of the two JPush permissions must be declared at signature level and also requested
        // by the app itself.
        for (String permission : new String[] {Manifest.permission.JPUSH_MESSAGE, Manifest.permission.NOTIFICATION_RECEIVED}) {
            assertEquals(PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(permission, 0).protectionLevel);
            assertTrue(Arrays.asList(pm.getPackageInfo(AppHost.app().getPackageName(), PackageManager.GET_PERMISSIONS)
                    .requestedPermissions).contains(permission));
        }
        AppHost.app().sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").addCategory("com.welranex.financepay")
                .setPackage(AppHost.app().getPackageName()).putExtra("cn.jpush.android.REGISTRATION_ID", "190e35f7e0"));
        AppHost.idle(100);
        // Registration writes the id to UesrPreferencesUtil and sets the success flag to "true".
        assertEquals("190e35f7e0", UesrPreferencesUtil.getInstance(AppHost.app()).get("regId"));
        assertEquals("true", pref("push_reg_id_success"));

        // Only after login and the main screen does the id reach the backend user.
        Store.User user = AppHost.login(MessageHost.MOBILE, MessageHost.PASSWORD);
        MessageHost.main();
        AppHost.idleUntil("bound", () -> "190e35f7e0".equals(user.regId));
        // The flag drops back to "false" once the id is bound, so the binding is not repeated.
        AppHost.idleUntil("once", () -> "false".equals(pref("push_reg_id_success")));
    }

    @Test
    public void receivedPushesDoWhatTheirTypeSays() {
        MessageHost.login();
        List<Intent> local = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // Collects every local broadcast sent on these five actions, in order, so later checks can
        // index into the list.
        for (String action : new String[]{"com.welranex.ui.scan", "com.welranex.ui.message", "com.welranex.enter.message",
                "com.welranex.ui.outstie", "com.welranex.MainActivity.BleAction"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, filter);

        // A received PAY_MESSAGE forwards the raw JSON unchanged to PaymentActivity, and its first
        // local broadcast carries switch "off".
        push("NOTIFICATION_RECEIVED", extra("PAY_MESSAGE", "C1,7"));
        assertEquals(extra("PAY_MESSAGE", "C1,7"), started(PaymentActivity.class).getStringExtra("cn.jpush.android.EXTRA"));
        assertEquals("off", local.get(0).getStringExtra("switch"));
        push("NOTIFICATION_RECEIVED", extra("INSUFFICIENT_BALANCE", "C2,8"));
        // Only the part before the comma is passed on, so "C2,8" becomes "C2".
        assertEquals("C2", started(PaymentActivity.class).getStringExtra("intentConCodeStr"));
        push("NOTIFICATION_RECEIVED", extra("PAY_RESULT_MESSAGE", "C3,9"));
        // The next started screen must be PayHistoryActivity.
        started(PayHistoryActivity.class);

        local.clear();
        long now = System.currentTimeMillis();
        // A pushTime eleven minutes in the past produces no local broadcast, while one stamped now
        // is acted on.
        push("NOTIFICATION_RECEIVED", "{\"type\":\"ENTER_STATION\",\"msg\":\"您已驶入长春西站\",\"pushTime\":" + (now - 11 * 60000) + "}");
        assertEquals(0, local.size());
        push("NOTIFICATION_RECEIVED", "{\"type\":\"ENTER_STATION\",\"msg\":\"您已驶入长春西站\",\"pushTime\":" + now + "}");
        // Broadcast 0 carries the message under "ssd", broadcast 2 is the enter action and
        // broadcast 3 is the BLE action. Broadcast 1 is not checked.
        assertEquals("您已驶入长春西站", local.get(0).getStringExtra("ssd"));
        assertEquals("com.welranex.enter.message", local.get(2).getAction());
        assertEquals("com.welranex.MainActivity.BleAction", local.get(3).getAction());

        local.clear();
        PreferencesUtils.getInstance(AppHost.app()).put("carNo", "吉A12345");
        // Leaving a station clears the stored carNo to an empty string and sends the message under
        // "ssa", with broadcast 2 being the out-station action.
        push("NOTIFICATION_RECEIVED", "{\"type\":\"OUT_STATION\",\"msg\":\"您已驶出吉林东站\",\"pushTime\":" + now + "}");
        assertEquals("", pref("carNo"));
        assertEquals("您已驶出吉林东站", local.get(0).getStringExtra("ssa"));
        assertEquals("com.welranex.ui.outstie", local.get(2).getAction());

        // These types change preferences only: real-name pass sets uCertifyState to "1", and
        // bank-auth reject sets testUserState to "2".
        push("NOTIFICATION_RECEIVED", extra("REALNAME_PASS_MESSAGE", "U1,3"));
        assertEquals("1", pref("uCertifyState"));
        push("NOTIFICATION_RECEIVED", extra("BANK_AUTH_REJECT", "U1"));
        assertEquals("2", pref("testUserState"));
    }

    @Test
    public void anOpenedPushOpensTheScreenOfItsType() throws Exception {
        Store.User user = MessageHost.login();
        // Approving the binding adds a message, and the newest message sits at index 0, which is
        // why index 0 is read again after the bill is settled.
        CarApi.Binding b = CarApi.state().newBinding(user.uCode, "吉A12345", "green");
        CarApi.state().approve(b.bindCode, "1");
        MessageApi.Message bound = MessageApi.messages(user.uCode).get(0);
        PayApi.Bill bill = PayApi.addBill(user.uCode, "吉A12345", "长春西", "吉林东", "20");
        PayApi.settle(bill.conCode, "ALIPAY");
        MessageApi.Message paid = MessageApi.messages(user.uCode).get(0);

        push("NOTIFICATION_OPENED", extra("BIND_PASS_MESSAGE", b.bindCode + "," + bound.id));
        // The screen is built from the started intent so that it loads the binding named by the
        // push's code.
        MessagePayItemActivity item = Robolectric.buildActivity(MessagePayItemActivity.class,
                started(MessagePayItemActivity.class)).setup().get();
        AppHost.idleUntil("the car", () -> "吉A12345".equals(text(item, R.id.tv_carNo3)));
        assertEquals("认证通过", text(item, R.id.toolbar_title));
        AppHost.idleUntil("read", () -> "Y".equals(bound.readState));
        // Marking the message read goes to the backend over https.
        AppHost.requested("POST https://m.payservice.example/zpay/mobile/free/setMessageState.htm");

        // An opened pay-result push opens a detail page whose URL ends with the bill's conCode.
        // Building that page marks the paid message read.
        push("NOTIFICATION_OPENED", extra("PAY_RESULT_MESSAGE", bill.conCode + "," + paid.id));
        Intent detail = started(AgreementActivity.class);
        assertEquals("http://m.tollpay.example/m/free/n.htm?account=j&page=app_pay_detail&conCode=" + bill.conCode,
                detail.getStringExtra("URL"));
        assertTrue(MessageHost.page(detail.getStringExtra("URL")).contains("实付：20.00元"));
        Robolectric.buildActivity(AgreementActivity.class, detail).setup();
        AppHost.idleUntil("read", () -> "Y".equals(paid.readState));

        // SYSTEM takes its code as the id and adds the user's uCode to the page address.
        push("NOTIFICATION_OPENED", extra("SYSTEM", "1"));
        assertEquals("http://m.tollpay.example/zpay/info/free/sysmsg.htm?id=1&uCode=" + user.uCode,
                started(AgreementActivity.class).getStringExtra("URL"));
        // The remaining types each open their own screen. For monthly recharge, only the part
        // before the comma is passed on as "id".
        push("NOTIFICATION_OPENED", extra("REFUND", bill.conCode + ",5"));
        assertEquals("退款通知", started(AgreementActivity.class).getStringExtra("name"));
        push("NOTIFICATION_OPENED", extra("REALNAME_REJECT_MESSAGE", user.uCode + ",6"));
        assertEquals("http://m.tollpay.example/zpay/certifyRealName/free/certifyResult.htm?code=" + user.uCode,
                started(AgreementActivity.class).getStringExtra("URL"));
        push("NOTIFICATION_OPENED", extra("BANK_AUTH_PASS", user.uCode));
        assertEquals("BANK_AUTH_PASS", started(MessageAuthActivity.class).getStringExtra("testUserState"));
        push("NOTIFICATION_OPENED", extra("PAY_MESSAGE", bill.conCode + ",4"));
        started(PaymentActivity.class);
        push("NOTIFICATION_OPENED", extra("TICKET_MESSAGE", "T1"));
        started(CouponActivity.class);
        push("NOTIFICATION_OPENED", extra("UESRIDEA_RESULT_MESSAGE", "F1"));
        started(FeedbackDetailActivity.class);
        push("NOTIFICATION_OPENED", extra("MONTH_TICKET_RECHARGE_MESSAGE", "M1,2"));
        assertEquals("M1", started(BillingRecordActivity.class).getStringExtra("id"));
    }

    @Test
    public void anOpenedPushGoesToLoginFirstWhenNobodyIsLoggedIn() {
        // The user exists in the backend, but the app has not logged in, so opened pushes must
        // detour through login.
        AppHost.backend();
        AppHost.grantAll();
        Store.User user = Backend.state().addUser(MessageHost.MOBILE, MessageHost.PASSWORD);
        CarApi.Binding b = CarApi.state().newBinding(user.uCode, "吉A12345", "blue");
        CarApi.state().reject(b.bindCode, "车牌不清晰");
        MessageApi.Message message = MessageApi.messages(user.uCode).get(0);

        push("NOTIFICATION_OPENED", extra("PAY_RESULT_MESSAGE", "C1,2"));
        // The push type is forwarded to LoginActivity under the "JPUSP" extra.
        assertEquals("PAY_RESULT_MESSAGE", started(LoginActivity.class).getStringExtra("JPUSP"));
        push("NOTIFICATION_OPENED", extra("BIND_REJECT_MESSAGE", b.bindCode + "," + message.id));
        Intent intent = started(LoginActivity.class);
        // The bind-reject type is forwarded under the value "BIND_MESSAGE".
        assertEquals("BIND_MESSAGE", intent.getStringExtra("JPUSP"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Logging in from that intent continues to the car screen for the rejected binding,
        // showing its reason and marking the message read.
        MessageHost.logIn(login);
        MessagePayItemActivity item = Robolectric.buildActivity(MessagePayItemActivity.class,
                started(MessagePayItemActivity.class)).setup().get();
        AppHost.idleUntil("the car", () -> "吉A12345".equals(text(item, R.id.tv_carNo3)));
        assertEquals("驳回原因：车牌不清晰", text(item, R.id.tv_authDescs));
        AppHost.idleUntil("read", () -> "Y".equals(message.readState));
    }
}
