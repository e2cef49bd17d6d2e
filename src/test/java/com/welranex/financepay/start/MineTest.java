/*
 * Tests of the Mine tab on MainActivity: the entries when logged in and logged out, the epidemic
 * entry chosen by the user's role, and changing the avatar through camera or gallery, crop and
 * upload. The mine() helper opens the tab and clears earlier started intents, so started() and
 * getNextStartedActivity see only the test's own clicks. The Media provider, registered under the
 * MediaStore authority, gives back the file path of the last insert for any query.
 */
package com.welranex.financepay.start;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.SimpleCropViewActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.Backend;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.start.HomeTest.dialog;
import static com.welranex.financepay.start.HomeTest.started;
import static com.welranex.financepay.start.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine: the user's entries, the epidemic entry by role, and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** The host's media store: a picture inserted with its file path gives that path back. */
    public static class Media extends ContentProvider {
        /**
         * The DATA column of the latest insert; it stays null until something is inserted.
         */
        private String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the newest path, so a second insert replaces the first.
            path = values.getAsString(MediaStore.MediaColumns.DATA);
            // Returns the given uri with "1" appended as the new item's address.
            return uri.buildUpon().appendPath("1").build();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection, selection and order, and always answers with one row holding
            // the remembered path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        AppHost.backend();
    }

    /**
     * Opens the second tab, idles 200 ms for it to show, and drains the intents started so far.
     */
    static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_button1).performClick();
        AppHost.idle(200);
        started();
        return main;
    }

    /**
     * Entry ids in the same order as the screens array in the logged-in test; both loops index the
     * two arrays by the same position.
     */
    private static final int[] ENTRIES = {R.id.rl_carBinder, R.id.rl_payHistory, R.id.rl_modeofpayment, R.id.rl_coupon,
            R.id.rl_integration, R.id.rl_invoice, R.id.rl_my_spread, R.id.rl_setting};

    @Test
    public void loggedInEntriesOpenTheirScreensAndTheEpidemicEntryFollowsTheRole() {
        AppHost.grantAll();
        // The role is set on the stored user before login, so the session the app receives already
        // carries it.
        Backend.state().addUser("13800000021", "secret21").role = "1";
        AppHost.login("13800000021", "secret21");
        MainActivity main = mine();
        // The nickname shows the mobile with its first three and last four digits kept and the
        // middle four masked.
        assertEquals("138****0021", text(main.findViewById(android.R.id.content), R.id.tv_nicheng));
        String[] screens = {"HighSpeedCarActivity", "PayHistoryActivity", "PaymentSettingActivity", "CouponActivity",
                "ShopActivity", "InvoiceActivity", "MyRecommendActivity", "SystemActivity"};
        for (int i = 0; i < ENTRIES.length; i++) {
            main.findViewById(ENTRIES[i]).performClick();
            assertEquals(screens[i], started());
        }
        main.findViewById(R.id.rl_service).performClick();
        // The call entry sends an implicit ACTION_CALL intent, which started() would skip for
        // having no component, so it is read through the shadow instead.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-00000000", call.getDataString());
        assertEquals(View.GONE, main.findViewById(R.id.rl_purse).getVisibility());

        // Role "1" shows the epidemic entry and opens the operator screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_epidemic).getVisibility());
        main.findViewById(R.id.ll_epidemic).performClick();
        assertEquals("_OperatorActivity", started());
        // Every role change is followed by a new login and a new Main, so the entry is built from
        // the new role: "2" opens the manager screen and "0" hides the entry.
        Backend.state().userByMobile("13800000021").role = "2";
        AppHost.login("13800000021", "secret21");
        MainActivity manager = mine();
        manager.findViewById(R.id.ll_epidemic).performClick();
        assertEquals("_ManagerActivity", started());
        Backend.state().userByMobile("13800000021").role = "0";
        AppHost.login("13800000021", "secret21");
        assertEquals(View.GONE, mine().findViewById(R.id.ll_epidemic).getVisibility());
    }

    @Test
    public void loggedOutEntriesAskForLoginAndTheAvatarOpensLogin() {
        MainActivity main = mine();
        // Logged out, the nickname shows the login prompt text, and each entry shows the login
        // dialog; cancelling it starts nothing.
        assertEquals("请登录", text(main.findViewById(android.R.id.content), R.id.tv_nicheng));
        for (int id : ENTRIES) {
            main.findViewById(id).performClick();
            assertEquals("请先登录账号", dialog());
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cance).performClick();
            assertNull(started());
        }
        // The avatar opens LoginActivity directly, with no dialog in between.
        main.findViewById(R.id.uesr_image).performClick();
        assertEquals("LoginActivity", started());
    }

    /**
     * Writes a blank 40×40 ARGB bitmap as a JPEG at quality 90 into the cache directory, replacing
     * any file with that name.
     */
    private static File picture(String name) throws IOException {
        File file = new File(AppHost.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void changeTheAvatarByCameraOrGalleryCroppedAndUploaded() throws IOException {
        AppHost.grantAll();
        // Registers Media under MediaStore.AUTHORITY, so the app's media inserts and queries reach
        // the provider above.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Store.User user = AppHost.login("13800000022", "secret22");
        MainActivity main = mine();
        main.findViewById(R.id.uesr_image).performClick();
        // The camera option must ask for a capture with an EXTRA_OUTPUT target.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        // The photo file is written before the result, and its path is what the crop screen hands
        // back below.
        File photo = picture("photo.jpg");
        // RESULT_OK with null data, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleCropViewActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getStringExtra("path").endsWith(".jpg"));

        // The crop result carries the photo's path under "filepath", and this starts the upload
        // that the toast check waits for.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("filepath", photo.getPath()));
        AppHost.idleUntil("upload", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend stores the new head image under a name that starts with app_img/ followed by
        // the user code, and the same value must end up in the uHeadImage preference.
        assertTrue(user.uHeadImage.startsWith("app_img/" + user.uCode));
        AppHost.requested("POST https://m.host.example/zpay/mobile/free/changeHead.htm");
        assertEquals(user.uHeadImage, PreferencesUtils.getInstance(main).get("uHeadImage"));

        main.findViewById(R.id.uesr_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_gallery).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = picture("picked.jpg");
        // A gallery pick returns a file Uri, and the crop screen must then be started with that
        // file's path.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("path"));
    }
}
