package com.welranex.financepay.car;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.BinderItemActivity;
import com.welranex.financepay.activity.HighSpeedCarActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.NewBinderActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.CarApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.car.CarFlows.dialogWith;
import static com.welranex.financepay.car.CarFlows.list;
import static com.welranex.financepay.car.CarFlows.open;
import static com.welranex.financepay.car.CarFlows.row;
import static com.welranex.financepay.car.CarFlows.statusIcon;
import static com.welranex.financepay.car.CarFlows.tap;
import static com.welranex.financepay.car.CarFlows.tapIn;
import static com.welranex.financepay.car.CarFlows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 1: My cars (Mine > cars): the list, pull to refresh, swipe to delete, the status cell. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsTest {

    /**
     * The plate as the row shows it; the assertions show stored "吉A12345" appearing with two
     * spaces after the region prefix.
     */
    private static String plate(ListView list, int position) {
        return text(row(list, position), R.id.tv_carNo);
    }

    @Test
    public void listFromMinePullToRefreshAndSwipeToDelete() {
        Store.User user = CarFlows.login("13800000001");
        CarFlows.verified(user, "吉A12345", "blue");
        MainActivity main = open(MainActivity.class).get();
        // Switches Main to the tab that holds the cars entry before tapping it; follow then picks
        // up the activity that tap started.
        main.findViewById(R.id.radio_button1).performClick();
        main.findViewById(R.id.rl_carBinder).performClick();
        HighSpeedCarActivity cars = AppHost.follow(HighSpeedCarActivity.class);
        ListView list = list(cars, 1);
        assertEquals("吉A  12345", plate(list, 0));
        // A car the back office verified shows the approved icon.
        assertEquals(R.mipmap.approved, statusIcon(list, 0));

        // the same account adds a car elsewhere; a pull brings it in
        CarApi.state().add(user.uCode, "吉B54321", "yellow");
        CarFlows.pull(cars.findViewById(R.id.swipeToLoadLayout));
        list = list(cars, 2);
        assertEquals(R.mipmap.rev, statusIcon(list, 1));

        // Deletes the first car through its row button and the confirm dialog; with one car left
        // the stored isExistBindCar flag reads Y.
        tap(row(list, 0), "删除");
        tap(dialogWith("确定删除"), "确定");
        CarFlows.waitToast("删除成功");
        list = list(cars, 1);
        assertEquals("吉B  54321", plate(list, 0));
        assertEquals(1, CarApi.cars(user.uCode).size());
        assertEquals("Y", PreferencesUtils.getInstance(cars).get("isExistBindCar"));
    }

    @Test
    public void statusCellOpensVerificationOrTheCallDialog() {
        Store.User user = CarFlows.login("13800000002");
        Store.User owner = CarFlows.other("13800000003");
        CarApi.Cars state = CarApi.state();
        state.add(user.uCode, "吉A11111", "blue");
        state.add(user.uCode, "吉A22222", "yellow");
        // A pending binding for the second car; the status cell must pass its bind code on to
        // BinderItemActivity.
        String bindCode = state.newBinding(user.uCode, "吉A22222", "yellow").bindCode;
        CarFlows.verified(owner, "吉A33333", "blue");
        // A third entry for the owner's verified car, marked as shared from the owner; its cell
        // leads to the call dialog.
        state.add(user.uCode, "吉A33333", "blue").sharedFrom = owner.uCode;

        // first visit: the guide overlay, once
        HighSpeedCarActivity cars = open(HighSpeedCarActivity.class).get();
        // The guide overlay shows on the first visit; the second open checks that it is gone.
        assertEquals(View.VISIBLE, cars.findViewById(R.id.r_fugai).getVisibility());
        ListView list = list(cars, 3);
        // Row 1 has a binding under review and shows review; row 2, the car shared from its
        // verified owner, shows rove.
        assertEquals(R.mipmap.review, statusIcon(list, 1));
        assertEquals(R.mipmap.rove, statusIcon(list, 2));
        // Row 0 has no binding, so its cell opens verification with the plate filled in and the
        // field disabled.
        tapIn(list, 0, R.id.rl_verfy);
        NewBinderActivity verify = AppHost.follow(NewBinderActivity.class);
        assertEquals("吉A11111", text(verify, R.id.edit_carNo));
        assertFalse(verify.findViewById(R.id.edit_carNo).isEnabled());

        // a new screen each time: the cell ignores a second tap within two seconds
        cars = open(HighSpeedCarActivity.class).get();
        assertEquals(View.GONE, cars.findViewById(R.id.r_fugai).getVisibility());
        // The binding under review opens its detail screen, keyed by the bind code passed as
        // highSpeedCode.
        tapIn(list(cars, 3), 1, R.id.rl_verfy);
        assertEquals(bindCode, AppHost.follow(BinderItemActivity.class).getIntent().getStringExtra("highSpeedCode"));

        tapIn(list(open(HighSpeedCarActivity.class).get(), 3), 2, R.id.rl_verfy);
        tap(dialogWith("当前车辆已经被他人申请认证,如有疑问请联系客服"), "拨打");
        Intent call = AppHost.nextStarted();
        // The dialog's call button starts a phone-call intent; action and number are joined for
        // one assertion.
        assertEquals(Intent.ACTION_CALL + " tel:021-55501234", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void carHeldByAnOpenTripIsNotDeleted() {
        Store.User user = CarFlows.login("13800000004");
        CarFlows.verified(user, "吉A12345", "blue");
        CarFlows.trip(user, "吉A12345", true, "长春西", "长春南");
        tap(row(list(open(HighSpeedCarActivity.class).get(), 1), 0), "删除");
        tap(dialogWith("确定删除"), "确定");
        dialogWith("您有一条虚拟卡通行的预约未完成，完成该次行程后才能删除本车相关信息");
        assertEquals(1, CarApi.cars(user.uCode).size());
    }
}
