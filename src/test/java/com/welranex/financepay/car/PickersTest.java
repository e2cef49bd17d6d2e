/*
 * Covers two list pickers that return their choice through the activity result. The
 * reservation-record test seeds three closed trips: one on the user's verified car, one on another
 * owner's verified car and one on a plate no account holds. It then checks how each of these rows
 * is handled. The car-type test waits for the type list to load, then checks the first label and
 * the id and label returned for the third row.
 */
package com.welranex.financepay.car;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.CarTypeActivity;
import com.welranex.financepay.activity.QueryInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.car.CarFlows.dialogWith;
import static com.welranex.financepay.car.CarFlows.list;
import static com.welranex.financepay.car.CarFlows.open;
import static com.welranex.financepay.car.CarFlows.row;
import static com.welranex.financepay.car.CarFlows.tap;
import static com.welranex.financepay.car.CarFlows.tapRow;
import static com.welranex.financepay.car.CarFlows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: pick a car from the reservation records (QueryInfoActivity); the car-type picker (CarTypeActivity). */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Test
    public void reservationRecordsGiveBackACarTheUserMayUse() {
        Store.User user = CarFlows.login("13800000051");
        Store.User owner = CarFlows.other("13800000052");
        CarFlows.verified(user, "吉A12345", "blue");
        CarFlows.verified(owner, "吉A67890", "blue");
        CarFlows.trip(user, "吉A12345", false, "长春西", "长春南");
        CarFlows.trip(user, "吉A67890", false, "长春南", "长春东");
        CarFlows.trip(user, "吉A00000", false, "长春东", "长春西");

        QueryInfoActivity records = open(QueryInfoActivity.class).get();
        // Rows come in reverse order of seeding: row 0 is the plate no account holds, row 1 the
        // owner's car, row 2 the user's own.
        ListView list = list(records, 3);
        assertEquals("长春东", text(row(list, 0), R.id.tv_enterStation));
        tapRow(list, 0);
        // A plate with no car behind it is refused with a dialog.
        tap(dialogWith("该车辆不存在"), "确定");
        tapRow(list, 1);
        // Another owner's car needs that owner's SMS code before the record is returned with its
        // plate and its detail text.
        CarFlows.ownerCode(owner, true);
        AppHost.idleUntil("owner's code checked", records::isFinishing);
        Intent picked = shadowOf(records).getResultIntent();
        assertEquals("吉A67890", picked.getStringExtra("CarNo"));
        assertTrue(picked.getStringExtra("detail").contains("长春东"));

        records = open(QueryInfoActivity.class).get();
        // The user's own verified car comes back at once with RESULT_OK, with no code asked.
        tapRow(list(records, 3), 2);
        assertEquals(Activity.RESULT_OK, shadowOf(records).getResultCode());
        assertEquals("吉A12345", shadowOf(records).getResultIntent().getStringExtra("CarNo"));
    }

    @Test
    public void carTypesInTheirOrderAndTheChosenOneReturns() {
        CarFlows.login("13800000053");
        CarTypeActivity types = open(CarTypeActivity.class).get();
        ListView list = types.findViewById(R.id.list_cartype);
        // Seven types are expected once loaded; tapping the third row returns its id and label and
        // finishes the picker.
        AppHost.idleUntil("car types", () -> list.getAdapter().getCount() == 7);
        assertEquals("一类客车", text(row(list, 0), R.id.tv_cartype));
        tapRow(list, 2);
        assertTrue(types.isFinishing());
        Intent chosen = shadowOf(types).getResultIntent();
        assertEquals("3 三类客车", chosen.getStringExtra("DicValueId") + " " + chosen.getStringExtra("DicValueLabel"));
    }
}
