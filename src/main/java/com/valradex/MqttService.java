/*
 * Keeps an MQTT connection open inside an Android service and turns each incoming JSON message
 * into a custom notification whose click opens a screen chosen by the message's type field. Every
 * start command runs init, which replaces any earlier client, builds connect options with a
 * last-will payload, and connects only when a network is active. On connection success the
 * listener subscribes to the same topic used for publishing and for the will. The client is static
 * and shared with publish, so publishing works only after a start command has created it. Arriving
 * payloads flow from messageArrived through notifySecondNotification into toActivity, which builds
 * the target intent.
 */
package com.valradex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MessageAuthActivity;
import com.welranex.financepay.activity.MessagePayItemActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.utils.PreferencesUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MqttService extends Service {
    public static final String TAG = "MqttService";
    private static final String CHANNEL_ID = "mqtt_message";
    /**
     * Static so the static publish method can reach it; it stays null until the first
     * onStartCommand, and each later start replaces it.
     */
    private static MqttAndroidClient client;
    private MqttConnectOptions conOpt;
    /**
     * Broker URI from the mqtt.broker system property, with the default used when the property is
     * unset; it must carry scheme, host and port because init hands it to the client unchanged.
     */
    private String host = System.getProperty("mqtt.broker", "tcp://203.0.113.10:1883");
    private String userName = "admin";
    private String passWord = "password";
    /**
     * The single topic used for publishing, for the last will and for the subscription, so
     * messages published here go to the topic this service also listens on.
     */
    private static String myTopic = "topic";
    /**
     * Used both as the MQTT client id and inside the last-will JSON payload built in init.
     */
    private String clientId = "test1";
    private NotificationManager notificationManager = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it is driven only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, not just the first, so each repeated start tears down and
        // rebuilds the connection.
        init();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @param msg 发布的消息内容
     * @des 向服务器发布消息
     */
    public static void publish(String msg) {
        // Sends with QoS 0 and no retain flag, so delivery is at most once and the broker keeps no
        // copy for later subscribers; it must be called after onStartCommand has created the
        // client.
        String topic = myTopic;
        Integer qos = 0;
        Boolean retained = false;

        try {
            // getBytes uses the platform default charset, which must match how receivers decode
            // the payload.
            client.publish(topic, msg.getBytes(), qos.intValue(), retained.booleanValue());

        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    /**
     * @des 初始化构造一些参数等
     */
    private void init() {
        String serverURI = host; //服务器地址（协议+地址+端口号）
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A client left over from an earlier start is disconnected and has its resources
        // unregistered before being replaced, so only one client stays attached to this service.
        if (client != null) {
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
            client.unregisterResources();
        }
        client = new MqttAndroidClient(this, serverURI, clientId);
        // Set before connecting so that messageArrived is in place by the time onSuccess
        // subscribes.
        client.setCallback(mqttCallback); //设置监听订阅消息的回调
        conOpt = new MqttConnectOptions();
        boolean doConnect = true;
        // With a clean session the broker drops subscriptions on each connect, which is why
        // onSuccess subscribes again after every successful connection.
        conOpt.setCleanSession(true); //设置是否清除缓存
        conOpt.setConnectionTimeout(10); //设置超时时间，单位：秒
        conOpt.setKeepAliveInterval(20); //设置心跳包发送间隔，单位：秒
        conOpt.setUserName(userName); //设置用户名
        conOpt.setPassword(passWord.toCharArray()); //设置密码
        // With clientId test1 the will payload is {"terminal_uid":"test1"}.
        String message = "{\"terminal_uid\":\"" + clientId + "\"}";
        String topic = myTopic;
        Integer qos = 0;
        Boolean retained = false;
        // The message always starts with a brace and so is never empty, which makes this condition
        // true in every case; only a throw from setWill can stop the connect.
        if ((!message.equals("")) || (!topic.equals(""))) {
            // 最后的遗嘱
            // MQTT本身就是为信号不稳定的网络设计的，所以难免一些客户端会无故的和Broker断开连接。
            // 于是有了Will的消息类型。
            try {
                conOpt.setWill(topic, message.getBytes(), qos.intValue(), retained.booleanValue());
            } catch (Exception e) {
                Log.i(TAG, "Exception Occured", e);
                // Reports the setWill failure through the connect listener with a null token, then
                // skips connecting.
                iMqttActionListener.onFailure(null, e);
                doConnect = false;
            }
        }
        if (doConnect) {
            doClientConnection();
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Relies on onStartCommand having run first, since the client is created only in init.
            client.disconnect(); //断开连接
        } catch (MqttException e) {
            e.printStackTrace();
        }
        client.unregisterResources();
        super.onDestroy();

    }

    //连接
    private void doClientConnection() {
        // Skips connecting when already connected or when no network is active; connectionLost is
        // empty, so a start with no network leaves the client unconnected until the next start
        // command.
        if (!client.isConnected() && isConnectIsNomarl()) {
            try {
                // Connecting is asynchronous; the outcome arrives in iMqttActionListener rather
                // than as a return value.
                client.connect(conOpt, null, iMqttActionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

    }

    //MQTT是否连接成功的监听
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken token) {
            Log.i(TAG, "连接成功 ");
            try {
                // QoS 1 means at-least-once delivery, so messageArrived can see the same message
                // twice and post its notification again.
                client.subscribe(myTopic, 1);//订阅主题，参数：主题、服务质量
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            // The token may be null here when init calls this after setWill fails, so only the
            // exception is used.
            exception.printStackTrace();
        }
    };

    //订阅信息的回调
    private MqttCallback mqttCallback = new MqttCallback() {

        @Override
        public void messageArrived(String topicName, MqttMessage message) throws Exception {
            //订阅消息
            String msg = new String(message.getPayload());
            String all = topicName + ";qos:" + message.getQos() + ";retained:" + message.isRetained();
            // The notification is posted before logging, so if toActivity throws while parsing,
            // the exception leaves messageArrived and both log lines are skipped.
            notifySecondNotification(msg);
            Log.i(TAG, "messageArrived:" + msg);
            Log.i(TAG, all);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        // Neither delivery completion nor connection loss triggers any action; reconnection
        // happens only through a new start command.
        @Override
        public void connectionLost(Throwable cause) {
        }
    };

    //判断网络是否连接
    private boolean isConnectIsNomarl() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Checks only that an active, available network exists, not that the broker is reachable;
        // the network type name is logged for diagnosis.
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            Log.i(TAG, "MQTT当前网络名称：" + name);
            return true;
        } else {
            Log.i(TAG, "MQTT 没有可用网络");
            return false;
        }
    }

    /**
     * @param msg 消息内容
     * @des 自定义通知栏
     */
    private void notifySecondNotification(String msg) {
        Intent ai = toActivity(msg);
        // toActivity returns null for an unlisted type or when a guarded branch fails, and then no
        // notification is posted.
        if (ai == null) {
            return;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means notifications targeting the same activity
        // share one PendingIntent whose extras are overwritten by the newest message.
        PendingIntent pi = PendingIntent.getActivity(this, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews contentViews = new RemoteViews(getPackageName(), R.layout.notification_layout);//设置自定义通知栏
        // Clicks are bound to the layout's root view through setOnClickPendingIntent instead of
        // setContentIntent.
        contentViews.setOnClickPendingIntent(R.id.rl_notification, pi);
        // The custom RemoteViews becomes the notification body; the message text is never written
        // into it.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("示例应用消息")
                .setContentText("这是第二个通知")
                .setSmallIcon(R.mipmap.login_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.login_logo))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContent(contentViews)
                .build();
        // The fixed id makes each new message replace the previous notification instead of
        // stacking another one.
        notificationManager.notify(2, notification);

    }

    /**
     * @param msg 消息内容
     * @des 跳转地址判断
     */
    private Intent toActivity(String msg) {
        Intent intent = null;
        JsonParser parser = new JsonParser();//创建JsonParser
        // The payload must be a JSON object with a string type field; a non-object payload or a
        // missing type throws here, outside any try block, and the exception propagates to
        // messageArrived.
        JsonObject object = parser.parse(msg).getAsJsonObject();
        Log.d(TAG, "" + object);
        String type = object.get("type").getAsString();
        // Types not listed in the switch leave intent null, which suppresses the notification.
        switch (type) {
            case "PAY_MESSAGE":
            case "INSUFFICIENT_BALANCE":
                try {
                    // An empty stored uCode sends the user to LoginActivity, which receives the
                    // message category under JPUSP and the code under id instead of opening the
                    // target screen.
                    if (TextUtils.isEmpty(PreferencesUtils.getInstance(this).get("uCode"))) {
                        intent = new Intent(this, LoginActivity.class);
                        // Both PAY_MESSAGE and INSUFFICIENT_BALANCE pass the same PAY_MESSAGE
                        // category to the login screen.
                        intent.putExtra("JPUSP", "PAY_MESSAGE");
                        intent.putExtra("id", object.get("code").getAsString());
                        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a
                        // service context; CLEAR_TOP drops any activities above an existing
                        // instance of the target.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    } else {
                        intent = new Intent(this, PaymentActivity.class);
                        intent.putExtra("conCode", object.get("code").getAsString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    }

                } catch (Exception e) {
                    // Any failure here, such as a missing code field, is logged and turns into a
                    // null intent, so no notification appears.
                    e.printStackTrace();
                    intent = null;
                }
                break;
            case "BIND_PASS_MESSAGE":
            case "BIND_REJECT_MESSAGE":
                try {
                    if (TextUtils.isEmpty(PreferencesUtils.getInstance(this).get("uCode"))) {
                        intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("JPUSP", "BIND_MESSAGE");
                        intent.putExtra("id", object.get("code").getAsString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent = new Intent(this, MessagePayItemActivity.class);

                        intent.putExtra("JPush", object.get("code").getAsString());
                        if ("BIND_REJECT_MESSAGE".equals(type)) {
                            intent.putExtra("type", "BIND_REJECT_MESSAGE");
                        }
                        if ("BIND_PASS_MESSAGE".equals(type)) {
                            intent.putExtra("type", "BIND_PASS_MESSAGE");
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    intent = null;
                }
                break;
            case "PAY_RESULT_MESSAGE":
                try {
                    // Reading code before the login check makes a missing code fail in both
                    // branches.
                    String sysmsg = object.get("code").getAsString();

                    if (TextUtils.isEmpty(PreferencesUtils.getInstance(this).get("uCode"))) {
                        intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("JPUSP", "PAY_RESULT_MESSAGE");
                        intent.putExtra("id", sysmsg);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        String jsonElement = object.get("code").getAsString();
                        // code must hold two comma-separated parts, for example "A1,42" gives
                        // conCode A1 and messageid 42; with no comma, strings[1] throws and the
                        // catch returns null.
                        String[] strings = jsonElement.split(",");
                        String code = strings[0];
                        String id = strings[1];
                        intent = new Intent(this, AgreementActivity.class);
                        intent.putExtra("URL", "http://m.payapp.example/m/free/n.htm?account=j&page=app_pay_detail&conCode=" + encodeQueryValue(code));
                        intent.putExtra("name", "通行费支付");
                        intent.putExtra("messageid", id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    intent = null;
                }
                break;
            case "SYSTEM":
                try {
                    String jsonElement = object.get("code").getAsString();

                    if (TextUtils.isEmpty(PreferencesUtils.getInstance(this).get("uCode"))) {
                        intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("JPUSP", "SYSTEM");
                        intent.putExtra("id", jsonElement);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    } else {
                        // Both the message id and the stored uCode are URL-encoded, so an id "a b"
                        // becomes "a+b" in the query.
                        String url = "http://m.payapp.example/zpay/info/free/sysmsg.htm?id=" + encodeQueryValue(jsonElement) + "&uCode=" + encodeQueryValue(PreferencesUtils.getInstance(this).get("uCode"));
                        intent = new Intent(this, AgreementActivity.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("name", "系统消息");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    intent = null;
                }
                break;
            case "REFUND":
                try {
                    String jsonElement = object.get("code").getAsString();

                    if (TextUtils.isEmpty(PreferencesUtils.getInstance(this).get("uCode"))) {
                        intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("JPUSP", "REFUND");
                        intent.putExtra("id", jsonElement);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    } else {
                        String[] strings = jsonElement.split(",");
                        String code = strings[0];
                        String id = strings[1];
                        intent = new Intent(this, AgreementActivity.class);
                        intent.putExtra("URL", "http://m.payapp.example/m/free/n.htm?account=j&page=app_pay_detail&conCode=" + encodeQueryValue(code));
                        intent.putExtra("name", "退款通知");
                        intent.putExtra("messageid", id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    intent = null;
                }
                break;
            // Bank-auth outcomes need no code field and no login check; only the state name is
            // passed on.
            case "BANK_AUTH_PASS":
                intent = new Intent(this, MessageAuthActivity.class);
                intent.putExtra("testUserState", "BANK_AUTH_PASS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                break;
            case "BANK_AUTH_REJECT":
                intent = new Intent(this, MessageAuthActivity.class);
                intent.putExtra("testUserState", "BANK_AUTH_REJECT");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                break;
            case "REALNAME_PASS_MESSAGE":
            case "REALNAME_REJECT_MESSAGE":
                // Only the part before the first comma is used, so "X9,7" yields code=X9; this
                // branch has no login check and no try, so a missing code throws to the caller.
                String code = encodeQueryValue(object.get("code").getAsString().split(",")[0]);
                intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("URL", "http://m.payapp.example/zpay/certifyRealName/free/certifyResult.htm?code=" + code);
                Log.d(TAG, "http://m.payapp.example/zpay/certifyRealName/free/certifyResult.htm?code=" + code);
                intent.putExtra("name", "认证通知");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                break;
        }
        return intent;
    }

    private static String encodeQueryValue(String value) {
        try {
            // URLEncoder form-encodes, turning spaces into + and & into %26; UTF-8 is a charset
            // every Java runtime must support, so the IllegalStateException branch is not expected
            // to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
