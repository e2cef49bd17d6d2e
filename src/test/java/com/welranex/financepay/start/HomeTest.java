/*
 * Robolectric tests of the list on MainActivity's home tab, logged in and logged out, against
 * backend state that each test seeds itself. Trips, unread counts and cars in use are put into
 * Backend.state() before login and before MainActivity is set up. Rows are then read by adapter
 * position through the list and row helpers. Header entries are clicked one at a time, and
 * started() reads the screen each click opened. The started, text and dialog helpers are
 * package-level so that MineTest and PagesTest can reuse them.
 */
package com.welranex.financepay.start;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.CoreApi;
import backend.Json;
import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home: what a logged-in user sees, and where each header entry leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Runs before each test; every test then seeds only the users, trips and counters it needs
        // through Backend.state().
        AppHost.backend();
    }

    /** Main's list, once its header is shown. */
    private static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // A child count above zero means the header row has been laid out, and callers that read
        // getChildAt(0) as the header rely on this wait.
        AppHost.idleUntil("header", () -> list.getChildCount() > 0);
        return list;
    }

    /** The row at this adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the row is scrolled to first and the 50 ms idle lets layout run before the lookup.
        list.scrollToPosition(position);
        AppHost.idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        // A missing id gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException; either one fails the test instead of returning text.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The simple name of the screen the app started next, skipping system intents (Bluetooth ...). */
    static String started() {
        Intent intent;
        // Drains the started intents in order and skips those with no component (implicit
        // actions). It returns null once the queue is empty, which the logged-out tests assert.
        while ((intent = AppHost.nextStarted()) != null) {
            if (intent.getComponent() != null) {
                // The regex strips everything up to the last dot, so ".activity.StationActivity"
                // becomes "StationActivity".
                return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
            }
        }
        return null;
    }

    /** The message of the dialog shown last. */
    static String dialog() {
        // Reads tv_message from the newest dialog's decor view and throws if no dialog has been
        // shown yet.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message);
    }

    /**
     * Adds one trip for the user with a fixed plate, setting both state and currentState to
     * infoType. detail holds alternating key and value pairs, so ("fee", "35.00") becomes the
     * field fee = "35.00". The Trips area is created on first use through Trips::new.
     */
    private static void trip(Store.User user, String infoType, Object... detail) {
        CoreApi.Trip trip = new CoreApi.Trip();
        trip.uCode = user.uCode;
        trip.carNo = "吉A12345";
        trip.infoType = infoType;
        trip.state = trip.currentState = infoType;
        trip.detail = Json.obj(detail);
        Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).add(trip);
    }

    @Test
    public void loggedInHomeShowsBannersTripsBadgeCarInUseAndPayState() {
        // Seeds one finished "out" trip, one "appointment" trip, two unread messages and one car
        // in use, all before login, so Main's first refresh sees them.
        Store.User user = Backend.state().addUser("13800000011", "secret11");
        trip(user, "out", "outStationName", "吉林西", "fee", "35.00", "payMethod", "USER_ACCOUNT", "carNo", "吉A12345",
                "outStationTime", "2024-05-01 09:10");
        trip(user, "appointment", "enterStationName", "长春东", "outStationName", "吉林西", "fee", "35.00",
                "carNo", "吉A12345", "appointmentTime", "2024-05-01 08:00");
        Backend.state().area(CoreApi.Unread.class, CoreApi.Unread::new).of(user.uCode)[0] = 2;
        Backend.state().area(CoreApi.CarsInUse.class, CoreApi.CarsInUse::new).use(user.uCode, "吉A12345", "0", "1");
        AppHost.login("13800000011", "secret11");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        RecyclerView list = list(main);
        // Three items are the header plus the two seeded trips.
        AppHost.idleUntil("trips", () -> list.getAdapter().getItemCount() == 3);
        // Both checks call row(list, 0) again, re-scrolling to the header each time the condition
        // is polled.
        AppHost.idleUntil("car and pay state", () -> "吉A12345".equals(text(row(list, 0), R.id.tv_account_home))
                && "支付设置".equals(text(row(list, 0), R.id.t_bind_card)));
        // The appointment trip sits at row 1 and shows the not-yet-entered state with its entry
        // station. The "out" trip at row 2 shows the USER_ACCOUNT pay method as the balance label
        // and the fee with a currency sign.
        assertEquals("状态跟踪:未入站", text(row(list, 1), R.id.currentState));
        assertEquals("长春东", text(row(list, 1), R.id.message_station_appiontment_name));
        assertEquals("余额", text(row(list, 2), R.id.message_station_num));
        assertEquals("¥35.00", text(row(list, 2), R.id.message_carpathnum));
        // The car-in-use seed must have been turned into the "Y" preference by the time the header
        // shows the plate.
        assertEquals("Y", PreferencesUtils.getInstance(main).get("isExistUseCar"));
        AppHost.requested("POST https://m.tollpay.example/zpay/tempCar/free/UseCar.htm");
        AppHost.idleUntil("unread badge", () -> main.findViewById(R.id.tv_messagenumber).getVisibility() == View.VISIBLE);
        AppHost.requested("POST https://m.tollpay.example/zpay/useinfo/free/queryInfo.htm");
        AppHost.requested("POST https://m.tollpay.example/zpay/mobile/free/getUnReadMessageCount.htm");
        AppHost.requested("POST https://m.tollpay.example/zpay/mpay/free/getDefaultPayType.htm");

        // The banner ViewPager is the first child inside the roll_view_pager group.
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.roll_view_pager)).getChildAt(0);
        AppHost.idleUntil("banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // Jumps to page 0 without animation and idles so that its child view exists before it is
        // clicked.
        banners.setCurrentItem(0, false);
        AppHost.idle(50);
        banners.getChildAt(0).performClick();
        // Uses AppHost.nextStarted directly rather than started(), because this check needs the
        // full class name and the extras, not just the short name.
        Intent page = AppHost.nextStarted();
        assertEquals(AgreementActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.tollpay.example/zpay/notice/free/view.htm?id=1", page.getStringExtra("URL"));
        assertEquals("吉行宝上线啦", page.getStringExtra("name"));

        // The booked trip, in view, is closed and a new one scanned in (no exit, no fee yet); back on
        // Home the list is refreshed: the new trip's row shows no exit or fee of the closed one.
        assertEquals("￥35.00", text(row(list, 1), R.id.message_appiontment_num));
        // Closes the trip at index 0 of the user's trips by setting both of its state fields, then
        // adds an appointment with an empty exit station and fee.
        CoreApi.Trip closed = Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).of(user.uCode).get(0);
        closed.state = closed.currentState = "close";
        trip(user, "appointment", "enterStationName", "长春西", "outStationName", "", "fee", "",
                "carNo", "吉A12345", "appointmentTime", "2024-05-02 08:00");
        // Pausing and resuming stands for leaving Home and coming back; the checks that follow
        // expect the list to have reloaded.
        screen.pause().resume();
        // Four items are the header plus three trips, since the closed trip stays in the list.
        AppHost.idleUntil("the new trip", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("长春西", text(row(list, 1), R.id.message_station_appiontment_name));
        // Both fee fields must be empty strings, so a recycled row may not keep the text it showed
        // for the closed trip.
        assertEquals("", text(row(list, 1), R.id.message_appiontment_num));
        assertEquals("", text(row(list, 1), R.id.message_station_appiontment_num));
        // The closed trip has moved down to row 2, reads as expired, and still shows its fee.
        assertEquals("状态跟踪:已失效", text(row(list, 2), R.id.currentState));
        assertEquals("￥35.00", text(row(list, 2), R.id.message_appiontment_num));
    }

    @Test
    public void eachEntryOpensItsScreenWhenLoggedIn() {
        AppHost.login("13800000012", "secret12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The header view is taken once; every entry below is found inside it.
        View header = list(main).getChildAt(0);
        PreferencesUtils prefs = PreferencesUtils.getInstance(main);
        // Waits until both the isUserInfo and balance preferences read "1", so the clicks run
        // against refreshed user data.
        AppHost.idleUntil("refreshed", () -> "1".equals(prefs.get("isUserInfo")) && "1".equals(prefs.get("balance")));
        // Drains the intents started during startup, so each started() in the loop sees only its
        // own click.
        started();
        // Alternating pairs of view id and expected screen name, walked two at a time by the loop.
        Object[] entries = {R.id.root, "HighSpeedCarActivity", R.id.rl_bind_card, "ModeofPaymentActivity",
                R.id.ll_use_help, "InstructionActivity", R.id.ll_invoice_manage, "SpecialServiceActivity",
                R.id.ll_tracking_number, "StationActivity", R.id.ll_account, "UseCarActivity",
                R.id.ll_recommend_coupon, "MyRecommendActivity", R.id.llEpidemic, "_UserActivity",
                R.id.llAdvice, "FeedbackActivity"};
        for (int i = 0; i < entries.length; i += 2) {
            header.findViewById((Integer) entries[i]).performClick();
            // assertEquals(Object, Object) compares the String from the array with the short name
            // that started() returns.
            assertEquals(entries[i + 1], started());
        }
        main.findViewById(R.id.image_message).performClick();
        assertEquals("NewMessageReceiedActivity", started());
        main.findViewById(R.id.call_center).performClick();
        assertEquals("ServiceActivity", started());

        // With no payment method bound, the appointment entry shows a prompt instead of a screen,
        // and its positive button opens the payment-mode screen.
        header.findViewById(R.id.ll_use_appointment).performClick();
        assertEquals("您还没有绑定支付方式，是否绑定支付方式体验无感通行？", dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positve).performClick();
        assertEquals("ModeofPaymentActivity", started());
    }

    @Test
    public void loggedOutEntriesAskForLoginButHelpAndStationsOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = list(main).getChildAt(0);
        // Lets the startup work settle, and started() then discards any intents it started.
        AppHost.idle(300);
        started();
        // With no user, the header shows the add-a-vehicle placeholder instead of a plate.
        assertEquals("请添加车辆", text(header, R.id.tv_account_home));
        // Each of these entries must show the login prompt; cancelling it must start nothing,
        // which started() reports as null.
        for (int id : new int[]{R.id.root, R.id.rl_bind_card, R.id.ll_account, R.id.ll_use_appointment,
                R.id.ll_invoice_manage, R.id.ll_recommend_coupon, R.id.llEpidemic, R.id.llAdvice}) {
            header.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("请先登录账号", dialog());
            dialog.findViewById(R.id.tv_cance).performClick();
            assertNull(started());
        }
        // Help and stations open even without a login.
        header.findViewById(R.id.ll_use_help).performClick();
        assertEquals("InstructionActivity", started());
        header.findViewById(R.id.ll_tracking_number).performClick();
        assertEquals("StationActivity", started());
        main.findViewById(R.id.image_message).performClick();
        // The message icon also prompts for login; confirming starts LoginActivity and finishes
        // Main.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positve).performClick();
        assertEquals("LoginActivity", started());
        assertTrue(main.isFinishing());
    }
}
