package com.sytator.cemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.camera2.params.Face;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;
import com.sytator.cemanager.activity.user.Camera2DetectFaceActivity;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;
import com.sytator.cemanager.repository.remote.YqService;
import com.sytator.cemanager.util.ImageUtils;
import com.welranex.financepay.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import testing.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module's test helpers: the app's entries (login, Home and Mine tabs), screens brought up as
 * the host does, rows, dialogs, toasts, and other people's data made through the stand-in's
 * endpoints (the app's own YqService client).
 */
final class Cem {
    static final String PASSWORD = "secret1";
    static final String ID = "220102199001011234";
    static final String PARK = "P22010201";

    private Cem() {
    }

    // ---- entries

    /** Logs in through LoginActivity and brings up MainActivity, as the app does after login. */
    static MainActivity login(String mobile, String password) {
        AppHost.login(mobile, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Home tab, epidemic entry: the resident's screen. */
    static <T extends Activity> T home(String mobile, Class<T> screen) {
        MainActivity main = login(mobile, PASSWORD);
        click(main, com.welranex.financepay.R.id.llEpidemic);
        return follow(screen);
    }

    /** Mine tab, epidemic entry: the operator's or the manager's screen, by role. */
    static <T extends Activity> T mine(String mobile, String password, Class<T> screen) {
        MainActivity main = login(mobile, password);
        click(main, com.welranex.financepay.R.id.radio_button1);
        click(main, com.welranex.financepay.R.id.ll_epidemic);
        return follow(screen);
    }

    // ---- screens

    /** Clicks the view with this id on the screen, once it is shown. */
    static void click(Activity activity, int id) {
        until("view " + activity.getResources().getResourceEntryName(id), () -> {
            View v = activity.findViewById(id);
            return v != null && v.isShown();
        });
        activity.findViewById(id).performClick();
    }

    /** The next start of this screen by the app (its intent). */
    static Intent started(Class<?> type) {
        return tapUntil(null, 0, type);
    }

    static <T extends Activity> T follow(Class<T> type) {
        return open(type, started(type));
    }

    /**
     * Brings the screen up with the app's intent. Its content is laid out before it resumes: the
     * homes write answers into their first row, which a device has drawn long before any answer.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
        View content = c.get().findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 720, 1600);
        return c.start().postCreate(null).resume().visible().get();
    }

    /** Hands a finished screen's result back to the screen that started it with this intent. */
    static void back(Activity caller, Intent request, Activity finished) {
        until(finished.getClass().getSimpleName() + " closes", finished::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps the options menu item of the screen's toolbar. */
    static void menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        until("menu item", () -> toolbar.getMenu().findItem(itemId) != null);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Row i of the screen's list, once there are at least n rows. */
    static View row(RecyclerView list, int i, int n) {
        until(n + " rows", () -> list.getChildCount() >= n);
        return list.getChildAt(i);
    }

    static View row(Activity activity, int i) {
        return row(list(activity), i, i + 1);
    }

    static void type(Activity activity, int row, String text) {
        ((EditText) row(activity, row).findViewById(R.id.et_content)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until a row of the list shows this text under this id; returns the row. */
    static View rowWith(RecyclerView list, int id, String text) {
        final View[] found = new View[1];
        until("a row with " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(id);
                if (tv != null && text.contentEquals(tv.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the view (if any) until the app starts that screen: it answers once its data is in. */
    static Intent tapUntil(Activity activity, int id, Class<?> screen) {
        final Intent[] found = new Intent[1];
        until("start of " + screen.getSimpleName(), () -> {
            if (activity != null) {
                activity.findViewById(id).performClick();
                AppHost.idle(100);
            }
            Intent i;
            while (found[0] == null && (i = AppHost.nextStarted()) != null) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The newest shown dialog of this class. */
    @SuppressWarnings("unchecked")
    static <D extends Dialog> D dialog(Class<D> type) {
        final Dialog[] found = new Dialog[1];
        until(type.getSimpleName(), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return (D) found[0];
    }

    /** Waits for a toast with this text, and forgets the toasts shown so far. */
    static void toast(String text) {
        until("toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    static void until(String what, BooleanSupplier condition) {
        AppHost.idleUntil(what, condition);
    }

    // ---- devices

    /**
     * Takes a face photo on Camera2DetectFaceActivity, started by the caller with this intent:
     * the camera reports a face in the preview and hands over the still taken on iv_take_pic.
     */
    static void facePhoto(Activity caller, Intent request) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera2DetectFaceActivity camera = open(Camera2DetectFaceActivity.class, request);
        camera.onFaceDetect(new Face[0], Collections.singletonList(new RectF(10, 10, 90, 90)));
        camera.findViewById(R.id.iv_take_pic).performClick();
        Bitmap still = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        still.eraseColor(Color.rgb(200, 160, 140));
        camera.getBitmap(still);
        back(caller, request, camera);
    }

    /** Waits until the calendar marks the day (yyyyMMdd) with this text. */
    static void mark(CalendarView calendar, String day, String text) {
        until(day + " marked " + text, () -> {
            try {
                Field schemes = CalendarView.class.getDeclaredField("schemes");
                schemes.setAccessible(true);
                Object marker = ((Map<?, ?>) schemes.get(calendar)).get(day);
                if (marker == null) {
                    return false;
                }
                Field scheme = marker.getClass().getDeclaredField("scheme");
                scheme.setAccessible(true);
                return text.equals(scheme.get(marker));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    // ---- other people's data, through the stand-in's endpoints

    static YqService yq() {
        return RetrofitManager.yqService();
    }

    static <T> T ok(Call<Resp<T>> call) throws java.io.IOException {
        Resp<T> resp = call.execute().body();
        assertNotNull(resp);
        assertTrue(resp.message, resp.success());
        return resp.value;
    }

    static RequestBody photo() {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        return RequestBody.create(MediaType.parse("multipart/form-data"), ImageUtils.bitmapToBase64(bitmap));
    }

    /** A resident with a profile living in the park (an account, logged in later or never). */
    static Store.User resident(String mobile, String name, String parkCode) throws java.io.IOException {
        Store.User user = Backend.state().addUser(mobile, PASSWORD);
        ok(yq().userAdd(user.uCode, name, mobile, ID, "桂林路1号", parkCode, "人民大街2号", photo()));
        return user;
    }

    /** Today's check-in: symptom index, left the area, met a patient. */
    static void checkIn(Store.User user, String state, String leave, String contact) throws java.io.IOException {
        ok(yq().userAddHealth(user.uCode, state, leave, contact));
    }

    /** A manager (role "2") whose community is registered; returns its park code. */
    static String manager(String mobile, String parkName) throws java.io.IOException {
        Store.User user = Backend.state().addUser(mobile, PASSWORD);
        user.role = "2";
        return ok(yq().managerAdd(user.uCode, "李主任", "220000", "220100", "220102", "桂林路8号", parkName, "0431-8800000"));
    }

    /** An operator (role "1", logging in with this password) of a new region of the park. */
    static String operator(String parkCode, String region, String mobile, String password) throws java.io.IOException {
        String regionCode = ok(yq().managerAddParkRegion(parkCode, region, "北门", "赵六", "13700000009"));
        return ok(yq().managerAddOperator(regionCode, "张三", ID, mobile, password, "0"));
    }
}
