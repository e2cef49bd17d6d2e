/*
 * Robolectric tests for the city services flow: the common city's service list, picking a city by
 * province and city or from common cities and search, searching services, and a location fix that
 * yields no city. Each test logs in and seeds the common-city list in CityApi's ticket store
 * before opening the services screen. Screen contents are awaited through waitRows. Started
 * intents are read from shadows and handed to new activities built with Robolectric. Results come
 * back through receiveResult or newIntent.
 */
package com.cynofen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import backend.CityApi;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** City services: the common city's services, choosing a city, searching services. */
@RunWith(RobolectricTestRunner.class)
public class CityServicesTest {
    private static final String MOBILE = "13800000010";
    /**
     * The expected service rows of the first city, in list order.
     */
    private static final String[] NANJING = {"南京二桥月票充值", "南京长江隧道月票", "南京停车缴费"};

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
    }

    private static String uCode() {
        // Reads the user from backend state, so it only works after login has created the account.
        return Backend.state().userByMobile(MOBILE).uCode;
    }

    /** Logs in with these common cities (as earlier choices left them) and opens Home > city services. */
    private static ActivityController<SpecialServiceActivity> services(String... common) {
        AppHost.login(MOBILE, "secret1");
        // Written after login and before the screen opens, so the first load sees them. The list
        // is stored as a mutable ArrayList, not the fixed-size Arrays.asList view.
        CityApi.tickets().commonCities.put(uCode(), new ArrayList<>(Arrays.asList(common)));
        return Screens.cityServices();
    }

    private static LocationManager gps() {
        return (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerview_city);
    }

    private static void waitRows(Activity activity, String... titles) {
        // Polls until the shown names equal titles exactly and in order. Services and search
        // screens read the service-name view; province and city screens read the province-name
        // view.
        AppHost.idleUntil(Arrays.toString(titles), () -> Arrays.asList(titles).equals(
                Screens.rowTexts(list(activity), activity instanceof SpecialServiceActivity || activity instanceof CitySearchActivity
                        ? R.id.text_service_name : R.id.text_province_name)));
    }

    @Test
    public void theCommonCitysServicesOpenTheSecondBridgeScreen() {
        SpecialServiceActivity services = services("南京").get();
        Screens.shows(services, R.id.text_city, "南京");
        waitRows(services, NANJING);
        Screens.tapRow(list(services), 0);
        Intent bridge = Screens.started(SecondBridgeActivity.class);
        assertEquals("南京二桥月票充值", bridge.getStringExtra("title"));
        assertEquals("320101", bridge.getStringExtra("id"));
    }

    @Test
    public void withoutACityTheUserPicksProvinceThenCityAndTheServicesReload() {
        // With GPS off and no common city, the screen shows the location-permission dialog, whose
        // choose-city button starts the province picker for a result.
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<SpecialServiceActivity> controller = services();
        SpecialServiceActivity services = controller.get();
        Screens.tap(Screens.dialog("请进入系统【设置】中，打开示例应用定位权限开关"), "选择城市");
        Intent pick = shadowOf(services).getNextStartedActivityForResult().intent;
        assertEquals(ProvinceServiceActivity.class.getName(), pick.getComponent().getClassName());

        ProvinceServiceActivity provinces = Robolectric.buildActivity(ProvinceServiceActivity.class, pick).setup().get();
        Screens.shows(provinces, R.id.list_title, "按行政区域选择");
        waitRows(provinces, "江苏省", "吉林省", "浙江省");
        AppHost.idleUntil("no common city", () -> provinces.findViewById(R.id.ll_commoncity).getVisibility() == View.GONE);
        Screens.tapRow(list(provinces), 0);
        CityActivity cities = Screens.open(CityActivity.class).get();
        // The chosen province's code is what the city list receives.
        assertEquals("32", cities.getIntent().getStringExtra("provinceId"));
        waitRows(cities, "南京", "无锡", "苏州");
        Screens.tapRow(list(cities), 0);
        // SpecialServiceActivity is singleTask: the running one gets the new intent.
        Intent back = Screens.started(SpecialServiceActivity.class);
        assertTrue(cities.isFinishing());
        // The recorded intent is delivered to the first controller, which then reloads services
        // for the chosen city.
        controller.newIntent(back);
        Screens.shows(services, R.id.text_city, "南京");
        waitRows(services, NANJING);
        // Choosing the city makes it the only common city and issues both the city query request
        // and the set-default-city request.
        assertEquals(Arrays.asList("南京"), CityApi.tickets().commonCities.get(uCode()));
        AppHost.requested("POST https://api.example/svm/city/free/queryCity.htm");
        AppHost.requested("POST https://api.example/svm/city/free/setDefaultCity.htm");
    }

    @Test
    public void aCommonOrSearchedCityComesBackAsTheChoice() {
        SpecialServiceActivity services = services("南京", "长春").get();
        waitRows(services, NANJING);
        services.findViewById(R.id.text_city).performClick();
        Intent pick = shadowOf(services).getNextStartedActivityForResult().intent;
        ProvinceServiceActivity provinces = Robolectric.buildActivity(ProvinceServiceActivity.class, pick).setup().get();
        // The second common city appears in the picker's common-cities area.
        Screens.shows(provinces, R.id.ll_two_text_two, "长春");

        provinces.findViewById(R.id.ll).performClick();
        // Tapping the search bar switches to the search page (child 1); cancelling switches back
        // to child 0.
        assertEquals(1, ((ViewSwitcher) provinces.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        EditText search = provinces.findViewById(R.id.filter_edit_out);
        // One character searches both levels. A province match lists under a province title, a
        // city match under a city title, and no match shows the empty view.
        search.setText("苏");
        Screens.shows(provinces, R.id.list_title, "省份");
        waitRows(provinces, "江苏省");
        search.setText("锡");
        Screens.shows(provinces, R.id.list_title, "城市");
        waitRows(provinces, "无锡");
        search.setText("海");
        AppHost.idleUntil("nothing found", () -> provinces.findViewById(R.id.rr_highempty).getVisibility() == View.VISIBLE);
        search.setText("");
        provinces.findViewById(R.id.text_canel).performClick();
        assertEquals(0, ((ViewSwitcher) provinces.findViewById(R.id.viewSwitcher)).getDisplayedChild());

        // A common city tapped in the picker finishes it with RESULT_OK and the city name, and
        // moves that city to the front of the common list.
        provinces.findViewById(R.id.ll_two_text_two).performClick();
        AppHost.idleUntil("city chosen", provinces::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(provinces).getResultCode());
        assertEquals("长春", shadowOf(provinces).getResultIntent().getStringExtra("city"));
        assertEquals(Arrays.asList("长春", "南京"), CityApi.tickets().commonCities.get(uCode()));
        // The picker's result is passed back to the waiting services screen, which shows the city
        // and reloads its services.
        shadowOf(services).receiveResult(pick, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
        Screens.shows(services, R.id.text_city, "长春");
        waitRows(services, "长春绕城月票", "长春停车缴费");
    }

    @Test
    public void searchingServicesHighlightsTheTextAndOpensTheService() {
        SpecialServiceActivity services = services("南京").get();
        waitRows(services, NANJING);
        services.findViewById(R.id.image_search).performClick();
        CitySearchActivity search = Screens.open(CitySearchActivity.class).get();
        assertEquals("南京", search.getIntent().getStringExtra("city"));
        EditText text = search.findViewById(R.id.filter_edit_out);
        text.setText("月票");
        waitRows(search, "南京二桥月票充值", "南京长江隧道月票");
        TextView first = list(search).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_service_name);
        // Exactly one colour span marks the matched text in the first result.
        assertEquals(1, ((android.text.Spanned) first.getText()).getSpans(0, first.length(), android.text.style.ForegroundColorSpan.class).length);
        text.setText("加油");
        AppHost.idleUntil("nothing found", () -> search.findViewById(R.id.rr_highempty).getVisibility() == View.VISIBLE);
        text.setText("隧道");
        waitRows(search, "南京长江隧道月票");
        Screens.tapRow(list(search), 0);
        Intent bridge = Screens.started(SecondBridgeActivity.class);
        assertEquals("南京长江隧道月票", bridge.getStringExtra("title"));
        assertEquals("320102", bridge.getStringExtra("id"));
    }

    @Test
    public void aLocationFixWithoutAnAddressLeavesNoCityAndTheScreenAsksAgain() {
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<SpecialServiceActivity> controller = services();
        SpecialServiceActivity services = controller.get();
        // GPS is on: location runs; the location stand-in has no address lookup, so no city comes.
        AppHost.idle(500);
        // Empty city text and zero rows mean no city was set from the fix.
        assertEquals("", Screens.text(services, R.id.text_city));
        assertEquals(0, list(services).getAdapter().getItemCount());
        // Pausing and resuming makes the screen check again and show the permission dialog. Its
        // open-now button then starts the location source settings for a result.
        controller.pause().resume();
        Screens.tap(Screens.dialog("请进入系统【设置】中，打开示例应用定位权限开关"), "立即开启");
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(services).getNextStartedActivityForResult().intent.getAction());
    }
}
