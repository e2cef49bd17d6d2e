/*
 * Exercises the QR-code screens: each test builds an activity against the local backend, waits for
 * an ImageView to draw a code, decodes it with TripHost.qr, and checks it. Online codes must
 * resolve through TripApi to the driver's uCode, while offline codes are decrypted with DesUtil
 * and their fields compared. shown() is the shared wait; its previous argument lets the renewal
 * and refresh tests wait for a different code, not just any code. Each test runs with
 * DeviceWallpaper as a shadow, giving LockActivity a wallpaper to draw.
 */
package com.welranex.financepay.trip;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.IsNetworkCodeActivity;
import com.welranex.financepay.activity.LockActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.financepay.activity.SimpleNoCardActivity;
import com.welranex.financepay.activity.SimpleSacnActivity;
import com.welranex.utils.DesUtil;
import com.welranex.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.CoreApi;
import backend.Json;
import backend.Store;
import backend.TripApi;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR codes a driver shows: the trip's pass code, the pay code, the offline codes, the lock-screen code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWallpaper.class)
public class CodesTest {

    /** The QR an ImageView shows once it is drawn. */
    private static String shown(ImageView image, String previous) {
        // Polled on the looper. TripHost.qr throws AssertionError while the image is not yet a
        // readable code, so that counts as "not yet" and does not fail the test.
        AppHost.idleUntil("QR code shown", () -> {
            try {
                // With previous null, any decodable code passes, because a non-null string never
                // equals null. With an earlier code, only a new one passes.
                return image.getDrawable() != null && !TripHost.qr(image).equals(previous);
            } catch (AssertionError notYetReadable) {
                return false;
            }
        });
        // Decodes once more after the wait and returns the same code that satisfied the condition.
        return TripHost.qr(image);
    }

    /** Whether the stand-in's toll-lane check takes the code as the user's. */
    private static boolean accepted(String code, Store.User user) {
        // payCode returns null for a code the backend does not know, such as one that has been
        // replaced, so such a code is never accepted.
        TripApi.PayCode payCode = TripApi.payCode(code);
        return payCode != null && payCode.uCode.equals(user.uCode);
    }

    @Test
    public void passCodeOfTheOpenTripIsShownAndTheTripCancelled() {
        // A booking followed by an entry scan at lane 1 of WEST leaves an open trip that is past
        // its entry, which the screen shows as in progress.
        Store.User user = TripHost.driver("13800000031", "吉A30001");
        TripApi.book(user.uCode, "吉A30001", "blue", TripHost.WEST, TripHost.SOUTH, "20.00");
        TripApi.scan("吉A30001", "blue", "1", TripApi.stationCode(TripHost.WEST, "1"), "");
        CoreApi.Trip trip = TripApi.openTrip(user.uCode);
        // The extras come from the backend's own trip (id, state, enterId from its detail), so the
        // screen shows exactly this trip.
        Intent intent = new Intent(AppHost.app(), SimpleNoCardActivity.class).putExtra("type", "wuka")
                .putExtra("appointmentId", trip.id).putExtra("enterStation", "长春西").putExtra("outStation", "长春南")
                .putExtra("state", trip.state).putExtra("enterId", Json.string(trip.detail, "enterId"));
        SimpleNoCardActivity pass = Robolectric.buildActivity(SimpleNoCardActivity.class, intent).setup().get();
        // Asserts that setup already sent the cloud-cars query.
        AppHost.requested("POST https://pay.example/zpay/tempCar/free/queryCloudCars.htm");
        pass.findViewById(R.id.rl_nocardpass).performClick();
        // The tab switch is given 200 ms of looper time before its title and status are read.
        AppHost.idle(200);
        assertEquals("无卡通行", ((TextView) pass.findViewById(R.id.scan_title1)).getText().toString());
        assertNotNull(TripHost.text(pass.findViewById(R.id.vpr), "行程中"));

        String code = shown(pass.findViewById(R.id.image_nocardpayabar), null);
        assertTrue(accepted(code, user));
        assertEquals("吉A30001", TripApi.payCode(code).plateNo);
        assertEquals("吉A30001", ((TextView) pass.findViewById(R.id.carnum)).getText().toString());

        // Cancelling goes through a confirmation dialog. Only after its positive button does the
        // activity finish, the success toast show, the open trip disappear and the stored carNo
        // empty.
        pass.findViewById(R.id.butn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positve).performClick();
        AppHost.idleUntil("cancelled", pass::isFinishing);
        assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
        assertNull(TripApi.openTrip(user.uCode));
        assertEquals("", PreferencesUtils.getInstance(pass).get("carNo"));
    }

