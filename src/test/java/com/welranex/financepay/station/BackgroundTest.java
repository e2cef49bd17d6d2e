package com.welranex.financepay.station;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.google.gson.JsonObject;
import com.welranex.app.App;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.CoreApi;
import backend.StationApi;
import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What Main runs in the background once a user is logged in (the services it binds run for real):
 * the location service near the stations, and the voice prompts it speaks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class BackgroundTest {
    private static final String BIND_REAL = "robolectric.bindRealServices";

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
        System.setProperty(BIND_REAL, "true");
        BluetoothAdapter adapter = ((BluetoothManager) AppHost.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        System.clearProperty(BIND_REAL);
    }

    /** A logged-in user with a car in use and a pay method, on Main. */
    private static Store.User onMain(String mobile) {
        Store.User user = Backend.state().addUser(mobile, "secret1");
        user.defaultPayType = "ALIPAYDK";
        Backend.state().area(CoreApi.CarsInUse.class, CoreApi.CarsInUse::new).use(user.uCode, "吉A12345", "blue", "1");
        AppHost.login(mobile, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil("pay method known", () -> "-1".equals(PreferencesUtils.getInstance(main).get("balance")));
        return user;
    }

    /** Lets minutes of the app's clock pass until the condition holds (fixes come at the service's interval). */
    private static void minutesUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 30; i++) {
            AppHost.idle(61000);
            AppHost.idleUntil(what, () -> true);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void nearAnOpenStationItSpeaksAndReportsTheEntryAndLeavingResetsIt() {
        Ui.at(43.9066, 125.3245);
        Store.User user = onMain("13900000065");
        minutesUntil("far from the stations", () -> "长春".equals(PreferencesUtils.getInstance(AppHost.app()).get("city"))
                && App.getBleState() == -1);

        Ui.at(43.8790, 125.2120);
        minutesUntil("entry reported", () -> !StationApi.positions().active(user.uCode).isEmpty());
        StationApi.Correction entry = StationApi.positions().active(user.uCode).get(0);
        assertEquals("22010001", entry.stationCode);
        assertEquals("吉A12345", entry.carNo);
        assertEquals("blue", entry.plateColor);
        assertEquals("前方长春西收费站支持吉行宝通行", spoken());
        assertEquals("Bluetooth switched on near the station", 1, App.getBleState());

        Ui.at(43.9066, 125.3245);
        minutesUntil("entry reset", () -> StationApi.positions().active(user.uCode).isEmpty());
        assertEquals(-1, App.getBleState());
        assertEquals(1, StationApi.positions().corrections.size());
    }

    @Test
    public void aClosedStationIsAnnouncedButNotReported() {
        Ui.at(43.9066, 125.3245);
        Store.User user = onMain("13900000066");
        minutesUntil("the located city's stations", () -> "长春".equals(PreferencesUtils.getInstance(AppHost.app()).get("city")));
        Ui.at(43.9800, 125.3395);
        minutesUntil("the prompt", () -> "前方长春北收费站支持吉行宝通行".equals(spoken()));
        AppHost.idle(1000);
        assertTrue(StationApi.positions().corrections.isEmpty());
    }

    @Test
    public void anEntryPushIsSpokenWithItsReadingOfXing() {
        onMain("13900000067");
        JsonObject extra = new JsonObject();
        extra.addProperty("type", "ENTER_STATION");
        extra.addProperty("msg", "您已驶入长春西收费站，祝您一路通行");
        extra.addProperty("pushTime", System.currentTimeMillis());
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .addCategory(AppHost.app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra.toString());
        AppHost.app().sendBroadcast(push);
        AppHost.idleUntil("the prompt", () -> "您已驶入长春西收费站，祝您一路通型".equals(spoken()));
    }
}
