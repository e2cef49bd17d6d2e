package com.welranex.financepay.start;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.welranex.financepay.activity.DownLoadActivity;
import com.welranex.utils.UesrPreferencesUtil;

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

/** The download screen: UpdateService has the system downloader fetch the package; a file that is no newer package is fetched again. */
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
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void openingTheScreenDownloadsThePackageAndAStalePackageIsFetchedAgain() {
        DownLoadActivity screen = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        assertEquals("已添加至后台下载", ShadowToast.getTextOfLatestToast());
        settle("download queued", () -> !UesrPreferencesUtil.getInstance(screen).get("downloadId").isEmpty());
        long id = Long.parseLong(UesrPreferencesUtil.getInstance(screen).get("downloadId"));
        DownloadManager dm = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals("jsonbao.apk", request.getDestination().getLastPathSegment());
        assertTrue(request.getUri().toString().startsWith("https://m.app.example/zpay/"));
        assertEquals("下载新版本", request.getTitle().toString());

        // The system downloader finishes, but the file is no newer package of this app: it is
        // removed and fetched again.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        AppHost.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle("download again", () -> !String.valueOf(id).equals(UesrPreferencesUtil.getInstance(screen).get("downloadId")));
        long again = Long.parseLong(UesrPreferencesUtil.getInstance(screen).get("downloadId"));
        assertEquals(request.getUri(), shadowOf(shadowOf(dm).getRequest(again)).getUri());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }
}
