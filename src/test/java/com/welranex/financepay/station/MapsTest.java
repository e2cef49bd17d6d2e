/*
 * Checks three map screens against the shadowed position and the Places geocoder.
 * NavigationActivity turns a searched destination into a transit-route VIEW intent for the
 * external map app. PoiSearchActivity's search field takes the suggestion that was tapped.
 * ServiceNetworkActivity lists service outlets by type and city, places calls, and opens an outlet
 * on BaiDuMapActivity and from there the navigation guide. Search suggestions come from Places by
 * name, so 吉林 and 长春 yield only the places listed there.
 */
package com.welranex.financepay.station;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.BNDemoGuideActivity;
import com.welranex.financepay.activity.BaiDuMapActivity;
import com.welranex.financepay.activity.NavigationActivity;
import com.welranex.financepay.activity.PoiSearchActivity;
import com.welranex.financepay.activity.ServiceNetworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The transit route, the map point picker, and the service outlets with their menus, on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class MapsTest {

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
    }

    /** The places a search field's dropdown offers once the search answered. */
    private static List<String> offered(AutoCompleteTextView field, String keyword) {
        // Typing starts the search, and the adapter fills asynchronously, so it is polled until it
        // has items.
        field.setText(keyword);
        AppHost.idleUntil("places for " + keyword, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            // Each item is a map whose poikey entry holds the shown name.
            names.add(((java.util.Map<?, ?>) field.getAdapter().getItem(i)).get("poikey").toString());
        }
        return names;
    }

    @Test
    public void transitRouteToASearchedPlaceOpensInTheMapApp() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("baidumap");
        ComponentName mapApp = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Route");
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(mapApp);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(mapApp, filter);
        Ui.at(43.9066, 125.3245);
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        AppHost.idle(100);
        AutoCompleteTextView end = navigation.findViewById(R.id.tv_endlat1);
        // Places matches names containing 吉林, and 吉林站 is the only one.
        assertEquals(Arrays.asList("吉林站"), offered(end, "吉林"));
        // Clicking item 0 through the listener is what starts the route.
        end.getOnItemClickListener().onItemClick(null, null, 0, 0);

        Intent route = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        Uri uri = route.getData();
        // The origin is the shadowed position with an empty name; the destination takes 吉林站's
        // coordinates from Places.
        assertEquals("latlng:43.9066,125.3245|name:", uri.getQueryParameter("origin"));
        assertEquals("latlng:43.8636,126.5631|name:吉林站", uri.getQueryParameter("destination"));
        assertEquals("transit", uri.getQueryParameter("mode"));
    }

    @Test
    public void thePointPickerFindsPlacesAndTakesTheOneTapped() {
        Ui.at(43.9066, 125.3245);
        PoiSearchActivity picker = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
        AutoCompleteTextView key = picker.findViewById(R.id.searchkey);
        // Both names contain 长春 and come in Places' insertion order, so position 1 is 长春西收费站.
        assertEquals(Arrays.asList("长春站", "长春西收费站"), offered(key, "长春"));
        key.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("长春西收费站", key.getText().toString());
    }

    private static List<String> outlets(ServiceNetworkActivity network, int count) {
        ListView list = network.findViewById(R.id.list_service);
        // Waits for the exact count with the list visible, since the list is hidden when a city
        // has no outlets.
        AppHost.idleUntil(count + " outlets", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE
                && list.getAdapter().getCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(((com.welranex.financepay.entity.Point) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void menu(ServiceNetworkActivity network, int opener, String choice) {
        network.findViewById(opener).performClick();
        View sheet = network.findViewById(R.id.servicerl);
        // The sheet is laid out before tapping so that Ui.tap can find its choice by text.
        Ui.layOut(sheet);
        Ui.tap(sheet, choice);
    }

    @Test
    public void outletsByCityAndTypeOpenOnTheMapAndNavigate() {
        // Places resolves this position to 南京站, 0.0287 degrees away, so the located city is 南京.
        Ui.at(32.0603, 118.7969);
        ServiceNetworkActivity network = Robolectric.buildActivity(ServiceNetworkActivity.class).setup().get();
        assertEquals(Arrays.asList("南京苏通卡客服中心", "南京南站苏通卡客服网点"), outlets(network, 2));

        // Switching the type to recharge points narrows 南京 to one outlet.
        menu(network, R.id.ll_zhongxin, "苏通卡充值点");
        assertEquals("苏通卡充值点", Ui.text(network, R.id.tv_services));
        assertEquals(Arrays.asList("南京长江大桥收费站充值点"), outlets(network, 1));
        ListView list = network.findViewById(R.id.list_service);
        Ui.layOut(list);
        // That outlet has no phone number, so calling shows a toast instead of a dialog.
        list.getChildAt(0).findViewById(R.id.ll_call).performClick();
        Ui.toast("暂无电话");

        menu(network, R.id.ll_quyu, "徐州");
        // 徐州 has no outlets: the empty view shows and the list is hidden.
        AppHost.idleUntil("none in 徐州", () -> network.findViewById(R.id.rr_servicepayempty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        menu(network, R.id.ll_quyu, "苏州");
        assertEquals(Arrays.asList("苏州东收费站充值点"), outlets(network, 1));

        // Laid out again so that its first child exists after the data changed.
        Ui.layOut(list);
        list.getChildAt(0).findViewById(R.id.ll_call).performClick();
        // The call dialog must be confirmed before the ACTION_CALL intent is started.
        Ui.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拨打");
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0512-62580000", call.getDataString());

        Ui.tapItem(list, 0);
        // Tapping the row starts the map screen with the current position as startPoint, in
        // lat,lng order.
        Intent map = Ui.started(BaiDuMapActivity.class);
        assertEquals("32.0603,118.7969", map.getStringExtra("startPoint"));
        BaiDuMapActivity shown = Robolectric.buildActivity(BaiDuMapActivity.class, map).setup().get();
        View window = shown.findViewById(R.id.bmapView);
        assertNotNull(Ui.find(window, "苏州东收费站充值点"));
        assertNotNull(Ui.find(window, "苏州工业园区沪宁高速苏州东收费站"));
        assertNotNull(Ui.find(window, "0512-62580000"));
        AppHost.idle(100);
        Ui.tap(window, "导航");
        Intent guide = Ui.started(BNDemoGuideActivity.class);
        ActivityController<BNDemoGuideActivity> guiding = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup();
        assertNotNull(Ui.find(guiding.get().getWindow().getDecorView(), "正在导航"));
        guiding.get().findViewById(R.id.butn_exit_navi).performClick();
        // Taking the guide through pause, stop and destroy runs its teardown, as when the user
        // leaves it.
        guiding.pause().stop().destroy();
    }
}
