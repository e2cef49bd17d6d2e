/*
 * Tests Home's trip list on a 2000 dp tall screen so that all rows lay out: booking a return trip,
 * rebooking another owner's car with a code sent to that owner, cancelling an entered trip, the
 * exit-record screen, and answering visit requests. Each test seeds the local backend through
 * TripHost, TripApi and CarApi, builds MainActivity, waits for a row's text, clicks views inside
 * rows found by text, and then checks toasts and backend state. yq and resident send plain form
 * requests straight to the community endpoints to create residents and visit requests that Home
 * later shows as dialogs.
 */
package com.welranex.financepay.trip;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.ComplainActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.OutStationInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.CarApi;
import backend.CoreApi;
import backend.Json;
import backend.Store;
import backend.TripApi;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home's trip list: book again, cancel, the exit record, and answering a visit request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeTripsTest {

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerview);
    }

    /**
     * Finds the row that contains rowText and clicks one of its views. A missing row fails with
     * the row text in the message.
     */
    private static void click(MainActivity main, String rowText, int view) {
        View row = TripHost.row(list(main), rowText);
        assertNotNull("row " + rowText, row);
        row.findViewById(view).performClick();
    }

    @Test
    public void returnTripIsBookedFromTheListOfPastTrips() {
        Store.User user = TripHost.driver("13800000021", "吉A20001");
        TripHost.pastTrip(user, "吉A20001", TripHost.WEST, TripHost.SOUTH);
        MainActivity main = TripHost.main("吉A20001").get();
        AppHost.idleUntil("past trip listed", () -> TripHost.text(list(main), "已出站") != null);
        // The past trip's state button carries the return-booking label, and clicking it books the
        // reverse route.
        click(main, "已出站", R.id.tv_roadstate);
        assertEquals("返程预约", ((TextView) TripHost.row(list(main), "已出站").findViewById(R.id.tv_roadstate)).getText());

        AppHost.idleUntil("booked", () -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        CoreApi.Trip trip = TripApi.openTrip(user.uCode);
        // The past trip ran WEST (长春西) to SOUTH (长春南), so the new trip has its stations swapped.
        assertEquals("长春南", Json.string(trip.detail, "enterStationName"));
        assertEquals("长春西", Json.string(trip.detail, "outStationName"));
        AppHost.idleUntil("new trip listed", () -> TripHost.text(list(main), "未入站") != null);
    }

    @Test
    public void carOfAnotherOwnerIsBookedAgainWithTheOwnersCode() {
        Store.User user = TripHost.driver("13800000022", "吉A20002");
        // The owner holds 吉B20009, and the user adds it and makes it current for one past trip.
        // Switching back to 吉A20002 leaves the car in use different from the car being rebooked.
        Store.User owner = Backend.state().addUser("13800000029", "secret1");
        TripHost.own(owner, "吉B20009");
        CarApi.state().use(CarApi.state().add(user.uCode, "吉B20009", "blue"));
        TripHost.pastTrip(user, "吉B20009", TripHost.WEST, TripHost.SOUTH);
        CarApi.state().use(CarApi.state().find(user.uCode, "吉A20002", "blue"));
        MainActivity main = TripHost.main("吉A20002").get();
        AppHost.idleUntil("past trip listed", () -> TripHost.text(list(main), "吉B20009") != null);

        // The first pass enters the wrong code 000000 and expects an error with no trip opened.
        // The second pass (null) reads the code sent to the owner's phone and expects a booking.
        for (String code : new String[]{"000000", null}) {
            click(main, "已出站", R.id.tv_cancel);
            // The wait checks for a dialog that is showing and has the code button, so a dialog
            // left from the previous pass is not used by mistake.
            AppHost.idleUntil("code dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_highspeed_code) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btn_highspeed_code).performClick();
            AppHost.idleUntil("code sent to the owner", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) dialog.findViewById(R.id.edit_highspeed_code)).setText(code != null ? code : AppHost.sms(owner.mobile));
            dialog.findViewById(R.id.tv_positve).performClick();
            String expected = code != null ? "验证码错误" : "预约成功";
            AppHost.idleUntil(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
            if (code != null) {
                assertNull(TripApi.openTrip(user.uCode));
            }
        }
        CoreApi.Trip trip = TripApi.openTrip(user.uCode);
        // The rebooked trip is for the other owner's car and starts at the past trip's entry, not
        // the reverse route.
        assertEquals("吉B20009", trip.carNo);
        assertEquals("长春西", Json.string(trip.detail, "enterStationName"));
    }

    @Test
    public void enteredTripIsCancelledAfterTheWarning() {
        Store.User user = TripHost.driver("13800000023", "吉A20003");
        TripApi.book(user.uCode, "吉A20003", "blue", TripHost.WEST, TripHost.SOUTH, "20.00");
        TripApi.scan("吉A20003", "blue", "1", TripApi.stationCode(TripHost.WEST, "1"), "");
        MainActivity main = TripHost.main("吉A20003").get();
        AppHost.idleUntil("open trip listed", () -> TripHost.text(list(main), "已进站") != null);

        // Cancelling an entered trip shows a warning first. Only its positive button cancels, and
        // the row then shows the invalid state.
        click(main, "已进站", R.id.tv_cancel);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(TripHost.text(warning.getWindow().getDecorView(), "取消本次预约"));
        warning.findViewById(R.id.tv_positve).performClick();
        AppHost.idleUntil("cancelled", () -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TripApi.openTrip(user.uCode));
        AppHost.idleUntil("list shows it closed", () -> TripHost.text(list(main), "已失效") != null);
    }

    @Test
    public void exitRecordShowsItsDetailsComplaintAndCall() {
        Store.User user = TripHost.driver("13800000024", "吉A20004");
        // pastTrip returns the order code, which the exit-record row must pass on as the code
        // extra.
        String conCode = TripHost.pastTrip(user, "吉A20004", TripHost.WEST, TripHost.SOUTH);
        MainActivity main = TripHost.main("吉A20004").get();
        AppHost.idleUntil("exit record listed", () -> TripHost.text(list(main), "车辆出站信息") != null);
        TripHost.row(list(main), "车辆出站信息").performClick();

        OutStationInfoActivity info = AppHost.follow(OutStationInfoActivity.class);
        assertEquals(conCode, info.getIntent().getStringExtra("code"));
        View screen = info.getWindow().getDecorView();
        // The screen must show the plate, the exit station, the balance label and the fee stored
        // in the backend's order detail.
        for (String shown : new String[]{"吉A20004", "长春南", "余额", Json.string(TripApi.order(conCode).detail, "fee")}) {
            assertNotNull(shown, TripHost.text(screen, shown));
        }
        info.findViewById(R.id.rl_feedback).performClick();
        Intent complain = AppHost.nextStarted();
        assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals(conCode, complain.getStringExtra("code"));

        // Calling service asks for confirmation, then starts an ACTION_CALL intent to the fixed
        // tel number.
        info.findViewById(R.id.rl_tellservice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positve).performClick();
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55501234", call.getDataString());
    }

    /** A plain-JSON request to the community module's endpoints, as its Retrofit client makes it. */
    private static String yq(String method, String path, String... fields) throws Exception {
        // fields are name, value pairs read two at a time. Values are URL-encoded as UTF-8 but
        // names are not. For example, ("uCode","u1","personId","u2") gives uCode=u1&personId=u2.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // GET sends the form as the query string. Any other method writes it as a form-encoded
        // body.
        boolean get = "GET".equals(method);
        HttpURLConnection c = (HttpURLConnection) new URL("http://m.prod.example/zpay/yq/" + path + (get ? "?" + form : "")).openConnection();
        c.setRequestMethod(method);
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole response is read as UTF-8. A non-2xx status makes getInputStream throw, which
        // fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void resident(Store.User user, String name) throws Exception {
        // The ID number is a fixed prefix plus the mobile's 11th digit, so each test phone gets
        // its own ID. For 13800000025 that digit is 5.
        yq("POST", "user/addUser.htm", "uCode", user.uCode, "userName", name, "userMobile", user.mobile,
                "userIdNumber", "22010219900101123" + user.mobile.charAt(10), "userPermanentAddress", "桂林路1号",
                "userPermanentParkCode", "P22010201", "userWorkAddress", "人民大街1号", "photoImg", "p.jpg");
    }

    @Test
    public void visitRequestsAreAgreedOrRefusedOnHome() throws Exception {
        Store.User host = TripHost.driver("13800000025", "吉A20005");
        resident(host, "主人");
        // Each guest's name also takes the 11th digit, so the guests are 访客6 and 访客7. Each guest
        // books a visit with the host by passing the host's uCode as personId.
        for (String visitor : new String[]{"13800000026", "13800000027"}) {
            Store.User guest = Backend.state().addUser(visitor, "secret1");
            resident(guest, "访客" + visitor.charAt(10));
            assertTrue(yq("GET", "trafficRecord/addTraffic.htm", "uCode", guest.uCode, "personId", host.uCode,
                    "appointmentTime", "2099-01-01 09:00").contains("预约成功"));
        }
        MainActivity main = TripHost.main("吉A20005").get();
        // The wait is for at least two shown dialogs. The assertions then require the first one to
        // be the 13800000026 request.
        AppHost.idleUntil("two requests shown", () -> ShadowDialog.getShownDialogs().size() >= 2);
        Dialog first = ShadowDialog.getShownDialogs().get(0);
        Dialog second = ShadowDialog.getShownDialogs().get(1);
        assertNotNull(TripHost.text(first.getWindow().getDecorView(), "访客6"));
        assertNotNull(TripHost.text(first.getWindow().getDecorView(), "13800000026"));

        first.findViewById(R.id.btn_ok).performClick();
        AppHost.idleUntil("agreed", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both answers produce the same toast text, so it is reset before the second answer to
        // keep the first toast from satisfying the next wait.
        ShadowToast.reset();
        second.findViewById(R.id.btn_cancel).performClick();
        AppHost.idleUntil("refused", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The host's traffic query must contain no trafficCode at all, which shows both requests
        // were answered.
        String records = yq("GET", "trafficRecord/queryTraffic.htm", "uCode", host.uCode);
        assertEquals("no request left to answer", -1, records.indexOf("trafficCode"));
    }
}
