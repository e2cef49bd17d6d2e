/*
 * Drives the app in Robolectric from Home to the station list and checks what a located position
 * produces: the stored province and city, station rows grouped by pinyin with a letter only on
 * each group's first row, side-bar jumps, and the map opened for a tapped row. A second test lets
 * EndSiteActivity load stations while online, then disconnects every network and checks that
 * StationActivity still shows that row, raises a no-network toast and opens its tip dialog. Each
 * test runs with Places installed as a shadow, and Ui supplies the position fix, row texts and
 * started-intent lookup.
 */
package com.welranex.financepay.station;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaiDuMapActivity;
import com.welranex.financepay.activity.EndSiteActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.StationActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home > stations: located province and city, the pinyin list with its side bar, the map, the offline cache. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class StationsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every activity built afterwards meets a running backend and
        // granted permissions.
        AppHost.backend();
        AppHost.grantAll();
    }

    /**
     * Builds one single-pointer event 5 px inside the view's right edge at the given y, with down
     * time and event time both now, and dispatches it directly to the view. With the bar laid out
     * 100 px wide, x is 95.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() - 5, y, 0));
    }

    @Test
    public void homeListsTheLocatedProvincesStationsByPinyinAndShowsOneOnTheMap() {
        // The fix is simulated before MainActivity is built, so the position is already there when
        // Home looks for it.
        Ui.at(43.9066, 125.3245);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home's view is polled for rather than read at once, because it appears only after the
        // looper has run.
        AppHost.idleUntil("Home tab", () -> main.findViewById(R.id.ll_tracking_number) != null);
        main.findViewById(R.id.ll_tracking_number).performClick();
        StationActivity stations = AppHost.follow(StationActivity.class);
        RecyclerView list = stations.findViewById(R.id.swipe_target);
        // Rows arrive only after the station request is answered, so the test waits for a
        // non-empty adapter before reading the stored region.
        AppHost.idleUntil("stations", () -> list.getAdapter().getItemCount() > 0);

        PreferencesUtils prefs = PreferencesUtils.getInstance(stations);
        assertEquals("吉林省", prefs.get("province"));
        assertEquals("长春", prefs.get("city"));
        // By the pinyin of the name's first character (长春 is changchun); each letter heads its group once.
        assertEquals(Arrays.asList("长春西", "长春南", "长春东", "长春北", "公主岭", "九台", "吉林西", "吉林南", "四平", "延吉"),
                Ui.rows(list, R.id.tv_name));
        // An empty string marks a row that continues the group above: the four 长春 rows share C,
        // and 九台 and the two 吉林 rows share J.
        assertEquals(Arrays.asList("C", "", "", "", "G", "J", "", "", "S", "Y"), Ui.rows(list, R.id.tv_index));

        // The side bar's letters J, then C, lifted: the list scrolls to each group.
        WaveSideBar bar = stations.findViewById(R.id.side_bar);
        // One side-bar slot is 18 dp in pixels, and the bar is laid out exactly 27 slots tall. At
        // density 1.0 that is 18 px a slot and a 486 px bar.
        float item = 18 * bar.getResources().getDisplayMetrics().density;
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (27 * item), View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, (int) (27 * item));
        // A touch at (slot + 0.5) × item height hits the middle of that slot. Slot 9 must bring
        // row 5 (九台, the first J row) to the top, and slot 2 must bring row 0 (the first C row).
        for (int letter : new int[] {9, 2}) {
            touch(bar, MotionEvent.ACTION_DOWN, item * (letter + 0.5f));
            touch(bar, MotionEvent.ACTION_UP, item * (letter + 0.5f));
            // The list is laid out again at 300 px after each jump, so
            // findFirstVisibleItemPosition reports the scrolled position instead of a stale
            // layout.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 300);
            assertEquals(letter == 9 ? 5 : 0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        }

        // Row 0 is 长春西. Its coordinate extra lists longitude before latitude, the reverse of the
        // argument order of Ui.at.
        Ui.tapRow(list, 0, R.id.listviewitem);
        Intent map = Ui.started(BaiDuMapActivity.class);
        assertEquals("125.2112,43.8784", map.getStringExtra("StationCoord"));
        // The map is built from the captured intent so it receives StationCoord, and the station's
        // info window is then found by its text in the map view's tree.
        BaiDuMapActivity shown = Robolectric.buildActivity(BaiDuMapActivity.class, map).setup().get();
        assertNotNull("the station's window on the map",
                Ui.find(shown.findViewById(R.id.bmapView), "长春绕城高速 长春西收费站"));
    }

    @Test
    public void offlineTheStationsComeFromTheCacheThePickerFilled() {
        // Province and city are written directly instead of coming from a location fix, so the
        // picker loads the 吉林 stations.
        PreferencesUtils.getInstance(AppHost.app()).put("province", "吉林省");
        PreferencesUtils.getInstance(AppHost.app()).put("city", "吉林");
        // MainActivity is built only for what its setup does, and its instance is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        EndSiteActivity picker = Robolectric.buildActivity(EndSiteActivity.class,
                new Intent(AppHost.app(), EndSiteActivity.class)).setup().get();
        RecyclerView picked = picker.findViewById(R.id.rv_contacts_out);
        AppHost.idleUntil("open stations", () -> picked.getAdapter().getItemCount() > 0);
        // This load in the picker, done while the network is still up, yields the single row that
        // the offline screen must show later.
        assertEquals(Arrays.asList("吉林西"), Ui.rows(picked, R.id.tv_name1));

        // Every NetworkInfo is set to disconnected, so StationActivity sees no network while the
        // backend itself keeps running.
        for (NetworkInfo network : ((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        StationActivity stations = Robolectric.buildActivity(StationActivity.class).setup().get();
        Ui.toast("当前没有网络");
        assertEquals(Arrays.asList("吉林西"), Ui.rows(stations.findViewById(R.id.swipe_target), R.id.tv_name));
        // The tip icon opens a dialog, and its text is searched for in the decor view of the
        // latest dialog.
        stations.findViewById(R.id.image_tip).performClick();
        assertTrue(Ui.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "当前站点为开通吉行宝支付功能的站点") != null);
    }
}
