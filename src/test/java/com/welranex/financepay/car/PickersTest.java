package com.welranex.financepay.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.CarTypeActivity;
import com.welranex.financepay.activity.QueryInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.CoreApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.car.CarFlows.dialogWith;
import static com.welranex.financepay.car.CarFlows.list;
import static com.welranex.financepay.car.CarFlows.row;
import static com.welranex.financepay.car.CarFlows.tap;
import static com.welranex.financepay.car.CarFlows.tapRow;
import static com.welranex.financepay.car.CarFlows.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: pick a car from the reservation records (QueryInfoActivity); the car-type picker (CarTypeActivity). */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private static void booked(Store.User user, String carNo, String enter, String out) {
        CoreApi.Trip trip = new CoreApi.Trip();
        trip.uCode = user.uCode;
        trip.carNo = carNo;
        trip.carColor = "blue";
        trip.infoType = "appointment";
        trip.state = "close";
        trip.detail = new JsonObject();
        trip.detail.addProperty("carNo", carNo);
        trip.detail.addProperty("enterStationName", enter);
        trip.detail.addProperty("outStationName", out);
        Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).add(trip);
    }

    private static QueryInfoActivity records() {
        return Robolectric.buildActivity(QueryInfoActivity.class,
                new Intent(AppHost.app(), QueryInfoActivity.class)).setup().get();
    }

    @Test
    public void reservationRecordsGiveBackACarTheUserMayUse() {
        Store.User user = CarFlows.login("13800000051");
        Store.User owner = CarFlows.other("13800000052");
        CarFlows.verified(user, "吉A12345", "blue");
        CarFlows.verified(owner, "吉A67890", "blue");
        booked(user, "吉A12345", "长春西", "长春南");
        booked(user, "吉A67890", "长春南", "长春东");
        booked(user, "吉A00000", "长春东", "长春西");

        QueryInfoActivity records = records();
        ListView list = list(records, 3);
        assertEquals("长春东", ((TextView) row(list, 0).findViewById(R.id.tv_enterStation)).getText().toString());
        tapRow(list, 0);
        tap(dialogWith("该车辆不存在"), "确定");
        tapRow(list, 1);
        Dialog code = dialogWith("请输入车主手机收到的验证码");
        tap(code, "发送");
        waitToast("验证码发送成功");
        ((EditText) code.findViewById(R.id.edit_highspeed_code)).setText(AppHost.sms(owner.mobile));
        tap(code, "确定");
        AppHost.idleUntil("owner's code checked", records::isFinishing);
        Intent picked = shadowOf(records).getResultIntent();
        assertEquals("吉A67890", picked.getStringExtra("CarNo"));
        assertTrue(picked.getStringExtra("detail").contains("长春东"));

        records = records();
        tapRow(list(records, 3), 2);
        assertEquals(Activity.RESULT_OK, shadowOf(records).getResultCode());
        assertEquals("吉A12345", shadowOf(records).getResultIntent().getStringExtra("CarNo"));
    }

    @Test
    public void carTypesInTheirOrderAndTheChosenOneReturns() {
        CarFlows.login("13800000053");
        CarTypeActivity types = Robolectric.buildActivity(CarTypeActivity.class,
                new Intent(AppHost.app(), CarTypeActivity.class)).setup().get();
        ListView list = types.findViewById(R.id.list_cartype);
        AppHost.idleUntil("car types", () -> list.getAdapter().getCount() == 7 && list.getChildCount() > 2);
        assertEquals("一类客车", ((TextView) row(list, 0).findViewById(R.id.tv_cartype)).getText().toString());
        tapRow(list, 2);
        assertTrue(types.isFinishing());
        assertEquals("3", shadowOf(types).getResultIntent().getStringExtra("DicValueId"));
        assertEquals("三类客车", shadowOf(types).getResultIntent().getStringExtra("DicValueLabel"));
    }
}
