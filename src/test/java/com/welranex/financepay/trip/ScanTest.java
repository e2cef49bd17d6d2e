/*
 * Tests the two scan entry points on a 2000 dp tall screen against the local backend. Main's scan
 * button opens SimpleSacnOnlyActivity with type paycode and the car in use. Home's appointment
 * entry opens SimpleNoCardOnlyActivity with type wuka. A delivered station code opens or advances
 * the driver's trip, and a delivered pay URL opens PaymentActivity with the order code in its
 * ZXing extra, while a paid order is refused. mainScan is the shared first step, checking the
 * extras Main passes.
 */
package com.welranex.financepay.trip;

import android.content.Intent;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.financepay.activity.SimpleNoCardOnlyActivity;
import com.welranex.financepay.activity.SimpleSacnOnlyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.CoreApi;
import backend.Json;
import backend.Store;
import backend.TripApi;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Scanning a station to enter, and a pay QR to pay, from Main's scan button and Home's appointment path. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ScanTest {

    private static SimpleSacnOnlyActivity mainScan(MainActivity main, String carNo) {
        main.findViewById(R.id.image_scan).performClick();
        SimpleSacnOnlyActivity scan = AppHost.follow(SimpleSacnOnlyActivity.class);
        assertEquals("paycode", scan.getIntent().getStringExtra("type"));
        assertEquals(carNo, scan.getIntent().getStringExtra("carNo"));
        return scan;
    }

    @Test
    public void mainScanWithCarInUseEntersStationAndOpensTrip() {
        Store.User user = TripHost.driver("13800000011", "吉A12345");
        ActivityController<MainActivity> main = TripHost.main("吉A12345");
        SimpleSacnOnlyActivity scan = mainScan(main.get(), "吉A12345");

        // No booking is made first, yet the station scan with the car in use opens a trip already
        // in the enter state at 长春西.
        assertTrue(QRCodeView.deliver(TripApi.stationCode(TripHost.WEST, "3")));
        AppHost.idleUntil("scan answered", scan::isFinishing);
        assertEquals("扫码成功", ShadowToast.getTextOfLatestToast());
        CoreApi.Trip trip = TripApi.openTrip(user.uCode);
        assertEquals("enter", trip.state);
        assertEquals("长春西", Json.string(trip.detail, "enterStationName"));
        AppHost.requested("POST https://m.payservice.example/zpay/card/free/scanStation.htm");
        // A pause and resume of Main is driven before waiting for Home to list the entered trip.
        main.pause().resume();
        AppHost.idleUntil("Home lists the trip", () -> TripHost.text(main.get().findViewById(R.id.recyclerview), "已进站") != null);
    }

    @Test
    public void bookedTripEntersFromHomeOnlyNearTheStation() {
        Store.User user = TripHost.driver("13800000012", "吉A12346");
        TripApi.book(user.uCode, "吉A12346", "blue", TripHost.WEST, TripHost.SOUTH, "20.00");
        MainActivity main = TripHost.main("吉A12346").get();
        // The appointment entry is tapped only after both stored flags are set: isUserInfo to "1"
        // and balance to "-1".
        AppHost.idleUntil("appointments offered and a pay method set", () ->
                "1".equals(com.welranex.utils.PreferencesUtils.getInstance(main).get("isUserInfo"))
                        && "-1".equals(com.welranex.utils.PreferencesUtils.getInstance(main).get("balance")));
        main.findViewById(R.id.ll_use_appointment).performClick();
        SimpleNoCardOnlyActivity scan = AppHost.follow(SimpleNoCardOnlyActivity.class);
        assertEquals("wuka", scan.getIntent().getStringExtra("type"));
        // Gives the scanner 500 ms of looper time before the first position fix.
        AppHost.idle(500);

        // A fix away from WEST makes the station scan fail with the "scan near the toll station"
        // toast, and the trip stays in the appointment state.
        TripHost.at(125.50, 43.60);
        assertTrue(QRCodeView.deliver(TripApi.stationCode(TripHost.WEST, "3")));
        AppHost.idleUntil("refused far away", () -> "请在收费站附近扫码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("appointment", TripApi.openTrip(user.uCode).state);

        // At WEST's own coordinates a different lane's code is accepted, the scanner finishes and
        // the trip moves to enter.
        TripHost.at(TripHost.WEST_AT[0], TripHost.WEST_AT[1]);
        assertTrue(QRCodeView.deliver(TripApi.stationCode(TripHost.WEST, "4")));
        AppHost.idleUntil("entered", scan::isFinishing);
        assertEquals("扫码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("enter", TripApi.openTrip(user.uCode).state);
    }

    @Test
    public void payQrOfAnOpenOrderOpensPaymentAndAPaidOneIsRefused() {
        Store.User user = TripHost.driver("13800000013", "吉A12347");
        // Two past trips, the second on the reverse route. Only the second is marked paid.
        String[] orders = {TripHost.pastTrip(user, "吉A12347", TripHost.WEST, TripHost.SOUTH),
                TripHost.pastTrip(user, "吉A12347", TripHost.SOUTH, TripHost.WEST)};
        TripApi.setPaid(orders[1], true);
        SimpleSacnOnlyActivity scan = mainScan(TripHost.main("吉A12347").get(), "吉A12347");

        // A paid order's URL gets the invalid-code toast, and the scanner stays open for another
        // try.
        assertTrue(QRCodeView.deliver("http://m.service.example/zpay/pay/" + orders[1]));
        AppHost.idleUntil("paid order refused", () -> "无效二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.isFinishing());

        assertTrue(QRCodeView.deliver("http://m.service.example/zpay/pay/" + orders[0]));
        AppHost.idleUntil("payment opened", scan::isFinishing);
        // Other started intents are skipped until the PaymentActivity one, whose ZXing extra must
        // be the unpaid order.
        Intent payment = AppHost.nextStarted();
        while (payment != null && !PaymentActivity.class.getName().equals(payment.getComponent().getClassName())) {
            payment = AppHost.nextStarted();
        }
        assertEquals(orders[0], payment.getStringExtra("ZXing"));
        AppHost.requested("POST https://m.payservice.example/zpay/mpay/free/getPayState.htm");
    }
}
