package com.welranex.financepay.start;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cynofen.SpecialServiceActivity;
import com.sytator.cemanager.activity.user._UserActivity;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.FeedbackActivity;
import com.welranex.financepay.activity.HighSpeedCarActivity;
import com.welranex.financepay.activity.InstructionActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.ModeofPaymentActivity;
import com.welranex.financepay.activity.MyRecommendActivity;
import com.welranex.financepay.activity.NewMessageReceiedActivity;
import com.welranex.financepay.activity.ServiceActivity;
import com.welranex.financepay.activity.StationActivity;
import com.welranex.financepay.activity.UseCarActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        AppHost.backend();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerview);
    }

    /** The row at this adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The class the app started next, skipping system intents (Bluetooth ...). */
    static String started() {
        Intent intent;
        while ((intent = AppHost.nextStarted()) != null) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    private static CoreApi.Trip trip(Store.User user, String infoType, String state, Object... detail) {
        CoreApi.Trip trip = new CoreApi.Trip();
        trip.uCode = user.uCode;
        trip.carNo = "吉A12345";
        trip.carColor = "0";
        trip.infoType = infoType;
        trip.state = state;
        trip.currentState = state;
        trip.carState = "MY_BIND";
        trip.bindUCode = user.uCode;
        trip.detail = Json.obj(detail);
        return Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).add(trip);
    }

    @Test
    public void loggedInHomeShowsBannersTripsBadgeCarInUseAndPayState() {
        Store.User user = Backend.state().addUser("13800000011", "secret11");
        trip(user, "out", "out", "carNo", "吉A12345", "outStationName", "吉林西", "outStationTime", "2024-05-01 09:10",
                "fee", "35.00", "payMethod", "USER_ACCOUNT", "conCode", "C1");
        trip(user, "appointment", "open", "carNo", "吉A12345", "enterStationName", "长春东", "outStationName", "吉林西",
                "fee", "35.00", "appointmentTime", "2024-05-01 08:00");
        Backend.state().area(CoreApi.Unread.class, CoreApi.Unread::new).of(user.uCode)[0] = 2;
        Backend.state().area(CoreApi.CarsInUse.class, CoreApi.CarsInUse::new).use(user.uCode, "吉A12345", "0", "1");
        AppHost.login("13800000011", "secret11");
        MainActivity main = main();
        RecyclerView list = list(main);
        AppHost.idleUntil("trips", () -> list.getAdapter().getItemCount() == 3);
        AppHost.idleUntil("car in use", () -> "吉A12345".equals(text(row(list, 0), R.id.tv_account_home)));
        View appointment = row(list, 1);
        assertEquals("长春东", text(appointment, R.id.message_station_appiontment_name));
        assertEquals("状态跟踪:未入站", text(appointment, R.id.currentState));
        assertEquals("导航", text(appointment, R.id.tv_roadstate));
        View out = row(list, 2);
        assertEquals("车辆出站信息", text(out, R.id.message_title));
        assertEquals("余额", text(out, R.id.message_station_num));
        assertEquals("¥35.00", text(out, R.id.message_carpathnum));
        AppHost.idleUntil("pay state", () -> "1".equals(PreferencesUtils.getInstance(main).get("balance")));
        AppHost.idle(100);
        assertEquals("支付设置", text(row(list, 0), R.id.t_bind_card));
        assertEquals("Y", PreferencesUtils.getInstance(main).get("isExistUseCar"));
        assertEquals("1", PreferencesUtils.getInstance(main).get("isUserInfo"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_messagenumber).getVisibility());

        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.roll_view_pager)).getChildAt(0);
        AppHost.idleUntil("banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        banners.setCurrentItem(0, false);
        AppHost.idle(50);
        banners.getChildAt(0).performClick();
        Intent page = AppHost.nextStarted();
        assertEquals(AgreementActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.tollpay.example/zpay/notice/free/view.htm?id=1", page.getStringExtra("URL"));
        assertEquals("吉行宝上线啦", page.getStringExtra("name"));
    }

    @Test
    public void eachEntryOpensItsScreenWhenLoggedIn() {
        AppHost.login("13800000012", "secret12");
        MainActivity main = main();
        RecyclerView list = list(main);
        AppHost.idleUntil("header", () -> list.getChildCount() > 0);
        AppHost.idle(300);
        started();
        View header = list.getChildAt(0);
        Object[][] entries = {
                {R.id.root, HighSpeedCarActivity.class}, {R.id.rl_bind_card, ModeofPaymentActivity.class},
                {R.id.ll_use_help, InstructionActivity.class}, {R.id.ll_invoice_manage, SpecialServiceActivity.class},
                {R.id.ll_tracking_number, StationActivity.class}, {R.id.ll_account, UseCarActivity.class},
                {R.id.ll_recommend_coupon, MyRecommendActivity.class}, {R.id.llEpidemic, _UserActivity.class},
                {R.id.llAdvice, FeedbackActivity.class}};
        for (Object[] entry : entries) {
            header.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), started());
        }
        main.findViewById(R.id.image_message).performClick();
        assertEquals(NewMessageReceiedActivity.class.getName(), started());
        main.findViewById(R.id.call_center).performClick();
        assertEquals(ServiceActivity.class.getName(), started());

        header.findViewById(R.id.ll_use_appointment).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("您还没有绑定支付方式，是否绑定支付方式体验无感通行？", text(bind.getWindow().getDecorView(), R.id.tv_message));
        bind.findViewById(R.id.tv_positve).performClick();
        assertEquals(ModeofPaymentActivity.class.getName(), started());
    }

    @Test
    public void loggedOutEntriesAskForLoginButHelpAndStationsOpen() {
        MainActivity main = main();
        RecyclerView list = list(main);
        AppHost.idleUntil("header", () -> list.getChildCount() > 0);
        AppHost.idle(300);
        started();
        View header = list.getChildAt(0);
        assertEquals("请添加车辆", text(header, R.id.tv_account_home));
        for (int id : new int[]{R.id.root, R.id.rl_bind_card, R.id.ll_account, R.id.ll_use_appointment,
                R.id.ll_invoice_manage, R.id.ll_recommend_coupon, R.id.llEpidemic, R.id.llAdvice}) {
            header.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("请先登录账号", text(dialog.getWindow().getDecorView(), R.id.tv_message));
            dialog.findViewById(R.id.tv_cance).performClick();
            assertNull(started());
        }
        header.findViewById(R.id.ll_use_help).performClick();
        assertEquals(InstructionActivity.class.getName(), started());
        header.findViewById(R.id.ll_tracking_number).performClick();
        assertEquals(StationActivity.class.getName(), started());
        main.findViewById(R.id.image_message).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positve).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(main.isFinishing());
    }
}
