package com.welranex.financepay.car;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.BinderItemActivity;
import com.welranex.financepay.activity.HighSpeedCarActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.NewBinderActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.CarApi;
import backend.CoreApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.car.CarFlows.dialogWith;
import static com.welranex.financepay.car.CarFlows.list;
import static com.welranex.financepay.car.CarFlows.row;
import static com.welranex.financepay.car.CarFlows.tap;
import static com.welranex.financepay.car.CarFlows.tapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: My cars (Mine > cars): the list, pull to refresh, swipe to delete, the status cell. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsTest {

    private static HighSpeedCarActivity myCars() {
        return Robolectric.buildActivity(HighSpeedCarActivity.class,
                new Intent(AppHost.app(), HighSpeedCarActivity.class)).setup().get();
    }

    private static int statusIcon(ListView list, int position) {
        return shadowOf(row(list, position).findViewById(R.id.tv_highspeed_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listFromMinePullToRefreshAndSwipeToDelete() {
        Store.User user = CarFlows.login("13800000001");
        CarFlows.verified(user, "吉A12345", "blue");
        MainActivity main = CarFlows.main();
        main.findViewById(R.id.radio_button1).performClick();
        main.findViewById(R.id.rl_carBinder).performClick();
        HighSpeedCarActivity cars = AppHost.follow(HighSpeedCarActivity.class);
        ListView list = list(cars, 1);
        assertEquals("吉A  12345", ((TextView) row(list, 0).findViewById(R.id.tv_carNo)).getText().toString());
        assertEquals(R.mipmap.approved, statusIcon(list, 0));

        // the same account adds a car elsewhere; a pull brings it in
        CarApi.state().add(user.uCode, "吉B54321", "yellow");
        CarFlows.pull(cars.findViewById(R.id.swipeToLoadLayout));
        list = list(cars, 2);
        assertEquals(R.mipmap.rev, statusIcon(list, 1));

        tap(row(list, 0), "删除");
        tap(dialogWith("确定删除"), "确定");
        CarFlows.waitToast("删除成功");
        list = list(cars, 1);
        assertEquals("吉B  54321", ((TextView) row(list, 0).findViewById(R.id.tv_carNo)).getText().toString());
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
        state.newBinding(user.uCode, "吉A22222", "yellow");
        CarFlows.verified(owner, "吉A33333", "blue");
        state.add(user.uCode, "吉A33333", "blue").sharedFrom = owner.uCode;

        // first visit: the guide overlay, once
        HighSpeedCarActivity cars = myCars();
        assertEquals(View.VISIBLE, cars.findViewById(R.id.r_fugai).getVisibility());
        ListView list = list(cars, 3);
        assertEquals(R.mipmap.review, statusIcon(list, 1));
        assertEquals(R.mipmap.rove, statusIcon(list, 2));
        tapIn(list, 0, R.id.rl_verfy);
        NewBinderActivity verify = AppHost.follow(NewBinderActivity.class);
        assertEquals("吉A11111", CarFlows.text(verify, R.id.edit_carNo));
        assertEquals(false, verify.findViewById(R.id.edit_carNo).isEnabled());

        cars = myCars();
        assertEquals(View.GONE, cars.findViewById(R.id.r_fugai).getVisibility());
        tapIn(list(cars, 3), 1, R.id.rl_verfy);
        BinderItemActivity detail = AppHost.follow(BinderItemActivity.class);
        assertEquals(state.binding(user.uCode, "吉A22222", "yellow").bindCode, detail.getIntent().getStringExtra("highSpeedCode"));

        cars = myCars();
        tapIn(list(cars, 3), 2, R.id.rl_verfy);
        tap(dialogWith("当前车辆已经被他人申请认证,如有疑问请联系客服"), "拨打");
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-55501234", call.getDataString());
    }

    @Test
    public void carHeldByAnOpenTripIsNotDeleted() {
        Store.User user = CarFlows.login("13800000004");
        CarFlows.verified(user, "吉A12345", "blue");
        CoreApi.Trip trip = new CoreApi.Trip();
        trip.uCode = user.uCode;
        trip.carNo = "吉A12345";
        trip.carColor = "blue";
        trip.infoType = "appointment";
        trip.state = "open";
        Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).add(trip);

        HighSpeedCarActivity cars = myCars();
        tap(row(list(cars, 1), 0), "删除");
        tap(dialogWith("确定删除"), "确定");
        assertNotNull(dialogWith("您有一条虚拟卡通行的预约未完成，完成该次行程后才能删除本车相关信息"));
        assertEquals(1, CarApi.cars(user.uCode).size());
    }
}
