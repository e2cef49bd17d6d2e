/*
 * Walks the fee forecast screen end to end. The entry and exit pickers are opened from the
 * forecast, filled in their own activities through Ui.pick, and read back from the forecast's
 * labels; then the fee button is pressed. The first test reaches the forecast from Home with a
 * logged-in user's car in use, and shows that a cross-river trip needs a car type and a passage
 * before any fee appears. The second opens the forecast directly and checks the same-station
 * refusal and a fee with no passage. Each test starts positioned at 长春站, which decides the
 * stations the exit picker offers.
 */
package com.welranex.financepay.station;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.CarTypeActivity;
import com.welranex.financepay.activity.EndSiteActivity;
import com.welranex.financepay.activity.ForecastsActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.PasswayActivity;
import com.welranex.financepay.activity.StartSiteActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.CoreApi;
import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;

/** Home's appointment path > fee forecast: entry, exit, car type, river passage, the fee. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class ForecastTest {

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
        Ui.at(43.9066, 125.3245);
    }

    private static void entry(ForecastsActivity forecast, String filter, String name) {
        forecast.findViewById(R.id.rl_startsite).performClick();
        Ui.pick(forecast, StartSiteActivity.class, site -> {
            RecyclerView list = site.findViewById(R.id.rv_contacts1);
            // The list fills asynchronously, so the filter is typed only once rows exist.
            AppHost.idleUntil("entry stations", () -> list.getAdapter().getItemCount() > 0);
            ((EditText) site.findViewById(R.id.filter_edit)).setText(filter);
            // The row is found by its displayed name after filtering. The filter can be pinyin
            // (jilin) or characters (吉林).
            Ui.tapRow(list, Ui.rows(list, R.id.tv_name1).indexOf(name), R.id.listviewitem1);
        });
        assertEquals(name, Ui.text(forecast, R.id.tv_show_enterStationName));
    }

    /** Picks the exit among the open stations of the located city; returns those offered. */
    private static List<String> exit(ForecastsActivity forecast, String name) {
        forecast.findViewById(R.id.rl_endsite).performClick();
        // A one-element array, because the lambda cannot assign a local variable; it carries the
        // offered names out of the picker.
        final List<String>[] offered = new List[1];
        Ui.pick(forecast, EndSiteActivity.class, site -> {
            RecyclerView list = site.findViewById(R.id.rv_contacts_out);
            AppHost.idleUntil("exit stations", () -> list.getAdapter().getItemCount() > 0);
            offered[0] = Ui.rows(list, R.id.tv_name1);
            Ui.tapRow(list, offered[0].indexOf(name), R.id.listviewitem1);
        });
        assertEquals(name, Ui.text(forecast, R.id.tv_show_endStationName));
        return offered[0];
    }

    private static void pickFromList(ForecastsActivity forecast, int rowId, Class<? extends android.app.Activity> type, int position) {
        forecast.findViewById(rowId).performClick();
        Ui.pick(forecast, type, picker -> {
            // The car type and river passage pickers share the list_cartype id, so one helper
            // serves both; position 0 takes the first choice.
            ListView list = picker.findViewById(R.id.list_cartype);
            AppHost.idleUntil("choices", () -> list.getAdapter().getCount() > 0);
            Ui.tapItem(list, position);
        });
    }

    private static void calculate(ForecastsActivity forecast) {
        forecast.findViewById(R.id.butn_calcmoney).performClick();
    }

    @Test
    public void homesAppointmentForecastsTheFeeOfATripAcrossTheRiver() {
        Store.User user = Backend.state().addUser("13900000061", "secret1");
        user.defaultPayType = "ALIPAYDK";
        Backend.state().area(CoreApi.CarsInUse.class, CoreApi.CarsInUse::new).use(user.uCode, "吉A12345", "blue", "1");
        AppHost.login("13900000061", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All three must hold before tapping: the appointment entry exists, and the balance and
        // user-info requests have stored their preferences.
        AppHost.idleUntil("Home with a pay method", () -> main.findViewById(R.id.ll_use_appointment) != null
                && "-1".equals(PreferencesUtils.getInstance(main).get("balance"))
                && "1".equals(PreferencesUtils.getInstance(main).get("isUserInfo")));
        main.findViewById(R.id.ll_use_appointment).performClick();
        ForecastsActivity forecast = AppHost.follow(ForecastsActivity.class);
        // The plate comes from the car put in use above.
        assertEquals("吉A12345", Ui.text(forecast, R.id.tv_show_carNum));

        entry(forecast, "jilin", "吉林南");
        // With the position at 长春站, exactly these five exits are offered, in this order.
        assertEquals(Arrays.asList("长春西", "长春南", "长春东", "公主岭", "九台"), exit(forecast, "长春东"));
        AppHost.idleUntil("river passage offered", () -> forecast.findViewById(R.id.ll_passway).getVisibility() == View.VISIBLE);

        // Car type is checked before the river passage, so each press shows the toast of the first
        // missing choice.
        calculate(forecast);
        Ui.toast("请选择车型");
        pickFromList(forecast, R.id.rl_cartype, CarTypeActivity.class, 0);
        calculate(forecast);
        Ui.toast("请选择过江通道");
        pickFromList(forecast, R.id.rl_passageway, PasswayActivity.class, 0);
        assertEquals("吉林松花江大桥", Ui.text(forecast, R.id.tv_show_passway));
        calculate(forecast);
        // With both choices made, the trip from 吉林南 to 长春东 across the river costs 70元.
        AppHost.idleUntil("the fee", () -> "70元".equals(Ui.text(forecast, R.id.tv_show_payment1)));
    }

    @Test
    public void aTripOnOneBankHasNoPassageAndTheSameStationTwiceIsRefused() {
        // Main is set up first and not used again; the forecast is then built directly, with the
        // plate given as the CarNo extra.
        Robolectric.buildActivity(MainActivity.class).setup();
        ForecastsActivity forecast = Robolectric.buildActivity(ForecastsActivity.class,
                new Intent(AppHost.app(), ForecastsActivity.class).putExtra("CarNo", "吉A12345")).setup().get();
        entry(forecast, "changchun", "长春东");
        exit(forecast, "长春东");
        pickFromList(forecast, R.id.rl_cartype, CarTypeActivity.class, 0);
        calculate(forecast);
        // Equal entry and exit are refused even with a car type chosen.
        Ui.toast("入口站与出口站相同");

        // Only the entry changes; the exit 长春东 and the car type chosen earlier stay.
        entry(forecast, "吉林", "吉林西");
        // Half a second of clock lets any passage lookup finish, so GONE is the settled state and
        // not an earlier one.
        AppHost.idle(500);
        assertEquals(View.GONE, forecast.findViewById(R.id.ll_passway).getVisibility());
        calculate(forecast);
        // 吉林西 to 长春东 needs no passage and costs 50元.
        AppHost.idleUntil("the fee", () -> "50元".equals(Ui.text(forecast, R.id.tv_show_payment1)));
    }
}
