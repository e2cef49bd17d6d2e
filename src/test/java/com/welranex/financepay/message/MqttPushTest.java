/*
 * Runs the app's MQTT push service against a live broker and publishes from a second MQTT client,
 * standing in for the back office, onto the topic the app subscribes to. setUp logs in, binds
 * paho's own service into the Robolectric app, and lets Main start the push service, which the
 * test then creates and starts itself. Each test publishes a JSON push with a type and a code,
 * taps the resulting notification and follows the activity it opens. Together the tests cover a
 * bind rejection, a payment, and a system message received while logged out.
 */
package com.welranex.financepay.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valradex.MqttService;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MessagePayItemActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.financepay.activity.SystemActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;

import backend.CarApi;
import backend.MessageApi;
import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: MQTT push. The broker is mosquitto on 127.0.0.1:1883 (tools/mosquitto.sh). */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {
    /**
     * The backend's record of the logged-in user; its uCode links bindings, bills and messages to
     * this account.
     */
    private Store.User user;
    /**
     * Held as a controller so tearDown can destroy the service and its MQTT connection after each
     * test.
     */
    private ServiceController<MqttService> push;
    private MqttClient office;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Login must come first: Main starts the push service only for a logged-in user.
        user = MessageHost.login();
        Context app = AppHost.app();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The host's part: paho's own service, declared in the manifest, answers its client's bind.
        org.eclipse.paho.android.service.MqttService paho =
                Robolectric.buildService(org.eclipse.paho.android.service.MqttService.class).create().get();
        ComponentName name = new ComponentName(app, org.eclipse.paho.android.service.MqttService.class);
        // With this registration, any bindService call for paho's component gets paho's real
        // binder, so the app's MQTT client can connect through it.
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(name, paho.onBind(new Intent().setComponent(name)));
        // Main starts the push service for the logged-in user; the host runs it.
        MessageHost.main();
        Intent start;
        // Main may start other services before the push service, so the queue is drained until the
        // push service's intent turns up; an empty queue fails the assertion instead of looping
        // forever.
        do {
            start = shadowOf(AppHost.app()).getNextStartedService();
            assertNotNull("Main did not start the push service", start);
        } while (!MqttService.class.getName().equals(start.getComponent().getClassName()));
        // The service gets the exact intent Main sent, so it sees whatever extras Main put in it;
        // startCommand passes flags 0 and start id 1.
        push = Robolectric.buildService(MqttService.class, start).create().startCommand(0, 1);
        // The broker URL comes from the mqtt.broker system property; MemoryPersistence keeps this
        // client's in-flight state in memory only.
        office = new MqttClient(System.getProperty("mqtt.broker"), "back-office", new MemoryPersistence());
        office.connect();
    }

    @After
    public void tearDown() throws Exception {
        // Both checks allow for a setUp that failed partway and left a field unset.
        if (push != null) {
            push.destroy();
        }
        if (office != null && office.isConnected()) {
            office.disconnect();
        }
    }

    /** The back office publishes on the app's topic until the app has shown it (it may still be subscribing). */
    private Notification publish(String json) {
        // Clearing old notifications stops one left from an earlier push from satisfying the wait
        // at once.
        notifications.cancelAll();
        // Starting at 0 makes the first pass publish at once; after that a new copy goes out at
        // most every 500 ms.
        final long[] last = {0};
        AppHost.idleUntil("the notification", () -> {
            if (shadowOf(notifications).getNotification(2) != null) {
                return true;
            }
            if (System.currentTimeMillis() - last[0] > 500) {
                last[0] = System.currentTimeMillis();
                try {
                    // QoS 1 and not retained, so only a subscriber already connected receives it;
                    // that is why publishing repeats.
                    office.publish("topic", json.getBytes(StandardCharsets.UTF_8), 1, false);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return false;
        });
        // More copies may still be arriving, so the app is given time to handle them before the
        // notification is read.
        AppHost.idle(500);
        return shadowOf(notifications).getNotification(2);
    }

    /** The user taps the notification's view. */
    private static void tap(Notification notification) {
        // The notification's RemoteViews are inflated into a real view tree, which is the only way
        // a test can click a view inside it.
        View view = notification.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
        view.findViewById(R.id.rl_notification).performClick();
    }

    @Test
    public void aPublishedMessageBecomesANotificationThatOpensItsScreen() {
        CarApi.Binding b = CarApi.state().newBinding(user.uCode, "吉A12345", "blue");
        CarApi.state().reject(b.bindCode, "车头照不清晰");
        MessageApi.Message message = MessageApi.messages(user.uCode).get(0);

        // The code field joins the binding's bindCode and the message id with a comma, and the
        // opened screen has to resolve both.
        tap(publish("{\"type\":\"BIND_REJECT_MESSAGE\",\"code\":\"" + b.bindCode + "," + message.id + "\"}"));
        Intent intent = MessageHost.started(MessagePayItemActivity.class);
        assertEquals("BIND_REJECT_MESSAGE", intent.getStringExtra("type"));
        MessagePayItemActivity item = Robolectric.buildActivity(MessagePayItemActivity.class, intent).setup().get();
        AppHost.idleUntil("the car", () -> "吉A12345".equals(MessageHost.text(item, R.id.tv_carNo3)));
        assertEquals("驳回原因：车头照不清晰", MessageHost.text(item, R.id.tv_authDescs));
        // Opening the pushed message has to mark that message as read on the backend.
        AppHost.idleUntil("read", () -> "Y".equals(message.readState));
    }

    @Test
    public void aPayPushOpensItsOwnBill() {
        // Two bills exist, so the screen has to show the one the push names, not just the newest
        // bill.
        PayApi.Bill older = PayApi.addBill(user.uCode, "吉A12345", "长春西", "吉林东", "20");
        PayApi.addBill(user.uCode, "吉B54321", "长春南", "四平", "35");

        tap(publish("{\"type\":\"PAY_MESSAGE\",\"code\":\"" + older.conCode + "\"}"));
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, MessageHost.started(PaymentActivity.class)).setup().get();
        // The bill's "20" reaches the screen formatted with two decimals and the currency unit.
        AppHost.idleUntil("the bill", () -> "20.00元".equals(MessageHost.text(pay, R.id.tv_payment_money)));
        assertEquals("吉A12345", MessageHost.text(pay, R.id.tv_payment_carno));
    }

    @Test
    public void afterLogoutAPushOpensLoginFirst() {
        SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
        system.findViewById(R.id.rl_exit).performClick();
        MessageHost.confirm("确定要退出当前账号吗?");
        // This drains the login screen that logout opened, so the next call finds the one the push
        // opened.
        MessageHost.started(LoginActivity.class);

        tap(publish("{\"type\":\"SYSTEM\",\"code\":\"1\"}"));
        Intent intent = MessageHost.started(LoginActivity.class);
        // A logged-out push carries its type in the JPUSP extra, so the app can route to the
        // message after login.
        assertEquals("SYSTEM", intent.getStringExtra("JPUSP"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        MessageHost.logIn(login);
        AgreementActivity page = AppHost.follow(AgreementActivity.class);
        // The page loads with the push's code as id and the user's uCode.
        assertEquals("http://m.pay.example/zpay/info/free/sysmsg.htm?id=1&uCode=" + user.uCode,
                shadowOf((WebView) page.findViewById(R.id.web_agreement)).getLastLoadedUrl());
    }
}
