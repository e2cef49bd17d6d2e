/*
 * Checks the self-update prompt that LogoActivity shows at start, driven by the latest version the
 * fake backend reports. With no newer version the app moves straight on to GuideActivity and shows
 * no dialog. An optional update offers a cancel button and downloads with a progress bar. A forced
 * update ignores the back key and leaves only update or exit.
 */
package com.solvefen;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.GuideActivity;
import com.welranex.financepay.activity.LogoActivity;
import com.welranex.view.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The self-update check that LogoActivity runs through UpdateManager at every start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
        // The shared manager is released after the backend reset, so each test's LogoActivity runs
        // a fresh check.
        UpdateManager.getManager().release();
    }

    private Dialog offered(LogoActivity logo) {
        AppHost.idleUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void noneedGoesOnToTheApp() {
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertEquals(GuideActivity.class, AppHost.follow(GuideActivity.class).getClass());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void needOffersTheUpdateAndDownloadsWithProgress() {
        // A version of its own: the download stays known to OkDownload for the rest of the run.
        Backend.state().setLatestVersion(3, false);
        // Version 3, not forced: cancel reads 取消, and the positive button starts the download into
        // the activity's progress bar.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Dialog dialog = offered(logo);
        assertEquals("取消", text(dialog, R.id.tv_cance));
        dialog.findViewById(R.id.tv_positve).performClick();
        NumberProgressBar bar = logo.findViewById(R.id.number_bar);
        // A newly shown dialog other than the offer marks the finished download, and by then the
        // bar must read 100.
        AppHost.idleUntil("install offer", () -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void forcedUpdateLeavesOnlyUpdateOrExit() {
        // Version 2, forced: the cancel button becomes 退出.
        Backend.state().setLatestVersion(2, true);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Dialog dialog = offered(logo);
        assertEquals("退出", text(dialog, R.id.tv_cance));
        // The back key must not dismiss a forced offer; only 退出 ends it, finishing the logo screen
        // with no other screen started.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cance).performClick();
        assertTrue(logo.isFinishing());
        assertNull(AppHost.nextStarted());
    }
}
