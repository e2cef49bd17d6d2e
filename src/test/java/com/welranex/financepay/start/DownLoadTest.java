package com.welranex.financepay.start;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.DownLoadActivity;
import com.welranex.utils.UesrPreferencesUtil;
import com.welranex.view.NumberProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download screen: the system downloader fetches the package through UpdateService, with progress, then install. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadTest {
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
        // The host's system download component, and services bound for real as the system does.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(AppHost.app().getPackageManager()).installPackage(downloads);
        System.setProperty(REAL_SERVICES, "true");
    }

    @After
    public void tearDown() {
        System.clearProperty(REAL_SERVICES);
    }

    /**
     * Runs what is due on the main looper without moving its clock (the screen's spinners turn
     * without end), while the service's and the downloader's work arrives from other threads.
     */
    private static void settle(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    @Test
    public void downloadShowsProgressThenInstalls() {
        DownLoadActivity screen = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        assertEquals("已添加至后台下载", ShadowToast.getTextOfLatestToast());
        settle("download queued", () -> !UesrPreferencesUtil.getInstance(screen).get("downloadId").isEmpty());
        long id = Long.parseLong(UesrPreferencesUtil.getInstance(screen).get("downloadId"));
        DownloadManager dm = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals("jsonbao.apk", request.getDestination().getLastPathSegment());
        assertTrue(request.getUri().toString().startsWith("http://m.app.example/zpay/"));

        // The system downloader reports its progress.
        request.setTotalSize(2000);
        request.setBytesSoFar(2000);
        screen.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        NumberProgressBar bar = screen.findViewById(R.id.number_bar);
        settle("progress", () -> bar.getProgress() == 100);
        TextView button = screen.findViewById(R.id.text);
        assertEquals("立即安装", button.getText().toString());
        assertTrue(button.isEnabled());

        button.performClick();
        Intent install = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("jsonbao.apk"));
    }
}
