/*
 * Adds a car from the appointment car list's add button by typing the plate on the on-screen plate
 * keyboard and picking a colour. The screen shows a hint for the plate that depends on whether the
 * plate is new, already added by the user, verified by another owner or pending review. Each test
 * seeds CarApi state through CarFlows, opens the add screen, waits for the hint, then submits and
 * checks the toast and the stored car rows.
 */
package com.welranex.financepay.car;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.AddHighSpeedCarActivity;
import com.welranex.financepay.activity.AppointmentHighSpeedCarActivity;
import com.welranex.financepay.activity.ForecastsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.CarApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.car.CarFlows.text;
import static com.welranex.financepay.car.CarFlows.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: add a car by plate and colour with the plate keyboard (from the appointment car list's add button). */
@RunWith(RobolectricTestRunner.class)
public class AddCarTest {
    /**
     * This hint is shown when the plate is neither added, verified nor pending.
     */
    private static final String DEFAULT_HINT = "暂时仅支持七座以下小客车申请，其它车型暂不支持";

    /**
     * The list's controller is kept so the first test can pause and resume it after adding a car.
     */
    private ActivityController<AppointmentHighSpeedCarActivity> carList;

    private AddHighSpeedCarActivity openAdd() {
        carList = CarFlows.open(AppointmentHighSpeedCarActivity.class);
        carList.get().findViewById(R.id.butn_binders).performClick();
        return AppHost.follow(AddHighSpeedCarActivity.class);
    }

    /** Taps the plate field, presses these keys of the plate keyboard, then closes it. */
    private static void keys(AddHighSpeedCarActivity add, String... keys) {
        add.findViewById(R.id.et_highspeedcar).performClick();
        // The most recent popup window is taken to be the plate keyboard that the field click
        // opened.
        PopupWindow keyboard = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(keyboard.isShowing());
        for (String key : keys) {
            CarFlows.tap(keyboard.getContentView(), key);
        }
        // The "完成" key closes the keyboard, which the next assertion requires.
        CarFlows.tap(keyboard.getContentView(), "完成");
        assertFalse(keyboard.isShowing());
    }

    private static void typePlate(AddHighSpeedCarActivity add, String plate) {
        // split("") yields one key per character, so "吉A12345" gives seven keys: 吉, A, 1, 2, 3, 4,
        // 5.
        keys(add, plate.split(""));
    }

    private static void hintIs(AddHighSpeedCarActivity add, String hint) {
        // The hint changes after the plate and colour are checked, so it is polled.
        AppHost.idleUntil(hint, () -> hint.equals(text(add, R.id.text_tishimessage)));
    }

    @Test
    public void addByPlateAndColour() {
        Store.User user = CarFlows.login("13800000011");
        AddHighSpeedCarActivity add = openAdd();
        typePlate(add, "吉A12345");
        assertEquals("吉A12345", text(add, R.id.et_highspeedcar));
        add.findViewById(R.id.ll_highspeedcarcolor2).performClick();
        assertTrue(((android.widget.CheckBox) add.findViewById(R.id.tv_highspeedcarcolor2)).isChecked());
        // After 500 ms a new plate still shows the default hint, and the block for another owner's
        // code stays hidden.
        AppHost.idle(500);
        assertEquals(DEFAULT_HINT, text(add, R.id.text_tishimessage));
        assertEquals(View.GONE, add.findViewById(R.id.rl_yibinder).getVisibility());

        add.findViewById(R.id.butn_addhighspeedcar).performClick();
        waitToast("添加成功");
        assertTrue(add.isFinishing());
        CarApi.Car car = CarApi.cars(user.uCode).get(0);
        // The trailing "/" means the new car's bind state prints as an empty string.
        assertEquals("吉A12345/blue/", car.carNo + "/" + car.carPlateColor + "/" + CarApi.state().bindState(car));
        // Pausing and resuming reloads the list so the new car is in row 0 of list 1. Tapping it
        // opens the forecast screen with the plate and colour as extras.
        carList.pause().resume();
        CarFlows.tapRow(CarFlows.list(carList.get(), 1), 0);
        Intent forecast = AppHost.nextStarted();
        assertEquals(ForecastsActivity.class.getName(), forecast.getComponent().getClassName());
        assertEquals("吉A12345/blue", forecast.getStringExtra("CarNo") + "/" + forecast.getStringExtra("CarColor"));
    }

    @Test
    public void plateVerifiedByAnotherAsksForTheOwnersCode() {
        Store.User user = CarFlows.login("13800000012");
        Store.User owner = CarFlows.other("13800000013");
        // Another user has verified this plate, so adding it needs an SMS code sent to that
        // owner's phone.
        CarFlows.verified(owner, "吉A88888", "blue");
        AddHighSpeedCarActivity add = openAdd();
        typePlate(add, "吉A88888");
        add.findViewById(R.id.ll_highspeedcarcolor2).performClick();
        hintIs(add, "该车牌已被认证，验证码将发送至被绑定手机号");
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_yibinder).getVisibility());

        add.findViewById(R.id.butn_addhighspeedcar).performClick();
        // Submitting without a code is refused before any code is sent.
        waitToast("请输入验证码");
        add.findViewById(R.id.btn_highspeed_code).performClick();
        waitToast("验证码发送成功");
        CarFlows.type(add, R.id.edit_highspeed_code, CarFlows.wrong(owner));
        add.findViewById(R.id.butn_addhighspeedcar).performClick();
        waitToast("验证码错误");
        CarFlows.type(add, R.id.edit_highspeed_code, AppHost.sms(owner.mobile));
        add.findViewById(R.id.butn_addhighspeedcar).performClick();
        waitToast("添加成功");
        CarApi.Car car = CarApi.cars(user.uCode).get(0);
        // The stored row keeps the verified owner's code as userCode, not the user who added it.
        assertEquals("5", CarApi.row(car).get("bindState").getAsString());
        assertEquals(owner.uCode, CarApi.row(car).get("userCode").getAsString());
    }

    @Test
    public void hintFollowsThePlateAndBadPlatesAreRefused() {
        Store.User user = CarFlows.login("13800000014");
        CarFlows.verified(user, "吉A11111", "yellow");
        // Another user's eight-character plate is pending. It is used below to get the
        // pending-review hint and refusal.
        CarApi.state().newBinding(CarFlows.other("13800000015").uCode, "吉A222222", "green");
        AddHighSpeedCarActivity add = openAdd();
        typePlate(add, "吉A11111");
        add.findViewById(R.id.ll_highspeedcarcolor1).performClick();
        hintIs(add, "您已经添加当前车辆，请勿重复添加");

        // One more key makes "吉A111112", eight characters with colour 1 still picked, and
        // submitting it gives the length toast.
        keys(add, "2");
        add.findViewById(R.id.butn_addhighspeedcar).performClick();
        waitToast("请填写正确长度的车牌");

        // Eight deletes remove the eight characters typed so far, leaving the field empty.
        keys(add, "删除", "删除", "删除", "删除", "删除", "删除", "删除", "删除");
        assertEquals("", text(add, R.id.et_highspeedcar));
        typePlate(add, "吉A222222");
        add.findViewById(R.id.ll_highspeedcarcolor3).performClick();
        hintIs(add, "该车辆正在审核中，请稍后再试");
        add.findViewById(R.id.butn_addhighspeedcar).performClick();
        waitToast("该车辆正在审核中，请稍后再试");
        // Neither refused plate adds a row, so only the car verified at the start is left.
        assertEquals(1, CarApi.cars(user.uCode).size());
    }
}
