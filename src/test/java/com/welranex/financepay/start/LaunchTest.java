/*
 * Launch tests that start LogoActivity and follow it through the first-run guide to MainActivity,
 * then launch again to check that the second run goes straight to Main. They also feed a denied
 * storage-permission result to the splash and check that its reminder dialog closes it.
 */
package com.welranex.financepay.start;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.GuideActivity;
import com.welranex.financepay.activity.LogoActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.utils.UesrPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launch: splash, storage permission, update check, guide on the first run, then Main. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void firstRunShowsGuideThenMainAndLaterRunsOpenMain() {
        // Grants every permission up front, so no permission request holds the splash back.
        AppHost.grantAll();
        Robolectric.buildActivity(LogoActivity.class).setup();
        GuideActivity guide = AppHost.follow(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // After jumping to the last of the three pages, the loop keeps the last child that has a
        // click listener; if no child has one, the assertNotNull fails with its message.
        pager.setCurrentItem(2, false);
        AppHost.idle(100);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                last = pager.getChildAt(i);
            }
        }
        assertNotNull("the last page takes a tap", last);
        last.performClick();
        AppHost.follow(MainActivity.class);
        // After the guide, the first_run preference must hold "hasRuned"; the second launch below
        // then expects Main without the guide.
        assertEquals("hasRuned", UesrPreferencesUtil.getInstance(AppHost.app()).get("first_run"));

        Robolectric.buildActivity(LogoActivity.class).setup();
        AppHost.follow(MainActivity.class);
    }

    @Test
    public void refusedStorageShowsTheReminderWhoseButtonClosesTheApp() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Idles for 600 ms so the splash can reach its permission request before the result is
        // delivered by hand.
        AppHost.idle(600);
        // Delivers request code 5 with both storage permissions denied, straight to
        // onRequestPermissionsResult.
        logo.onRequestPermissionsResult(5, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请开启sd卡读写权限，否则无法正常使用", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // The reminder's positive button must finish the splash.
        dialog.findViewById(R.id.tv_positve).performClick();
        assertTrue(logo.isFinishing());
    }
}
