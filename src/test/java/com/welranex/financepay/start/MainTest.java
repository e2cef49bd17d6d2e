/*
 * MainActivity tests covering tab switching with its text colors and fragments, the instruction
 * overlay and its stored flags, back-press timing, and the APP_EXIT local broadcast. Each test
 * builds a fresh MainActivity with no login after the backend has been set up.
 */
package com.welranex.financepay.start;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.fragment.HomeFragment;
import com.welranex.financepay.fragment.MineFragment;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.NoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Main: its two tabs, the one-time instruction overlay, back twice and APP_EXIT. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    /**
     * Reads the tab label's current text color, which shows whether that tab is the selected one.
     */
    private static int color(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchBetweenHomeAndMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoScrollViewPager pager = main.findViewById(R.id.view_pager);
        // The selected color is read from resources, so the check holds whatever value the color
        // has.
        int selected = main.getResources().getColor(R.color.color_text_selected);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, color(main, R.id.text_home));
        main.findViewById(R.id.radio_button1).performClick();
        AppHost.idle(100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, color(main, R.id.text_mime));
        // The Mine tab counts as shown only when a MineFragment is in the fragment manager and
        // resumed, not merely added.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment && f.isResumed()));
        main.findViewById(R.id.radio_button).performClick();
        AppHost.idle(100);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, color(main, R.id.text_home));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment));
    }

    @Test
    public void theInstructionOverlayShowsOnceAndAgainForAFirstPayment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View overlay = main.findViewById(R.id.rl_instruction);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Tapping the overlay hides it.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // A second MainActivity keeps the overlay hidden, so the dismissal is stored outside the
        // activity instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_instruction).getVisibility());

        // Setting PAYMENT to "0" brings the overlay back on the next start, and that start moves
        // PAYMENT to "1" so it is shown only once more.
        PreferencesUtils.getInstance(AppHost.app()).put("PAYMENT", "0");
        MainActivity paid = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, paid.findViewById(R.id.rl_instruction).getVisibility());
        assertEquals("1", PreferencesUtils.getInstance(AppHost.app()).get("PAYMENT"));
    }

    private static void back(MainActivity main) {
        // Builds a KEYCODE_BACK key-down event stamped with the current uptime; only ACTION_DOWN
        // is sent.
        long now = SystemClock.uptimeMillis();
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only shows the press-again toast and keeps Main open.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 2100 ms the window has passed, so this press counts as a first press again and
        // only warns.
        AppHost.idle(2100);
        back(main);
        assertFalse("a second press after 2 s only warns again", main.isFinishing());
        // The next press comes 500 ms after the warning, which is inside the window, so Main
        // finishes.
        AppHost.idle(500);
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void appExitBroadcastClosesMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("APP_EXIT"));
        // Idles for 50 ms so the local broadcast reaches its receiver before the finishing check.
        AppHost.idle(50);
        assertTrue(main.isFinishing());
    }
}
