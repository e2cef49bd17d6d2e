/*
 * Drives Main for a logged-in user with a car in use and checks what runs in the background.
 * Moving the shadowed position between known coordinates makes the location service report or
 * clear a station entry, speak a prompt and change App.getBleState(). A push broadcast is spoken,
 * and iBeacon advertisements fed to the scan callback decide when the lane scan reports an entry
 * and stops. Results are read back from the in-process backend (StationApi.positions()) and from
 * Robolectric's TextToSpeech and Bluetooth shadows. Each test calls onMain, directly or through
 * laneScan, before anything reads the user field, since that is where it is set.
 */
package com.welranex.financepay.station;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.nio.ByteBuffer;
import java.util.UUID;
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
 * What Main runs once a user is logged in (the services it binds run for real): the location
 * service near the stations, the toll-lane beacon scan, and the voice prompts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class BackgroundTest {
    /**
     * Robolectric's system property that makes bound services run their real code. setUp sets it
     * and tearDown clears it, so it does not leak into other test classes.
     */
    private static final String BIND_REAL = "robolectric.bindRealServices";
    private static final UUID LANES = UUID.fromString("88888888-aaaa-ffff-1111-666666666666");
    private BluetoothAdapter adapter;
    private Store.User user;

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
        System.setProperty(BIND_REAL, "true");
        // The adapter comes from the app's own BluetoothManager, so enabling it through its shadow
        // changes what the app's Bluetooth calls see.
        adapter = ((BluetoothManager) AppHost.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @After
    public void tearDown() {
        System.clearProperty(BIND_REAL);
    }

    /** A logged-in user with a car in use and a pay method, on Main. */
    private MainActivity onMain(String mobile, boolean bluetoothOn) {
        // Bluetooth state is set before Main is built, so Main's start-up sees it; laneScan passes
        // false so that Main asks to switch it on.
        shadowOf(adapter).setEnabled(bluetoothOn);
        user = Backend.state().addUser(mobile, "secret1");
        user.defaultPayType = "ALIPAYDK";
        Backend.state().area(CoreApi.CarsInUse.class, CoreApi.CarsInUse::new).use(user.uCode, "吉A12345", "blue", "1");
        AppHost.login(mobile, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Main counts as ready once its start-up requests have stored both preference values;
        // later steps rely on both.
        AppHost.idleUntil("Home's pay method and car", () -> "-1".equals(PreferencesUtils.getInstance(main).get("balance"))
                && "Y".equals(PreferencesUtils.getInstance(main).get("isExistUseCar")));
        return main;
    }

    /** Lets minutes of the app's clock pass until the condition holds (fixes come at the service's interval). */
    private static void minutesUntil(String what, BooleanSupplier condition) {
        // At most 30 rounds. Each round advances the app clock by 61000 ms, just over a minute, so
        // every round spans at least one service interval before the work that came due is run.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            AppHost.idle(61000);
            AppHost.idleUntil(what, () -> true);
            try {
                // The real sleep gives the bound services' own threads time to deliver before the
                // condition is read again.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a condition met in the last round still passes; a
        // failure means about 30.5 minutes of app clock went by.
        if (!condition.getAsBoolean()) {
            fail("timed out waiting for " + what);
        }
    }

    private static String spoken() {
        // Null when no TextToSpeech was ever created, so a comparison with an expected string
        // fails instead of throwing.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    private static void farFromTheStations() {
        // Starting at 长春站's coordinates, the city preference resolves to 长春, and the BLE state is
        // the same -1 that the tests expect after leaving a station.
        minutesUntil("far from the stations", () -> "长春".equals(PreferencesUtils.getInstance(AppHost.app()).get("city"))
                && App.getBleState() == -1);
    }

    @Test
    public void nearAnOpenStationItSpeaksAndReportsTheEntryAndLeavingResetsIt() {
        Ui.at(43.9066, 125.3245);
        onMain("13900000065", true);
        // The test waits for the away-from-stations state before moving, so the entry seen next
        // comes from the move and not from start-up.
        farFromTheStations();
        Ui.at(43.8790, 125.2120);
        // The entry report is the first active correction for this user; its station code, car
        // number and plate colour come from the station and from the car put in use in onMain.
        minutesUntil("entry reported", () -> !StationApi.positions().active(user.uCode).isEmpty());
        StationApi.Correction entry = StationApi.positions().active(user.uCode).get(0);
        assertEquals("22010001 吉A12345 blue", entry.stationCode + " " + entry.carNo + " " + entry.plateColor);
        assertEquals("前方长春西收费站支持吉行宝通行", spoken());
        assertEquals("Bluetooth switched on near the station", 1, App.getBleState());

        // Moving back to the start clears the active entry and the BLE state but keeps the single
        // correction record, so leaving adds no second report.
        Ui.at(43.9066, 125.3245);
        minutesUntil("entry reset", () -> StationApi.positions().active(user.uCode).isEmpty());
        assertEquals(-1, App.getBleState());
        assertEquals(1, StationApi.positions().corrections.size());
    }

    @Test
    public void aClosedStationIsAnnouncedButNotReported() {
        Ui.at(43.9066, 125.3245);
        onMain("13900000066", true);
        farFromTheStations();
        // A position near 长春北: the prompt names that station, yet no correction follows, unlike
        // the 长春西 case above.
        Ui.at(43.9800, 125.3395);
        minutesUntil("the prompt", () -> "前方长春北收费站支持吉行宝通行".equals(spoken()));
        // One more second of app clock before checking, so a report arriving just after the prompt
        // would still be caught.
        AppHost.idle(1000);
        assertTrue(StationApi.positions().corrections.isEmpty());
    }

    @Test
    public void anEntryPushIsSpokenWithItsReadingOfXing() {
        onMain("13900000067", true);
        JsonObject extra = new JsonObject();
        extra.addProperty("type", "ENTER_STATION");
        extra.addProperty("msg", "您已驶入长春西收费站，祝您一路通行");
        extra.addProperty("pushTime", System.currentTimeMillis());
        // The broadcast carries the push action and the app's package as category, with the
        // payload as a JSON string in the extra.
        AppHost.app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .addCategory(AppHost.app().getPackageName()).putExtra("cn.jpush.android.EXTRA", extra.toString()));
        // The expected text is the msg with its final 行 replaced by 型, so the app rewrites that
        // character before speaking it.
        AppHost.idleUntil("the prompt", () -> "您已驶入长春西收费站，祝您一路通型".equals(spoken()));
    }

    /** Main asks to switch Bluetooth on; the user agrees, and with a car in use the lane scan starts. */
    private void laneScan() {
        MainActivity main = onMain("13900000068", false);
        // With Bluetooth off, the first activity Main starts for a result is the enable request.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // The adapter is switched on before the result is delivered, so Main's result handling
        // finds Bluetooth enabled when it starts the scan.
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        AppHost.idleUntil("the lane scan", () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with uuid, major, minor, power. */
    private void scan(String address, UUID uuid, int major, int minor, int rssi) {
        // The buffer is exactly 30 bytes: 9 header bytes, 16 for the UUID, 2 each for major and
        // minor, and 1 for the power byte. ByteBuffer writes big-endian.
        ByteBuffer ad = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15});
        ad.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        // major and minor are cut to 16 bits. The power byte is always -59; the strength the app
        // judges is the rssi argument given to onLeScan.
        ad.putShort((short) major).putShort((short) minor).put((byte) -59);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(address), rssi, ad.array());
    }

    private static String report() {
        // Formats the first correction as major/minor dbm, e.g. 1001/1 -70.
        StationApi.Correction c = StationApi.positions().corrections.get(0);
        return c.majorId + "/" + c.minorId + " " + c.dbm;
    }

    @Test
    public void aStrongLaneBeaconReportsTheEntryAndStopsTheScan() {
        laneScan();
        // Here one beacon at -70 is enough: station 22010001's entry is reported, the BLE state
        // becomes 0 and the scan callback is removed. The 1002 pair below needs both of its
        // beacons.
        scan("00:11:22:33:44:55", LANES, 1001, 1, -70);
        AppHost.idleUntil("entry reported", () -> !StationApi.positions().corrections.isEmpty()
                && !StationApi.positions().beaconEntries.isEmpty());
        StationApi.BeaconEntry entry = StationApi.positions().beaconEntries.get(0);
        assertEquals(user.uCode + " 22010001", entry.uCode + " " + entry.stationCode);
        assertEquals("1001/1 -70", report());
        assertEquals(0, App.getBleState());
        assertTrue("scan switched off", shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void otherBeaconsAndWeakSignalsWaitForBothLaneBeaconsOfAPair() {
        laneScan();
        // A foreign UUID is ignored even at -60. Beacon 1002/5 at -80 is below the -76 threshold,
        // while 1002/7 at -75 is above it, so the pair is still incomplete.
        scan("00:11:22:33:44:01", UUID.randomUUID(), 1001, 1, -60);
        scan("00:11:22:33:44:05", LANES, 1002, 5, -80);
        scan("00:11:22:33:44:07", LANES, 1002, 7, -75);
        AppHost.idle(500);
        assertTrue(StationApi.positions().corrections.isEmpty());
        // The scan is still registered, so later advertisements still reach the app.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        // The pair's other beacon comes within the threshold (the login's -76): the entry is reported.
        scan("00:11:22:33:44:05", LANES, 1002, 5, -74);
        AppHost.idleUntil("entry reported", () -> !StationApi.positions().corrections.isEmpty());
        // The report carries the beacon and strength that completed the pair, not those of the
        // first beacon seen.
        assertEquals("1002/5 -74", report());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
