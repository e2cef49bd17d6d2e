/*
 * Exercises route planning in ToPathActivity. Start and end are picked in SuggestionActivity, and
 * the start button opens BNDemoGuideActivity, which sits in ToPathActivity.activityList while
 * alive and leaves it when destroyed. Two tests reach the route screen from Home, one through
 * settings and one through a booked trip's road-state row, and both expect the planned start to
 * carry the shadowed position. The other tests check the suggestion adapter's filter on its own,
 * and the toasts shown with no position, with no start or end, or with the same place at both
 * ends.
 */
package com.welranex.financepay.station;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BNDemoGuideActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.SuggestionActivity;
import com.welranex.financepay.activity.SystemActivity;
import com.welranex.financepay.activity.ToPathActivity;
import com.welranex.financepay.adapter.PoiAdapter;
import com.welranex.financepay.entity.PoiItem;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;
import backend.TripApi;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Route planning from settings or a Home trip: start and end through the place search, the navigator, the guide screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class RouteTest {

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
    }

    /** Picks a place in SuggestionActivity: the current position (keyword null) or a found one. */
    private static void place(ToPathActivity route, int rowId, String keyword, String expectedRow) {
        route.findViewById(rowId).performClick();
        Ui.pick(route, SuggestionActivity.class, search -> {
            ListView list = search.findViewById(R.id.listpoi);
            // Row 0 is the current position and a found place is row 1, so with a keyword at least
            // two rows are awaited.
            if (keyword != null) {
                ((EditText) search.findViewById(R.id.suggest_edit)).setText(keyword);
                AppHost.idleUntil("places", () -> list.getAdapter().getCount() > 1);
                assertNotNull(Ui.find(list.getAdapter().getView(1, null, list), expectedRow));
            }
            Ui.tapItem(list, keyword == null ? 0 : 1);
        });
    }

    private static void located(ToPathActivity route) {
        // Places gives locality 长春市 for the 长春站 coordinates; waiting for it keeps later picks from
        // running before the position is known.
        AppHost.idleUntil("located", () -> "长春市".equals(PreferencesUtils.getInstance(route).get("city")));
    }

    /** From here to the searched 吉林站: the guide screen shows; exiting it closes it. Returns the route's start. */
    private static String navigate(ToPathActivity route) {
        place(route, R.id.startposition1, null, null);
        // Picking row 0 shows the fixed label 我的位置 rather than a place name.
        assertEquals("我的位置", Ui.text(route, R.id.startposition1));
        place(route, R.id.endposition1, "吉林", "吉林站");
        assertEquals("吉林站", Ui.text(route, R.id.endposition1));
        route.findViewById(R.id.tv_starttopath1).performClick();
        Intent guide = Ui.started(BNDemoGuideActivity.class);
        assertEquals("topath", guide.getStringExtra("type"));
        ActivityController<BNDemoGuideActivity> controller = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup();
        assertNotNull(Ui.find(controller.get().getWindow().getDecorView(), "正在导航"));
        // The guide is registered in the shared static activityList while open. Destroying it must
        // empty the list again, or a later test would find a stale entry.
        assertTrue(ToPathActivity.activityList.contains(controller.get()));
        controller.get().findViewById(R.id.butn_exit_navi).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(ToPathActivity.activityList.isEmpty());
        // The plan node's string form carries the start's longitude and latitude, which the
        // callers check.
        return guide.getSerializableExtra(ToPathActivity.ROUTE_PLAN_NODE).toString();
    }

    @Test
    public void settingsRouteFromHereToASearchedPlaceOpensTheGuide() {
        Ui.at(43.9066, 125.3245);
        AppHost.login("13900000062", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // radio_button1 opens the Mine tab, and its settings row exists only once the tab is
        // built.
        main.findViewById(R.id.radio_button1).performClick();
        AppHost.idleUntil("Mine tab", () -> main.findViewById(R.id.rl_setting) != null);
        main.findViewById(R.id.rl_setting).performClick();
        AppHost.follow(SystemActivity.class).findViewById(R.id.tv_kuaisuzhifu).performClick();
        ToPathActivity route = AppHost.follow(ToPathActivity.class);
        located(route);
        assertTrue(navigate(route).contains("longitude=125.3245, latitude=43.9066"));
    }

    @Test
    public void homesTripRoutesThroughItsEntryAndExitStations() {
        Ui.at(43.9066, 125.3245);
        Store.User user = Backend.state().addUser("13900000063", "secret1");
        // A booked trip from 22010001 to 22020001 for this plate. Home shows it after at least one
        // other row, hence the count above 1 and the tap on row 1.
        TripApi.book(user.uCode, "吉A12345", "blue", "22010001", "22020001", "50");
        AppHost.login("13900000063", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView trips = main.findViewById(R.id.recyclerview);
        AppHost.idleUntil("the trip on Home", () -> trips.getAdapter() != null && trips.getAdapter().getItemCount() > 1);
        Ui.tapRow(trips, 1, R.id.tv_roadstate);
        ToPathActivity route = AppHost.follow(ToPathActivity.class);
        assertEquals("road", route.getIntent().getStringExtra("type"));
        // The trip's stations show as 长春西--吉林西, and the route screen is opened with type road.
        assertEquals("长春西--吉林西", Ui.text(route, R.id.passsition));
        located(route);
        assertTrue(navigate(route).contains("longitude=125.3245, latitude=43.9066"));
    }

    @Test
    public void placeSuggestionsNarrowToTheTypedStart() {
        List<PoiItem> places = new ArrayList<>();
        for (String key : new String[]{"changchun", "changbai", "jilin"}) {
            // Each item needs only key, city and district for the adapter.
            places.add(new Gson().fromJson("{\"key\":\"" + key + "\",\"city\":\"长春市\",\"district\":\"南关区\"}", PoiItem.class));
        }
        PoiAdapter adapter = new PoiAdapter(AppHost.app(), places);
        // Filtering runs asynchronously. chang keeps changchun and changbai in their original
        // order, so row 1 is changbai.
        adapter.getFilter().filter("chang");
        AppHost.idleUntil("narrowed", () -> adapter.getCount() == 2);
        assertNotNull(Ui.find(adapter.getView(1, null, null), "changbai"));
    }

    @Test
    public void withoutAPositionOrWithStartAtTheEndNoRouteIsPlanned() {
        // No Ui.at has run yet, so this screen never locates, and picking the end is refused with
        // a toast.
        ToPathActivity unlocated = Robolectric.buildActivity(ToPathActivity.class,
                new Intent(AppHost.app(), ToPathActivity.class)).setup().get();
        AppHost.idle(200);
        unlocated.findViewById(R.id.endposition1).performClick();
        Ui.toast("定位失败，请先开启定位");

        Ui.at(43.9066, 125.3245);
        ToPathActivity route = Robolectric.buildActivity(ToPathActivity.class,
                new Intent(AppHost.app(), ToPathActivity.class)).setup().get();
        located(route);
        // Pressing start with nothing picked asks for both places; the current position at both
        // ends then makes route calculation fail.
        route.findViewById(R.id.tv_starttopath1).performClick();
        Ui.toast("请输入完整起始地");
        place(route, R.id.startposition1, null, null);
        place(route, R.id.endposition1, null, null);
        route.findViewById(R.id.tv_starttopath1).performClick();
        Ui.toast("算路失败");
    }
}
