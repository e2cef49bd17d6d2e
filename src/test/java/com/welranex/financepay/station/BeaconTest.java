package com.welranex.financepay.station;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;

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

import java.nio.ByteBuffer;
import java.util.UUID;

import backend.Backend;
import backend.CoreApi;
import backend.StationApi;
import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main's toll-lane beacon scan (AndroidBleService, bound for real): a lane's iBeacon reports the entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class BeaconTest {
    private static final String BIND_REAL = "robolectric.bindRealServices";
    private static final UUID LANES = UUID.fromString("88888888-aaaa-ffff-1111-666666666666");

    private BluetoothAdapter adapter;
    private Store.User user;

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
        System.setProperty(BIND_REAL, "true");
        adapter = ((BluetoothManager) AppHost.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        user = Backend.state().addUser("13900000068", "secret1");
        Backend.state().area(CoreApi.CarsInUse.class, CoreApi.CarsInUse::new).use(user.uCode, "吉A12345", "blue", "1");
        AppHost.login("13900000068", "secret1");
        // Main asks to switch Bluetooth on; the user agrees, and with a car in use the lane scan starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil("the car in use", () -> "Y".equals(PreferencesUtils.getInstance(main).get("isExistUseCar")));
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        AppHost.idleUntil("the lane scan", () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @After
    public void tearDown() {
        System.clearProperty(BIND_REAL);
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with uuid, major, minor, power. */
    private static byte[] iBeacon(UUID uuid, int major, int minor) {
        ByteBuffer ad = ByteBuffer.allocate(30);
        ad.put(new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15});
        ad.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        ad.putShort((short) major).putShort((short) minor).put((byte) -59);
        return ad.array();
    }

    private void scan(String address, UUID uuid, int major, int minor, int rssi) {
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(address), rssi, iBeacon(uuid, major, minor));
    }

    @Test
    public void aStrongLaneBeaconReportsTheEntryAndStopsTheScan() {
        scan("00:11:22:33:44:55", LANES, 1001, 1, -70);
        AppHost.idleUntil("entry reported", () -> !StationApi.positions().corrections.isEmpty()
                && !StationApi.positions().beaconEntries.isEmpty());
        StationApi.BeaconEntry entry = StationApi.positions().beaconEntries.get(0);
        assertEquals(user.uCode, entry.uCode);
        assertEquals("22010001", entry.stationCode);
        StationApi.Correction report = StationApi.positions().corrections.get(0);
        assertEquals("1001", report.majorId);
        assertEquals("1", report.minorId);
        assertEquals("-70", report.dbm);
        assertEquals(0, App.getBleState());
        assertTrue("scan switched off", shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void otherBeaconsAndWeakSignalsWaitForBothLaneBeaconsOfAPair() {
        scan("00:11:22:33:44:01", UUID.randomUUID(), 1001, 1, -60);
        scan("00:11:22:33:44:05", LANES, 1002, 5, -80);
        scan("00:11:22:33:44:07", LANES, 1002, 7, -75);
        AppHost.idle(500);
        assertTrue(StationApi.positions().corrections.isEmpty());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        // The pair's second beacon comes within the threshold (the login's -76): the entry is reported.
        scan("00:11:22:33:44:05", LANES, 1002, 5, -74);
        AppHost.idleUntil("entry reported", () -> !StationApi.positions().corrections.isEmpty());
        StationApi.Correction report = StationApi.positions().corrections.get(0);
        assertEquals("1002", report.majorId);
        assertEquals("5", report.minorId);
        assertEquals("-74", report.dbm);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
