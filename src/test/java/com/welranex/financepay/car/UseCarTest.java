package com.welranex.financepay.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.UseCarActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.CarApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.car.CarFlows.dialogWith;
import static com.welranex.financepay.car.CarFlows.list;
import static com.welranex.financepay.car.CarFlows.tap;
import static com.welranex.financepay.car.CarFlows.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the car in use (the scan button without a car, or Home's use car), takeover, cancel use. */
@RunWith(RobolectricTestRunner.class)
public class UseCarTest {

    /** The screen as Home's "use car" opens it. */
    private static UseCarActivity fromHome(String carNo) {
        // The string extra carries the plate Home passes along.
        return Robolectric.buildActivity(UseCarActivity.class,
                new Intent(AppHost.app(), UseCarActivity.class).putExtra("string", carNo)).setup().get();
    }

    private static String pref(Activity activity, String key) {
        return PreferencesUtils.getInstance(activity).get(key);
    }

    @Test
    public void scanWithoutACarChoosesOneThenUseIsCancelled() {
        Store.User user = CarFlows.login("13800000031");
        CarFlows.verified(user, "吉A12345", "blue");
        MainActivity main = CarFlows.open(MainActivity.class).get();
        main.findViewById(R.id.image_scan).performClick();
        // With no car in use the scan button asks for one; confirming opens the picker for a
        // result.
        tap(dialogWith("请选择使用车辆"), "确定");
        UseCarActivity use = AppHost.follow(UseCarActivity.class);
        // Opened from the scan flow, the cancel panel is hidden.
        assertEquals(View.GONE, use.findViewById(R.id.ll_unuse).getVisibility());
        tapRow(list(use, 1), 0);
        AppHost.idleUntil("car chosen", use::isFinishing);
        Intent chosen = shadowOf(use).getResultIntent();
        assertEquals("吉A12345", chosen.getStringExtra("CARNO"));
        assertEquals("Y", pref(use, "isExistUseCar"));
        assertEquals("吉A12345", CarApi.carInUse(user.uCode).carNo);
        // Main takes the car: the scan button no longer asks for one
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Main's request code for the picker; the result is then delivered to Main by hand through
        // the shadow.
        assertEquals(8791, request.requestCode);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, chosen);
        // Keeps the latest dialog so the test can show that the next scan tap opens no new one.
        Dialog asked = CarFlows.dialog();
        main.findViewById(R.id.image_scan).performClick();
        AppHost.idle(200);
        // After a short idle the latest dialog is still the old one, so the scan tap asked for
        // nothing.
        assertEquals(asked, CarFlows.dialog());

        use = fromHome("吉A12345");
        assertEquals(View.VISIBLE, use.findViewById(R.id.ll_unuse).getVisibility());
        use.findViewById(R.id.use_cancel).performClick();
        AppHost.idleUntil("use cancelled", use::isFinishing);
        assertEquals("N", pref(use, "isExistUseCar"));
        assertNull(CarApi.carInUse(user.uCode));
        assertEquals(View.GONE, fromHome("").findViewById(R.id.ll_unuse).getVisibility());
    }

    @Test
    public void anotherOwnersCarIsTakenOverWithTheOwnersCode() {
        Store.User user = CarFlows.login("13800000032");
        Store.User owner = CarFlows.other("13800000033");
        // The owner's verified car is marked in use by the owner before the user's shared copy is
        // added.
        CarApi.state().use(CarFlows.verified(owner, "吉A66666", "yellow"));
        CarApi.state().add(user.uCode, "吉A66666", "yellow").sharedFrom = owner.uCode;

        UseCarActivity use = fromHome("");
        ListView list = list(use, 1);
        tapRow(list, 0);
        // A wrong code first: the error toast shows and the screen stays, so the same row can be
        // tapped again.
        CarFlows.ownerCode(owner, false);
        CarFlows.waitToast("验证码错误");
        tapRow(list, 0);
        CarFlows.ownerCode(owner, true);
        AppHost.idleUntil("taken over", use::isFinishing);
        assertEquals("吉A66666", shadowOf(use).getResultIntent().getStringExtra("CARNO"));
        assertEquals(user.uCode, CarApi.carInUse(user.uCode).uCode);
        assertNull(CarApi.carInUse(owner.uCode));
        assertEquals("N", owner.isExistUseCar);
    }

    @Test
    public void onlyAVerifiedCarNotHeldByATripIsUsed() {
        Store.User user = CarFlows.login("13800000034");
        Store.User other = CarFlows.other("13800000035");
        CarApi.state().add(user.uCode, "吉A11111", "blue");
        CarFlows.verified(user, "吉A22222", "blue");
        // Another account holds a shared copy of the user's verified car, and that account's open
        // trip holds the car.
        CarApi.state().add(other.uCode, "吉A22222", "blue").sharedFrom = user.uCode;
        CarFlows.trip(other, "吉A22222", true, "长春西", "长春南");

        UseCarActivity use = fromHome("");
        ListView list = list(use, 2);
        tapRow(list, 0);
        // Row 0 is unverified and is refused by dialog; row 1 is verified but held by the open
        // trip, so a toast refuses it and no car is in use.
        tap(dialogWith("只能选择已认证或被认证车辆"), "确定");
        tapRow(list, 1);
        CarFlows.waitToast("该车辆已被预约，暂时不能使用");
        assertNull(CarApi.carInUse(user.uCode));

        // the car of a booked trip is in use: no cancel offered
        PreferencesUtils.getInstance(use).put("isExistUseCar", "Y");
        PreferencesUtils.getInstance(use).put("carNo", "吉A22222");
        // Even with the preferences saying this plate is in use, opening with it keeps the cancel
        // panel hidden while a trip holds the car.
        assertEquals(View.GONE, fromHome("吉A22222").findViewById(R.id.ll_unuse).getVisibility());
    }
}
