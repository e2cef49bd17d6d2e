/*
 * Drives the second-bridge monthly ticket flow end to end against the fake backend. A verified car
 * is shown or picked on the bridge screen, and a card number must pass the eligibility check. A
 * month count is then chosen from a twelve-cell grid, and the pay screen hands the order to
 * Alipay. setUp logs in one user whose uCode keys all seeded backend state, and verifiedCar
 * creates the approved car that the recharge flows need. chooseThreeMonths is the shared middle
 * step and expects a bridge screen that already shows a car.
 */
package com.cynofen;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.HighSpeedCarActivity;
import com.welranex.financepay.activity.NewBinderActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import backend.CarApi;
import backend.CityApi;
import backend.MessageApi;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second-bridge monthly ticket: car, card, eligibility, months, payment, result. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyTicketTest {
    private static final String MOBILE = "13800000011";
    private static final String CARD = "88001001";

    @Before
    public void setUp() {
        // The fake backend is set up before the login, since login and Screens.uCode both look the
        // user up in its state.
        AppHost.backend();
        AppHost.grantAll();
        AppHost.login(MOBILE, "secret1");
        // Seeds the user's common cities with one entry, keyed by uCode, before any screen is
        // opened.
        CityApi.tickets().commonCities.put(uCode(), new ArrayList<>(Arrays.asList("南京")));
    }

    private static String uCode() {
        return Screens.uCode(MOBILE);
    }

    /** A car of the user's list that the back office has verified. */
    static CarApi.Car verifiedCar(String uCode, String carNo) {
        // The car is added to the user's list first so its id can form the binding code, e.g. a
        // car with id 7 gets bind code "T7".
        CarApi.Car car = CarApi.state().add(uCode, carNo, "blue");
        CarApi.Binding binding = new CarApi.Binding();
        binding.bindCode = "T" + car.id;
        binding.uCode = uCode;
        binding.carNo = carNo;
        binding.carPlateColor = "blue";
        // The binding is stored under its code before approve is called with that same code.
        CarApi.state().bindings.put(binding.bindCode, binding);
        CarApi.state().approve(binding.bindCode, "1");
        return car;
    }

    static String month(int fromNow) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over the year, so adding 2 in month 11 gives month 1 of the next
        // year; Locale.ROOT keeps the yyyy-MM digits in the form lastMonths is compared in.
        calendar.add(Calendar.MONTH, fromNow);
        return new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(calendar.getTime());
    }

    /**
     * Types the card number and taps next, which runs the eligibility check; callers then wait for
     * a toast or for the months screen to start.
     */
    private static void next(SecondBridgeActivity bridge, String card) {
        ((EditText) bridge.findViewById(R.id.text_cardNum)).setText(card);
        bridge.findViewById(R.id.button_next).performClick();
    }

    /** The months screen for the card, three months chosen, then the pay screen. */
    private ActivityController<MonthlyTicketRechargeActivity> chooseThreeMonths(SecondBridgeActivity bridge) {
        // The card must belong to the car the bridge screen already shows, otherwise the check
        // refuses it.
        next(bridge, CARD);
        ActivityController<SecondBridgeRechargeActivity> screen = Screens.open(SecondBridgeRechargeActivity.class);
        screen.pause().resume();   // back on the months screen, the eligibility is checked again
        SecondBridgeRechargeActivity months = screen.get();
        assertEquals("八卦洲月票", Screens.text(months, R.id.text_type));
        assertEquals("100元/月", Screens.text(months, R.id.text_money));
        GridView grid = months.findViewById(R.id.sg);
        // One cell per month count: cell i stands for i+1 months.
        assertEquals(12, grid.getAdapter().getCount());
        // Clicking cell 2 chooses three months, which the pay screen prices at 3 × 100 = 300元.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        months.findViewById(R.id.button_next).performClick();
        ActivityController<MonthlyTicketRechargeActivity> pay = Screens.open(MonthlyTicketRechargeActivity.class);
        assertEquals("3个月", Screens.text(pay.get(), R.id.text_month));
        assertEquals("300元", Screens.text(pay.get(), R.id.text_price));
        return pay;
    }

    @Test
    @Config(shadows = AlipayApp.class, instrumentedPackages = "com.alipay.sdk.pay")
    public void theTicketIsPaidForTheDefaultCarAndItsResultSetsTheCarInUse() {
        CarApi.Car car = verifiedCar(uCode(), "苏A12345");
        SecondBridgeActivity bridge = Screens.secondBridge();
        Screens.shows(bridge, R.id.text_car, "苏A12345");
        ActivityController<MonthlyTicketRechargeActivity> pay = chooseThreeMonths(bridge);
        // With AlipayApp shadowing the Alipay classes, paying records an order in
        // AlipayApp.lastOrder; the second test, without it, gets the missing-client toast instead.
        pay.get().findViewById(R.id.button_pay).performClick();
        AppHost.idleUntil("Alipay", () -> AlipayApp.lastOrder != null);
        pay.pause().resume();   // back from the Alipay app

        SecondBridgeRechargeResultActivity result = Screens.open(SecondBridgeRechargeResultActivity.class).get();
        assertEquals("支付成功", Screens.text(result, R.id.text_result));
        // After three paid months the card's last month must be month(2), two months ahead of the
        // current one.
        assertEquals(month(2), CityApi.tickets().lastMonths.get(CARD));
        assertEquals("1", MessageApi.messages(uCode()).get(0).busiCode);   // the bill, in the message centre
        // Confirming the offer to make the ticket car the current car triggers the UseCar request
        // checked below.
        Screens.tap(Screens.dialog("建议将该月票车辆,设为\"当前车辆\",通过二桥体验无感通行,确认一键设置吗？"), "确定");
        Screens.toast("设置成功");
        assertEquals(car.id, CarApi.carInUse(uCode()).id);
        assertEquals("Y", PreferencesUtils.getInstance(result).get("isExistUseCar"));
        // Each request must have been sent: the car's eligibility query on both hosts, then
        // setting the car in use.
        AppHost.requested("POST https://pay.example/svm/tp/free/queryQuaByCar.htm");
        AppHost.requested("POST https://pay.service.example/svm/tp/free/queryQuaByCar.htm");
        AppHost.requested("POST https://m.service.example/zpay/tempCar/free/UseCar.htm");

        // The second button opens the bill, which must match the paid order: amount, payment type,
        // car and the trade number of the backend's first order.
        result.findViewById(R.id.button_next_).performClick();
        BillingRecordActivity bill = Screens.open(BillingRecordActivity.class).get();
        Screens.shows(bill, R.id.text_account, "300");
        assertEquals("支付宝", Screens.text(bill, R.id.text_account_type));
        assertEquals("苏A12345", Screens.text(bill, R.id.text_carnum));
        assertEquals(CityApi.tickets().orders.get(0).tradeNo, Screens.text(bill, R.id.text_create_num));
    }

    @Test
    public void aCarIsPickedFromMyCarsAndAnUnpaidTicketEndsAsAFailedPayment() {
        verifiedCar(uCode(), "苏A12345");
        // A second verified car is made the one in use, so the bridge screen starts on it and the
        // pick below has to change it.
        CarApi.state().use(verifiedCar(uCode(), "苏A67890"));
        SecondBridgeActivity bridge = Screens.secondBridge();
        Screens.shows(bridge, R.id.text_car, "苏A67890");
        bridge.findViewById(R.id.rl_connection).performClick();
        Intent pick = Screens.started(HighSpeedCarActivity.class);
        assertEquals("secondbridge", pick.getStringExtra("type"));
        HighSpeedCarActivity cars = Robolectric.buildActivity(HighSpeedCarActivity.class, pick).setup().get();
        ListView list = cars.findViewById(R.id.swipe_target);
        AppHost.idleUntil("my cars", () -> list.getAdapter().getCount() == 2);
        // Row 0 is 苏A12345; choosing it finishes the pick screen, and its result is handed to the
        // bridge by hand through receiveResult.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(cars.isFinishing());
        shadowOf(bridge).receiveResult(pick, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
        assertEquals("苏A12345", Screens.text(bridge, R.id.text_car));

        // No Alipay shadow here, so paying shows the missing-client toast and the result screen
        // reports a failed payment.
        MonthlyTicketRechargeActivity pay = chooseThreeMonths(bridge).get();
        pay.findViewById(R.id.button_pay).performClick();
        Screens.toast("暂无支付宝客户端");
        SecondBridgeRechargeResultActivity result = Screens.open(SecondBridgeRechargeResultActivity.class).get();
        assertEquals("支付失败", Screens.text(result, R.id.text_result));
        // Confirming the failure closes the backend order; alipayPaid then refuses it, and the
        // card's last month must still be "2019-06".
        Screens.tap(result.findViewById(R.id.button_next), "确定");
        AppHost.idleUntil("result confirmed", result::isFinishing);
        CityApi.Order order = CityApi.tickets().orders.get(0);
        assertTrue(order.confirmed && order.closed && !order.paid);
        assertFalse("a closed order cannot be paid any more", CityApi.tickets().alipayPaid(order.tradeNo));
        assertEquals("2019-06", CityApi.tickets().lastMonths.get(CARD));
    }

    @Test
    public void theEligibilityCheckRefusesWhatCannotBeRecharged() {
        SecondBridgeActivity bridge = Screens.secondBridge();
        // With no verified car, next is refused and the car row offers verification instead of a
        // pick list.
        bridge.findViewById(R.id.button_next).performClick();
        Screens.toast("请选择车牌");
        bridge.findViewById(R.id.rl_connection).performClick();
        Screens.tap(Screens.dialog("您还没有认证过的车辆，现在就去认证吗？"), "立即认证");
        Screens.started(NewBinderActivity.class);

        verifiedCar(uCode(), "苏A12345");
        // A new bridge screen is opened so it loads the car verified just above.
        bridge = Screens.secondBridge();
        Screens.shows(bridge, R.id.text_car, "苏A12345");
        next(bridge, "");
        Screens.toast("请输入月票卡号");
        next(bridge, "88009999");
        Screens.toast("月票卡号不存在");
        next(bridge, "88001002");
        Screens.toast("该月票卡不属于此车辆");
        // A last month of month(11) means twelve months are already covered, counting the current
        // one, which the check refuses.
        CityApi.tickets().lastMonths.put(CARD, month(11));
        next(bridge, CARD);
        Screens.toast("该月票卡已预充12个月，暂不能充值");
        // Drains every start recorded so far; none may be a recharge screen, so no refused check
        // opened the months screen.
        for (Intent i; (i = AppHost.nextStarted()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains("SecondBridgeRecharge"));
        }

        CityApi.tickets().lastMonths.put(CARD, month(9));
        // With month(9) the check passes; a unit price of 12.5 checks the per-cell price, e.g.
        // cell 1 is 2 × 12.5 = 25元.
        CityApi.tickets().data.first("ticketTypes", "typeId", "1").addProperty("unitPrice", "12.5");
        next(bridge, CARD);
        SecondBridgeRechargeActivity months = Screens.open(SecondBridgeRechargeActivity.class).get();
        GridView grid = months.findViewById(R.id.sg);
        assertEquals("25元", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.text_money)).getText().toString());
        // Clicking cell 3 then cell 1 leaves two months chosen, since the later click replaces the
        // earlier one.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        months.findViewById(R.id.button_next).performClick();
        MonthlyTicketRechargeActivity pay = Screens.open(MonthlyTicketRechargeActivity.class).get();
        assertEquals("2个月", Screens.text(pay, R.id.text_month));
        assertEquals("25元", Screens.text(pay, R.id.text_price));
    }
}