    @Test
    public void payCodeTabShowsTheIssuedCodeAndRenewsItEveryThreeMinutes() {
        Store.User user = TripHost.driver("13800000032", "吉A30002");
        SimpleSacnActivity scan = Robolectric.buildActivity(SimpleSacnActivity.class).setup().get();
        scan.findViewById(R.id.rl_nocardpass).performClick();
        assertEquals("付款码", ((TextView) scan.findViewById(R.id.scan_title1)).getText().toString());
        ImageView image = scan.findViewById(R.id.image_payabar);
        String first = shown(image, null);
        assertTrue(accepted(first, user));

        // Advancing the main looper by 180 s (three minutes) triggers the screen's renewal, so a
        // new code is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        // Passing the first code makes the wait hold out for a different one.
        String second = shown(image, first);
        assertTrue(accepted(second, user));
        // The replaced code no longer resolves, so a stale image cannot be used to pay.
        assertNull("the old code is replaced", TripApi.payCode(first));
    }

    @Test
    public void scanTabOpensThePaymentOfAScannedOrder() {
        Store.User user = TripHost.driver("13800000035", "吉A30005");
        String order = TripHost.pastTrip(user, "吉A30005", TripHost.WEST, TripHost.SOUTH);
        Intent intent = new Intent(AppHost.app(), SimpleSacnActivity.class).putExtra("type", "paycode");
        Robolectric.buildActivity(SimpleSacnActivity.class, intent).setup();
        // The decoded text is a pay URL ending in the order code, and that code must reach
        // PaymentActivity as its ZXing extra.
        assertTrue(QRCodeView.deliver("http://m.service.example/zpay/pay/" + order));
        assertEquals(order, AppHost.follow(PaymentActivity.class).getIntent().getStringExtra("ZXing"));
        AppHost.requested("POST https://m.pay.example/zpay/mpay/free/getPayState.htm");
    }

    @Test
    public void offlineCodesHoldThePhoneAndCarEncrypted() {
        TripHost.driver("13800000033", "吉A30003");
        // Each type gets a fresh activity. The title text tells the two modes apart.
        for (String type : new String[]{"nocard", "paycode"}) {
            Intent intent = new Intent(AppHost.app(), IsNetworkCodeActivity.class).putExtra("type", type);
            IsNetworkCodeActivity code = Robolectric.buildActivity(IsNetworkCodeActivity.class, intent).setup().get();
            assertNotNull(TripHost.text(code.getWindow().getDecorView(), "nocard".equals(type) ? "无卡通行" : "付款码"));
            // The code is decrypted and split on '|'. Field 0 is always the phone and the last
            // field a millisecond timestamp. Only nocard also carries the plate colour and plate
            // number in fields 1 and 2.
            String[] fields = DesUtil.doWork(shown(code.findViewById(R.id.image_payabarss), null), "PAY_KEY_PLACEHOLDER", 1).split("\\|");
            assertEquals("13800000033", fields[0]);
            if ("nocard".equals(type)) {
                assertEquals("blue", fields[1]);
                assertEquals("吉A30003", fields[2]);
            }
            // The timestamp must be less than 60 000 ms before now, so the code is generated at
            // display time.
            assertTrue(System.currentTimeMillis() - Long.parseLong(fields[fields.length - 1]) < 60000);
        }
    }

    @Test
    public void lockScreenShowsThePayCodeRefreshesItAndKeepsItsSwitches() {
        Store.User user = TripHost.driver("13800000034", "吉A30004");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        ImageView image = lock.findViewById(R.id.iv_qrCode);
        String first = shown(image, null);
        assertTrue(accepted(first, user));
        // After the first code, asserts that the pay-code request was made.
        AppHost.requested("POST https://m.tollpay.example/zpay/mpay/free/getPayCode.htm");
        // The refresh button must replace the code with a different one that still resolves to the
        // same user.
        lock.findViewById(R.id.fab_refresh).performClick();
        assertTrue(accepted(shown(image, first), user));

        // Both switches are toggled and the screen is finished. A new LockActivity must then read
        // both as checked, so their state outlives the instance.
        lock.findViewById(R.id.sc_pay).performClick();
        lock.findViewById(R.id.sc_speech).performClick();
        lock.findViewById(R.id.fab_finish).performClick();
        assertTrue(lock.isFinishing());
        LockActivity again = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.sc_pay)).isChecked());
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.sc_speech)).isChecked());
    }
}
